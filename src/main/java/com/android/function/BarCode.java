/*
 * Encodes a string with zxing's MultiFormatWriter into a BitMatrix sized from the device's shorter
 * screen side. It then copies the matrix into an ARGB bitmap, one pixel per cell, black for set
 * bits and white otherwise.
 */
package com.android.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * Draws a coupon code as an image with zxing.
 */
public class BarCode {

	/**
	 * mode 0: a square QR code half the screen width wide; mode 1: a CODE_128 barcode three
	 * quarters of the screen width wide and a third as high.
	 */
	public static Bitmap Create2DCode(Context context, String str, int mode) throws WriterException {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The shorter side keeps the size the same in portrait and landscape. On a 1080x1920
		// screen it is 1080, which gives a 540x540 QR code or an 810x270 barcode.
		int screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		BarcodeFormat format;
		int width, height;
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		if (mode == 0) {
			format = BarcodeFormat.QR_CODE;
			width = screenWidth / 2;
			height = width;
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		} else {
			// Any mode other than 0 lands here, and no character set hint is given for this
			// format.
			format = BarcodeFormat.CODE_128;
			width = screenWidth * 3 / 4;
			height = width / 3;
		}
		// Both formats get a quiet zone one module wide.
		hints.put(EncodeHintType.MARGIN, 1);
		// A WriterException from encode is not caught here and reaches the caller.
		BitMatrix matrix = new MultiFormatWriter().encode(str, format, width, height, hints);
		// Width and height are read back from the matrix, so the pixel buffer always matches what
		// was encoded.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major index: row y starts at y*w.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
