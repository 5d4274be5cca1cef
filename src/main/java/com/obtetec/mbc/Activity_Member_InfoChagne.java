/*
 * Lets a logged-in member view and edit their profile. On resume it checks the global login flag,
 * builds the layout once, loads the current name, email, birthday and gender from the server for
 * the account in the UserData preferences, and attaches click and focus listeners. Birthday and
 * gender are picked through wheel dialogs, and the chosen birthday positions are kept in Yearitem,
 * Monthitem and Dayitem so the picker reopens at the last choice. The register button runs
 * GetDate, which reads the inputs through GetEditDate, validates them in a fixed order and, only
 * if all pass, posts them with UpdayMemberInfo.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.function.CreateDialog;
import com.android.function.Progress;
import com.android.function.TwitterRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obtetec.GetTaxi.R;
import com.obtetec.application.API;
import com.obtetec.application.Global;
import com.obtetec.model.mGetMemberInfo;
import com.obtetec.model.mGetSession;
import com.obtetec.object.OneWheelViewDialog;
import com.obtetec.object.ThreeWheelViewDialog;

import java.util.Calendar;

public class Activity_Member_InfoChagne extends Activity{

	private Activity mActivity;
	private View viewmemberRegister;
	private Button btnback,btncancel,btnregister;
	private TextView tvBirthday,tvSexy;
	private EditText etPassword,etRePassword,etName,etEmail;
	/**
	 * Zero-based wheel positions for the birthday picker. They are set from the loaded birthday in
	 * getStringMovielink and from each confirmed pick, then passed to setwheelcurrentitem whenever
	 * the picker opens.
	 */
	private int Yearitem,Monthitem,Dayitem;//年/月/日
	private Boolean isLogin;
	private Global globalVariable;
	/**
	 * Captured once per instance; getStringMovielink counts year positions from mYear minus 100.
	 */
	private final int mYear = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Holds the last parsed server response; both the load call and the update call overwrite it.
	 */
	private mGetMemberInfo Info;
	private mGetSession SessionInfo;

	private String Account = "";//帳號
	/**
	 * These input snapshots are refreshed by GetEditDate before every check. GetDate rewrites
	 * Birthday and Sexy into the sending format just before the update, so afterwards they hold
	 * the sent values rather than the labels.
	 */
	private String Password = "";//密碼
	private String RePassword = "";//再次輸入密碼
	private String Name = "";
	private String Email = "";
	private String Birthday = "";
	private String Sexy = "";
	/**
	 * Receives the slash-separated parts of the server birthday: index 0 is the year, 1 the month
	 * and 2 the day.
	 */
	private String []birthday = new String[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init(){
		// reference context object of this activity
		mActivity = this;
		// reference global application object
		globalVariable = ((Global) mActivity.getApplicationContext());
		// Default year position, used if the picker opens before a birthday has been loaded.
		Yearitem = 67;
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
		// Checked on every resume, so returning from the login screen runs the check again and
		// builds the form at that point.
		isLogin = globalVariable.getLogin();
		if (isLogin) {
			// The null check builds the view, fetches the data and attaches listeners only once
			// per instance. Later resumes keep whatever the user has already typed.
			if (viewmemberRegister == null) {
				viewmemberRegister = Layoutset.viewChagneMemberInfo(mActivity);
				setContentView(viewmemberRegister);
				// Order matters: findViews must fill the view fields before initData's callback
				// and setLinstener use them.
				findViews();
				initData();
				setSystemServices();
				setLinstener();
			}
		} else {
			// 按鈕1，使用者點下去後，執行在此事件。
			DialogInterface.OnClickListener positiveButtonlistener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 啟動登入活動
					Intent mIntent = new Intent(mActivity,
							Activity_Member_Login.class);
					// Only starts the login screen; this activity stays underneath and checks the
					// login flag again when it resumes.
					startActivity(mIntent);
				}
			};
			// 按鈕2，使用者點下去後，執行在此事件。
			DialogInterface.OnClickListener negativeButtonlistener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mActivity.finish();
				}
			};
			// Not logged in: the dialog offers logging in or leaving, and the form is never built
			// in this branch.
			CreateDialog.getAlertTwoButtonDialog(mActivity,
					"親愛的用戶您好，請登入紅利中心，謝謝", null, "確定", "取消",
					positiveButtonlistener, negativeButtonlistener, false).show();
		}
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

	// 建立dialog/只會建立第一次
	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	// 每次顯示dialog前呼叫
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * get UI resource id initialize context data
	 * */
	private void findViews(){
		btnback = (Button)viewmemberRegister.findViewById(R.id.memberinfo_change_button_back);
		btncancel = (Button)viewmemberRegister.findViewById(R.id.memberinfo_change_button_cancel);
		btnregister = (Button)viewmemberRegister.findViewById(R.id.memberinfo_change_button_register);
		etPassword = (EditText)viewmemberRegister.findViewById(R.id.memberinfo_change_edittext_inputpassword);
		etRePassword = (EditText)viewmemberRegister.findViewById(R.id.memberinfo_change_edittext_inputrepassword);
		etName = (EditText)viewmemberRegister.findViewById(R.id.memberinfo_change_edittext_inputname);
		etEmail = (EditText)viewmemberRegister.findViewById(R.id.memberinfo_change_edittext_inputemail);
		tvBirthday = (TextView)viewmemberRegister.findViewById(R.id.memberinfo_change_textview_inputbirthday);
		tvSexy = (TextView)viewmemberRegister.findViewById(R.id.memberinfo_change_textview_inputsexy);
	}

	/*
	 * 初始化資料
	 */
	private void initData() {
		Progress.run(mActivity, "讀取中..");
		// The account id comes from the UserData preferences, with an empty string sent when the
		// key is absent.
		SharedPreferences mPrefs = this.getSharedPreferences("UserData",0);
		RequestParams params = new RequestParams();
		params.put("account",mPrefs.getString("account_account","") );

		TwitterRestClient.post(API.getmemberInfo(), params,
				new AsyncHttpResponseHandler() {

			public void onSuccess(String result){
				Log.d("wgs",result + " API.getmemberInfo() ");
				if(result!=null){
					Info = TwitterRestClient.fromJson(result, mGetMemberInfo.class);
					// Only a status of exactly Success counts. A null Info or status takes the
					// error branch, which shows the server message if there is one and closes the
					// screen on OK.
					if(Info!=null && Info.getStatus()!=null && Info.getStatus().equals("Success")){
						Progress.stop();

						etName.setText(Info.getName());
						etEmail.setText(Info.getEmail());
						// Fills the birthday array and the wheel positions first, then shows the
						// parts joined with dashes, which is the format GetDate later splits on.
						getStringMovielink(Info.getBirthdayDate());
						tvBirthday.setText(birthday[0]+"-"+birthday[1]+"-"+birthday[2]);

						// Gender code 1 is shown as 男 and every other code as 女, the reverse of
						// the mapping in GetDate.
						if(Info.getGender().equals("1"))
						{
							tvSexy.setText("男");
						}
						else {
							tvSexy.setText("女");
						}

					}else{
						Progress.stop();
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mActivity.finish();
							}
						};
						CreateDialog.getAlertSingleButtonDialog(mActivity, null,
								Info != null ? Info.getMessage() : "讀取失敗", "確定", pButtonlistener).show();
					}
				}
			}

			// A network failure only stops the progress and shows a toast; the screen stays open
			// with its fields unfilled.
			public void onFailure(Throwable error) {
				Progress.stop();
				Toast.makeText(mActivity,"讀取失敗" , Toast.LENGTH_LONG).show();
			}
		});//end post
	}

	/**
	 * send the edited member data to the server
	 * */
	private void UpdayMemberInfo() {
		Progress.run(mActivity, "讀取中..");
		SharedPreferences mPrefs = this.getSharedPreferences("UserData",0);
		RequestParams params = new RequestParams();
		// GetDate always requires a password, so every update carries the password that was typed.
		params.put("account",mPrefs.getString("account_account","") );
		params.put("name",Name);
		params.put("password",Password);
		params.put("email",Email);
		params.put("birthday",Birthday);
		params.put("gender",Sexy);

		TwitterRestClient.post(API.updateMemberInfo(), params,
				new AsyncHttpResponseHandler() {

			public void onSuccess(String result){
				Log.d("wgs",result + " API.updateMemberInfo() ");
				if(result!=null){
					Info = TwitterRestClient.fromJson(result, mGetMemberInfo.class);
					if(Info!=null && Info.getStatus()!=null && Info.getStatus().equals("Success")){
						Progress.stop();
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Only after the user confirms is the new name written to UserData
								// under account_name, then the screen closes. commit writes
								// synchronously before finish.
								SharedPreferences mPrefs = Activity_Member_InfoChagne.this.getSharedPreferences("UserData",0);
								SharedPreferences.Editor editor = mPrefs.edit();
								editor.putString("account_name", Name);
								editor.commit();
								mActivity.finish();
							}
						};
						CreateDialog.getAlertSingleButtonDialog(mActivity, null,
								"修改會員資料完成", "確定", pButtonlistener).show();

					}else{
						Progress.stop();
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mActivity.finish();
							}
						};
						// Falls back to a generic message when no response could be parsed; OK
						// closes the screen.
						CreateDialog.getAlertSingleButtonDialog(mActivity, null,
								Info != null ? Info.getMessage() : "讀取失敗", "確定", pButtonlistener).show();
					}
				}
			}

			// Failure leaves the screen open, so the user can retry with the same input.
			public void onFailure(Throwable error) {
				Progress.stop();
				Toast.makeText(mActivity,"讀取失敗" , Toast.LENGTH_LONG).show();
			}
		});//end post
	}

	/*字串擷取*/
	private void getStringMovielink(String movielink)
	{
		String Strlink = movielink;
		// Expects exactly three parts separated by slashes.
		String[] array = Strlink.split("/");
		for (int i = 0; i < array.length; i++)
		{
			System.out.println("第"+i+"個:"+array[i]);
			birthday[i] = array[i];
		}
		// Year positions count from 100 years before mYear, so a year 70 years after that start
		// gives position 70. Month and day become zero-based: 05 gives 4 and 17 gives 16.
		// Integer.parseInt throws on non-numeric parts.
		Yearitem = Integer.parseInt(birthday[0])-(mYear-100);
		Monthitem = Integer.parseInt(birthday[1])-1;
		Dayitem = Integer.parseInt(birthday[2])-1;
	}

	/**
	 * query data from database ex: open cursor, and so on.
	 * */
	private void queryDataBase() {

	}

	/**
	 * object of view or adapter initialize
	 * */
	private void setAdapter() {

	}

	/**
	 * connect system service ex:location service or sensor service
	 * and so on
	 * */
	private void setSystemServices() {
	}

	/**
	 * set listener to view
	 * */
	private void setLinstener() {
		// The buttons and both picker labels share one click listener that dispatches by view id.
		// The three inputs below get the focus listener, which checks a field when the user leaves
		// it.
		btnback.setOnClickListener(listener);
		btncancel.setOnClickListener(listener);
		btnregister.setOnClickListener(listener);
		tvBirthday.setOnClickListener(listener);
		tvSexy.setOnClickListener(listener);
		etPassword.setOnFocusChangeListener(ChangeListener);
		etRePassword.setOnFocusChangeListener(ChangeListener);
		etEmail.setOnFocusChangeListener(ChangeListener);
	}

	/**
	 * render UI ex: Textview.settext(data), Listview.deletechoice, so on
	 * */
	private void renderUI() {

	}

	/** save data if any */
	private void saveData() {

	}

	/**
	 * release database connection object, thread object, remove view, remove
	 * listener, free local variable data
	 */
	private void releaseObject() {

	}

	/**
	 * restore data for global variable, opened connection if any, system
	 * services
	 */
	private void restoreObject() {

	}

	/**
	 * read the current input values into the fields
	 */
	private void GetEditDate()
	{
		// Reads every input at once, so each check in GetDate and ChangeListener sees the current
		// screen rather than a stale value.
		Password = etPassword.getText().toString();//密碼
		RePassword = etRePassword.getText().toString();//再次輸入密碼
		Name = etName.getText().toString();
		Email = etEmail.getText().toString();
		// Birthday and gender come from the picker labels, so they hold display text (the dashed
		// date and the gender word) until GetDate converts them.
		Birthday = tvBirthday.getText().toString();
		Sexy = tvSexy.getText().toString();
	}

	/**
	 * validate the input and submit the member data
	 */
	public void GetDate()
	{
		// Checks stop at the first failure, and that failure shows a single toast. The order is:
		// re-entered password, password, password length 6 to 13, match, name, email, birthday,
		// gender.
		GetEditDate();
		if(!RePassword.equals("") && RePassword!="")//判斷是否輸入再次輸入密碼
		{
			if(!Password.equals("") && Password!="")//判斷是否輸入密碼
			{
				if(Password.length()>=6 && Password.length()<=13)
				{
					if(!Password.equals(RePassword))//判斷兩次密碼是否相同
					{
						Toast.makeText(mActivity, "密碼輸入不一樣", Toast.LENGTH_LONG).show();
					}
					else
					{
						if(!Name.equals("") && Name!="")
						{
							// Linkify.addLinks returns true only if it found an email address in
							// the text. As a side effect, it adds link spans to the email field's
							// text.
							if(!Linkify.addLinks(etEmail.getText(), Linkify.EMAIL_ADDRESSES))
							{
								Toast.makeText(mActivity, "Email 格式不正確", Toast.LENGTH_LONG).show();
							}
							else
							{
								if(!Birthday.equals("") && Birthday!="")
								{
								if(!Sexy.equals("") && Sexy!="")
								{
									/*確認資料正確*/
									if(Sexy.equals("男")) Sexy = "1";
									else Sexy = "0";

									// Above, the label 男 becomes 1 and anything else 0. Here the
									// dashed birthday is split and rejoined without separators,
									// e.g. year-05-17 becomes year0517, which is the form sent to
									// the server.
									String []array = Birthday.split("-");

									Birthday = array[0]+array[1]+array[2];

									// Only reached when every check has passed.
									UpdayMemberInfo();

								}
								else{
									Toast.makeText(mActivity, "請輸入性別", Toast.LENGTH_LONG).show();
								}
							}
								else{
									Toast.makeText(mActivity, "請輸入生日", Toast.LENGTH_LONG).show();
								}


							}
						}
						else
						{
							Toast.makeText(mActivity, "請輸入姓名", Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(mActivity, "密碼長度必需大於六碼或", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(mActivity, "密碼不得為空的", Toast.LENGTH_LONG).show();
			}
		}
		else//若無輸入 即Toast訊息 再次輸入密碼不得為空的
		{
			Toast.makeText(mActivity, "再次輸入密碼不得為空的", Toast.LENGTH_LONG).show();
		}
	}

	View.OnClickListener listener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves every clickable view; back and cancel both just finish the
			// activity.
			switch(v.getId())
			{
			case R.id.memberinfo_change_button_back://返回按鈕
				 Activity_Member_InfoChagne.this.finish();
				 break;

			case R.id.memberinfo_change_textview_inputbirthday://出生年月日
				// Closes any open keyboard before the picker appears; getCurrentFocus may be null
				// when no view has focus.
				InputMethodManager inputMethodManager1 = (InputMethodManager) getSystemService(Activity_Member_InfoChagne.this.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				// 隐藏软键盘
				if (getCurrentFocus() != null) inputMethodManager1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				ThreeWheelViewDialog ThreeDialog = new ThreeWheelViewDialog(mActivity, R.style.dialog);
				Window win = ThreeDialog.getWindow();
				WindowManager.LayoutParams Threeparams = new WindowManager.LayoutParams();
				Threeparams.y = 1000;
				win.setAttributes(Threeparams);
				ThreeDialog.setCanceledOnTouchOutside(true);
				ThreeDialog.show();
				// Positions the wheels on the last known birthday indices.
				ThreeDialog.setwheelcurrentitem(Yearitem, Monthitem, Dayitem);


				ThreeDialog.setOnDismssLintener(new ThreeWheelViewDialog.OnDismssListener() {

					@Override
					public void onDismissListener(String yearText, String monthText, String dayText ,int itemyear,int itemmonth,int itemday,Boolean Right) {
						// Only a dismissal with Right true changes the label and the stored
						// indices. The indices are kept so the next opening starts at this choice.
						if(Right)
						{
							tvBirthday.setText(yearText+"-"+monthText+"-"+dayText);
							Yearitem = itemyear;
							Monthitem = itemmonth;
							Dayitem = itemday;
						}
					}
				});

				break;

			case R.id.memberinfo_change_textview_inputsexy://性別(出現選單)
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity_Member_InfoChagne.this.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				// 隐藏软键盘
				if (getCurrentFocus() != null) inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// Keeps the gender label from taking typed input, so its value comes only from the
				// picker or the loaded data.
				tvSexy.setInputType(InputType.TYPE_NULL);

				OneWheelViewDialog OneDialog = new OneWheelViewDialog(mActivity, R.style.dialog);
				Window Onewin = OneDialog.getWindow();
				WindowManager.LayoutParams Oneparams = new WindowManager.LayoutParams();
				Oneparams.y = 1000;
				Onewin.setAttributes(Oneparams);
				OneDialog.setCanceledOnTouchOutside(true);
				OneDialog.show();

				OneDialog.setOnOneDismssLintener(new OneWheelViewDialog.OnOneDismssListener() {

					@Override
					public void onOneDismissListener(String value,String extra, Boolean right) {
						// Only a confirmed choice replaces the label; GetDate later maps the label
						// to a code.
						if (right) tvSexy.setText(value);
					}
				});

				break;

			case R.id.memberinfo_change_button_cancel://離開按鈕
				 Activity_Member_InfoChagne.this.finish();
				 break;

			case R.id.memberinfo_change_button_register://註冊按鈕 要判斷為空
				// Validation and sending both happen in GetDate; this case only triggers it.
				GetDate();
				 break;
			}
		}
	};

	View.OnFocusChangeListener ChangeListener =new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Refreshes all snapshots on both gaining and losing focus, so the checks below
			// compare the latest Password and RePassword.
			GetEditDate();//當修改時就抓以儲存資料

			switch (v.getId())
			{
			case R.id.memberinfo_change_edittext_inputpassword://密碼
					if(!hasFocus)
					{
						// Checked only when focus leaves the field. This toast warns without
						// blocking the user; the length range here is 6 to 12.
						if(Password.length()<6 || Password.length()>12)
						{
							Toast.makeText(mActivity, "密碼長度必需6~12碼", Toast.LENGTH_LONG).show();
							System.out.println("密碼");
						}
					}
				break;

			case R.id.memberinfo_change_edittext_inputrepassword://在次輸入密碼
				if(!hasFocus)
				{
					// Compares against the password snapshot just taken, so it reflects what is
					// typed in both fields right now.
					if(!Password.equals(RePassword))
					{
						Toast.makeText(mActivity, "密碼輸入不一樣", Toast.LENGTH_LONG).show();
						System.out.println("RE密碼");
					}
				}
				break;

			case R.id.memberinfo_change_edittext_inputemail://email
					if(!hasFocus)
					{
						// Uses the same Linkify check as GetDate, so a warning here means the
						// submit will be blocked as well.
						if(!Linkify.addLinks(etEmail.getText(), Linkify.EMAIL_ADDRESSES))
						{
							Toast.makeText(mActivity, "Email 格式不正確", Toast.LENGTH_LONG).show();
							System.out.println("email");
						}
					}
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
