/*
 * Base activity that scales images to the screen width and, on its first onStart, walks the whole
 * view tree once to attach click and focus listeners and swap in scaled bitmaps before calling the
 * onInit hook. Focus changes restyle edit fields and then go to onButtonFocus or onButtonUnFocus;
 * clicks go to onButtonClick and play a button sound. It also starts the waiting screen
 * HandleResultActivity and closes it through that class's static instance.
 */
package com.cq.cqpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gs.GSActivity;
import com.lorlano.ImgTool;
import com.lorlano.MyEditText;
import com.lorlano.YYEdittextTools;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.IxnoNexCommon;

public class GSYJActivity extends GSActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	/**
	 * Keeps initView and onInit to the first onStart; later restarts skip them.
	 */
	private boolean mNeedInit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scale relative to a 1280-pixel-wide design, set before super.onCreate: 1920 pixels gives
		// 1.5, 640 gives 0.5.
		ImgTool.scale = dm.widthPixels / 1280F;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mNeedInit) {
			// Starts at the decor view so every view in the window is covered, including the
			// layout a subclass set in onCreate.
			initView(getWindow().getDecorView());
			onInit();
			mNeedInit = false;
		}
	}

	public void onInit() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public final void onClick(View v) {
		onButtonClick(v);
		IxnoNexCommon.getInstance().playButtonMusic();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

	}

	public void onButtonClick(View view) {
	}

	/**
	 * Depth-first, children before their parent; only focusable views get listeners, so only they
	 * reach the button hooks.
	 */
	public final void initView(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;

			for (int i = 0; i < group.getChildCount(); i++) {

				initView(group.getChildAt(i));
			}
		}

		if (view.isFocusable()) {
			view.setOnClickListener(this);

			view.setOnFocusChangeListener(this);

		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;

			Bitmap bitmap = ImgTool.getBitmap(imageView);

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		// EditText is checked before TextView because it is a TextView subclass; the else-if keeps
		// edit fields out of the background swap.
		if (view instanceof EditText) {
			EditText editText = (EditText) view;
			if (editText.getHint() != null) {
				YYEdittextTools.changeHint(editText, this,
						editText.getHint().toString());
				editText.setHintTextColor(Constants.GSGreen);
				// Only edit fields with a hint get the hint resize, green colour and closed soft
				// keyboard.
				YYEdittextTools.closeSoftKeyBoard(editText, this);
			}
		} else if (view instanceof TextView) {
			TextView textView = (TextView) view;

			if (textView.getBackground() != null) {
				Bitmap bitmap = ImgTool.getBitmap(textView);

				if (bitmap != null) {
					ImgTool.adaptLowAPI(textView, new BitmapDrawable(
							getResources(), bitmap));
				}
			}
		}

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				// Returning false leaves touch events to the view's default handling.
				return false;
			}
		});
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus gives edit fields the edit_1 background, black text and grey hint, and
		// hides the soft keyboard; the subclass hook runs after styling.
		if (hasFocus) {

			if (v instanceof EditText) {
				EditText text = (EditText) v;

				ImgTool.adaptLowAPI(text, new BitmapDrawable(getResources(),
						ImgTool.getBitmap(this, R.drawable.edit_1)));
				text.setTextColor(Color.BLACK);
				text.setHintTextColor(Color.GRAY);

				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

			}

			if (v instanceof MyEditText) {
				MyEditText met = (MyEditText) v;
				ImgTool.adaptLowAPI(met, new BitmapDrawable(this.getResources(), ImgTool.getBitmap(this, R.drawable.edit_1)));
			    met.setTextColor(Color.BLACK);
			    met.setHintTextColor(Color.GRAY);
			    YYEdittextTools.changeMyEditTextSize(met, this);
			    
			}
			
			onButtonFocus(v);


		} else {

			// Losing focus restores edit_2 and green colours; the sound plays only here, so one
			// focus move plays it once.
			if (v instanceof EditText) {
				EditText text = (EditText) v;
				ImgTool.adaptLowAPI(text, new BitmapDrawable(getResources(),
						ImgTool.getBitmap(this, R.drawable.edit_2)));
				text.setTextColor(Constants.GSGreen);
				text.setHintTextColor(Constants.GSGreen);
			}
			
			
			if (v instanceof MyEditText) {
				MyEditText met = (MyEditText) v;
				ImgTool.adaptLowAPI(met, new BitmapDrawable(this.getResources(), ImgTool.getBitmap(this, R.drawable.edit_2)));
			    met.setTextColor(Constants.GSGreen);
			    met.setHintTextColor(Color.rgb(137, 230, 177));	
			    YYEdittextTools.changeMyEditTextSize(met, this);
			}

			onButtonUnFocus(v);

			IxnoNexCommon.getInstance().playButtonMusic();
		}

	}

	public void onButtonFocus(View v) {

	}

	public void onButtonUnFocus(View v) {

	}

	public final void showWaittingActivity(GSActivity activity, String type) {

		Intent intent = new Intent();
		intent.putExtra("type", type);
		// The passed activity is only the Intent's context; the waiting screen is started from
		// this activity with the type extra.
		intent.setClass(activity, HandleResultActivity.class);
		startActivity(intent);
	}

	public final void hideWaittingActivity() {
		// Closes the waiting screen through its static instance when one is set.
		if (HandleResultActivity.statActivity != null) {
			HandleResultActivity.statActivity.finish();
		}
	}

}
