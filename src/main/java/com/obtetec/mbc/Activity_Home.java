/*
 * Builds the home screen of a membership app: a banner carousel that advances on its own, a
 * logged-in or logged-out header, and menu buttons that open other activities. onCreate sets up
 * helpers and views, then, if the network is up, calls initData, which fetches banners, builds the
 * pager through setViewpager and then loads coupon categories through initClassData. onResume
 * reads login state from the shared Global application object; a logged-in user's session is
 * checked by getSession, which goes on to load member points through getDate. A background thread
 * drives the carousel by posting page indexes to viewHandler on the UI thread. That thread, the
 * touch listener and the page-change listener coordinate through the isContinue flag and the
 * shared what counter.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.function.CreateDialog;
import com.android.function.InternetState;
import com.android.function.Progress;
import com.obtetec.Util.SetResolution;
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
import com.obtetec.mbc.adapter.Adapter_home_banner;
import com.obtetec.model.mGetBannerList;
import com.obtetec.model.mGetBannerList_item;
import com.obtetec.model.mGetCouponCategoryList;
import com.obtetec.model.mGetMemberPointInfo;
import com.obtetec.model.mGetSession;
import com.obtetec.object.GpsUtil;
import com.obtetec.object.ViewPagerCustomDuration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Activity_Home extends Activity {
	
	private View viewHome;
	
	private Button btnBack;
	private Button btnlogin;
	private Button btnjoin;
	private Button btnMseach;          //消費積點查詢
	private Button btnMyCoupon;
	private Button btnExchange;
	private Button btnSet;   
	/**
	 * Custom ViewPager whose scroll duration factor is switched between 10.0 for automatic moves
	 * and 1.0 while the user is touching it.
	 */
	private ViewPagerCustomDuration banner_pager;
    private ViewGroup group;
	private SharedPreferences mPrefs;
	
	private mGetSession SessionInfo;
	private mGetBannerList Info;
	private mGetMemberPointInfo PointInfo;
	private mGetCouponCategoryList ClassInfo;
	
	/**
	 * Indicator dots, one per banner, in the same order as the pager pages; stays null until
	 * setViewpager runs, which whatOption checks for.
	 */
	private ImageView[] point;
	private List<View> bannerViews;
	private List<mGetBannerList_item> bannerURL= new ArrayList<mGetBannerList_item>(); 
	/**
	 * isContinue is the run flag for the auto-advance loop: onPause and a touch drag clear it, and
	 * onResume and touch release set it. isGo holds the direction of the back-and-forth cycle,
	 * with true meaning the page index is counting up.
	 */
	private boolean isContinue = true, isGo = true;
	private int bannerPosition;
	private ImageView imageViewpoint =null;
    /**
     * Page index shared by the auto-advance thread and the UI page-change listener, so an atomic
     * integer is used for its updates.
     */
    private AtomicInteger what = new AtomicInteger(0);
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    
    private RelativeLayout layoutContextNumber,layoutjoin,layoutlogin;
    private TextView tvName,tvNumber;
    private ImageView imageline;
    private Global globalVariable;
    /**
     * Set by Jumpclass and read right after it by the banner click handler; it keeps its previous
     * value when Jumpclass finds no match.
     */
    private String SubCategoryName,CategoryName;
    /**
     * Copied from Global in onResume; it gates the point-search and my-coupon buttons.
     */
    private boolean isLogin;
    private Activity  mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		viewHome = Layoutset.viewHome(mActivity);
		setContentView(viewHome);
		findViews();
		setLinstener();
		
		if(InternetState.checkInternetAndWifi(mActivity)){
			initData();
		}else{
			mDialog("請檢查網路狀態");
		}
	}

	/**
	 * Must run before the layout is built, because it sets mActivity, which Layoutset.viewHome
	 * receives in onCreate.
	 */
	private void init() {
		mActivity = this;
		mPrefs = getSharedPreferences("UserData", MODE_PRIVATE);
		
		SetResolution setResolution = new SetResolution();
		setResolution.getResolution(mActivity);
		
		GpsUtil Gps = new GpsUtil();
		Gps.getLocation(mActivity);
		globalVariable = (Global)mActivity.getApplicationContext();
		
		imageLoader = ImageLoader.getInstance();
		// The image loader is set up with default settings before setViewpager calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
		
		// Banner images are cached in memory and on disk, subsampled by powers of two, decoded as
		// ARGB_8888 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)    		
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	}

	/**
	 * Chooses the header layout. A logged-in user is checked against the server first, and the
	 * layout only changes once that reply arrives. A logged-out user gets the join and login
	 * buttons at once.
	 */
	private void setGone() {
		
		if (isLogin == true) {
			getSession();
		} else {
			// When the saved permanent-login preference is true, the login screen is opened
			// straight away, and the logged-out layout is still shown underneath.
			if(mPrefs.getBoolean("accunt_PermanentLogin", false)){
				Intent mIntent = new Intent(mActivity, Activity_Member_Login.class);
				startActivity(mIntent);
			}
			layoutContextNumber.setVisibility(View.GONE);
			layoutjoin.setVisibility(View.VISIBLE);
			layoutlogin.setVisibility(View.VISIBLE);
			imageline.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Each cleanup step sits in its own try block with the exception ignored, so a failure in
		// location cleanup does not stop the image memory cache from being cleared.
		super.onDestroy();

		try{
			GpsUtil.getInstance().removeLocation();
		}catch (Exception e) {
			
		}
		
		try{
			imageLoader.clearMemoryCache();
		}catch (Exception e) {

		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag makes the auto-advance thread leave its loop after its current 5
		// second sleep.
		isContinue = false;
		Progress.stop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restarts auto-advance when the banners are already loaded, for example when coming back
		// from another screen. On first launch Info is still null here because the banner request
		// is asynchronous, so the first thread is started by setViewpager.
		isContinue = true;
		if(null != Info){
			if(null != Info.getIndexBannerList()){
				if(Info.getIndexBannerList().size() > 0){
					new Thread(new Runnable() {					
						@Override
						public void run() {
							while (isContinue && !isFinishing()) {
								if (isContinue) {
									viewHandler.sendEmptyMessage(what.get());
									whatOption();
								}
							}			
						}
					}).start();
				}
			}
		}
		
		// A nonzero tag in Global redirects straight away: 1 opens My Coupons and 2 opens login,
		// and the login refresh below is skipped in those cases.
		if(globalVariable.getmTag() != 0){
			if(globalVariable.getmTag() == 1){
				Intent mIntent = new Intent(mActivity,Activity_MyCoupon.class);
	             startActivity(mIntent);
			}else if (globalVariable.getmTag() == 2) {
				Intent mIntent = new Intent(mActivity,Activity_Member_Login.class);
	             startActivity(mIntent);
			}
		}else{
			// The account from Global is saved to preferences here because getDate reads it back
			// from "account_account" as its request parameter.
			isLogin = globalVariable.getLogin();
			isContinue = true;
			setGone();
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("account_account", globalVariable.getAccount());
			editor.commit();
			Log.d("wgs", isLogin+"  是否登入");
		}
	}
	
	private void findViews() {
		group=(ViewGroup)findViewById(R.id.home_viewGroup);
		banner_pager =(ViewPagerCustomDuration)findViewById(R.id.home_pager);		
		btnBack = (Button)findViewById(R.id.home_button_title);
		btnlogin = (Button)findViewById(R.id.home_button_logint);
		btnjoin = (Button)findViewById(R.id.home_button_join);
		btnMseach = (Button)findViewById(R.id.home_button_menu_mcount);
		btnMyCoupon = (Button)findViewById(R.id.home_button_menu_coupon);
		btnExchange = (Button)findViewById(R.id.home_button_menu_exchange);
		btnSet = (Button)findViewById(R.id.home_button_menu_set);
		layoutContextNumber = (RelativeLayout)findViewById(R.id.home_layout_context_number);
		layoutjoin = (RelativeLayout)findViewById(R.id.home_layout_join);
		layoutlogin = (RelativeLayout)findViewById(R.id.home_layout_login);
		tvName = (TextView)findViewById(R.id.home_textview_titlename);
		tvNumber = (TextView)findViewById(R.id.home_textview_number);
		imageline = (ImageView)findViewById(R.id.home_imageview_line);
	}

	private void setLinstener() {
		btnBack.setOnClickListener(listener);
		btnlogin.setOnClickListener(listener);
		btnjoin.setOnClickListener(listener);
		btnMseach.setOnClickListener(listener);
		btnMyCoupon.setOnClickListener(listener);
		btnExchange.setOnClickListener(listener);
		btnSet.setOnClickListener(listener);
	}
	
	/**
	 * Checks the server session. On "Success" it shows the greeting and calls getDate, leaving the
	 * progress indicator running so that getDate is the one to stop it. On any other status, a
	 * dialog shows the server message, and dismissing it switches to the logged-out layout and
	 * clears the login flag in Global.
	 */
	private void getSession(){
		Progress.run(mActivity, "讀取中....");
		TwitterRestClient.get(API.isMemberSessionAlive(), null,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String result) {
						Log.d("wgs", result+" = isMemberSessionAlive.do" );
						if (result != null) {
							SessionInfo = TwitterRestClient.fromJson(result, mGetSession.class);
							if( SessionInfo != null && SessionInfo.getStatus() != null && SessionInfo.getStatus().equals("Success")){
								tvName.setText(mPrefs.getString("account_name", "")+"，您好！");
								layoutContextNumber.setVisibility(View.VISIBLE);
								layoutjoin.setVisibility(View.GONE);
								layoutlogin.setVisibility(View.GONE);
								imageline.setVisibility(View.GONE);
								getDate();
							}else{
								Progress.stop();
								DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										
										layoutContextNumber.setVisibility(View.GONE);
										layoutjoin.setVisibility(View.VISIBLE);
										layoutlogin.setVisibility(View.VISIBLE);
										imageline.setVisibility(View.VISIBLE);
										globalVariable.setLogin(false);
									}
								};

								CreateDialog.getAlertSingleButtonDialog(mActivity,
										null, SessionInfo != null ? SessionInfo.getMessage() : "讀取失敗", "確定", pButtonlistener).show();
							}
						}else{
							Progress.stop();
							Toast.makeText(mActivity, "讀取錯誤", Toast.LENGTH_LONG).show();	
						}
					}

					public void onFailure(Throwable arg0) {
						Progress.stop();
						Toast.makeText(Activity_Home.this, "讀取失敗", Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * Fetches the banner list into Info. After a "Success" status the pager is built only for a
	 * non-empty list, and the category list is requested either way. initClassData is called only
	 * from here, so categories load only after banners have loaded.
	 */
	private void initData() {

		Progress.run(mActivity, "讀取中...");
		TwitterRestClient.get(API.getBanner(), null,
        		new AsyncHttpResponseHandler() {
        			public void onSuccess(String result) {
        				Log.d("wgs", result+" = getBanner.do" );
        				if (result != null) {
        					Info = TwitterRestClient.fromJson(result, mGetBannerList.class);
        					if(Info != null && Info.getStatus() != null && Info.getStatus().equals("Success")){
        						Progress.stop();	
        						// With zero banners setViewpager is skipped, so point stays null,
        						// no auto-advance thread starts and the onResume restart check
        						// also finds nothing to do.
        						if(Info.getIndexBannerList().size() != 0){
        							setViewpager();
        						}
        						initClassData();
        					} else {
        						Progress.stop();
        						mDialog(Info != null ? Info.getMessage() : "讀取失敗");
        					}
        				} else {
        					Progress.stop();
        					Toast.makeText(mActivity, "讀取錯誤", Toast.LENGTH_LONG).show();	
        				}
                    }
                    public void onFailure(Throwable arg0) {
                    	Progress.stop();
                    	Toast.makeText(Activity_Home.this, "讀取失敗", Toast.LENGTH_LONG).show();
                    }
                }
        );
	}
	
	/**
	 * Loads the coupon category tree into ClassInfo. Its only use here is Jumpclass, which
	 * resolves category names for banners of link type 4 and 5. Failures only show a toast and
	 * leave ClassInfo as the failed reply or null.
	 */
	private void initClassData() {
		Progress.run(mActivity,"讀取中..");
		TwitterRestClient.get(API.getCouponCategoryList(), null,
        		new AsyncHttpResponseHandler() {
        			public void onSuccess(String result) {
        				Log.d("wgs", "CategoryList "+result);
        				if (result != null) {
        					ClassInfo = TwitterRestClient.fromJson(result, mGetCouponCategoryList.class);
        					if(ClassInfo != null && ClassInfo.getStatus() != null && ClassInfo.getStatus().equals("Success")){
        						Progress.stop();
        						
        					} else {
        						Progress.stop();
        						Toast.makeText(mActivity, ClassInfo != null ? ClassInfo.getMessage() : "讀取失敗", Toast.LENGTH_LONG).show();	
        					}
        				} else {
        					Progress.stop();
        					Toast.makeText(mActivity, "讀取錯誤", Toast.LENGTH_LONG).show();
                    	}
                    }
                    public void onFailure(Throwable arg0) {
                		Progress.stop();
                		Toast.makeText(mActivity, "讀取失敗", Toast.LENGTH_LONG).show();
                    }
                }
        );
	}
	
	/**
	 * Requests the member's points using the account saved in preferences by onResume. Any
	 * failure, whether a non-success status, a null body or a network error, shows "0" so the
	 * field never keeps a stale value.
	 */
	private void getDate() {
		Progress.run(mActivity, "讀取中.");		
		SharedPreferences mPrefs = getSharedPreferences("UserData", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("account", mPrefs.getString("account_account",""));
		TwitterRestClient.get("getMemberPointInfo.do", params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(String result) {
						if (result != null) {
							PointInfo = TwitterRestClient.fromJson(result, mGetMemberPointInfo.class);
							if( PointInfo != null && PointInfo.getStatus() != null && PointInfo.getStatus().equals("Success")){
								Progress.stop();
								tvNumber.setText(PointInfo.getMembersPoints());

							} else {
								Progress.stop();
								tvNumber.setText("0");
							}
							
						} else {
							Progress.stop();
							Toast.makeText(mActivity, "讀取錯誤", Toast.LENGTH_LONG)
									.show();
							tvNumber.setText("0");
						}
					}
					
					public void onFailure(Throwable arg0) {
						Progress.stop();
						Toast.makeText(mActivity, "讀取失敗", Toast.LENGTH_LONG)
								.show();
						tvNumber.setText("0");
					}
				});
	}

	/**
	 * Finds the display name for a category and subcategory pair and stores it in SubCategoryName.
	 * The category's name is used by default. A matching subcategory overrides it with its own
	 * name unless that name is null, "無" or empty. Example: category "A" named "Food" with
	 * subcategory "B" named "無" gives "Food", while "B" named "Cafe" gives "Cafe". It returns
	 * without change when the categories have not loaded.
	 */
	private void Jumpclass(String CategoryID,String SubCategoryID) {
		if (ClassInfo == null) {
			return;
		}
		// The outer loop is bounded by the count the server reported, not by the list's size.
		for (int i = 0; i < ClassInfo.getCount(); i++) {
			if (ClassInfo.getCouponCategoryList().get(i).getCategoryID()
					.equals(CategoryID)) {
				SubCategoryName = ClassInfo.getCouponCategoryList().get(i)
						.getCategoryName();
				for (int j = 0; j < ClassInfo.getCouponCategoryList().get(i)
						.getCouponSubCategoryList().size(); j++) {
					if (ClassInfo.getCouponCategoryList().get(i)
							.getCouponSubCategoryList().get(j)
							.getSubCategoryID().equals(SubCategoryID)) {
						if (ClassInfo.getCouponCategoryList().get(i)
								.getCouponSubCategoryList().get(j)
								.getSubCategoryName() == null
								|| ClassInfo.getCouponCategoryList().get(i)
								.getCouponSubCategoryList().get(j)
								.getSubCategoryName().equals("無")
								|| ClassInfo.getCouponCategoryList().get(i)
								.getCouponSubCategoryList().get(j)
								.getSubCategoryName().equals("")) {
							SubCategoryName = ClassInfo.getCouponCategoryList()
									.get(i).getCategoryName();
						} else {
							SubCategoryName = ClassInfo.getCouponCategoryList()
									.get(i).getCouponSubCategoryList().get(j)
									.getSubCategoryName();
						}
					}
				}
			}
		}
	}

	
	/**
	 * Builds one image page per banner and one indicator dot per page, attaches the pager
	 * listeners and starts the auto-advance thread. It runs once per successful banner load.
	 */
	private void setViewpager() {
		bannerViews = new ArrayList<View>();
		for(int i = 0 ; i < Info.getIndexBannerList().size();i++){
			ImageView IVbanner = new ImageView(this);
			// Each banner is full width and a fixed 180 pixels tall, with the banner_home
			// background showing until the remote image loads over it.
			ViewGroup.LayoutParams LPbanner = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 180);
			IVbanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
			IVbanner.setLayoutParams(LPbanner);	
			
			IVbanner.setBackgroundResource(R.drawable.banner_home);
			imageLoader.displayImage(Info.getIndexBannerList().get(i).getMarqueeImgURL(),IVbanner , options);
			// The tag stores the page index so the click handler can look up this banner's data in
			// Info.
			IVbanner.setTag(i);
			
			IVbanner.setOnClickListener(new View.OnClickListener() { 
				
				@Override 
				public void onClick(View v) { 
				bannerPosition = (Integer) IVbanner.getTag();
				System.out.println(Info.getIndexBannerList().get(bannerPosition).getLinkType() +"  type");
				// The link type selects the action: 0 opens the URL in a viewer, 1 opens a coupon
				// by couponID, 2 shows a toast, 3 opens a store by storeID, and 4 and 5 open the
				// same search-result screen. Each branch that navigates needs its ID fields to be
				// non-null and does nothing otherwise.
				if(Info.getIndexBannerList().get(bannerPosition).getLinkType() == 0){
					if(Info.getIndexBannerList().get(bannerPosition).getUrl() != null){					
						Uri uri = Uri.parse(Info.getIndexBannerList().get(bannerPosition).getUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}

				}else if(Info.getIndexBannerList().get(bannerPosition).getLinkType() == 1){
					if(Info.getIndexBannerList().get(bannerPosition).getCouponID() != null){
						Bundle bundle = new Bundle();
						Intent mIntent = new Intent();
						bundle.putString("couponID", Info.getIndexBannerList().get(bannerPosition).getCouponID());
						mIntent.putExtras(bundle);
		    			mIntent.setClass(mActivity, Activity_Exchange_Each_WantCoupon.class);
		    			startActivity(mIntent);
					}
				}else if(Info.getIndexBannerList().get(bannerPosition).getLinkType() == 2){
					Toast.makeText(Activity_Home.this,"目前沒有活動", Toast.LENGTH_LONG).show();
				}else if(Info.getIndexBannerList().get(bannerPosition).getLinkType() == 3){
					if(Info.getIndexBannerList().get(bannerPosition).getStoreID() != null){
		    			Bundle bundle = new Bundle();
		    			Intent mIntent = new Intent();
		    			bundle.putString("storeID", Info.getIndexBannerList().get(bannerPosition).getStoreID());
		    			mIntent.putExtras(bundle);
		    			mIntent.setClass(mActivity, Activity_Exchange_Each.class);
		    			startActivity(mIntent);
					}
				}else if(Info.getIndexBannerList().get(bannerPosition).getLinkType() == 4 ){
					
					if( Info.getIndexBannerList().get(bannerPosition).getCategoryID() != null  
							&& Info.getIndexBannerList().get(bannerPosition).getSubCategoryID() != null ){
					Bundle bundle = new Bundle();
					Intent mIntent = new Intent();
					// Jumpclass must run before the bundle is filled, because it sets the
					// SubCategoryName put into the bundle on the next lines.
					Jumpclass(Info.getIndexBannerList().get(bannerPosition).getCategoryID(),
							  Info.getIndexBannerList().get(bannerPosition).getSubCategoryID() );
					bundle.putString("type","1");
					bundle.putString("SubCategoryName", SubCategoryName);
					bundle.putString("categoryID", Info.getIndexBannerList().get(bannerPosition).getCategoryID());
					bundle.putString("subCategoryID", Info.getIndexBannerList().get(bannerPosition).getSubCategoryID());
					mIntent.putExtras(bundle);
					mIntent.setClass(mActivity, Activity_Exchange_Search_Outcome.class);
					startActivity(mIntent);
					}
					
				} else if (Info.getIndexBannerList().get(bannerPosition).getLinkType() == 5) {
					if( Info.getIndexBannerList().get(bannerPosition).getCategoryID() != null  
							&& Info.getIndexBannerList().get(bannerPosition).getSubCategoryID() != null ){
					Bundle bundle = new Bundle();
					Intent mIntent = new Intent();
					Jumpclass(Info.getIndexBannerList().get(bannerPosition).getCategoryID(),
							  Info.getIndexBannerList().get(bannerPosition).getSubCategoryID() );
					bundle.putString("type","1");
					bundle.putString("SubCategoryName", SubCategoryName);
					bundle.putString("categoryID", Info.getIndexBannerList().get(bannerPosition).getCategoryID());
					bundle.putString("subCategoryID", Info.getIndexBannerList().get(bannerPosition).getSubCategoryID());
					mIntent.putExtras(bundle);
					mIntent.setClass(mActivity, Activity_Exchange_Search_Outcome.class);
					startActivity(mIntent);
					}
				}
				} 
			});
			
			bannerViews.add(IVbanner);
		}
		
        // Dots are 20 by 20 pixels; the first starts with the focused drawable to match page 0.
        point=new ImageView[bannerViews.size()];
    	for(int i=0;i < bannerViews.size();i++){
    		imageViewpoint=new ImageView(this);
    		imageViewpoint.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
    		imageViewpoint.setPadding(5, 5, 5, 5);
    		point[i]=imageViewpoint;
    		if(i == 0){
    			point[i].setBackgroundResource(R.drawable.btn_ellipse_f);
    		}else{
    			point[i].setBackgroundResource(R.drawable.btn_ellipse);
    		}
    		
    		group.addView(point[i]);
    	}
        
		// The slow factor makes automatic page changes animate gently, and the touch listener
		// lowers it for manual swipes.
		banner_pager.setScrollDurationFactor(10.0);
		banner_pager.setAdapter(new Adapter_home_banner(bannerViews,bannerURL, mActivity));
		banner_pager.setOnPageChangeListener(new GuidePageChangeListener());
		
		// Returns false so the pager still handles the touch itself. A drag stops the auto-advance
		// loop, and lifting the finger only sets the flag again, so a new cycle runs only from a
		// thread started in onResume or here.
		banner_pager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				switch(arg1.getAction()){
				case MotionEvent.ACTION_DOWN:
					Log.d("wgs", "ACTION_DOWN");
					banner_pager.setScrollDurationFactor(1.0);
					break;
				case MotionEvent.ACTION_MOVE:
					Log.d("wgs", "ACTION_MOVE");
					banner_pager.setScrollDurationFactor(1.0);
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					Log.d("wgs", "ACTION_UP");
					isContinue = true;
					break;
					
				default:
					isContinue = true;
					break;
				} 
				return false;
			}
		});
		
		// Auto-advance loop. It posts the current index to the UI handler and then waits in
		// whatOption, and it ends once isContinue is cleared or the activity is finishing.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				System.out.println(isContinue+" "+isFinishing());
				while (isContinue && !isFinishing()) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Moves the index back and forth and then sleeps 5 seconds. It turns up at 0 and down when the
	 * index equals the dot count. With 3 banners the indexes posted are 0, 1, 2, 3, 2, 1, 0, 1 and
	 * so on.
	 */
	private void whatOption() {
		if (what.get() == 0) {
			isGo = true;
		}
		
		if(point!=null){
			if (what.get() == (point.length )) {
				isGo = false;
			}
		}
		
		if (isGo) {
			what.incrementAndGet();
		} else {
			what.decrementAndGet();
		}
		
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Keeps the shared index in step with manual swipes so auto-advance carries on from the
		 * page the user picked, then highlights that page's dot and resets all the others.
		 */
		@Override
		public void onPageSelected(int arg0) {
			what.getAndSet(arg0);
			for (int i = 0; i < point.length; i++) {
				
					point[arg0].setBackgroundResource(R.drawable.btn_ellipse_f);
		

					if (arg0 != i) {
						point[i].setBackgroundResource(R.drawable.btn_ellipse);
					}
				

			}
		}

	}

	/**
	 * Created on the main thread as a field of the activity, so page changes posted from the
	 * background thread run on the UI thread. The message's what field carries the target page
	 * index.
	 */
	private final Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The factor is set back to slow because a touch may have left it at 1.0.
			banner_pager.setScrollDurationFactor(10.0);
			banner_pager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}

	};
	 
	  
	  /**
	   * Shared click handler for all header and menu buttons, dispatched on the view id. Point
	   * search and My Coupons depend on isLogin from the last onResume and show the login-required
	   * message when it is false.
	   */
	  View.OnClickListener listener = new View.OnClickListener() {
	      public void onClick(View v) {
	        Intent mIntent = new Intent();
	    	switch(v.getId()){
	        	case R.id.home_button_title:
	        		mActivity.finish();
	        		break;

	        	case R.id.home_button_join:
	        		mIntent = new Intent(Activity_Home.this,Activity_Choose_Register.class);
	        		startActivity(mIntent);
	        		break;
	        		
	        	case R.id.home_button_logint:
	        		mIntent = new Intent(Activity_Home.this,Activity_Member_Login.class);
	        		startActivity(mIntent);
	        		break;
	        		

	        	case R.id.home_button_menu_exchange:
	        		
	        		mIntent = new Intent(Activity_Home.this,Activity_Exchange.class);
	        		startActivity(mIntent);
	        		break;
	        	case R.id.home_button_menu_mcount:
	        		if(isLogin == true){

	        			Intent intentMcount = new Intent(Activity_Home.this,Activity_Mpoint_Search.class);
	        			startActivity(intentMcount);
	        		}else{
	        			mDialog(getBaseContext().getResources().getString(R.string.userlogin2));
	        		}
	        		
	        		break;
	        	case R.id.home_button_menu_coupon:
		        		if(isLogin == true){

		        			Intent intentMcount = new Intent(Activity_Home.this,Activity_MyCoupon.class);
		        			startActivity(intentMcount);
		        		}else{
		        			mDialog(getBaseContext().getResources().getString(R.string.userlogin2));
		        		}
	        		break;
	        	case R.id.home_button_menu_set:
	        		mIntent = new Intent(Activity_Home.this,Activity_Setting.class);
	        		startActivity(mIntent);
	        		break;
	        	
	    	}
	      }
	  };
	  
		/**
		 * Shows the message in a single-button dialog whose button only dismisses it; it is used
		 * for network, load and login-required notices.
		 */
		private void mDialog(String mag){

			DialogInterface.OnClickListener pButtonlistener  = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			
			CreateDialog.getAlertSingleButtonDialog(mActivity, null, mag, "確定",pButtonlistener).show();
		}

}
