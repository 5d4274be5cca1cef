package com.obtetec.gettaxi.pay;

import android.os.Bundle;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;

import unnamed.BaseActivity;

/** Adding a new credit card, for the expired one taken away. */
public class PayNewCreditCard extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_page);
		((TextView) findViewById(R.id.title)).setText("新增信用卡");
		findViewById(R.id.btn_back).setOnClickListener(v -> finish());
	}
}
