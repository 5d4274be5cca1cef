/*
 * Measures the default display and stores its scale against a 540×888 reference in the private
 * "UserData" preferences, where rateX, rateY, realRateX, realRateY and rateDpi can be read back.
 */
package com.obtetec.Util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.DisplayMetrics;
import android.view.Display;

public class SetResolution {

	private float pixelX;
	private float pixelY;
	private float rateX;
	private float rateY;
	private float realRateX;
	private float realRateY;
	private double inch;
	private float rateDpi;

	public void getResolution(Activity mActivity) {
		DisplayMetrics dM = new DisplayMetrics();

		int resolutionX = 540;
		int resolutionY = 888;

		Display display = mActivity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dM);

		pixelX = dM.widthPixels;
		pixelY = dM.heightPixels;
		float pixelDpi = dM.densityDpi;
		float density = dM.density;

		// A 1080×1920 screen gives rateX 2.0 and rateY about 2.16.
		rateX = pixelX / resolutionX;
		rateY = pixelY / resolutionY;
		realRateX = pixelX / resolutionX;
		realRateY = pixelY / resolutionY;

		// When rateX is larger, rateX is multiplied by rateY/rateX, so rateX ends equal to
		// rateY. realRateX/realRateY keep the unscaled values.
		if (rateX > rateY) {
			// For 1920×1080, rateX is 3.56 and rateY is 1.22, so rateX becomes 1.22 while
			// realRateX stays 3.56.
			float scale = rateY / rateX;
			rateX = rateX * scale;
		}

		rateDpi = 1F;

		// Diagonal size in inches is the pixel diagonal divided by densityDpi; for example, about
		// 2203 pixels at 480 dpi gives 4.59.
		inch = Math.pow(
				Math.pow(pixelX, 2) + Math.pow(pixelY, 2), 0.5) / pixelDpi;

		SharedPreferences mPrefs = mActivity.getSharedPreferences("UserData",0);
		Editor editor = mPrefs.edit();
		editor.putBoolean("resoultion_state", false);
		editor.putFloat("rateX", rateX);
		editor.putFloat("rateY", rateY);
		editor.putFloat("rateDpi", rateDpi);
		editor.putFloat("realRateX", realRateX);
		editor.putFloat("realRateY", realRateY);
		// commit writes synchronously, so the values are stored when this method returns.
		editor.commit();
	}

}
