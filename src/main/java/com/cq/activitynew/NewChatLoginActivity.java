/*
 * Shows a QR code for scan login or guest binding in three steps. onInit calls WX_Login, which
 * requests a QR url and a wxqrcode_id. showErCode then downloads the image on a background task
 * and shows it, and RequestResultTool.handleResultWx is called with the id, path and name. The
 * handler moves progress-bar and error-toast work to the main thread. mAlive is reported through
 * getActivityRunnable and is cleared on back, stop and destroy, and onResult closes the screen.
 */
package com.cq.activitynew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cq.utils.NetWorkUrlTool;
import com.cq.utils.PrintUtils;
import com.example.cqacountsystem.R;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.RequestHelper;
import com.gs.RequestResultInterface;
import com.gs.RequestResultTool;
import com.lorlano.account.ImgTool;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NewChatLoginActivity extends GSYJActivity implements
		RequestResultInterface {
	private ImageView ivQR;
	private TextView tvQrWords;

	/**
	 * 类型标题
	 */
	private TextView tvQrTitle;

	private boolean mAlive;

	private String path;

	private String name;
	private String type;
	private Intent intent;

	private ProgressBar pb;

	/**
	 * What 0 shows the progress bar, 1 hides it only if it is visible, and 2 shows msg.obj as a
	 * toast; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 显示进度条
				pb.setVisibility(View.VISIBLE);
				break;
			case 1:// 隐藏进度条
				if (pb != null && pb.getVisibility() == View.VISIBLE) {
					pb.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:// 提示网络请求错误
				Toast.makeText(NewChatLoginActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_chattv);
		IxnoNexCommon.getInstance().addActivity(this);
		this.ivQR = (ImageView) findViewById(R.id.iv_qr);
		this.tvQrWords = (TextView) findViewById(R.id.tv_qr_words);

		this.tvQrTitle = (TextView) findViewById(R.id.tv_wx_type);
		mAlive = true;
		pb = (ProgressBar) findViewById(R.id.pb);
		intent = getIntent();
		path = intent.getStringExtra("path");
		name = intent.getStringExtra("name");
		type = intent.getStringExtra("type");

		// The intent must carry a non-null type extra or equals throws. "2" switches to the
		// guest-binding title and text, while "1" and any other value show the login text.
		if (type.equals("1")) {
			tvQrWords.setText("  微信扫码登录，开启精彩游戏~");
		} else if (type.equals("2")) {
			tvQrTitle.setText("游客绑定微信");
			tvQrWords.setText("  微信扫码绑定，账号更安全，福利天天领~");
		} else {
			tvQrWords.setText("  微信扫码登录，开启精彩游戏~");
		}

	}

	@Override
	public void onInit() {
		super.onInit();
		WX_Login();
	}

	/**
	 * 主要负责第二次网络请求
	 */
	public void showErCode(String url, final String wxqrcode_id) {
		// getBitmap runs off the main thread and onPostExecute runs on it, showing the image or a
		// timeout toast. In both cases it hides the progress bar, removes the NewLoginActivity
		// entry and calls handleResultWx with the id, even when the image failed to load.
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				PrintUtils.i("微信登录2登录第二步:" + params[0]);
				Bitmap bitmap = getBitmap(params[0]);
				if (bitmap == null) {
					return null;
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				ivQR.setVisibility(View.VISIBLE);
				PrintUtils.i("微信登录4登录第4步:" + result);
				if (result != null) {
					// 显示了二维码
					ivQR.setImageBitmap(ImgTool.getBitmap(result));
					tvQrWords.setVisibility(View.VISIBLE);
				} else {
					Toast.makeText(NewChatLoginActivity.this, "联网请求超时请重试",
							Toast.LENGTH_SHORT).show();
				}
				// 隐藏掉了进度条
				handler.sendEmptyMessage(1);
				IxnoNexCommon.getInstance().deleteActivity(
						NewLoginActivity.class.getName());
				RequestResultTool.handleResultWx(wxqrcode_id,
						NewChatLoginActivity.this, NewChatLoginActivity.this,
						path, name, 0);
			}

		}.execute(url);
	}

	/**
	 * 请求到了登录后的二维码Bitmap对象
	 * 
	 * @param urlpath
	 * @return
	 */
	public Bitmap getBitmap(String urlpath) {
		Bitmap bitmap = null;
		// A null stream makes the method return null, and a stream that is not a decodable image
		// also yields null from decodeStream.
		InputStream is = RequestHelper.getURL(urlpath);
		if (is != null) {
			PrintUtils.i("登录第3步:流不为空");
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			PrintUtils.i("登录第3步:流为空");
		}
		return bitmap;
	}

	/**
	 * 微信登录
	 */
	public void WX_Login() {
		GSRequestTool.startRequest(new GSRequestInterface() {
			@Override
			public String onRequestStart() {
				handler.sendEmptyMessage(0);
				String QRUrl = NetWorkUrlTool.initUrl(
						NewChatLoginActivity.this, "thirdParty/wxmp/qrcode?");
				PrintUtils.i("获得的最终的urlUrl==>" + QRUrl);
				return QRUrl;
			}

			@Override
			public void onRequestFinish(Object obj) {
				PrintUtils.i("登录第一步:" + obj.toString());
				String url;
				try {
					// Both url and wxqrcode_id must be present; if either is missing, the
					// JSONException is only printed and the QR step never starts.
					url = ((JSONObject) obj).getString("url");
					String wxqrcode_id = ((JSONObject) obj)
							.getString("wxqrcode_id");
					showErCode(url, wxqrcode_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFailed(String msg) {
				PrintUtils.i("微信登录1登录失败:" + msg);
				// On failure it hides the progress bar, queues the error toast, closes this screen
				// and reports the init failure to the SDK.
				Message mess = Message.obtain();
				mess.obj = msg;
				mess.what = 2;
				// 隐藏掉进度条
				handler.sendEmptyMessage(1);
				// 网络请求错误提示
				handler.sendMessage(mess);
				finish();
				IxnoNexCommon.getInstance().onInitFailed();
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying this screen also calls onExitSdk, whether it closes after a result, a back
		// press or a stop.
		IxnoNexCommon.getInstance().onExitSdk();
		mAlive = false;
	}

	@Override
	public void onBackPressed() {
		mAlive = false;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.sendEmptyMessage(1);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResult() {
		finish();
	}

	@Override
	public void onFailed() {

	}

	@Override
	public boolean getActivityRunnable() {
		return mAlive;
	}

	@Override
	protected void onStop() {
		// Leaving the foreground closes the screen and clears mAlive, so the QR screen does not
		// stay in the back stack.
		finish();
		mAlive = false;
		super.onStop();
	}

}
