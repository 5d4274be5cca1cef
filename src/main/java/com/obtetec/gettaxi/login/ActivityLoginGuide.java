/*
 * Shows the login guide layout and finishes when its close button is tapped, going back to the
 * screen below it; it reads no extras and sets no result.
 */
package com.obtetec.gettaxi.login;

import android.os.Bundle;
import android.view.View;

import com.obtetec.GetTaxi.R;

import unnamed.BaseActivity;

/** The guide shown once after the first login: how to call a car; close goes back. */
public class ActivityLoginGuide extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_guide);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
