/*
 * onCreate registers fbCallback and starts the sign-in at once. The result comes back through
 * onActivityResult, which hands it to callbackManager. On success, a Graph "me" request fetches
 * the profile asynchronously. The prefs are written and the register form started only when its
 * reply arrives, so this screen stays open until then. Every path, success or failure, ends in
 * finish().
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obtetec.GetTaxi.R;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Registration through Facebook: signs in, copies the Facebook profile (name, email, birthday,
 * gender) into the "UserData" prefs that Activity_Member_Register reads for logintype "1", and
 * opens that form. A cancelled or failed sign-in just closes this screen.
 */
public class Activity_Member_FbLogin extends Activity {

	/**
	 * Kept so the anonymous callbacks can name this Activity as their Context.
	 */
	private Activity		mActivity;
	private CallbackManager	callbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_member_loginfb);

		// Must exist before onActivityResult runs, because that method forwards into it.
		callbackManager = CallbackManager.Factory.create();
		// Registering before the login call guarantees the result has a callback to reach.
		LoginManager.getInstance().registerCallback(callbackManager, fbCallback);
		// email and user_birthday are asked for so the Graph request below can return the email
		// and birthday fields.
		LoginManager.getInstance().logInWithReadPermissions(mActivity,
				Arrays.asList("public_profile", "email", "user_birthday"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the login result reaches fbCallback only through this forwarding
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A field initialiser, so the callback already exists when onCreate registers it.
	 */
	FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse response) {
							// A null object means the Graph request brought no profile. The member
							// is told, and the screen closes without touching the prefs.
							if (object == null) {
								Toast.makeText(mActivity, "讀取失敗", Toast.LENGTH_LONG).show();
								finish();
								return;
							}
							// Prefs are committed before the register form starts, so the form
							// reads the new values.
							saveProfile(object);
							Bundle mBundle = new Bundle();
							mBundle.putString("logintype", "1");
							Intent mIntent = new Intent(mActivity, Activity_Member_Register.class);
							mIntent.putExtras(mBundle);
							startActivity(mIntent);
							// Closing this screen means Back from the register form does not
							// return to it.
							finish();
						}
					});
			Bundle parameters = new Bundle();
			// Limits the reply to these fields. id is requested but never stored.
			parameters.putString("fields", "id,name,email,gender,birthday");
			request.setParameters(parameters);
			// Asynchronous: onSuccess returns at once, and the rest of the work happens in
			// onCompleted.
			request.executeAsync();
		}

		@Override
		public void onCancel() {
			// Cancelling leaves the prefs as they were and just closes the screen.
			Log.d("FB", "CANCEL");
			finish();
		}

		@Override
		public void onError(FacebookException exception) {
			Log.d("FB", exception.toString());
			Toast.makeText(mActivity, "Facebook 登入失敗", Toast.LENGTH_LONG).show();
			finish();
		}
	};

	/**
	 * Writes every key, empty when Facebook did not share the field, so nothing from an earlier
	 * sign-in is left behind.
	 */
	private void saveProfile(JSONObject object) {
		String strBirthYear = "", strBirthMonth = "", strBirthDay = "";
		// 美國人月/日/年, e.g. "08/15/1990"; a birthday without a year is left out
		String[] strBirth = object.optString("birthday").split("/");
		// Example: "08/15/1990" splits into three parts, giving month 08, day 15 and year 1990. A
		// missing key gives "" from optString, which splits into one part, so all three stay
		// empty.
		if (strBirth.length >= 3) {
			strBirthMonth = strBirth[0];
			strBirthDay = strBirth[1];
			strBirthYear = strBirth[2];
		}
		String strGender = object.optString("gender");
		// Maps to the member service's gender codes: male gives 1, female gives 0, anything else
		// gives empty.
		if (strGender.equals("male")) {
			strGender = "1";
		} else if (strGender.equals("female")) {
			strGender = "0";
		} else {
			strGender = "";
		}

		// Mode 0 is MODE_PRIVATE.
		SharedPreferences mPrefs = getSharedPreferences("UserData", 0);
		// commit() writes synchronously, so the values are stored before the register form is
		// started.
		mPrefs.edit()
				.putString("account_nick", object.optString("name"))
				.putString("account_mail", object.optString("email"))
				.putString("account_birth_year", strBirthYear)
				.putString("account_birth_month", strBirthMonth)
				.putString("account_birth_day", strBirthDay)
				.putString("account_gender", strGender)
				.commit();
	}
}
