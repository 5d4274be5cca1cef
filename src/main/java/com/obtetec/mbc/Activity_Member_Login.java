/*
 * Member login screen. onCreate builds the layout, fills the account field from the application's
 * phone value and, if permanent login was saved, fills in the stored password. Login posts the
 * account and password to memberLogin.do. On success it saves the member name, the permanent-login
 * flag and the password to the "UserData" preferences, marks Global as logged in and finishes. On
 * any other outcome it re-enables the password field and reports the error. When permanent login
 * is saved, onCreate sends the request straight away without waiting for a tap.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.function.CreateDialog;
import com.android.function.Progress;
import com.android.function.TwitterRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obtetec.GetTaxi.R;
import com.obtetec.GetTaxi.TaxiApp;
import com.obtetec.application.Global;
import com.obtetec.model.mMemberLogin;

public class Activity_Member_Login extends Activity{
	
	private mMemberLogin Info ;
	private View viewmemberlogin ; 
	private Activity mActivity ;
	private SharedPreferences mPrefs ;
	private Global globalVariable;
	private CheckBox cbPermanent ;
	private EditText etPassword ;
	private ProgressDialog mProgress ;
	private TextView tvAccount ; 
	/**
	 * Read from the launching intent's extras and left null when there are none; only the exact
	 * value "true" makes a successful login also set Global's change flag.
	 */
	private String isSetting = null ;
	
	private Button btnback,btnforgotkey,btnLogin,btnJoin ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first because it sets mActivity and mPrefs, which Layoutset, findViews and
		// initData all read.
		init();
		viewmemberlogin = Layoutset.viewMemberLogin(mActivity);
		setContentView(viewmemberlogin);
		findViews() ;
		setSystemServices();
	    setLinstener() ;
	    // findViews has already put the stored password into etPassword, so the automatic request
	    // uses it, and the field stays locked until a failure re-enables it.
	    if(mPrefs.getBoolean("accunt_PermanentLogin", false)){
	    	etPassword.setEnabled(false);
	    	initData();
	    }
	}
	private void init(){
		mActivity = this ;
		mPrefs = getSharedPreferences("UserData", 0);
		globalVariable = (Global) mActivity.getApplicationContext();
        if(mActivity.getIntent().getExtras()!=null){
        	isSetting = mActivity.getIntent().getExtras().getString("isSetting") ;
		}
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
		// Global's tag is reset to 0 every time this screen comes back to the foreground.
		globalVariable.setmTag(0);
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
		btnback =  (Button) viewmemberlogin.findViewById(R.id.memberlogin_button_back);
		btnforgotkey = (Button)  viewmemberlogin.findViewById(R.id.memberlogin_button_forgetpassword);
		btnLogin =  (Button) viewmemberlogin.findViewById(R.id.memberlogin_button_login);
		btnJoin =   (Button) viewmemberlogin.findViewById(R.id.memberlogin_button_join);
	    tvAccount = (TextView) viewmemberlogin.findViewById(R.id.memberlogin_edittext_inputaccount);
	    etPassword = (EditText) viewmemberlogin.findViewById(R.id.memberlogin_edittext_inputpassword);
	    cbPermanent = (CheckBox) viewmemberlogin.findViewById(R.id.memberlogin_checkbox_permanent);
	    TaxiApp ctx = (TaxiApp)this.getApplicationContext() ;
	    // The account field is filled from the application object's phone value, not from the
	    // preferences.
	    tvAccount.setText(ctx.phone);
	    cbPermanent.setChecked(mPrefs.getBoolean("accunt_PermanentLogin", false));
	    if(mPrefs.getBoolean("accunt_PermanentLogin", false)){
	       etPassword.setText(mPrefs.getString("account_password", ""));
	    }
	}
	/**
	 * Shows a modal progress dialog, then posts the request asynchronously; each branch of the
	 * callback dismisses that dialog, so it must be created before the post.
	 */
	private void initData(){
		
		
		mProgress=ProgressDialog.show(mActivity, null, "讀取中..");
		RequestParams params = new RequestParams();
		// The account sent is the one held by Global; tvAccount's text is only checked for
		// emptiness by the login button.
		params.put("account",globalVariable.getAccount());
    	params.put("password",etPassword.getText().toString());
		TwitterRestClient.post("memberLogin.do",params, new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(String result) {
	        	Log.d("wgs",result+" = memberLogin.do");
	        	if(result!=null){
		    		Info = TwitterRestClient.fromJson(result, mMemberLogin.class);
		    		// Only a parsed object whose status equals "Success" counts as a login; a
		    		// failed parse or any other status falls to the else branch, which shows the
		    		// server's message or a fallback text.
		    		if(Info!=null&&Info.getStatus()!=null&&Info.getStatus().equals("Success")){
		    			Progress.stop();
		    			SharedPreferences mPrefs = getSharedPreferences("UserData",0);
		        		SharedPreferences.Editor editor = mPrefs.edit();
		    			Progress.run(Activity_Member_Login.this, "讀取中..");
		    			//登入成功 , 將值寫入SharedPreferences裡面
		    			editor.putString("account_name", Info.getMembersName());
		    			// The checkbox state at the moment of success decides whether the next
		    			// onCreate auto-submits with the saved password.
		    			editor.putBoolean("accunt_PermanentLogin", cbPermanent.isChecked());
		    			editor.putString("account_password", etPassword.getText().toString());
		    			editor.commit();
		    			
		    			Toast.makeText(mActivity, "登入成功", Toast.LENGTH_LONG).show();
		    			Global globalVariable = (Global)mActivity.getApplicationContext();
		    			globalVariable.setLogin(true);
		    			// Set by the launching intent, so a login started from a settings flow
		    			// also flags a change in Global.
		    			if(isSetting!=null&&isSetting.equals("true")){
		    				globalVariable.setIsChange(true);
		    			}
		    			mProgress.dismiss();
		    			mActivity.finish();
		    		}else{
		    			mProgress.dismiss();
		    			etPassword.setEnabled(true);
		    			mDialog(Info != null ? Info.getMessage() : "讀取失敗");
		    		}
	        	}else{
	        		// A null body is treated like an error: the dialog is dismissed and the
	        		// password field is unlocked for another try.
	        		mProgress.dismiss();
	    	    	etPassword.setEnabled(true);
	    	    	Toast.makeText(mActivity, "讀取錯誤", Toast.LENGTH_LONG).show();
	        	}
	        }
	        @Override
	    	public void onFailure(Throwable arg0) {
	    	    mProgress.dismiss();
	    	    etPassword.setEnabled(true);
	    	    Toast.makeText(Activity_Member_Login.this, "讀取失敗", Toast.LENGTH_LONG).show();
	        }
	    });
	}
	/**
	 * These lifecycle helpers have empty bodies, so onStart, onResume, onRestart and onStop add
	 * nothing beyond the tag reset in onResume.
	 */
	private void queryDataBase() {		
	}
	private void setAdapter() {
	}
	private void setSystemServices() {
	}
	private void setLinstener() {
	    btnback.setOnClickListener(listener);
	    btnforgotkey.setOnClickListener(listener);
	    btnJoin.setOnClickListener(listener);
	    btnLogin.setOnClickListener(listener);
	}
	private void renderUI() {
	}
	private void saveData() {		
	}
	private void releaseObject() {
	}
	private void restoreObject() {
	}
	
	
	
	/**
	 * Shows a one-button alert whose button only dismisses it; used for input and server errors.
	 */
	private void mDialog(String mag){
		DialogInterface.OnClickListener pButtonlistener=new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		};
		CreateDialog.getAlertSingleButtonDialog(mActivity, null, mag, "確定",pButtonlistener).show();
	}
	
	 /**
	  * One listener serves all four buttons and dispatches on the clicked view's id.
	  */
	 View.OnClickListener listener = new View.OnClickListener(){ 
		 			@Override
		 			public void onClick(View v) { 
		 				switch(v.getId()){
		 				case R.id.memberlogin_button_back:
		 					finish();
		 					break ;
		 				case R.id.memberlogin_button_forgetpassword:
		 					Intent forgot = new Intent(Activity_Member_Login.this,Activity_Member_ForgotPassword.class);
		 					startActivity(forgot);
		 					break ;
		 					
		 				case R.id.memberlogin_button_join:
		 					Intent mIntent = new Intent(mActivity, Activity_Choose_Register.class);
		 			    	startActivity(mIntent);
		 					break ;
		 				case R.id.memberlogin_button_login:
		 					// Both the account and the password must be non-empty; otherwise a
		 					// prompt is shown and no request is sent.
		 					if(tvAccount.getText().toString().equals("")
		 							|| tvAccount.getText().toString() == ""
		 							|| etPassword.getText().toString().equals("")
		 							|| etPassword.getText().toString() == ""){
		 						mDialog("請輸入帳號密碼");
		 						break ;
		 					}else{
		 						initData();
		 					}
		 					break ;
		 			}
		 		}
	 };

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
}
