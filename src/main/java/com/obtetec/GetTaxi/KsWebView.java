/*
 * Activity that shows a web page under a title bar. The URL and title come from saved state and
 * then from the launch extras, with the extras winning. activateView sets the layout and back
 * button, then showWebView configures the WebView and loads the page. onNewIntent reloads with new
 * extras. The hardware back key finishes with RESULT_CANCELED and the on-screen back button with
 * RESULT_OK.
 */
package com.obtetec.GetTaxi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class KsWebView extends Activity implements View.OnClickListener {
    public static final String TAG = "KsWebView";
    /**
     * Null when neither saved state nor extras supply them; showWebView handles both null cases.
     */
    public String mUrlTitle, mUrl;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Log.e(TAG, "savedInstanceState " + bundle);
        if (bundle != null) {
            mUrlTitle = bundle.getString("url_title");
            mUrl = bundle.getString("url");
            Log.e(TAG, "url " + mUrl);
        }
        Bundle b = getIntent().getExtras();
        Log.e(TAG, "bundl " + b);
        // Read after the saved state, so launch extras override restored values.
        if (b != null) {
            mUrlTitle = b.getString("url_title");
            mUrl = b.getString("url");
            Log.e(TAG, "b.url " + mUrl);
        }
        activateView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showWebView(String sTitle, String sUrl) {
        final class MyWebChromeClient extends WebChromeClient {

            public MyWebChromeClient() {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                Log.d(TAG, message);
                result.confirm();
                return true;
            }
        }

        final WebView wv = (WebView) findViewById(R.id.webview);
        final WebSettings ws = wv.getSettings();
        WebChromeClient wcc = new MyWebChromeClient();

        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "anchor '" + url + "' is clicked");
                return false;
            }
        };

        // Passwords and form data are not saved and pages bypass the cache. Zoom gestures are off
        // even though built-in controls are requested.
        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setWebViewClient(wvc);
        wv.setWebChromeClient(wcc);

        final class JavaScriptInterface {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            wv.addJavascriptInterface(new JavaScriptInterface(), "demo");

        // An empty or null URL leaves the WebView blank.
        if (sUrl != null && sUrl.length() > 0)
            wv.loadUrl(sUrl);

        if (sTitle == null)
            sTitle = "好康活動";

        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(sTitle);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with fgDispatchOnPause in onPause; the pause call runs before super.onPause.
        TaxiApp.fgDispatchOnResume(this);

    }

    @Override
    protected void onPause() {
        TaxiApp.fgDispatchOnPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle b = intent.getExtras();
        Log.e(TAG, "KsWebView b " + b);
        if (b != null) {
            mUrlTitle = b.getString("url_title");
            mUrl = b.getString("url");
            showWebView(mUrlTitle, mUrl);
        }
    }

    /**
     * Swallows any exception, such as a missing view, so an absent button does not stop setup.
     */
    private void setClickListener(int res_id) {
        try {
            findViewById(res_id).setOnClickListener(KsWebView.this);
        } catch (Exception e) {
        }
    }

    private void saveViewState() {

    }

    private void activateView() {
        View view = Layoutset.LoginWV(this);
        setContentView(view);

        setClickListener(R.id.btnBack);

        showWebView(mUrlTitle, mUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rc;
        // Tracks only the first back press, with repeat count 0, so onKeyUp sees isTracking and
        // finishes only on a completed press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            rc = true;
        } else
            rc = super.onKeyDown(keyCode, event);
        return rc;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean rc;
        // A tracked, non-cancelled back release closes the page with RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            rc = true;
        } else
            rc = super.onKeyUp(keyCode, event);
        return rc;
    }

    public void onClick(View v) {
        // Hides the keyboard before handling any click; the back button finishes with RESULT_OK
        // and no data.
        UiHelper.hideKeyboard(this);

        switch (v.getId()) {
        case R.id.btnBack:
            this.setResult(RESULT_OK, null);
            finish();
            break;

        }

    }

    /**
     * Dialog clicks only hide the keyboard.
     */
    public void onClick(DialogInterface arg0, int arg1) {
        UiHelper.hideKeyboard(this);
    }

}
