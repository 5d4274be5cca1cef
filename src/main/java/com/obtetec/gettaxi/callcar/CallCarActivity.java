/*
 * Shows the trip's points, and on a call sends the trip's DispatchInfo through DispatchApi,
 * reporting the outcome in a result line. A link's condition extra first rewrites the business,
 * condition and fleet of the DispatchInfo. On success, each order id gets a saved status, the
 * current work gets the car number, the trip goes into History, and the call button is disabled.
 * Back always returns RESULT_OK.
 */
package com.obtetec.gettaxi.callcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.MPointBalance;

import java.util.concurrent.Executors;

import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.DispatchApi;

/**
 * Calls the car for the trip the trip screen hands over (dispatchInfo, with its lock flags):
 * shows the points, sends the trip through the dispatch API and shows the answer. A call the
 * service took becomes the current work and goes into the trip history. Back returns the row
 * to edit next (target: the destination) and the lock flags. A link may name the business or
 * fleet and the condition to call with.
 */
public class CallCarActivity extends BaseActivity {
	/** The member's m-points, as the balance query last gave them (none before it). */
	public static MPointBalance mPointBalance = new MPointBalance(0);
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_car);
		dispatchInfo = (DispatchInfo) getIntent().getSerializableExtra("dispatchInfo");
		// A link's business (its pack code) or fleet (bfleet_id), with a condition: the car is called with them.
		String condition = getIntent().getStringExtra("condition");
		if (condition != null && condition.length() > 0) {
			// Order matters here: the business list is set before its index, and the selected
			// business is read only after the index is set.
			dispatchInfo.setBusiness(app.getBusinessConfig().getBusinessList());
			dispatchInfo.setBusinessIndex(dispatchInfo.indexOfBusiness(getIntent().getStringExtra("business")));
			// indexOfCondition looks in the business just selected. The fleet loop below sets the
			// fleet id for every business whose bfleet id matches, so the last match wins, and no
			// match leaves the fleet unchanged.
			dispatchInfo.selectConditionIndex(dispatchInfo.indexOfCondition(dispatchInfo.getSelectedBusiness(), condition));
			// The dispatch names the fleet by its fleet id, which the login's business_info gives beside the bfleet id.
			for (com.obtetec.GetTaxi.Data.Business b : app.webService.mBusiness)
				if (b.mBfleed_id.equals(getIntent().getStringExtra("bfleet_id")))
					dispatchInfo.setFleetId(b.mFleetId);
		}
		// Null points are skipped, and the remaining names are joined with newlines.
		StringBuilder points = new StringBuilder();
		for (Address a : dispatchInfo.getPoints())
			if (a != null)
				points.append(points.length() > 0 ? "\n" : "").append(a.getDisplayName());
		((TextView) findViewById(R.id.text_points)).setText(points);
		resultText = (TextView) findViewById(R.id.text_result);
		findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void call() {
		DialogHelper.showProgress(this, getString(R.string.waiting));
		// Each call creates a new single-thread executor, so the dispatch request runs on its own
		// thread.
		new DispatchApi(app, result -> {
			DialogHelper.dismissProgress();
			// A null result is treated as a failed dispatch call.
			if (result == null) {
				resultText.setText(R.string.call_car_dispatch_api_fail);
			} else if (result.isRedoRequired()) {
				resultText.setText(R.string.call_car_redo_call_car);
			} else if (result.isSuccess()) {
				// A call whose car the service named is on its way (1), else it waits for one (0).
				for (String id : result.getOrderIds()) {
					saveDispatchStatus(id, result.getCarNumber().length() > 0 ? "1" : "0");
					// Every id sets the car number on the same current work, which must already be
					// set.
					app.getCurrentWork().setCarNumber(result.getCarNumber());
				}
				History.add(this, dispatchInfo);
				// The first order id replaces @id in the success message.
				resultText.setText(getString(R.string.call_car_success).replace("@id", result.getOrderId(0)));
				// Disabled after success, so the same trip cannot be dispatched twice from this
				// screen.
				findViewById(R.id.btn_call).setEnabled(false);
			} else {
				resultText.setText(result.getMessage());
			}
		}).executeOnExecutor(Executors.newSingleThreadExecutor(), dispatchInfo);
	}

	@Override
	public void onBackPressed() {
		// target is the index of the last point, so three points give 2; the lock flags go back as
		// they were received, or false if absent.
		setResult(RESULT_OK, new Intent().putExtra("target", dispatchInfo.getPoints().size() - 1)
				.putExtra("isOriginLock", getIntent().getBooleanExtra("isOriginLock", false))
				.putExtra("isDestLock", getIntent().getBooleanExtra("isDestLock", false)));
		finish();
	}
}
