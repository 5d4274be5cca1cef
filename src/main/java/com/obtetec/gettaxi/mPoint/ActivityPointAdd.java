/*
 * Shows the add-points page on the shared simple-page layout, with the fixed add-points title and
 * the raw mode extra as the message text; the back button finishes it. A missing mode extra leaves
 * the message empty.
 */
package com.obtetec.gettaxi.mPoint;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;

import unnamed.BaseActivity;

/** Adding m-points: the page for the kind it is opened in (mode "0" m-points, "5" the points top-up). */
public class ActivityPointAdd extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_page);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.mpoint_add));
		((TextView) findViewById(R.id.text_msg)).setText(getIntent().getStringExtra("mode"));
		findViewById(R.id.btn_back).setOnClickListener(v -> finish());
	}
}
