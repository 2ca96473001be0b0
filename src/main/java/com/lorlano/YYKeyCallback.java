/*
 * Declares callbacks, each passed a View, for YYKey down/up and view selection changes.
 */
package com.lorlano;

import android.view.View;

public interface YYKeyCallback {
    public void onYYKeyDown(View view);
    public void onYYKeyUp(View view);
    public void onViewSelect(View view);
    public void onViewUnSelect(View view);
}
