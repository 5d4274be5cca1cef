/*
 * Lets the user ask for a forgotten password. The screen prefills an account field from Global,
 * checks on Inquiry that the field is not empty, then calls the getMemberPassword endpoint. The
 * request parameters come from the "UserData" preferences and from Global's partial id; the typed
 * text is used only for the empty check. Every reply stops the progress indicator and ends by
 * finishing the activity, either after a dialog is dismissed or right after a toast on network
 * failure.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.function.CreateDialog;
import com.android.function.Progress;
import com.android.function.TwitterRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obtetec.GetTaxi.R;
import com.obtetec.application.API;
import com.obtetec.application.Global;
import com.obtetec.model.mGetMemberPassword;

public class Activity_Member_ForgotPassword extends Activity{

	private Activity mActivity;
	private EditText etAccount;
	private Button btnback,btnInquiry;
	private View viewforgetaccount;
	private Global globalVariable;
	private mGetMemberPassword Info;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		viewforgetaccount = Layoutset.viewForgetAccount(mActivity);
		setContentView(viewforgetaccount);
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
	protected Dialog onCreateDialog(int id) {		
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {		
		super.onPrepareDialog(id, dialog);
	}
	private void findViews() {
		btnback = (Button) viewforgetaccount.findViewById(R.id.forgetaccount_button_back);
		btnInquiry = (Button) viewforgetaccount.findViewById(R.id.forgetaccount_button_inquiry);
		etAccount = (EditText) viewforgetaccount.findViewById(R.id.forgetaccount_edittext_Inputaccount);
	}
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()){
			 case R.id.forgetaccount_button_back:		     
				    Activity_Member_ForgotPassword.this.finish(); 
				    break; 
			case  R.id.forgetaccount_button_inquiry:				
				 System.out.println(etAccount.getText().toString() + " String");
				    // Only an exactly empty string counts as missing, so input of spaces alone
				    // goes on to forgotpassword.
				    if ( etAccount.getText().toString().equals("") || etAccount.getText().toString() == ""){
				    	DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();									    	     																			
							}
						};	
						// The empty-account dialog only closes itself, leaving the user on this
						// screen to try again.
						CreateDialog.getAlertSingleButtonDialog(mActivity,"請輸入帳號",null,"確定",pButtonlistener).show();
				    }
				    
				    else{
				    forgotpassword();
				    }
				break;
		    }
		}
	};
	
	private void forgotpassword() {
		Progress.run(mActivity,"讀取中...");							
		SharedPreferences mPrefs = getSharedPreferences("UserData",0);		
		RequestParams params = new RequestParams();	
		// The account is read from the "account_account" preference key; a missing key sends an
		// empty string.
		params.put("account",mPrefs.getString("account_account",""));
		// globalVariable is set in initData during onCreate, so it is already non-null when a
		// click reaches this line.
		params.put("partial_id", globalVariable.getPartial_id());
		
		// Sent as a GET with the two parameters; the handler below shows the result and closes the
		// screen.
		TwitterRestClient.get(API.getMemberPassword(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				if(result != null){
					Info = TwitterRestClient.fromJson(result, mGetMemberPassword.class);
					// Uses the same success rule as registration: a parsed object whose status is
					// exactly "Success".
					if (Info != null && Info.getStatus() != null && Info.getStatus().equals("Success")){
						Progress.stop();
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
								mActivity.finish();								    	     																			
							}
						};	
						// The success text comes from the forgotpassword string resource;
						// dismissing it finishes the activity and returns to the previous screen.
						CreateDialog.getAlertSingleButtonDialog(mActivity,getBaseContext().getResources().getString(R.string.forgotpassword),null,"確定",pButtonlistener).show();
					}else{
						Progress.stop();
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
								mActivity.finish();								    	     																			
							}
						};	
						// The server's message, or fallback text when parsing failed, becomes the
						// dialog title.
						CreateDialog.getAlertSingleButtonDialog(mActivity,Info != null ? Info.getMessage() : "讀取失敗",null,"確定",pButtonlistener).show();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				Progress.stop();
				// On network failure the activity shows a toast and finishes at once, with no
				// dialog to dismiss.
				Toast.makeText(mActivity, "讀取失敗" , Toast.LENGTH_LONG).show();
				mActivity.finish();	
			}
		});
	}
	private void initData() {
		globalVariable = (Global)mActivity.getApplicationContext();
		// Prefilling with Global's account phone lets Inquiry pass the empty check without typing,
		// as long as that value is non-empty.
		etAccount.setText(globalVariable.getAccount_phone());
	}
	private void queryDataBase() {
	}
	private void setAdapter() {
	}
	private void setSystemServices() {
	}
	private void setLinstener() {
		
		btnback.setOnClickListener(listener);
		btnInquiry.setOnClickListener(listener);
		
	}	
	private void renderUI() {
	}
	private void saveData() {
	}
	private void releaseObject() {
	}
	private void restoreObject() {
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
		
}
