/*
 * Base Activity that sets a shared image scale from the screen width. On the first onStart only,
 * it walks the whole view tree and wires every focusable view's clicks and focus changes to
 * itself. Subclasses override onInit and onButtonClick, and each click also plays the button
 * sound.
 */
package com.cq.activitynew;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.gs.GSActivity;
import com.lorlano.account.ImgTool;
import com.ixnonex.tvpay.IxnoNexCommon;

/**
 * Activity 基类
 */
public class GSYJActivity extends GSActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private boolean mNeedInit = true;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	//根据屏幕宽度设置缩放比例
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// The scale is relative to a 1280-pixel-wide layout, so a 1920-pixel screen gives 1.5. It
    	// is set before super.onCreate, so it is ready before any subclass onCreate code runs.
    	ImgTool.scale=dm.widthPixels / (float)1280;
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // mNeedInit makes this run once, so coming back from the background neither re-registers
        // listeners nor repeats onInit.
        if (mNeedInit) {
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

    public void onButtonClick(View v) {
    	
    }

    public final void initView(View v) {
    	
        if (v instanceof ViewGroup) {
            ViewGroup rGroup = (ViewGroup) v;
            for (int i=0; i<rGroup.getChildCount(); i++) {
                initView(rGroup.getChildAt(i));
            }
        }

        if (v.isFocusable()) {
            v.setOnClickListener(this);
            v.setOnFocusChangeListener(this);
        }
    }

    @Override
    public final void onFocusChange(View v, boolean isFocsued) {
    	
    }

    public void onButtonFocus(View v) {
    	
    }

    public void onButtonUnFocus(View v) {
    	
    }
}
