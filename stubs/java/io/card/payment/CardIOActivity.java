/*
 * Stand-in for card.io (io.card.payment.CardIOActivity), the camera card scanner: the host has
 * no camera to scan with, so canReadCardWithCamera is false, and if started anyway the scan
 * ends at once as cancelled.
 */
package io.card.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public final class CardIOActivity extends Activity {
	public static boolean canReadCardWithCamera(Context context) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
