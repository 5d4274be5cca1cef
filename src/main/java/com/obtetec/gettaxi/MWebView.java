/*
 * Opens a URL in a WebView under a title bar, both taken from the intent that open builds; the
 * back button finishes.
 */
package com.obtetec.gettaxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;

import unnamed.BaseActivity;

/** A web page inside the app, under its title. */
public class MWebView extends BaseActivity {
	/**
	 * Builds the intent that onCreate expects, with the title and url under the keys it reads.
	 */
	public static void open(Context context, String title, String url) {
		context.startActivity(new Intent(context, MWebView.class).putExtra("title", title).putExtra("url", url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		WebView web = (WebView) findViewById(R.id.webView);
		// Setting a client keeps link taps inside this WebView instead of handing them to another
		// app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
