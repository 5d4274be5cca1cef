package com.obtetec.gettaxi;

import java.util.Locale;

/**
 * The application of the later version's screens: this app's TaxiApp, so the member is the one
 * who logged in through its Login, with the later version's view of the session.
 */
public class TaxiApp extends com.obtetec.GetTaxi.TaxiApp {
	private final UserInfo mUserInfo = new UserInfo();

	/** The member as the later version's screens know him. */
	public class UserInfo {
		/** The logged-in member's phone. */
		public String getUserId() {
			return phone;
		}
	}

	/** Maps draw Google's own tiles; no tile overlay is set up in this app. */
	public static boolean isTileOverlayEnabled() {
		return false;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public String getMemberId() {
		return phone;
	}

	/** The phone's language as a tag, "zh-TW" say. */
	public String getLanguage() {
		Locale l = getResources().getConfiguration().getLocales().get(0);
		return l.getLanguage() + "-" + l.getCountry();
	}
}
