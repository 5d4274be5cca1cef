/*
 * Shows the service terms in a WebView and, when the user consents, registers a member from
 * details already saved in the "UserData" preferences. onCreate builds the layout through
 * Layoutset.viewRight, then looks up the buttons and web view, loads the page and attaches one
 * shared click listener; findViews must run before initData and setLinstener because both use the
 * views it sets. The consent button calls InputDay, which posts the saved fields to the
 * insertMember endpoint in the background. Every reply shows a one-button dialog whose button
 * opens Activity_Home and finishes this activity.
 */
package com.obtetec.mbc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.function.CreateDialog;
import com.android.function.Progress;
import com.android.function.TwitterRestClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obtetec.GetTaxi.R;
import com.obtetec.application.API;
import com.obtetec.application.Global;
import com.obtetec.model.mGetClauseInfo;
import com.obtetec.model.mInsertMember;

public class Activity_MemberRight extends Activity{
	private Activity mActivity;
	private WebView bonusWebView;
	private View viewright;
	private Global globalVariable;
	private Button btnLogin,btnBack;
	private mGetClauseInfo Info;
    private mInsertMember MemberInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// The view is built in code by Layoutset and kept in viewright, because findViews looks up
		// its child views on it.
		viewright = Layoutset.viewRight(mActivity);
		setContentView(viewright);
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
	public void onBackPressed() {
		// Navigate back inside the web view before leaving the activity
		if (bonusWebView.canGoBack()){
			bonusWebView.goBack();
		}
		else{
			super.onBackPressed();
		}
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
		
		btnBack = (Button) viewright.findViewById(R.id.right_button_back);
		btnLogin = (Button) viewright.findViewById(R.id.right_button_consent);
		bonusWebView = (WebView) viewright.findViewById(R.id.right_webView);
		
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		globalVariable = (Global)mActivity.getApplicationContext();
		
		  // Returning false from shouldOverrideUrlLoading keeps clicked links inside this WebView,
		  // which builds the history that onBackPressed walks back through.
		  bonusWebView.setWebViewClient(new WebViewClientImpl()); 
		  bonusWebView.getSettings().setJavaScriptEnabled(true);
		  // The page opens at 60 percent zoom.
		  bonusWebView.setInitialScale(60);
		  bonusWebView.loadUrl("http://terms.example:8086/app/service-terms.html");
		
	}
	private void queryDataBase() {
	}
	private void setAdapter() {
	}
	private void setSystemServices() {
	}
	private void setLinstener() {
		
		btnBack.setOnClickListener(listener);
		btnLogin.setOnClickListener(listener);
		
	}	
	/**
	 * One listener serves both buttons and chooses its action by view id; any other id falls
	 * through the switch and does nothing.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()){
			 case R.id.right_button_back:		     
				    Activity_MemberRight.this.finish(); 
				    break; 
			case  R.id.right_button_consent:
				InputDay();
				
				break;
		    }
		}
	};

	private void renderUI() {
	}
	private void saveData() {
	}
	private void releaseObject() {
	}
	private void restoreObject() {
	}

	
	/* Registers the member with the data stored in the preferences */
	public void InputDay(){

		/*抓值*/
		SharedPreferences mPrefs = getSharedPreferences("UserData",0);
		// A missing key reads as an empty string, so the request is still sent, with empty fields,
		// if the preferences were never filled.
		String account_password = mPrefs.getString("account_password",""); 
		String account = mPrefs.getString("account_id","");
		String  account_nick =  mPrefs.getString("account_nick","");
		String  account_mail =  mPrefs.getString("account_mail","");
		String  account_birth =  mPrefs.getString("account_birth","");
		String  account_gender =  mPrefs.getString("account_gender","");

		// The progress indicator started here is stopped inside each callback branch, just before
		// that branch shows its dialog.
		Progress.run(mActivity, "讀取中..");
		
		
		RequestParams params = new RequestParams();	
		params.put("account", account);
		params.put("password", account_password);
		params.put("name", account_nick);
		params.put("email", account_mail);
		params.put("birthday", account_birth);
		params.put("gender", account_gender);
		
		
		AsyncHttpClient client = new AsyncHttpClient();
		// A new client posts the six fields as form parameters to TwitterRestClient.BASE_URL
		// joined with the insertMember path.
		client.post(TwitterRestClient.BASE_URL + API.insertMember(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				// When the body is null, neither branch runs, so no dialog appears and
				// Progress.stop is not called on this path.
				if(result != null){
					MemberInfo = TwitterRestClient.fromJson(result, mInsertMember.class);
					// Success needs a parsed object whose status equals "Success" exactly. An
					// unparsable body, a null status or any other status goes to the failure
					// dialog.
					if (MemberInfo != null && MemberInfo.getStatus() != null && MemberInfo.getStatus().equals("Success")){
						
						Progress.stop();
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();							
								((Global)(mActivity.getApplicationContext())).setmTag(2);
								Intent mIntent = new Intent(mActivity,Activity_Home.class);	
								startActivity(mIntent);
								mActivity.finish();	
							}
						};	
						CreateDialog.getAlertSingleButtonDialog(mActivity,"您已經註冊成功 ",null,"確定",pButtonlistener).show();
						
					}else{
						Progress.stop();
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent mIntent = new Intent(mActivity,Activity_Home.class);	
								startActivity(mIntent);
								mActivity.finish();		    	     																			
							}
						};	
						// The server's message is used as the dialog body when the JSON parsed,
						// otherwise fixed fallback text.
						CreateDialog.getAlertSingleButtonDialog(mActivity,"註冊失敗",MemberInfo != null ? MemberInfo.getMessage() : "讀取失敗","確定",pButtonlistener).show();
					
					}
				}					
			}

			@Override
			public void onFailure(Throwable error) {
				Progress.stop();
				DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent mIntent = new Intent(mActivity,Activity_Home.class);	
						startActivity(mIntent);
						mActivity.finish();		    	     																			
					}
				};	
				// A network or HTTP failure shows the failure dialog with no detail and still
				// leads to Activity_Home.
				CreateDialog.getAlertSingleButtonDialog(mActivity,"註冊失敗",null,"確定",pButtonlistener).show();
			
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Keeps page navigation inside the WebView; onPageFinished does nothing.
	 */
	private final class WebViewClientImpl extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {		
			return false;		
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			
		}
	}
	
}
