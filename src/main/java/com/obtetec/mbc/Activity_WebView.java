/*
 * Shows one section of a web page in a WebView. The "id" extra from the starting intent is used as
 * the anchor on a fixed page under TwitterRestClient.Web_URL, which loads with JavaScript enabled
 * 400 ms after creation. Both the on-screen back button and system back first step back through
 * the WebView's history, and close the screen only when no history is left.
 */
package com.obtetec.mbc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.function.TwitterRestClient;
import com.obtetec.GetTaxi.R;

public class Activity_WebView extends Activity {

	private Activity mActivity;
	private View ViewWeb;
	private Button back;
	private WebView bonusWebView;
	private ProgressBar progressBar = null;
	private String testAPI, id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		
		ViewWeb = Layoutset.viewActvitiyWebView(mActivity);
		setContentView(ViewWeb);

		findViews();
		initData();
		setSystemServices();
		setLinstener();
	}

	/** 取得宣告元件 */
	private void init() {
		mActivity = this;
		
		// Without extras, id stays null and string concatenation makes the URL end in "#null".
		if(mActivity.getIntent().getExtras() != null)
			id = mActivity.getIntent().getExtras().getString("id");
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
	public void onBackPressed() {
		// Links followed inside the page build up WebView history, so back walks through them
		// before leaving.
		if (bonusWebView.canGoBack()) {
			bonusWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/** 抓取UI元件 */
	private void findViews() {
		back = (Button) findViewById(R.id.webview_button_back);
		// Like the setting screen, this must run after setContentView so the lookups find the
		// views.
		bonusWebView = (WebView) findViewById(R.id.webView);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		bonusWebView.setWebViewClient(new WebViewClientImpl());
		bonusWebView.getSettings().setJavaScriptEnabled(true);
		// 延遲載入頁面，頁面錨點依 id 決定
		bonusWebView.postDelayed(new Runnable() {
			public void run() {
				bonusWebView.loadUrl(TwitterRestClient.Web_URL
						+ "index_info_new.html#" + id);
			}
		}, 400);

	}

	private void queryDataBase() {
	}

	/** 物件宣告在這 */
	private void setAdapter() {

	}

	private void setSystemServices() {

	}

	/** 設定監聽器 */
	private void setLinstener() {

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Routed through onBackPressed so the button gets the same history handling as
				// system back.
				onBackPressed();
			}
		});
	}

	/** 場景呈現UI設定 */
	private void renderUI() {
	}

	private void saveData() {

	}

	/** 物件釋放在這 */
	private void releaseObject() {
	}

	/** 物件還原在這 */
	private void restoreObject() {

	}

	private final class WebViewClientImpl extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every link itself instead of handing it to
			// another app.
			return false;
		}

		public void onPageFinished(WebView view, String url) {
		}
	}

}
