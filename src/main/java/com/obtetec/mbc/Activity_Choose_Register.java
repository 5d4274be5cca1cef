/*
 * Shows the registration choice screen built by Layoutset.viewRegister and sends its three buttons
 * to their targets. The back button closes this screen. The new button opens
 * Activity_Member_Register, and the fb icon button opens Activity_Member_FbLogin. The lifecycle
 * hooks call helper methods that are all empty, so only onCreate and the click listener do any
 * work.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obtetec.GetTaxi.R;

public class Activity_Choose_Register extends Activity {

	private Activity		mActivity;
	private Button			btnBack, btnNew, btnfblogin;
	private View			viewregister;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mActivity must be set before Layoutset uses it. The click listener also uses it later as
		// the Intent context.
		init();
		viewregister = Layoutset.viewRegister(mActivity);
		setContentView(viewregister);
		// This must run after setContentView, because findViewById only searches the content view.
		// setLinstener must come after this step, or the buttons would still be null when the
		// listeners are attached.
		findViews();
		initData();
		setSystemServices();
		setLinstener();
	}

	private void init() {
		mActivity = this;
		
	}

	@Override
	protected void onStart() {
		queryDataBase();
		setAdapter();
		super.onStart();
	}

	@Override
	protected void onResume() {
		renderUI();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		restoreObject();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		saveData();
		releaseObject();
		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	private void findViews() {
		btnBack = (Button) findViewById(R.id.register_button_back);
		btnfblogin = (Button)findViewById(R.id.register_button_iconfb);
		btnNew = (Button) findViewById(R.id.register_button_new);
		
	}

	private void initData() {
	}

	private void queryDataBase() {
	}

	private void setAdapter() {
	}

	private void setSystemServices() {
	}

	private void setLinstener() {
		btnBack.setOnClickListener(listener);
		btnNew.setOnClickListener(listener);
		btnfblogin.setOnClickListener(listener);
		
	}

	private void renderUI() {
	}

	private void saveData() {
	}

	private void releaseObject() {
	}

	private void restoreObject() {
	}

	
	/**
	 * One listener serves all three buttons and picks the action from the clicked view's id. An id
	 * not listed here is ignored.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_button_back:
				Activity_Choose_Register.this.finish();
				break;
			case R.id.register_button_new:
				Intent btnNew = new Intent(mActivity,
						Activity_Member_Register.class);
				// The new screen opens on top of this one without finishing it, so pressing back
				// from there returns here.
				startActivity(btnNew);
				break;
				
			case R.id.register_button_iconfb:
				Intent btnfb = new Intent(mActivity,
						Activity_Member_FbLogin.class);
				startActivity(btnfb);
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
