/*
 * Bound service that answers IinfoService calls from its clients. The location is read once in
 * onCreate, so getLat and getLng always return that snapshot. The phone number and card info are
 * read fresh on each call. The remaining methods return fixed strings.
 */
package com.obtetec.GetTaxi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class InfoService extends Service {

    private static final String TAG = "InfoService";

    private Context ctx;

    /**
     * Kept as strings because the binder methods return strings.
     */
    private String lat = "";
    private String lng = "";

    @Override
    public void onCreate() {
        super.onCreate();
        this.ctx = this;
        Log.d(TAG, "onCreate()");

        Location mLoc = UiHelper.getLocation(this);
        // When no location is available, a fixed coordinate pair is used instead, so lat and lng
        // are never empty after onCreate.
        if (mLoc != null) {
            lat = String.valueOf(mLoc.getLatitude());
            lng = String.valueOf(mLoc.getLongitude());
        }
        else {
            lat = "25.034727";
            lng = "121.521622";
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new Stub is built on every bind; all of them read the same lat and lng fields.
        return new IinfoService.Stub() {

            @Override
            public String getPhoneNum() throws RemoteException {
                // Reads the "phone" key from the private "PickTeam" preferences and falls back to
                // a fixed default string when the key is absent.
                SharedPreferences pref = getSharedPreferences("PickTeam", MODE_PRIVATE);
                String phone = pref.getString("phone", "0944444444");
                return phone;
            }

            @Override
            public String getLat() throws RemoteException {
                return lat;
            }

            @Override
            public String getLng() throws RemoteException {
                return lng;
            }

            @Override
            public String getDrive() throws RemoteException {
                return "android";
            }

            @Override
            public String getUpdateInfo() throws RemoteException {
                return "false";
            }

            @Override
            public String getCreditcardinfo() throws RemoteException {
                return UiHelper.getCardInfo(ctx);
            }

			@Override
			public String getActivityInfo() throws RemoteException {
				return "";
			} 
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

}
