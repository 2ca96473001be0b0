/*
 * Sizes hint and body text of edit fields and text views from the screen's width and density,
 * keeps the soft keyboard from opening for an edit field, and moves focus and look between edit
 * fields. Each method reads the activity's DisplayMetrics afresh and keeps no state, so the calls
 * need no order.
 */
package com.lorlano;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cq.cqpay.R;

import java.lang.reflect.Method;

public class YYEdittextTools {
    public static void changeHint(EditText editText,Activity activity,String msg){
        SpannableString ss = new SpannableString(msg);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // On a 1920-pixel-wide screen with density 2.0, scale is 1.5 and the size below is
        // (int)(10*1.5*(2/2.0)) = 15, read as dp because of the true flag on AbsoluteSizeSpan.
        float scale = dm.widthPixels/1280.0f;
        int textSize = (int)(10*scale*(2/dm.density));
        ss.setSpan(new AbsoluteSizeSpan(textSize, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        editText.setHint(new SpannedString(ss));
    }

    public static void changeTextSize(TextView textView,Activity activity){
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // With densityDpi 480 on a 1920-pixel width this gives 30*0.667*1.5 = 30, in sp, the unit
        // setTextSize(float) uses.
        float density = 320f/dm.densityDpi;
        float textSize = 30*density*(dm.widthPixels/1280.0f);
        textView.setTextSize(textSize);
    }

    public static void changeMyEditTextSize(MyEditText met,Activity activity){
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float density = 320f/dm.densityDpi;
        float textSize = 18*(dm.widthPixels*density/1280.0f);
        met.setTextSize(textSize);
    }

    public static void changeMyEditTextHintSize(MyEditText met,Activity activity,String msg){
        SpannableString ss = new SpannableString(msg);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float scale = dm.widthPixels/1280.0f;
        int textSize = (int)(10*scale*(2/dm.density));
        ss.setSpan(new AbsoluteSizeSpan(textSize, true), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        met.setHint(new SpannedString(ss));
    }

    public static void closeSoftKeyBoard(EditText editText,Activity activity) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            // Newer versions keep the input type: the window asks for the keyboard always hidden,
            // and setShowSoftInputOnFocus(false) is called by reflection; a failed lookup or call
            // is only printed, leaving the window mode in place.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Method setSoftInputShownOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void changeFocus(Activity activity,EditText editTextOne,EditText editTextTwo){
        // Only editTextOne stays focusable; editTextTwo loses focus in both key and touch modes
        // and turns gray, and the backgrounds below follow the same order.
        editTextOne.setFocusable(true);
        editTextOne.setFocusableInTouchMode(true);
        editTextOne.requestFocus();

        editTextTwo.setFocusable(false);
        editTextTwo.setFocusableInTouchMode(false);
        editTextTwo.setTextColor(Color.GRAY);

        editTextOne.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                ImgTool.getBitmap(activity, R.drawable.edit_1)));
        editTextTwo.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                ImgTool.getBitmap(activity, R.drawable.edit_2)));
    }

    public static void myEditTextFocus(MyEditText myEdittext){
        myEdittext.requestFocus();
        myEdittext.setFocusable(true);
        myEdittext.setFocusableInTouchMode(true);
    }

    public static void myEdittextUnfocus(MyEditText myEdittext){
        // Clearing both flags lets neither keys nor touch focus the view; myEditTextFocus sets
        // them back.
        myEdittext.setFocusable(false);
        myEdittext.setFocusableInTouchMode(false);
    }
}
