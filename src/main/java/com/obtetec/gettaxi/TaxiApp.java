/*
 * Extends the older TaxiApp with session state for the later screens: one UserInfo, the works map,
 * the coupon and ad holders, the pending extras, the update alert and the popup flag. Member,
 * MapSettings, BookingStatus and MediaCache are built fresh on each get and read the app's live
 * state, so they hold no copies of their own. The business config is parsed lazily from the login
 * reply and rebuilt whenever that reply object changes. Most accessors read phone, loginOk or
 * webService from the superclass, so they only give meaningful values after a login.
 */
package com.obtetec.gettaxi;

import android.os.Bundle;

import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.ws.LoginResp;
import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.gettaxi.bean.UpdateAlert;
import com.obtetec.gettaxi.data.BusinessConfig;
import com.obtetec.gettaxi.data.Work;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The application of the later version's screens: this app's TaxiApp, so the member is the one
 * who logged in through its Login, with the later version's view of the session: its works (the
 * calls made), coupons, businesses, ads and alerts.
 */
public class TaxiApp extends com.obtetec.GetTaxi.TaxiApp {
	private final UserInfo mUserInfo = new UserInfo();
	/**
	 * Insertion-ordered, so iteration returns works in the order they were put in.
	 */
	private final Map<String, Work> mWorks = new LinkedHashMap<String, Work>();
	private final CouponManager mCouponManager = new CouponManager();
	private final AdManager mAdManager = new AdManager();
	/**
	 * One Bundle for the whole life of the app; callers get this same instance and change it in
	 * place.
	 */
	private final Bundle mPendingExtras = new Bundle();
	private Work mCurrentWork;
	private BusinessConfig mBusinessConfig;
	private LoginResp mBusinessLogin;
	private UpdateAlert mUpdateAlert;
	/**
	 * Starts false and lasts as long as the app process.
	 */
	private boolean mPopupShown;
	/** Whether the member may call one more car while a call waits (the login's multi-car setting). */
	public boolean callMoreCarEnabled;

	/** The member as the later version's screens know him. */
	public class UserInfo {
		private String signingApplyUrl;

		/** The logged-in member's phone. */
		public String getUserId() {
			// phone is the superclass field, so this returns the same value as getPhoneNumber and
			// getMemberId.
			return phone;
		}

		/** Where he applies for signing bills, once the service has said. */
		public String getSigningApplyUrl() {
			return signingApplyUrl;
		}

		public void setSigningApplyUrl(String url) {
			signingApplyUrl = url;
		}
	}

	/** The member's standing: logged in, a member of the service (is_member), his e-mail on his profile. */
	public class Member {
		public boolean isLoggedIn() {
			return loginOk;
		}

		public boolean needsRegister() {
			// Any is_member value other than "1" means registration is needed; a login reply must
			// already exist.
			return !"1".equals(webService.mLoginResp.mIsMember);
		}

		public boolean isEmailVerified() {
			// False while no profile edit reply is held, or while its mail is empty.
			return webService.mEditResp != null && webService.mEditResp.mProfile.mMail.length() > 0;
		}
	}

	/** The member's coupons, as the coupon list last gave them. */
	public static class CouponManager {
		private ArrayList<PayCouponBean> coupons;

		public ArrayList<PayCouponBean> getCoupons() {
			return coupons;
		}

		public void setCoupons(ArrayList<PayCouponBean> coupons) {
			this.coupons = coupons;
		}
	}

	/** The ads the screens show: the home pager's and the startup popup's. */
	public static class AdManager {
		private ArrayList<AdvertisementDatas> mapAds, popupAds;

		public ArrayList<AdvertisementDatas> getMapAds() {
			return mapAds;
		}

		public void setMapAds(ArrayList<AdvertisementDatas> ads) {
			mapAds = ads;
		}

		public ArrayList<AdvertisementDatas> getPopupAds() {
			return popupAds;
		}

		public void setPopupAds(ArrayList<AdvertisementDatas> ads) {
			popupAds = ads;
		}
	}

