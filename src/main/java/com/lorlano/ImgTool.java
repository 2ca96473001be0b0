package com.lorlano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 按屏幕宽度缩放图片 (以 1280 宽为准)
 */
public class ImgTool {
	/**
	 * Shared factor for every getBitmap(context, id) call. For example, 1.5 turns a 100×40
	 * resource into 150×60.
	 */
	public static float scale = 1f;

	public static Bitmap getBitmap(Context context, int drawableId) {
		return getBitmap(context, drawableId, 1f);
	}

	public static Bitmap getBitmap(Context context, int drawableId, float zoom) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
		// Rounded and kept at least 1 because createScaledBitmap rejects a zero size. At scale
		// 0.001, a 100×40 image gives 1×1.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale * zoom));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale * zoom));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap getBitmap(ImageView imageView) {
		return toBitmap(imageView);
	}

	public static Bitmap getBitmap(TextView textView) {
		return toBitmap(textView);
	}

	/**
	 * 控件背景转为 Bitmap
	 */
	private static Bitmap toBitmap(View view) {
		Drawable background = view.getBackground();
		// A bitmap background comes back as the drawable's own bitmap, at its size rather than the
		// view's.
		if (background instanceof BitmapDrawable) {
			return ((BitmapDrawable) background).getBitmap();
		}
		// A view that has not been laid out reports 0. createBitmap needs at least 1×1.
		int width = Math.max(1, view.getWidth());
		int height = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// With no background the result stays a blank, fully transparent ARGB bitmap.
		if (background != null) {
			background.setBounds(0, 0, width, height);
			background.draw(new Canvas(bitmap));
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	public static void adaptLowAPI(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
