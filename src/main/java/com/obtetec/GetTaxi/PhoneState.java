package com.obtetec.GetTaxi;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Checks whether the device can place a call and fills mTitle and mMessage with the reason when it
 * cannot.
 */
public class PhoneState {

	public static final String NO_PHONE_TTILE = "這個裝置沒有手機功能";
	public static final String NO_PHONE_MSG = "\n請使用無線網叫車\n";

	public static final String NO_SIM_TTILE = "沒有可以用的 SIM 卡";
	public static final String NO_SIM_MSG = "請確認 SIM 卡有插入,\n並且正常啟用";

	public static final String NO_SERVICE_TITLE = "超出服務區";
	public static final String NO_SERVICE_MSG = "\n此行動裝置已經超出服務區\n";

	public static final String NO_SIM_DISPATCH_MSG = "\n"
			+ "這個裝置沒有可以用的 SIM 卡\n請確認 SIM 卡有插入,\n並且正常啟用\n";
	public static final String NO_PHONE_DISPATCH_MSG = "\n" + "這個裝置沒有手機功能\n"
			+ "請使用其他叫車方式\n";

	public String mTitle, mMessage;

	/**
	 * Checks telephony feature, signal and SIM card.
	 * 
	 * @param ctx
	 *            - TaxiApp
	 * @param showOBSolution
	 *            - true: set only the dispatch message, false: set title and
	 *            message
	 * @return - when pass, return true
	 */
	public boolean capableToDial(TaxiApp ctx, boolean showOBSolution) {
		// Checks run in order: telephony feature, phone type, then SIM state. The first failure
		// sets the text and skips the rest. With showOBSolution true, mTitle is left unchanged.
		boolean pass = false;

		if (ctx.telephonyFeature == false) {// no telefunction
			if (showOBSolution) {
				mMessage = PhoneState.NO_PHONE_DISPATCH_MSG;
			} else {
				noPhone();
			}
		} else {
			TelephonyManager tm = (TelephonyManager) ctx.getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			int type = tm.getPhoneType();
			type = tm.getPhoneType();
			// A phone type of NONE is reported with the out-of-service texts.
			if (type == TelephonyManager.PHONE_TYPE_NONE) {// no signal
				if (showOBSolution) {
					mMessage = PhoneState.NO_SERVICE_MSG;
				} else {
					noSignal();
				}
			} else {
				if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {// no sim
					if (showOBSolution) {
						mMessage = PhoneState.NO_SIM_DISPATCH_MSG;
					} else {
						noSim();
					}
				} else {// pass !
					pass = true;
				}
			} // has signal else
		}

		return pass;
	}

	/**
	 * @param ctx
	 *            - TaxiApp
	 * @param showOBSolution
	 *            - true: set only the dispatch message, false: set title and
	 *            message
	 * @return - true when the SIM card is ready
	 */
	public boolean haveSim(TaxiApp ctx, boolean showOBSolution) {
		TelephonyManager tm = (TelephonyManager) ctx.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike capableToDial, this skips the telephony feature and phone type checks.
		boolean hasSim = false;
		if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {// no sim card
			if (showOBSolution) {
				mMessage = PhoneState.NO_SIM_DISPATCH_MSG;
			} else {// noSim card
				noSim();
			}
		} else {// pass !
			hasSim = true;
		}
		return hasSim;
	}

	/**
	 * set mTitle and mMessage
	 */
	public void dialConfirmation(String uri_ph) {
		String phone = uri_ph;
		// keep only the part before the first pause/wait character
		phone = phone.split("[pP]")[0];
		// The prefix picks the per-second charge message; any other number gets the generic
		// carrier-rate message.
		if (phone.startsWith("55178")) {
			mMessage = phone + "每秒只收0.1元，服務前10秒不予計費。";
		} else {
			mMessage = "電信公司會依照您所適用的費率收取費用,如要撥通" + phone
					+ "請按下撥號";
		}
		// mTitle is set on both branches.
		mTitle = "注意";
	}

	private void noPhone() {
		mTitle = PhoneState.NO_PHONE_TTILE;
		mMessage = PhoneState.NO_PHONE_MSG;
	}

	private void noSim() {
		mTitle = PhoneState.NO_SIM_TTILE;
		mMessage = PhoneState.NO_SIM_MSG;
	}

	private void noSignal() {
		mTitle = PhoneState.NO_SERVICE_TITLE;
		mMessage = PhoneState.NO_SERVICE_MSG;
	}
}
