/*
 * Collects the recipient's name, phone and address for a coupon exchange and posts the exchange
 * request to the server. The coupon, store name, quantity and points arrive as Intent extras and
 * are shown read-only; the quantity and couponID are also sent in the request. Pressing Next
 * checks the three fields in order, then asks the user to confirm them in a two-button dialog, and
 * only that dialog's second button calls putData. A successful reply leads to the home screen
 * after the user acknowledges it. Every other outcome leaves this screen open with the form
 * filled, so the user can submit again.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.obtetec.model.mExchangeCoupon;

public class Activity_Exchange_PostInfo extends Activity {
	
	// 物件宣告 
	private Activity mActivity;
	private Button btnback;
	private Button btnNext;
	private Button btnforgotkey;
	private View viewpostinfo;
	private EditText etPhone;
	private EditText etName;
	private EditText etAddress;
	private TextView tvStoryName;
	private TextView tvChangeNumber;
	private TextView tvChangePoint;
	   
	
	// 資料宣告
	private mExchangeCoupon ExchangeInfo;
	private String StoryName;
	/**
	 * Quantity from the "changenumber" extra, kept as text. It is both displayed and sent
	 * unchanged as the num parameter, so the screen shows exactly what is submitted.
	 */
	private String Number;
	private String Point;
	private String CouponName;
	/**
	 * Coupon to exchange, read from the extras and sent as couponID; it is never displayed.
	 */
	private String couponID;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        init();
        viewpostinfo = Layoutset.viewpostinfo(mActivity); 
        setContentView(viewpostinfo);
        
        // initialized all components
        findViews();
        
        // initialized all values in program
        initData();
        
        // set system service
        setSystemServices();
        
        // set all event listener
        setLinstener();
    }
	
	// init components , variable ,... etc , value  
		private void init() {
			 
			mActivity = this;
			
			// Without extras every field here stays null. The labels in findViews are built by
			// string concatenation, which renders null as the text "null".
			if(mActivity.getIntent().getExtras()!=null){
				
				StoryName = mActivity.getIntent().getExtras().getString("storyname");
				Number = mActivity.getIntent().getExtras().getString("changenumber");
				Point = mActivity.getIntent().getExtras().getString("changepoint");
				CouponName = mActivity.getIntent().getExtras().getString("couponname");
				couponID = mActivity.getIntent().getExtras().getString("couponID");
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
			/*Within onResume, after this, normal work can be performed,
			 * much like on Start, as well as other work. This method can
			 * also be called when the system dialogs appear (incoming
			 *  calls), and when other Activities briefly appear infront
			 *   of this activity.*/
			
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
	    		/*onStop() is the corresponding call that happens second in
	    		 *  the life cycle, so all things previously created should be
	    		 *   released etc here.*/
	    	  
	            saveData();
	            releaseObject();
	            super.onStop();
	    } 
	    
	    @Override
	    protected android.app.Dialog onCreateDialog(int id) {
	        return super.onCreateDialog(id);
	    };
	    
	    @Override
	    protected void onPrepareDialog(int id, Dialog dialog) {

	            super.onPrepareDialog(id, dialog);
	    };
	    
	    
	    private void findViews() {	    	
	    	btnback = (Button)viewpostinfo.findViewById(R.id.postinfo_button_back);
	    	btnNext = (Button)viewpostinfo.findViewById(R.id.postinfo_button_next);
	    	etName = (EditText)viewpostinfo.findViewById(R.id.postinfo_edittext_name);
	    	etPhone = (EditText)viewpostinfo.findViewById(R.id.postinfo_edittext_numeber);
	    	etAddress = (EditText)viewpostinfo.findViewById(R.id.postinfo_edittext_address);
	    	tvStoryName = (TextView)viewpostinfo.findViewById(R.id.postinfo_textview_storyname);
	    	tvChangeNumber = (TextView)viewpostinfo.findViewById(R.id.postinfo_textview_quantity);
	    	tvChangePoint = (TextView)viewpostinfo.findViewById(R.id.postinfo_textview_point);
	    	
	    	// Shows the store name in brackets before the coupon name; for example, store "A" and
	    	// coupon "B" give "[A]B".
	    	tvStoryName.setText("["+StoryName+"]"+CouponName);
	    	tvChangeNumber.setText("兌換數量："+Number);
	    	tvChangePoint.setText("兌換點數："+ Point);
	    }

	    private void initData() {	    	
	    }
	    
	    private void queryDataBase() {	    	
	    }
	    	    
	    
	    private void setAdapter() {	    	
	    }	    
	    	    
	    private void setSystemServices() {
	    }
	    
	    private void setLinstener() {	    	
	    	// Back and Next share one listener, which tells them apart by view id.
	    	btnback.setOnClickListener(listener);
	    	btnNext.setOnClickListener(listener);
	    }
	    
	    private void renderUI() {
	    }
	    
	    private void saveData() {
	    }
	    
	    private void releaseObject() {
	    }
	    
	    private void restoreObject() {
	    }
	    
	    private void putData(){ 
			
			// Progress is stopped on every response path below.
			Progress.run(mActivity, "讀取中..");
			
			// 讀取UserData存入的資料
			SharedPreferences mPrefs = getSharedPreferences("UserData", 0);  
			
			RequestParams params = new RequestParams();			
			
			
			
			// The account comes from the UserData preferences under account_account; if it was
			// never stored, an empty string is sent.
			params.put("account",mPrefs.getString("account_account", ""));
			params.put("couponID",couponID);
			params.put("num",Number);			
			// The form values are read when putData runs, after the confirmation dialog that
			// listed the same three fields.
			params.put("name",etName.getText().toString());
			params.put("phoneNumber",etPhone.getText().toString());
			params.put("address",etAddress.getText().toString());
			
			// Asynchronous POST; the handler below runs after putData has returned.
			TwitterRestClient.post(API.exchangeCoupon(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {					// 成功取得資料時
					Log.d("wgs", result + "" +" = exchangeCoupon.do");
					if (result != null) {								// 判斷是否有資料	

						ExchangeInfo = TwitterRestClient.fromJson(result, mExchangeCoupon.class);   // 解析伺服器傳回的資料
						
						
						// 判斷輸入資料的正確性
						if (ExchangeInfo != null && ExchangeInfo.getStatus() != null && ExchangeInfo.getStatus().equals("Success")) {
							Progress.stop();
							
	
							DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									
									((Global)mActivity.getApplicationContext()).setmTag(1);
								    Intent mIntent = new Intent();	
				                    mIntent.setClass(mActivity, Activity_Home.class);
		                			startActivity(mIntent); 
								}
							};
							CreateDialog.getAlertSingleButtonDialog(mActivity, null, "兌換成功", "確定", pButtonlistener).show();	
							
						} else {
							Progress.stop();
							
							DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							};							
							CreateDialog.getAlertSingleButtonDialog(mActivity, null, ExchangeInfo != null ? ExchangeInfo.getMessage() : "讀取失敗", "確定", pButtonlistener).show();
							
						}
					} else {
						// A null body and a transport failure only show a toast, leaving the form
						// filled in so Next can be pressed again.
						Progress.stop();
						Toast.makeText(mActivity, "讀取錯誤", Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onFailure(Throwable error) { 				
					Progress.stop();
					Toast.makeText(Activity_Exchange_PostInfo.this, "讀取失敗", Toast.LENGTH_LONG).show();
				}
			});
		}
	    
	    @Override
	    public void onActivityResult (int requestCode , int resultCode , Intent data) {
	            super.onActivityResult(requestCode , resultCode , data);
	    }   
	    
	    
	    // 監聽器宣告區 Listeners
	    View.OnClickListener listener = new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.postinfo_button_back:
					finish();
				break;
				case R.id.postinfo_button_next:
					// Fields are checked in the order name, phone, address, and only the first
					// empty one is reported. The test is equality with "", so a field holding only
					// spaces passes.
					if(etName.getText().toString().equals("")){
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();							
								
							}
						};
						CreateDialog.getAlertSingleButtonDialog(mActivity, "請輸入姓名 ", null, "確定", pButtonlistener).show();	
						
					}
					else if(etPhone.getText().toString().equals("")){
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();							
								
							}
						};
						CreateDialog.getAlertSingleButtonDialog(mActivity, "請輸入聯絡電話 ", null, "確定", pButtonlistener).show();	
						
					}
					else if(etAddress.getText().toString().equals("")){
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();							
								
							}
						};
						CreateDialog.getAlertSingleButtonDialog(mActivity, "請輸入地址 ", null, "確定", pButtonlistener).show();	
						
					}else{
						
						// The first listener only closes the dialog; the second closes it and
						// calls putData. They are passed in the same order as the labels 取消 and
						// 確認, so the exchange is sent only through the second button.
						DialogInterface.OnClickListener positiveButtonlistener = new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();							
								
							}
						};
						DialogInterface.OnClickListener negativeButtonlistener = new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();							
								putData();
							}
						};
						// The confirmation message puts each entered value on its own line after
						// its label, so the user sees exactly the three strings putData will send.
						CreateDialog.getAlertTwoButtonDialog(mActivity, null, "姓名："+ etName.getText().toString() 
								+"\n電話："+etPhone.getText().toString() 
								+"\n地址："+etAddress.getText().toString(), "取消", "確認", positiveButtonlistener,negativeButtonlistener,false).show();	
						
						
					}
				break;
				}
			
			}    	
	    };
}
