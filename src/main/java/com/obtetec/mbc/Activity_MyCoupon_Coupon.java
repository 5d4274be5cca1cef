/*
 * Shows the details of one member coupon, fetched from the server. onCreate reads the coupon,
 * order and ticket IDs plus two int flags from the intent, builds the layout through Layoutset,
 * binds the views and a shared click listener, then calls initData. initData sends an asynchronous
 * GET to API.getMemberCouponInfo(). On a "Success" status the parsed response is stored in Info
 * and setView fills the screen; any other outcome shows a message and finishes the activity. Info
 * is the shared state read by setView and by the address and tab click handlers, and mBarCode
 * renders the code image when setView asks for one.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.function.BarCode;
import com.android.function.CreateDialog;
import com.android.function.Progress;
import com.android.function.TwitterRestClient;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obtetec.GetTaxi.R;
import com.obtetec.application.API;
import com.obtetec.model.mGetMemberCouponInfo;

public class Activity_MyCoupon_Coupon extends Activity{
	private Activity mActivity;
	private View viewMyCouponCoupon;
	private Button btnback,btnCareful,btnCouponInfo,btnSpecifications;
	private TextView tvPreferentialName,tvStoryName,tvType,tvData,tvContext,tvRightStory,tvPincode,tvBarCodeNumber,tvStatus;
	private ImageView ivCouponImg,ivCouponCodType,ivPincode,ivType,ivLine;
	private mGetMemberCouponInfo Info;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Bitmap mNumberBitemap;
	/**
	 * These defaults only apply when the intent has no extras at all; with extras present, a
	 * missing key makes Bundle.getString return null, overwriting them.
	 */
	private String couponID="00001",ordersID="",ticketID="";
	/**
	 * Taken from the intent, not the server: only the value 2 is tested, to reveal the status row.
	 * Info.getCouponType() is separate and picks the ticket-type label.
	 */
	private int CouponType;
	/**
	 * Only the value 1 lets setView reveal the pin code or the code image; a missing extra reads
	 * as 0 and keeps them hidden.
	 */
	private int ShowBoolean;
	private LinearLayout layoutStatus;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before Layoutset because it sets mActivity, which is passed to the layout
		// builder.
		init();
		viewMyCouponCoupon=Layoutset.viewMyCouponCoupon(mActivity);
		setContentView(viewMyCouponCoupon);		
		// findViews has to come before setLinstener and initData, since both read the view fields
		// and setView writes to them once the response arrives.
		findViews();
		setLinstener();
		initData();
		setSystemServices();
	}
	private void init() {
		mActivity=this;
		
		// Missing int keys read as 0 through Bundle.getInt, so CouponType and ShowBoolean stay 0
		// unless the caller sets them.
		if(getIntent().getExtras()!=null){
			couponID=mActivity.getIntent().getExtras().getString("couponID");
			ordersID=mActivity.getIntent().getExtras().getString("ordersID");
			ticketID=mActivity.getIntent().getExtras().getString("ticketID");
			CouponType=mActivity.getIntent().getExtras().getInt("CouponType");
			ShowBoolean=mActivity.getIntent().getExtras().getInt("ShowBoolean");
		}
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
        // Used by setView for the coupon image: cached in memory and on disk, downsampled by
        // powers of two, decoded as ARGB_8888, and faded in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(300)).build();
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void findViews() {
		tvStatus=(TextView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_textview_status);
		btnback=(Button)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_button_back);
		tvRightStory=(TextView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_textview_address);
		tvPreferentialName=(TextView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_textview_preferentialname);
		tvStoryName=(TextView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_textview_storyname);
		tvType=(TextView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_textview_type);
		tvData=(TextView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_textview_data);
		tvContext=(TextView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_textview_context);
		btnCareful=(Button)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_button_Careful);
		btnCouponInfo=(Button)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_button_couponinfo);
		btnSpecifications=(Button)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_button_Specifications);
		layoutStatus=(LinearLayout)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_layout_status);
		ivCouponImg=(ImageView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_imageview_couponimg);
		ivCouponCodType=(ImageView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_imageview_barcode);
		ivLine=(ImageView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_imageview_line);
		tvPincode=(TextView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_textview_pincode);
		ivType=(ImageView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_imageview_type);
		tvBarCodeNumber=(TextView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_textview_barcodenumber);
		ivPincode=(ImageView)viewMyCouponCoupon.findViewById(R.id.mycoupon_coupon_imageview_pincode);
		
		
	}
	private void  initData() {
		// The progress indicator started here is stopped in each branch of the response handler
		// before any UI change.
		Progress.run(mActivity,"讀取中..");
		// The account comes from the "UserData" preferences under "account_account", sent as an
		// empty string when never saved.
		SharedPreferences mPrefs = getSharedPreferences("UserData",MODE_PRIVATE);
    	RequestParams params = new RequestParams();
    	params.put("account", mPrefs.getString("account_account", ""));
    	params.put("ordersID",ordersID);
    	params.put("couponID",couponID);
    	params.put("ticketID",ticketID);
    	params.put("lat", API.lat);
    	params.put("lng", API.lng);
     	// The call returns at once, so setView runs after onCreate has finished, inside this
     	// handler's callback.
     	TwitterRestClient.get(API.getMemberCouponInfo(), params, new AsyncHttpResponseHandler() {
     		@Override
			public void onSuccess(String result) {
     			Log.d("wgs", result+" = getMemberCouponInfo.do");
    			// A null body goes straight to a toast and finish, without the dialog used for a
    			// parsed but unsuccessful response.
    			if (result!=null) {
	    			Gson gson=new Gson();
	    			Info = TwitterRestClient.fromJson(result, mGetMemberCouponInfo.class);
	    			// The status check is case-sensitive. Any other or missing status shows the
	    			// server's message, or a read error when nothing was parsed, and pressing OK
	    			// closes this screen.
	    			if(Info!=null&&Info.getStatus()!=null&&Info.getStatus().equals("Success")){
	    				Progress.stop();
	    				setView();
	    			}else{
	    				Progress.stop();
	    				DialogInterface.OnClickListener pButtonlistener=new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mActivity.finish();
							}
						};
	    				// With no parsed object the dialog falls back to the fixed read-error
	    				// text; otherwise it shows the server's message.
	    				CreateDialog.getAlertSingleButtonDialog(mActivity, null, Info!=null?Info.getMessage():"讀取錯誤", "確定", pButtonlistener).show();
	    			}
    			}else{
    				Progress.stop();
    				Toast.makeText(mActivity, "讀取錯誤", Toast.LENGTH_LONG).show();
    				mActivity.finish();
    			}
    		}						 
    		@Override
    		public void onFailure(Throwable error) {	
    			Progress.stop();
    			Toast.makeText(Activity_MyCoupon_Coupon.this, "讀取失敗", Toast.LENGTH_LONG).show();
    			mActivity.finish();
    		}
    		

    	});
		
	}

	private void queryDataBase() {

	}

	private void setAdapter() {

	}

	private void setSystemServices() {

	}

	/**
	 * All five views share one listener, which tells them apart by view ID.
	 */
	private void setLinstener() {
		btnback.setOnClickListener(listener);
		btnCareful.setOnClickListener(listener);
		btnCouponInfo.setOnClickListener(listener);
		btnSpecifications.setOnClickListener(listener);
		tvRightStory.setOnClickListener(listener);
		
	}

	private void renderUI() {

	}

	private void saveData() {

	}

	private void releaseObject() {

	}

	private void restoreObject() {

	}
	View.OnClickListener listener=new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mycoupon_coupon_button_back:
				finish();
				break;
			// Opens Activity_Exchange_RightStory with the store and coupon IDs from the last
			// successful response.
			case R.id.mycoupon_coupon_textview_address:
				Bundle mBundle=new Bundle();
				Intent mIntent=new Intent();
				mBundle.putString("storeID",Info.getStoreID());
				mBundle.putString("couponID",Info.getCouponID());
				mIntent.putExtras(mBundle);
				mIntent.setClass(Activity_MyCoupon_Coupon.this,Activity_Exchange_RightStory.class);
				startActivity(mIntent);
				break;
			// The three tab buttons form one group: the tapped one gets White text and
			// bg_item_details_f, the other two Dark_gray text and bg_item_details. Tapping
			// Specifications, for example, puts Info.getCouponSpec() into tvContext.
			case R.id.mycoupon_coupon_button_couponinfo:
				btnCareful.setTextColor(getBaseContext().getResources().getColor(R.color.Dark_gray));
				btnCouponInfo.setTextColor(getBaseContext().getResources().getColor(R.color.White));
				btnSpecifications.setTextColor(getBaseContext().getResources().getColor(R.color.Dark_gray));
				btnCareful.setBackgroundResource(R.drawable.bg_item_details);
				btnCouponInfo.setBackgroundResource(R.drawable.bg_item_details_f);
				btnSpecifications.setBackgroundResource(R.drawable.bg_item_details);
				tvContext.setText(Info.getCouponDescription());
				break;
			case R.id.mycoupon_coupon_button_Specifications:
				btnCareful.setTextColor(getBaseContext().getResources().getColor(R.color.Dark_gray));
				btnCouponInfo.setTextColor(getBaseContext().getResources().getColor(R.color.Dark_gray));
				btnSpecifications.setTextColor(getBaseContext().getResources().getColor(R.color.White));
				btnCareful.setBackgroundResource(R.drawable.bg_item_details);
				btnCouponInfo.setBackgroundResource(R.drawable.bg_item_details);
				btnSpecifications.setBackgroundResource(R.drawable.bg_item_details_f);
				tvContext.setText(Info.getCouponSpec());
				break;
			case R.id.mycoupon_coupon_button_Careful:
				btnCareful.setTextColor(getBaseContext().getResources().getColor(R.color.White));
				btnCouponInfo.setTextColor(getBaseContext().getResources().getColor(R.color.Dark_gray));
				btnSpecifications.setTextColor(getBaseContext().getResources().getColor(R.color.Dark_gray));
				btnCareful.setBackgroundResource(R.drawable.bg_item_details_f);
				btnCouponInfo.setBackgroundResource(R.drawable.bg_item_details);
				btnSpecifications.setBackgroundResource(R.drawable.bg_item_details);
				tvContext.setText(Info.getCouponNote());
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Called only from the success branch of initData, so Info is non-null and its status is
	 * "Success" here.
	 */
	private void setView() {
		// Loads asynchronously with the options built in init.
		imageLoader.displayImage(Info.getCouponImgURL(), ivCouponImg, options);
		tvPreferentialName.setText(Info.getCouponName());
		tvStoryName.setText("品牌："+Info.getStoreName());
		// A null expiration shows the no-limit label; an empty string still takes the else branch
		// and shows the prefix with nothing after it.
		if(Info.getCouponExpiration()==null){
			tvData.setText("使用期限：無使用期限");
		}else{
			tvData.setText("使用期限：即日起至"+Info.getCouponExpiration());
		}
		
		// The description is the initial text, matching the coupon-info tab.
		tvContext.setText(Info.getCouponDescription());
		tvRightStory.setText("適用店家："+Info.getNearbyStoreName());
		// The status row is revealed only for intent CouponType 2; otherwise it keeps whatever
		// visibility the layout gives it.
		if(CouponType==2){
			layoutStatus.setVisibility(View.VISIBLE);
			tvStatus.setText("處理狀態："+Info.getTransportStatus());
		}
		System.out.println(Info.getCouponType()+"   "+ShowBoolean+"      @@@@@ ");
		// Types 1 and 2 only set the label. Types 3 and 4 also show the pin code text and icon,
		// and types 5 and 6 render a code image. Each of these extras needs ShowBoolean 1 and a
		// non-null, non-empty code; any other type hides the label and its icon.
		switch (Info.getCouponType()) {
		case 1:
			tvType.setText("票券類型：出示即享");
			break;
		case 2:
			tvType.setText("票券類型：郵寄票券");
			break;
		case 3:
			tvType.setText("票券類型：優惠序號");
			if(ShowBoolean==1&&(Info.getCodeSN()!=null&&!Info.getCodeSN().equals(""))){
				tvPincode.setText("PinCode："+Info.getCodeSN());
				tvPincode.setVisibility(View.VISIBLE);
				ivPincode.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			tvType.setText("票券類型：pincode");
			if(ShowBoolean==1&&(Info.getCodeSN()!=null&&!Info.getCodeSN().equals(""))){
				tvPincode.setText("PinCode："+Info.getCodeSN());
				tvPincode.setVisibility(View.VISIBLE);
				ivPincode.setVisibility(View.VISIBLE);
			}
			break;
		case 5:
			tvType.setText("票券類型：Barcode");
			if(ShowBoolean==1&&(Info.getCodeSN()!=null&&!Info.getCodeSN().equals(""))){
				// Example: type 5 with code "123" calls mBarCode("123", 2), which passes 1 to
				// BarCode.Create2DCode. Type 6 passes codetype 1, which becomes 0.
				mNumberBitemap=mBarCode(Info.getCodeSN(),2);
				ivCouponCodType.setImageBitmap(mNumberBitemap);
				tvBarCodeNumber.setText(Info.getCodeSN());
				tvBarCodeNumber.setVisibility(View.VISIBLE);
				ivCouponCodType.setVisibility(View.VISIBLE);
				ivLine.setVisibility(View.VISIBLE);
			}
			break;
		case 6:
			tvType.setText("票券類型：QRcode");
			if(ShowBoolean==1&&(Info.getCodeSN()!=null&&!Info.getCodeSN().equals(""))){
				mNumberBitemap=mBarCode(Info.getCodeSN(),1);
				ivCouponCodType.setImageBitmap(mNumberBitemap);
				tvBarCodeNumber.setText(Info.getCodeSN());
				tvBarCodeNumber.setVisibility(View.VISIBLE);
				ivCouponCodType.setVisibility(View.VISIBLE);
				ivLine.setVisibility(View.VISIBLE);
			}
			break;
		default:
			tvType.setVisibility(View.GONE);
			ivType.setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * @param codetype 1為QR 2為BarCode
	 */
	public Bitmap mBarCode(String codeSN,int codetype) {
		// Stays null for a codetype other than 1 or 2, or when the writer throws, and setView then
		// hands that null to setImageBitmap.
		Bitmap bitmapAccountNumber = null; 
		switch (codetype) {
		case 1:
			try {
				bitmapAccountNumber = BarCode.Create2DCode(mActivity, codeSN,0);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				bitmapAccountNumber = BarCode.Create2DCode(mActivity, codeSN,1);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return bitmapAccountNumber;		
	}
	
}
