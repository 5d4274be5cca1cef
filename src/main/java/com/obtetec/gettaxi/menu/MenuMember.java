package com.obtetec.gettaxi.menu;

import android.os.Bundle;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;

import unnamed.BaseActivity;

/** The member's page, where he checks his e-mail. */
public class MenuMember extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_page);
		((TextView) findViewById(R.id.title)).setText("會員資料");
		findViewById(R.id.btn_back).setOnClickListener(v -> finish());
	}
}
