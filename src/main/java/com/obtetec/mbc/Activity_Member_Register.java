/*
 * Shows a registration form and, once every field passes validation, stores the profile in the
 * "UserData" preferences and opens Activity_MemberRight. The account text comes from Global, while
 * birthday and gender are picked in wheel dialogs rather than typed. Focus listeners show a toast
 * as soon as the password, repeated password or email is left invalid, but they block nothing.
 * GetDate runs the full check in a fixed order and stops at the first failure. The string fields
 * are snapshots of the views that GetEditDate refreshes before each check, and Yearitem, Monthitem
 * and Dayitem carry the wheel positions between dialog openings.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetec.GetTaxi.R;
import com.obtetec.application.Global;
import com.obtetec.object.OneWheelViewDialog;
import com.obtetec.object.ThreeWheelViewDialog;

import java.util.Calendar;

public class Activity_Member_Register extends Activity {
	
	private View viewmemberRegister ; 
	private Activity mActivity;
	private Button btnback,btncancel,btnregister;
	/**
	 * The current year, captured when the activity is constructed. It is the base for converting
	 * between a birth year and a year-wheel position.
	 */
	private final int mYear=Calendar.getInstance().get(Calendar.YEAR) ;  
	private TextView tvAccount;
	private EditText etPassword ;
	private EditText etRePassword ;
	private EditText etName ;
	private EditText etEmail;
	private TextView tvBirthday;
	private TextView tvSexy;
	
	private Global globalVariable;
	
	/**
	 * Wheel positions for the birthday dialog. Month and day are zero-based, and the year is
	 * shifted so that the current year sits at position 100.
	 */
	private int Yearitem,Monthitem,Dayitem;
	
	/**
	 * Text snapshots of the form fields. They stay empty until GetEditDate first copies them from
	 * the views.
	 */
	private String Account="",Password="",RePassword="",Name="",Email="",Birthday="",Sexy="" ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		viewmemberRegister = Layoutset.viewRegisterMember(mActivity);
		setContentView(viewmemberRegister);
		findViews();
		initData();
		setSystemServices();
		setLinstener();
	}
	private void init(){
		mActivity = this ;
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
		btnback =  (Button) viewmemberRegister.findViewById(R.id.memberinfo_button_back);
		btncancel =  (Button) viewmemberRegister.findViewById(R.id.memberinfo_button_cancel);
		btnregister =  (Button) viewmemberRegister.findViewById(R.id.memberinfo_button_register);
		tvAccount = (TextView) viewmemberRegister.findViewById(R.id.memberinfo_textview_inputaccount);
		etPassword= (EditText) viewmemberRegister.findViewById(R.id.memberinfo_edittext_inputpassword);
		etRePassword= (EditText) viewmemberRegister.findViewById(R.id.memberinfo_edittext_inputrepassword);
		etName= (EditText) viewmemberRegister.findViewById(R.id.memberinfo_edittext_inputname);
		etEmail= (EditText) viewmemberRegister.findViewById(R.id.memberinfo_edittext_inputemail);
		tvBirthday= (TextView) viewmemberRegister.findViewById(R.id.memberinfo_textview_inputbirthday);
		tvSexy= (TextView) viewmemberRegister.findViewById(R.id.memberinfo_textview_inputsexy);
	}
	private void initData(){
		globalVariable = (Global) mActivity.getApplicationContext();
		
		tvAccount.setText(globalVariable.getAccount_phone());
		
		// Default year-wheel position, used when neither InputDate nor the prefill branch below
		// replaces it.
		Yearitem = 67 ;
	    
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		imm.showSoftInput(viewmemberRegister, InputMethodManager.SHOW_IMPLICIT);
		// With any extras present, only logintype "1" fills the form from preferences, and other
		// extras leave it empty. The prefill branch runs only when the intent has no extras at
		// all.
		if(getIntent().getExtras()!=null){
			if("1".equals(getIntent().getExtras().getString("logintype"))){
				InputDate();
			}
		}else if(tvAccount.getText().toString().compareTo("0944444444")==0){
			// prefilled values for the test account
			etPassword.setText("000000");
			etRePassword.setText("000000");
			etName.setText("測試用戶");
			etEmail.setText("member@mail.example");
			
			tvBirthday = (TextView) viewmemberRegister.findViewById(R.id.memberinfo_textview_inputbirthday);
			tvSexy.setText("男");
			tvBirthday.setText("1980-1-1");
			// This uses the same offset formula as InputDate. When mYear is 40 years after 1980,
			// the result is 60. Month and day positions of 0 match the 1-1 text.
			Yearitem = (1980-mYear)+100  ;
			Monthitem = 0 ;
			Dayitem = 0 ;
		}
	}
	private void queryDataBase() {		
	}
	private void setAdapter() {
	}
	private void setSystemServices() {
	}
	private void setLinstener() {
		btnback.setOnClickListener(listener);
		btncancel.setOnClickListener(listener);
		btnregister.setOnClickListener(listener);
		// Birthday and gender are TextViews that open wheel dialogs on click instead of taking
		// typed input.
		tvBirthday.setOnClickListener(listener);
		tvSexy.setOnClickListener(listener);
		
		// These fields are checked when focus leaves them, which gives early feedback before the
		// register button is pressed.
		etPassword.setOnFocusChangeListener(ChangeListener);
		etRePassword.setOnFocusChangeListener(ChangeListener);
		etEmail.setOnFocusChangeListener(ChangeListener);
	}
	private void renderUI() {
	}
	private void saveData() {		
	}
	private void releaseObject() {
	}
	private void restoreObject() {
	}
	
	View.OnClickListener listener = new View.OnClickListener(){  
            public void onClick(View v) {  
            	InputMethodManager inputMethodManager ;
            	switch(v.getId()){
            	
            	case R.id.memberinfo_button_back:
            		finish();
            		break ;
            	case R.id.memberinfo_button_cancel:
            		finish();
            		break ;
            	case R.id.memberinfo_button_register:
            		GetDate();
            	break ;
            	case R.id.memberinfo_textview_inputbirthday:
            		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    		        // Hides the keyboard before the wheel dialog opens. The null guard covers the
    		        // case where no view has focus.
    		        if (getCurrentFocus() != null) inputMethodManager.hideSoftInputFromWindow (getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    ThreeWheelViewDialog ThreeDialog = new ThreeWheelViewDialog(mActivity, R.style.dialog);
                    Window win = ThreeDialog.getWindow();
                    WindowManager.LayoutParams Threeparams = new WindowManager.LayoutParams();
              		// Gives the dialog window a large vertical offset, which places it toward the
              		// bottom of the screen.
              		Threeparams.y = 1000 ;
              		win.setAttributes(Threeparams);
                    ThreeDialog.setCanceledOnTouchOutside(true);
                    ThreeDialog.show();
                    
                    
                    // Opens the wheels at the stored positions, so reopening the dialog shows the
                    // last confirmed date.
                    ThreeDialog.setwheelcurrentitem(Yearitem, Monthitem, Dayitem);
                    ThreeDialog.setOnDismssLintener(new ThreeWheelViewDialog.OnDismssListener(){  
        				@Override
        				public void onDismissListener(String arg0, String arg2,String arg3,int itemyear,int itemmonth,int itemday,Boolean Right){
    							// Only a confirmed choice, Right == true, updates the text and the
    							// stored positions. The text is built as year-month-day from the
    							// dialog's strings.
    							if(Right==true){
    								tvBirthday.setText(arg0+"-"+arg2+"-"+arg3);
    								Yearitem =itemyear ;
    								Monthitem = itemmonth ;
    								Dayitem = itemday ;
    							}
        				}
        			});
            		break;
            	case R.id.memberinfo_textview_inputsexy:
            		
            		inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    		        if (getCurrentFocus() != null) inputMethodManager.hideSoftInputFromWindow (getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		        tvSexy.setInputType(InputType.TYPE_NULL); 
    		  
            		OneWheelViewDialog OneDialog = new OneWheelViewDialog(mActivity, R.style.dialog);
                    Window Onewin = OneDialog.getWindow();
                    WindowManager.LayoutParams Oneparams = new WindowManager.LayoutParams();
              		Oneparams.y = 1000 ;
              		Onewin.setAttributes(Oneparams);
              		OneDialog.setCanceledOnTouchOutside(true);
              		OneDialog.show();
	               	 OneDialog.setOnOneDismssLintener(new OneWheelViewDialog.OnOneDismssListener(){  
	       				public void onOneDismissListener(String arg0, String arg1, Boolean arg2){
	       					// arg2 true means the choice was confirmed, and arg0 is the label
	       					// shown. Dismissing without confirming leaves the gender unchanged.
	       					if(arg2==true){
	       						tvSexy.setText(arg0);
	       					}
	       				}
	       			});
	              	 break;
            	}
            	
            }  
        };
        
         View.OnFocusChangeListener ChangeListener = new View.OnFocusChangeListener(){
        	 public void onFocusChange(View v,boolean hasFocus) {	
        		 // Refreshes all snapshots on every focus change, gained or lost, so the checks
        		 // below compare the current text.
        		 GetEditDate();		 
            	switch(v.getId()){
            	case R.id.memberinfo_edittext_inputpassword:
            		 if(hasFocus==false){
            			// Passwords of 6 to 12 characters inclusive pass, so 5 or 13 characters
            			// show the toast. Focus still moves on, and GetDate repeats this check.
            			if(Password.length()<6||Password.length()>12){
            				Toast.makeText(mActivity, "密碼長度必需6~12碼", Toast.LENGTH_LONG).show();
                			System.out.println("密碼");
            			}
            		 }
            		 break ;
            	case R.id.memberinfo_edittext_inputrepassword:
					if(hasFocus==false){
            			if(!Password.equals(RePassword)){
            				Toast.makeText(mActivity, "密碼輸入不一樣", Toast.LENGTH_LONG).show();
            				System.out.println("RE密碼");
            			}
					}
            	 	break ;
            	case R.id.memberinfo_edittext_inputemail:
            		if(hasFocus==false){
            			// Linkify.addLinks returns true when it finds at least one email address
            			// in the text, so text that contains an address anywhere passes. It also
            			// adds link spans to etEmail's text.
            			if(Linkify.addLinks(etEmail.getText(), Linkify.EMAIL_ADDRESSES)==false){
                			Toast.makeText(mActivity, "Email 格式不正確", Toast.LENGTH_LONG).show();
                			System.out.println("email");
            		}
            		}
            		break ;
            	}
            }
         };
	 /**
	  * Fills name, email, birthday and gender from stored preferences. Only the year string is
	  * tested for emptiness. When it is present, month and day must also be numeric, or
	  * Integer.valueOf throws a NumberFormatException.
	  */
	 public void InputDate(){
		 SharedPreferences mPrefs = getSharedPreferences("UserData",0);
		 String strBirthYear = mPrefs.getString("account_birth_year", "");
		 String strBirthMonth = mPrefs.getString("account_birth_month", "");
		 String strBirthDay = mPrefs.getString("account_birth_day", "");
		 String myBirthDay = "";					
		 if (strBirthYear.length() > 0) {
			 // wheel positions: year is offset so that the current year maps to 100
			 Yearitem =Integer.valueOf(strBirthYear)-mYear+100  ;
			 Monthitem = Integer.valueOf(strBirthMonth)-1 ;
			 Dayitem = Integer.valueOf(strBirthDay)-1 ;
			 myBirthDay = strBirthYear + "-" + strBirthMonth + "-" + strBirthDay;
		 }
		 etName.setText(mPrefs.getString("account_nick", ""));
		 etEmail.setText(mPrefs.getString("account_mail", ""));
		 tvBirthday.setText(myBirthDay);
		 // Only a stored gender of "1" shows the male label. Any other value, including a missing
		 // one, shows the female label.
		 if(mPrefs.getString("account_gender", "").equals("1")){
			 tvSexy.setText("男");
		 }else{
			 tvSexy.setText("女");
		 }
	 }
 /**
  * Copies every form field into its matching string snapshot.
  */
 private void GetEditDate(){
	 Account=tvAccount.getText().toString();
	 Password=etPassword.getText().toString();
	 RePassword=etRePassword.getText().toString();
	 Name=etName.getText().toString();
	 Email=etEmail.getText().toString();
	 Birthday=tvBirthday.getText().toString();
	 Sexy=tvSexy.getText().toString();
 }
 /**
  * Checks run in this order: account, repeated password, password, length, match, name, email,
  * birthday, gender. Only the first failure is reported.
  */
 public void GetDate(){
	 GetEditDate();
	 if(Account.equals("") || Account == ""){
		 Toast.makeText(mActivity, "請輸入帳號", Toast.LENGTH_LONG).show();
		}else if(RePassword.equals("") || RePassword == ""){
			Toast.makeText(mActivity, "再次輸入密碼不得為空的", Toast.LENGTH_LONG).show();
		}else if(Password.equals("") || Password == ""){
			Toast.makeText(mActivity, "密碼不得為空的", Toast.LENGTH_LONG).show();
		}else if(Password.length()<6||Password.length()>12){
			Toast.makeText(mActivity, "密碼長度必需大於六碼或", Toast.LENGTH_LONG).show();
		}else if(!Password.equals(RePassword)){
			Toast.makeText(mActivity, "密碼輸入不一樣", Toast.LENGTH_LONG).show();
		}else if(Name.equals("") || Name == ""){
			Toast.makeText(mActivity, "請輸入姓名", Toast.LENGTH_LONG).show();
		}else if(Linkify.addLinks(etEmail.getText(), Linkify.EMAIL_ADDRESSES)==false){
			Toast.makeText(mActivity, "Email 格式不正確", Toast.LENGTH_LONG).show();
		}else if(Birthday.equals("") || Birthday == ""){
			Toast.makeText(mActivity, "請輸入生日", Toast.LENGTH_LONG).show();
		}else if(Sexy.equals("") || Sexy == ""){
			Toast.makeText(mActivity, "請輸入性別", Toast.LENGTH_LONG).show();
		}else{
				// The gender label becomes "1" or "0", which is the same encoding InputDate reads
				// back.
				if(Sexy.equals("男")){
					Sexy="1";
				}else{
					Sexy="0";
				}
				SharedPreferences mPrefs = getSharedPreferences("UserData",0);
				SharedPreferences.Editor editor = mPrefs.edit();
				// The stored account id comes from globalVariable.getAccount(), not from the
				// displayed account text. The birthday is stored as the single combined text under
				// account_birth.
				editor.putString("account_id", globalVariable.getAccount());
				editor.putString("account_password", Password);
				editor.putString("account_nick", Name);
				editor.putString("account_mail", Email);
				editor.putString("account_gender", Sexy);
				editor.putString("account_birth", Birthday);
				editor.commit();
				
				// Opens the next screen without finishing this one, so pressing back returns to
				// the filled-in form.
				Intent register = new Intent(mActivity,Activity_MemberRight.class);
				startActivity(register);
		}
 }

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
	}
}
