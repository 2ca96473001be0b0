/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (the game engine is not part of this project).
 * A plain Activity; runOnGLThread runs the task on the UI thread, where the engine's GL thread would run it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		// Called on the UI thread, this runs the task at once; the engine queues it instead.
		runOnUiThread(runnable);
	}
}
