/*
 * Sizes the hints and text of edit fields, MyEditText fields, text views and buttons from the
 * screen's width and, in some methods, its density, and keeps the soft keyboard from opening for
 * an edit field. Every method reads fresh DisplayMetrics and stores nothing, so the helpers can be
 * called in any order.
 */
package com.lorlano.account;

import android.app.Activity;
import android.os.Build;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlano.MyEditText;

import java.lang.reflect.Method;

public class YYEdittextTools {
    /**
     * 设置hint大小
     * @param editText
     * @param activity
     * @param msg
     */
    public static void changeHint(EditText editText,Activity activity,String msg){
        SpannableString ss = new SpannableString(msg);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float scale = dm.widthPixels/1280.0f;
        // Hint size in dp: on a 1920-pixel-wide, density-2.0 screen, (int)(10*1.5*(2/2.0)) = 15;
        // the cast truncates any fraction.
        int textSize = (int)(10*scale*(2/dm.density));
        ss.setSpan(new AbsoluteSizeSpan(textSize, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        editText.setHint(new SpannedString(ss));
    }

    /**
     * text大小设置
     * @param editText
     * @param activity
     */
    public static void changeEditTextSize(EditText editText,Activity activity){
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float scale = dm.widthPixels/1280.0f;
        // Unlike changeMyEditTextSize, no density factor is applied: a 1920-pixel width gives
        // 18*1.5 = 27, read as sp by setTextSize.
        float textSize = 18*scale;
        editText.setTextSize(textSize);
    }

    /**设置自定义myedittext的hint的大小*/
    public static void changeMyEditTextHintSize(MyEditText editText,Activity activity,String msg){
        SpannableString ss = new SpannableString(msg);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float scale = dm.widthPixels/1280.0f;
        int textSize = (int)(10*scale*(2/dm.density));
        ss.setSpan(new AbsoluteSizeSpan(textSize, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        editText.setHint(new SpannedString(ss));
    }

    /**
     * text大小设置
     * @param editText
     * @param activity
     */
    public static void changeMyEditTextSize(MyEditText editText,Activity activity){
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float density = 320f/dm.densityDpi;
        // Dividing 320 by densityDpi offsets higher pixel density; at 480 dpi and 1920 pixels wide
        // the result is 18*(1920*0.667/1280) = 18.
        float textSize = 18*(dm.widthPixels*density/1280.0f);
        editText.setTextSize(textSize);
    }


    /**
     * text大小设置
     * @param textView
     * @param activity
     */
    public static void changeTextSize(TextView textView,Activity activity){
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float scale = dm.widthPixels/1280.0f;
        // Width-only scaling: 1920 pixels wide gives 30*1.5 = 45 sp, whatever the density.
        float textSize = 30*scale;
        textView.setTextSize(textSize);
    }

    /**
     * button大小设置
     * @param button
     * @param activity
     */
    public static void changeButtonSize(Button button,Activity activity){
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float density = 320f/dm.densityDpi;
        // Same formula as changeTextSize in com.lorlano.YYEdittextTools: at 480 dpi and 1920
        // pixels wide, 30*0.667*1.5 = 30 sp.
        float textSize = 30*density*(dm.widthPixels/1280.0f);
        button.setTextSize(textSize);
    }


    /**
     * 关闭系统键盘
     * @param editText
     * @param activity
     */
    public static void closeSoftKeyBoard(EditText editText,Activity activity) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // On API 10 and below the field gets TYPE_NULL, so it requests no keyboard.
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            // On newer versions the window keeps the keyboard hidden and
            // setShowSoftInputOnFocus(false) is called by reflection; an exception from getMethod
            // or invoke is printed and ignored, so the window mode still applies.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
