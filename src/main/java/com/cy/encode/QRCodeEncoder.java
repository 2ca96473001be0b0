/*
 * Renders text as a square QR-code Bitmap of the requested dimension. Dark modules are black and
 * the rest take a caller-given color.
 */
package com.cy.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码编码
 */
public class QRCodeEncoder {
	private String data;
	private int dimension;

	public QRCodeEncoder(String data, int dimension) {
		this.data = data;
		this.dimension = dimension;
	}

	public Bitmap encodeAsBitmap(int backgroundColor) throws WriterException {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// The UTF-8 hint lets non-ASCII text be encoded. Text too long for a QR code makes encode
		// throw WriterException.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, dimension, dimension, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are filled row by row: pixel (x, y) sits at y * width + x, so a 300-pixel
				// code uses 90,000 entries. Dark modules are opaque black.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : backgroundColor;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
