/*
 * Shows a chat page on the shared simple-page layout, with the wid extra as the title, the autoMsg
 * extra as the message text, and a back button that finishes the activity.
 */
package com.obtetec.gettaxi.chatting.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;

import unnamed.BaseActivity;

/** The chat with a work's driver (wid, mid): the message it opens with (autoMsg). */
public class ChatActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_page);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("wid"));
		((TextView) findViewById(R.id.text_msg)).setText(getIntent().getStringExtra("autoMsg"));
		findViewById(R.id.btn_back).setOnClickListener(v -> finish());
	}
}
