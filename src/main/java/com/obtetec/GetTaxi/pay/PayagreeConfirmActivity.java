/*
 * Shows the address and fare messages passed in the intent and, on confirmation, opens a chat with
 * the current work's driver, prefilled with the same two messages. Back, a missing chat target,
 * and any return from the chat all end by finishing this screen.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.view.MtaxiButton;

import unnamed.BaseActivity;

public class PayagreeConfirmActivity extends BaseActivity {
	public String addressMessage;
	public String fareMessage;
	public TextView messageText;
	public MtaxiButton backButton;
	public MtaxiButton okButton;

	public final void openChat() {
		// With no current work, no work id, no driver, or chat disabled for the driver, confirming
		// simply closes the screen.
		if (app.getCurrentWork() == null ||
				app.getCurrentWork().getId() == null ||
				app.getCurrentWork().getDriver() == null ||
				!app.getCurrentWork().getDriver().isChatEnabled()) {
			finish();
			return;
		}

		Intent intent = new Intent(this, ChatActivity.class);

		Bundle data = new Bundle();
		data.putString("wid", app.getCurrentWork().getId());
		data.putBoolean("isAgent", false);
		// The prefilled message joins the two texts with a newline, the same way init displays
		// them.
		data.putString("autoMsg", addressMessage + "\n" +
				fareMessage);
		data.putString("mid", app.getCurrentWork().getDriver() != null ? app.getCurrentWork().getDriver().getMid() : null);
		intent.putExtras(data);
		// Request code 0 is what onActivityResult checks to close this screen once the chat
		// returns.
		startActivityForResult(intent, 0);
	}

	public final void bindViews() {
		messageText = (TextView) findViewById(R.id.text_msg);
		backButton = (MtaxiButton) findViewById(R.id.btn_back);
		okButton = (MtaxiButton) findViewById(R.id.btn_ok);
	}

	public final void setupListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openChat();
			}
		});
	}

	public final void init() {
		Intent intent = getIntent();
		addressMessage = intent.getStringExtra("addressMsg");
		fareMessage = intent.getStringExtra("fareMsg");

		messageText.setText(addressMessage + "\n" +
				fareMessage);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payagree_confirm);

		bindViews();
		setupListeners();
		init();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any result for request 0, a cancel included, closes the confirmation.
		if(requestCode == 0) {
			finish();
		}
	}

}
