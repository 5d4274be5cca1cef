/*
 * Loads one store's coupon list from the server, lists it, and opens the coupon detail screen for
 * a tapped coupon. onCreate reads storeID from the launching Intent, sets up the shared
 * ImageLoader and its display options, and binds the views; initData then sends a GET request
 * carrying storeID. Only a response whose status is "Success" fills in the store name, loads the
 * store image and attaches the adapter. Every other outcome stops the progress indicator and ends
 * the activity, either at once or after the user dismisses an alert. Info, the parsed response, is
 * shared by setAdapter and the item click handler, and it is set before the list gets any rows.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.obtetec.mbc.adapter.Adapter_Exchange_Each_item;
import com.obtetec.model.mGetStoreCoupons;
import com.obtetec.model.mGetStoreCoupons_item;

public class Activity_Exchange_Each extends Activity {	
		
	// 物件宣告 
	private Activity mActivity;
	private Button btnback;	
	private View viewExchangeEach;
	private ListView listExchangeEach;
	private TextView tvStoryName;
	private ImageView IvStoreIcon;
		
	// 資料宣告
	private mGetStoreCoupons  Info;
	private Adapter_Exchange_Each_item adapterExchagneEach;
	private String imgUrl;
	private String storeID;
	private String stroryName;	
	
	// 工具宣告
	private ImageLoader imageLoader;
	/**
	 * Display settings for the store image: cached in memory and on disc, decoded at a
	 * power-of-two downscale, ARGB_8888 pixels, and faded in over 300 ms.
	 */
	private DisplayImageOptions options;
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        init();	
        viewExchangeEach = Layoutset.viewExchangeEach(mActivity); 
        setContentView(viewExchangeEach);
        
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
		// The launching Intent must carry extras, because getExtras() is dereferenced directly.
		// storeID is the only value this screen sends to the server.
		storeID = mActivity.getIntent().getExtras().getString("storeID");
		
		// initialize imageLoader  並設定快取機制
		imageLoader = ImageLoader.getInstance();
		// ImageLoader.getInstance returns a shared singleton. init is called with the default
		// configuration every time this activity is created, before any displayImage call.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));		
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
			
	} 		 
		
		@Override
	    protected void onStart() { 
			// The coupon request is not repeated here. It is sent only from initData during
			// onCreate, so returning to this screen keeps the list that is already loaded.
			queryDataBase();	    	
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
	    	
	    	btnback = (Button)viewExchangeEach.findViewById(R.id.exchange_each_button_back);
	    	listExchangeEach = (ListView)viewExchangeEach.findViewById(R.id.exchange_each_listview);
	    	tvStoryName = (TextView)viewExchangeEach.findViewById(R.id.exchange_each_textview_storyname_item);
	    	IvStoreIcon = (ImageView)viewExchangeEach.findViewById(R.id.exchange_each_iamgeview_storyicon_item);
	    }

	    private void initData() {	    	
	    	
	    	// The progress indicator started here is stopped on each response path below, success
	    	// or failure.
	    	Progress.run(mActivity, "讀取中..");
			
			// 讀取UserData存入的資料
			getSharedPreferences("UserData", 0);
	    	
	    	RequestParams params = new RequestParams();					//填入傳出的值
			
			params.put("storeID", storeID);	
			
			// Asynchronous GET; the callbacks below run later, after onCreate has returned and the
			// views have been bound.
			TwitterRestClient.get(API.getStoreCoupons(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {					// 成功取得資料時
					System.out.println(result + " getStoreCoupons.do" );
						// 判斷是否有資料
					if (result != null) {			
						                          
						Info = TwitterRestClient.fromJson(result, mGetStoreCoupons.class);      // 解析伺服器傳回的資料

						// 判斷輸入資料的正確性
						if (Info != null && Info.getStatus() != null && Info.getStatus().equals("Success")) {
							Progress.stop();
							tvStoryName.setText(Info.getStoreName());		
							imageLoader.displayImage(Info.getStoreImgURL(), IvStoreIcon, options);
							// setAdapter is reached only here, so the list stays empty and no row
							// can be tapped until Info holds a successful response.
							setAdapter();
							
						} else {
							Progress.stop();
							
							DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();	
									mActivity.finish();								
									
								}
							};
							// When Info is null the fixed failure text is shown, otherwise the
							// server's message. The button closes the dialog and then the
							// activity.
							CreateDialog.getAlertSingleButtonDialog(mActivity, null, Info == null ? "讀取失敗" : Info.getMessage(), "確定", pButtonlistener).show();	
						}
					} else {
						
						// A null body and a transport failure both end the activity after a long
						// toast, without a dialog.
						Progress.stop();
						Toast.makeText(mActivity, "讀取失敗", Toast.LENGTH_LONG).show();
						mActivity.finish();
					}
				}
				@Override
				public void onFailure(Throwable error) {				// 資料取得失敗時  				
					Progress.stop();
					Toast.makeText(mActivity, "讀取失敗", Toast.LENGTH_LONG).show();
					mActivity.finish();
				}
			});
	    }    
	    
	    
	    private void queryDataBase() {
	    }
	    	    
	    
	    private void setAdapter() {	    	
	    	
	    	// Rows come from the store's coupon list in Info, which the item click handler reads
	    	// by the same position.
	    	adapterExchagneEach = new Adapter_Exchange_Each_item(mActivity, Info.getStoreCouponsList());	    	
	    	listExchangeEach.setAdapter(adapterExchagneEach);
	    }	    
	    	    
	    private void setSystemServices() {
	    }
	    
	    private void setLinstener() {	    	
	    	btnback.setOnClickListener(listener);	
	    	listExchangeEach.setOnItemClickListener(itemlistener);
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
	    public void onActivityResult (int requestCode , int resultCode , Intent data) {
	            super.onActivityResult(requestCode , resultCode , data);
	    }   
	    
	    
	    // 監聽器宣告區 Listeners
	    View.OnClickListener listener = new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.exchange_each_button_back:
					finish();
				break;			
				}	
			}    	
	    };
	    
	    AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				Intent mIntent = new Intent();
				
				// The tapped row's coupon ID is the only extra given to
				// Activity_Exchange_Each_WantCoupon.
				bundle.putString("couponID", Info.getStoreCouponsList().get(position).getCouponID());				
				mIntent.putExtras(bundle);
				mIntent.setClass(mActivity, Activity_Exchange_Each_WantCoupon.class);
				startActivity(mIntent);		
			}
	    
	    };
}
