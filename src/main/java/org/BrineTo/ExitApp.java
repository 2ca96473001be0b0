/*
 * Stores a context via sync; execute casts it to AppActivity and calls kill_activity, doing
 * nothing while it is null.
 */
package org.BrineTo;

import android.content.Context;

import org.cocos2dx.lua.AppActivity;

public class ExitApp {
	public static Context cx = null;
	public static void sync(Context cxSave){
		cx = cxSave;
	}
	public static void execute(){
		if(cx != null){
			AppActivity inst = (AppActivity)cx;
			inst.kill_activity();
		}
	}
}
