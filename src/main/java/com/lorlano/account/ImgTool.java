/*
 * Resizes bitmaps by one shared static factor, which must be set before getBitmap is called.
 */
package com.lorlano.account;

import android.graphics.Bitmap;

/**
 * 按屏幕宽度缩放图片 (以 1280 宽为准)
 */
public class ImgTool {
	public static float scale = 1f;

	public static Bitmap getBitmap(Bitmap bitmap) {
		// Rounding can reach zero, for example a 1px side at scale 0.4 rounds to 0, so each side
		// is clamped to 1.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