	/** The key the geocoding and place requests carry. */
	public class MapSettings {
		public String getGeocoderKey() {
			return getString(R.string.google_map_v2_key);
		}
	}

	/** Whether bookings are open to the member, from the login's booking status. */
	public class BookingStatus {
		public boolean isBlocked() {
			// Goes through getBusinessConfig, so it needs a login reply, as the rest of that
			// config does.
			return getBusinessConfig().isBookingBlocked();
		}

		public String getMessage() {
			return getBusinessConfig().getBookingMessage();
		}
	}

	/** Videos that ads play, kept in the app's cache folder once downloaded. */
	public class MediaCache {
		public boolean isCached(String url) {
			// Only tests that the file exists.
			return new File(getCachePath(url)).exists();
		}

		public String getCachePath(String url) {
			// The file name is the URL's hash code in hex, so a hash of -1 gives media-ffffffff;
			// URLs with equal hashes share one file.
			return new File(getCacheDir(), "media-" + Integer.toHexString(url.hashCode())).getPath();
		}
	}

	/** Maps draw Google's own tiles; no tile overlay is set up in this app. */
	public static boolean isTileOverlayEnabled() {
		return false;
	}

	/** This app calls more than one car at a time (Main's one more car), as the login allows. */
	public static boolean isMultiCarMode() {
		return true;
	}

	/** Ready once the member has logged in through this app's Login. */
	public boolean isReady() {
		// Checks all three conditions, so it is false before login and also when the service or
		// its login reply is missing.
		return loginOk && webService != null && webService.mLoginResp != null;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public Member getMember() {
		// Returns a new view on each call; the view keeps no state of its own.
		return new Member();
	}

	public String getPhoneNumber() {
		return phone;
	}

	/** Why a coupon of a flag can't be used where the member is, by flag (the login's business_info). */
	public LinkedHashMap<String, String> getRegionFlagMessages() {
		return getBusinessConfig().getRegionFlagMessages();
	}

	public String getMemberId() {
		return phone;
	}

	/** The phone's language as a tag, "zh-TW" say. */
	public String getLanguage() {
		Locale l = getResources().getConfiguration().getLocales().get(0);
		// Joins language and country with a hyphen, so a locale without a country gives "en-", for
		// example; getLocales needs API level 24.
		return l.getLanguage() + "-" + l.getCountry();
	}

	/** What a push or a link handed the app for the trip screen, when no intent carries it. */
	public Bundle getPendingExtras() {
		return mPendingExtras;
	}

	/** The member's calls, by id. */
	public Map<String, Work> getWorks() {
		return mWorks;
	}

	public Work getCurrentWork() {
		return mCurrentWork;
	}

	public void setCurrentWork(Work work) {
		mCurrentWork = work;
	}

	public CouponManager getCouponManager() {
		return mCouponManager;
	}

	public AdManager getAdManager() {
		return mAdManager;
	}

	public MapSettings getMapSettings() {
		return new MapSettings();
	}

	public BookingStatus getBookingStatus() {
		return new BookingStatus();
	}

	public MediaCache getMediaCache() {
		return new MediaCache();
	}

	/** The businesses of the member's login (its business_info). */
	public BusinessConfig getBusinessConfig() {
		// Compares the reply by reference: a new login reply object rebuilds the config even when
		// its content is equal, and a single reply is parsed only once.
		if (mBusinessConfig == null || mBusinessLogin != webService.mLoginResp) {
			mBusinessLogin = webService.mLoginResp;
			mBusinessConfig = new BusinessConfig(mBusinessLogin.mBusinessInfo);
		}
		return mBusinessConfig;
	}

	public UpdateAlert getUpdateAlert() {
		return mUpdateAlert;
	}

	public void setUpdateAlert(UpdateAlert alert) {
		mUpdateAlert = alert;
	}

	public boolean isPopupShown() {
		return mPopupShown;
	}

	public void setPopupShown(boolean shown) {
		mPopupShown = shown;
	}
}
