/*
 * Shows the details of one coupon, identified by the "couponID" extra, and lets the user pick a
 * quantity and exchange it. onCreate binds the widgets and fires the getCouponInfo request, whose
 * success callback stores the parsed response in Info and fills the screen through setView. Info
 * is then read by the tab buttons, the store link, the quantity adapter and putData, so those
 * paths rely on that request having succeeded first. A quantity picked in the popup list is kept
 * in NeedNumber and shown in tvChooesNumber, whose text gates the exchange button. The exchange
 * button requires the Global login flag; type-2 coupons continue to Activity_Exchange_PostInfo,
 * while other types are exchanged at once through putData.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.function.CreateDialog;
import com.android.function.Progress;
import com.android.function.TwitterRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obtetec.GetTaxi.R;
import com.obtetec.application.API;
import com.obtetec.application.Global;
import com.obtetec.model.mExchangeCoupon;
import com.obtetec.model.mGetCouponInfo;

public class Activity_Exchange_Each_WantCoupon extends Activity {
	private Activity mActivity;
	private Intent mIntent;
	private Bundle mBundle;
	private View viewExchangeEachWantCoupon;
	private Button btnback,btnCareful,btnCouponInfo,btnSpecifications,btnIWant;
	private TextView tvRightStory,tvPreferentialName,tvStoryName,tvType,tvChangeNumber,
	tvData,tvChooesNumber,tvContext;
	private ImageView couponImg;
	private ScrollView mScrollView;
	private PopupWindow pop;
	private ListView listView;
	private MyDataAdapter adapterData;
	/**
	 * Assigned in initData's success callback from the parsed JSON, even when its status is not
	 * "Success"; in that case the dialog shown there finishes the activity.
	 */
	private mGetCouponInfo Info;
	private mExchangeCoupon ExchangeInfo;
	private DisplayImageOptions options; 
	private ImageLoader imageLoader;
	/**
	 * NeedNumber is the chosen quantity as a decimal string, set only when a popup row is tapped;
	 * couponID stays null when the launching intent has no extras.
	 */
	private String NeedNumber,couponID;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run first because it sets mActivity, which the layout builder on the next line
		// receives.
		init();
		viewExchangeEachWantCoupon = Layoutset.viewExchangeWantCoupon(mActivity);
		setContentView(viewExchangeEachWantCoupon);
		// Widgets must be bound before initData, whose asynchronous callback calls setView, and
		// before setLinstener attaches the click handler to them.
		findViews();
		initData();
		setSystemServices();
		setLinstener();
	}

	/**
	 * init 各式宣告初始話
	 *
	 */
	private void init() {
		mActivity = this;
		if (mActivity.getIntent().getExtras() != null){
			couponID = mActivity.getIntent().getExtras().getString("couponID");
		}

		imageLoader = ImageLoader.getInstance();
		// The shared ImageLoader is initialised with the default configuration every time this
		// screen is created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
		// Images are cached in memory and on disk, downsampled by powers of two, decoded as
		// ARGB_8888 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()  
								.cacheInMemory(true)  
								.cacheOnDisc(true)  
								.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)  
								.bitmapConfig(Bitmap.Config.ARGB_8888)  
								.displayer(new FadeInBitmapDisplayer(300))  
								.build();
	}


	@Override
	protected void onStart() {
		// queryDataBase and setAdapter have empty bodies, so in effect onStart only forwards to
		// super; the same holds for the hooks in onResume, onRestart and onStop.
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

	/**
	 * 將物件連結至相對應的UI上
	 * findViews
	 *
	 */
	private void findViews() {
		btnback = (Button) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_button_back);
		tvChangeNumber = (TextView) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_textview_number);
		tvRightStory = (TextView) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_textview_address);
		tvPreferentialName = (TextView) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_textview_preferentialname);
		tvStoryName = (TextView) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_textview_storyname);
		tvType = (TextView) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_textview_type);
		tvData = (TextView) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_textview_data);
		tvContext = (TextView) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_textview_context);
		tvChooesNumber = (TextView) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_textview_chooesnumber);
		btnCareful = (Button) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_button_Careful);
		btnCouponInfo = (Button) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_button_couponinfo);
		btnSpecifications = (Button) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_button_Specifications);
		btnIWant = (Button) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_button_iwant);
		couponImg = (ImageView) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_imageview_couponImg);
		mScrollView = (ScrollView) viewExchangeEachWantCoupon.findViewById(R.id.exchange_each_wantcoupon_ScrollView);
	}

	/**
	 * initData 讀取票券資料
	 *
	 */
	private void initData() {
		// The progress indicator is stopped in each parsed-response branch and in onFailure below.
		Progress.run(mActivity, "讀取中..");
		RequestParams params = new RequestParams();
		params.put("lat", API.lat);
		params.put("lng", API.lng);
		params.put("couponID", couponID);
		// Sends the device position from API.lat and API.lng along with the coupon ID.
		TwitterRestClient.get(API.getCouponInfo(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String result) {
				Log.d("wgs", result + " API.getCouponInfo() ");
				if(result != null){
					Info = TwitterRestClient.fromJson(result, mGetCouponInfo.class);
					// Only a parsed response whose status equals "Success" fills the screen; a
					// null parse, a missing status or any other status shows a dialog whose button
					// finishes the activity.
					if(Info!=null && Info.getStatus()!=null && Info.getStatus().equals("Success")){
						Progress.stop();
						setView();
					}else{
						Progress.stop();

						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								mActivity.finish();
							}
						};
						// Shows the server's message when the response parsed, otherwise the
						// generic load-failed text.
						CreateDialog.getAlertSingleButtonDialog(mActivity, null, Info != null ? Info.getMessage() : "讀取失敗", "確定", pButtonlistener).show();
					}
				}
			}
			@Override
			public void onFailure(Throwable arg0) {
				Progress.stop();
                Toast.makeText(mActivity, "讀取失敗", Toast.LENGTH_LONG).show();
                mActivity.finish();
			}

		});


	}

	/**
	 * putData 送出兌換票券
	 *
	 */
	private void putData() {
		Progress.run(mActivity, "讀取中..");
		// The account is read from the private "UserData" preferences and defaults to an empty
		// string when none is stored.
		SharedPreferences mPrefs = getSharedPreferences("UserData", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("account", mPrefs.getString("account_account", ""));
		// The coupon ID comes from the loaded Info rather than from the intent extra, and the
		// quantity comes from the popup selection.
		params.put("couponID", Info.getCouponID());
		params.put("num", NeedNumber);
		TwitterRestClient.get(API.exchangeCoupon(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String result) {
				if(result != null){
					Log.d("wgs", " API.exchangeCoupon() " + result);
					ExchangeInfo = TwitterRestClient.fromJson(result, mExchangeCoupon.class);
					if(ExchangeInfo!=null && ExchangeInfo.getStatus()!=null && ExchangeInfo.getStatus().equals("Success")){
						Progress.stop();
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								((Global)mActivity.getApplicationContext()).setmTag(1);
								Intent mIntent = new Intent();
								mIntent.setClass(mActivity, Activity_Home.class);
								startActivity(mIntent);
							}
						};
						CreateDialog.getAlertSingleButtonDialog(mActivity, null, "商品兌換成功", "確定", pButtonlistener).show();
					}else{
						Progress.stop();
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						};
						// On a non-Success status the dialog only dismisses, leaving the user on
						// this screen to retry.
						CreateDialog.getAlertSingleButtonDialog(mActivity, null, ExchangeInfo != null ? ExchangeInfo.getMessage() : "讀取失敗", "確定", pButtonlistener).show();
					}
				}else{
					Progress.stop();
					Toast.makeText(mActivity, "讀取錯誤", Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onFailure(Throwable arg0) {
				Progress.stop();
		        Toast.makeText(Activity_Exchange_Each_WantCoupon.this, "讀取失敗", Toast.LENGTH_LONG).show();
			}

		});


	}

	/**
	 * queryDataBase 查詢資料庫
	 *
	 */
	private void queryDataBase() {
	}

	/**
	 * setAdapter 設定各式叫配器
	 *
	 */
	private void setAdapter() {
	}

	/**
	 * setSystemServices 取得其他系統資源物件
	 *
	 */
	private void setSystemServices() {
	}

	/**
	 * setLinstener set各式監聽器
	 *
	 */
	private void setLinstener() {
		// One shared listener serves all seven views and dispatches on the view ID.
		btnback.setOnClickListener(listener);
		btnCareful.setOnClickListener(listener);
		btnCouponInfo.setOnClickListener(listener);
		btnSpecifications.setOnClickListener(listener);
		btnIWant.setOnClickListener(listener);
		tvRightStory.setOnClickListener(listener);
		tvChooesNumber.setOnClickListener(listener);
	}

	/**
	 * renderUI 依照現行資料刷涮UI呈現
	 *
	 */
	private void renderUI() {
	}

	/**
	 * saveData 儲存資料
	 *
	 */
	private void saveData() {
	}

	/**
	 * releaseObject 釋放宣告變數
	 *
	 */
	private void releaseObject() {
	}

	/**
	 * restoreObject 宣告變數重啟
	 *
	 */
	private void restoreObject() {
	}

	/**
	 *  onClickListener 事件處理
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.exchange_each_wantcoupon_button_back:
					finish();
					break;
				case R.id.exchange_each_wantcoupon_textview_chooesnumber:
					// The popup and its list are built on the first tap and reused afterwards, so
					// its width is fixed to tvChooesNumber's width at that moment.
					if(pop == null){
						adapterData = new MyDataAdapter();
						listView = new ListView(getApplicationContext());
						listView.setAdapter(adapterData);
						listView.setCacheColorHint(0);
						listView.setBackgroundResource(R.drawable.list_bg);
						listView.setDivider(getResources().getDrawable(R.drawable.line_listbg));
						listView.setVerticalScrollBarEnabled(false);
						pop = new PopupWindow(listView, tvChooesNumber.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
						// The colour literal has a zero alpha byte, so this background is fully
						// transparent and the list's own list_bg is what shows.
						pop.setBackgroundDrawable(new ColorDrawable(0xe6e6e6));
					}
					// Scrolls the page 200 pixels down, then anchors the list just below the
					// quantity label.
					mScrollView.scrollBy(0, 200);
					pop.showAsDropDown(tvChooesNumber);
					break;
				case R.id.exchange_each_wantcoupon_textview_address:
					mBundle = new Bundle();
					mIntent = new Intent();
					// The store screen receives both the store ID and the coupon ID from the
					// loaded Info.
					mBundle.putString("storeID", Info.getStoreID());
					mBundle.putString("couponID", Info.getCouponID());
					mIntent.putExtras(mBundle);
					mIntent.setClass(Activity_Exchange_Each_WantCoupon.this, Activity_Exchange_RightStory.class);
					startActivity(mIntent);
					break;
				case R.id.exchange_each_wantcoupon_button_couponinfo:
					// The three tabs follow one pattern: the chosen tab gets white text and the _f
					// background, the other two get dark gray text and the plain background, and
					// tvContext shows the matching text.
					btnCareful.setTextColor(getBaseContext().getResources().getColor(R.color.Dark_gray));
					btnCouponInfo.setTextColor(getBaseContext().getResources().getColor(R.color.White));
					btnSpecifications.setTextColor(getBaseContext().getResources().getColor(R.color.Dark_gray));
					btnCareful.setBackgroundResource(R.drawable.bg_item_details);
					btnCouponInfo.setBackgroundResource(R.drawable.bg_item_details_f);
					btnSpecifications.setBackgroundResource(R.drawable.bg_item_details);
					tvContext.setText(Info.getCouponDescription());
					Down();
					break;
				case R.id.exchange_each_wantcoupon_button_Specifications:
					btnCareful.setTextColor(getBaseContext().getResources().getColor(R.color.Dark_gray));
					btnCouponInfo.setTextColor(getBaseContext().getResources().getColor(R.color.Dark_gray));
					btnSpecifications.setTextColor(getBaseContext().getResources().getColor(R.color.White));
					btnCareful.setBackgroundResource(R.drawable.bg_item_details);
					btnCouponInfo.setBackgroundResource(R.drawable.bg_item_details);
					btnSpecifications.setBackgroundResource(R.drawable.bg_item_details_f);
					tvContext.setText(Info.getCouponSpec());
					Down();
					break;
				case R.id.exchange_each_wantcoupon_button_Careful:
					btnCareful.setTextColor(getBaseContext().getResources().getColor(R.color.White));
					btnCouponInfo.setTextColor(getBaseContext().getResources().getColor(R.color.Dark_gray));
					btnSpecifications.setTextColor(getBaseContext().getResources().getColor(R.color.Dark_gray));
					btnCareful.setBackgroundResource(R.drawable.bg_item_details_f);
					btnCouponInfo.setBackgroundResource(R.drawable.bg_item_details);
					btnSpecifications.setBackgroundResource(R.drawable.bg_item_details);
					tvContext.setText(Info.getCouponNote());
					Down();
					break;
				case R.id.exchange_each_wantcoupon_button_iwant:
					Global globalVariable  = (Global) mActivity.getApplicationContext();

					//判斷是否登入
			        if(globalVariable.login == false){
		    			DialogInterface.OnClickListener positiveButtonlistener = new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					dialog.dismiss();
		    				}
		    			};
		    			DialogInterface.OnClickListener negativeButtonlistener = new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					dialog.dismiss();
		    					Intent mIntent = new Intent(mActivity, Activity_Member_Login.class);
		    					startActivity(mIntent);
		    				}
		    			};
						CreateDialog.getAlertTwoButtonDialog(mActivity,  getBaseContext().getResources().getString(R.string.userlogin2), null, "取消", "確認", positiveButtonlistener,
								negativeButtonlistener, false).show();
						return;
			        }

					// Spaces are stripped because the adapter writes the label as two spaces plus
					// the number; picking the third row gives "  3", which becomes "3" and passes,
					// while an unpicked label stays blank and triggers the prompt.
					if(!tvChooesNumber.getText().toString().replace(" ", "").equals("")){
						// Type 2, labelled as a mailed coupon in setView, hands store name, coupon
						// name, ID, quantity and exchange points to the postal-info screen; every
						// other type calls putData directly.
						if(Info.getCouponType()==2){
							mBundle = new Bundle();
							mIntent = new Intent();
							mBundle.putString("storyname", Info.getStoreName());
							mBundle.putString("couponname", Info.getCouponName());
							mBundle.putString("couponID", Info.getCouponID());
							mBundle.putString("changenumber", NeedNumber);
							mBundle.putString("changepoint", Info.getCouponExchangePoint());
							mIntent.putExtras(mBundle);
							mIntent.setClass(mActivity, Activity_Exchange_PostInfo.class);
							startActivity(mIntent);
						}else{
							putData();
						}
					}else{
						DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						};
						CreateDialog.getAlertSingleButtonDialog(mActivity, null, "請輸入輸量", "確定", pButtonlistener).show();
					}
					break;
			}
		}

	};

	/**
	 * 捲動至畫面底部
	 */
    private void Down(){
        // Posting defers the scroll until the pending layout for the new tvContext text has run,
        // so fullScroll reaches the new bottom of the page.
        mScrollView.post(new Runnable() {
            public void run() {
            	mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * setView 顯示票券資料
     */
    private void setView(){
		tvRightStory.setText("適用店家："+Info.getNearbyStoreName());
		tvPreferentialName.setText(Info.getCouponName());
		tvStoryName.setText("品牌："+Info.getStoreName());
		// A null expiration shows the no-expiry text; any other value is appended after the "from
		// today until" prefix.
		if(Info.getCouponExpiration()==null){
			tvData.setText("使用期限：無使用期限");
		}else{
			tvData.setText("使用期限：即日起至"+Info.getCouponExpiration());
		}
		tvChangeNumber.setText(Info.getCouponExchangePoint());
		tvContext.setText(Info.getCouponDescription());
		imageLoader.displayImage(Info.getCouponImgURL(), couponImg, options);
		// Types 1 to 4 have their own labels; types 3, 5, 6 and any unlisted value all get the
		// electronic-ticket label.
		switch(Info.getCouponType()){
			case 1:
				tvType.setText("票券類型：出示即享");
				break;
			case 2:
				tvType.setText("票券類型：郵寄票券");
				break;
			case 3:
				tvType.setText("票券類型：電子票券");
				break;
			case 4:
				tvType.setText("票券類型：優惠序號");
				break;
			case 5:
				tvType.setText("票券類型：電子票券");
				break;
			case 6:
				tvType.setText("票券類型：電子票券");
				break;
			default:
				tvType.setText("票券類型：電子票券");
		}
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * 兌換數量選單的配接器
     */
    private class MyDataAdapter extends BaseAdapter{
		private TextView textView;
    	private LayoutInflater inflater;

    	public MyDataAdapter(){
            getLayoutInflater();
            inflater = LayoutInflater.from(getApplicationContext());
        }

		@Override
		public int getCount() {
			// One row per purchasable unit: a coupon count of 3 yields rows showing 1, 2 and 3.
			return Info.getCouponCount();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 // A fresh row is inflated on every call, and its label is the one-based position.
			 View view = inflater.inflate(R.layout.adapter_popup_item ,null);
			 textView = (TextView) view.findViewById(R.id.item_textview_pop);
			 textView.setText(String.valueOf(position+1));
			 textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a row closes the popup, stores the one-based quantity in NeedNumber
					// and updates the label that the exchange button checks.
					pop.dismiss();
					NeedNumber = String.valueOf(position+1);
					tvChooesNumber.setText("  "+String.valueOf(position+1));
				}
			 });
			return view;
		}

    }
}
