/*
 * Static helpers for the account screens: a shared SoundPool with three key sounds, a phone-number
 * prefix check, centred custom toasts, and small tweaks that hide the input method and move the
 * cursor. initSound must run before playMusic, because playMusic uses the pool and sound ids that
 * initSound sets.
 */
package com.cq.activitynew;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.utils.PrintUtils;
import com.example.cqacountsystem.R;

public class Utils {

	private static SoundPool sp;
	private static int musicMove;
	private static int musicDelete;
	private static int musicSure;
	// 手机号验证
	private static String checks[] = { "134", "135", "136", "137",
			"138", "139", "150", "151", "152", "157", "158", "159", "182",
			"183", "184", "187", "178", "188", "147", "130", "131", "132",
			"145", "155", "156", "176", "185", "186", "133", "153", "177",
			"180", "181", "189" };

	/**
	 * 初始化音乐文件
	 * 
	 * @param context
	 */
	public static void initSound(Context context) {
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		// The ids returned by load are kept for playMusic. SoundPool loads asynchronously, so a
		// sound played right after initSound may not be ready yet.
		musicMove = sp.load(context, R.raw.move_music, 1); // 加载摁键音乐
		musicDelete = sp.load(context, R.raw.delete_music, 1); // 加载删除音乐
		musicSure = sp.load(context, R.raw.sure_music, 1); // 加载确定音乐
	}

	/**
	 * 验证手机号码
	 * 
	 * @param number
	 * @return
	 */
	public static boolean checkNumber(Context context, String number) {
		String prefix = null;
		// Only the first three characters are compared with the fixed prefix list, after a length
		// check of at least 11. For example, "13812345678" gives "138" and returns true, while
		// "12345678901" gives "123" and returns false.
		if (!TextUtils.isEmpty(number) && number.length() >= 11) {
			prefix = number.substring(0, 3);
			PrintUtils.i("the phone number of third number==>" + prefix);
			for (int i = 0; i < checks.length; i++) {
				if (prefix.equals(checks[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 摁键声音
	 * 
	 * @param context
	 * @param type
	 */
	public static void playMusic(Context context, String type) {
		// Unknown type strings play nothing, and type must be non-null.
		if (type.equals("move")) {
			sp.play(musicMove, 1, 1, 0, 0, 1);// 播放摁键音乐
		} else if (type.equals("delete")) {
			sp.play(musicDelete, 1, 1, 0, 0, 1);// 播放删除音乐
		} else if (type.equals("sure")) {
			sp.play(musicSure, 1, 1, 0, 0, 1);// 播放确定音乐
		}
	}

	/**
	 * 
	 * @param context
	 * @param content
	 */
	public static void toastCenter(Context context, String content) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.dialog_tusi, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_dialog_tusi);
		tv.setText(content);
		// The text is also passed to makeText, but setView replaces the default view, so the
		// inflated layout's TextView is what appears.
		Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void toastCenter1(Activity context, String content) {
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.dialog_tusi, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_dialog_tusi);
		tv.setText(content);
		Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param activity
	 */
	public static void hide(Activity activity) {
		activity.getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * 设置光标
	 * 
	 * @param edit
	 */
	public static void setLocation(EditText edit) {
		// The cursor goes to the trimmed text's length, so "ab  " puts it at 2, right after "ab".
		// If the trimmed text is empty, the selection is left alone.
		String text = edit.getText().toString().trim();
		if (text.length() != 0) {
			edit.setSelection(text.length());
		}
	}

}
