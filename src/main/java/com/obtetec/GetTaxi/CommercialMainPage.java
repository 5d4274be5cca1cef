/*
 * Builds a promotions screen inside the host activity and fills it from two server replies.
 * viewActive inflates the page into the shared frame, sizes the top pager and sends both requests,
 * so it must run before any reply arrives. Replies come back through evtIntent, which routes on
 * the "_cmd" extra. The horizontal reply is copied into three arrays on the app and handed to the
 * activity's pager. The vertical reply becomes the list adapter, whose rows open a link, launch an
 * app or store page, or set a built-in page target and pop the screen. viewSave and viewClose drop
 * the view references.
 */
package com.obtetec.GetTaxi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obtetec.GetTaxi.PaySetting.PayDB;
import com.obtetec.GetTaxi.bean.InDispatchVpBean;
import com.obtetec.GetTaxi.bean.PageMgrBean;
import com.obtetec.GetTaxi.bean.VerticalCommercialBean;
import com.obtetec.Util.JDialog;
import com.obtetec.Util.TabCount;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CommercialMainPage extends CommonUI {

	/**
	 * Rows of the vertical list, taken from app.mTmpPageBean.mVerticalCommercialList when the list
	 * reply is handled.
	 */
	private ArrayList<VerticalCommercialBean> mVerticalCommercialList;
	/**
	 * Weak reference to the host activity; every method re-reads it with get() instead of caching
	 * a strong reference.
	 */
	private WeakReference<FragmentActivity> mCtx;
	/**
	 * Stack host; uiPop leaves this screen on back, on a failed reply and after a built-in page
	 * click.
	 */
	private IStackHost mStackHost;
	private TaxiApp app;
	private WeakReference<SharedPreferences> mPrefs;	
	private ListView commercial_list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private VerticalCommercialAdapter adapter;
	/**
	 * Last bean bound by getView; the click listeners use their own final copy, not this shared
	 * field.
	 */
	private VerticalCommercialBean bean;
	private FrameLayout frameLayout;
	private TextView mainTitle;
	private LayoutInflater layoutInflater;
	private View child;
	private FragmentActivity activity;
	/**
	 * Last location read by a row click that needs coordinates.
	 */
	private Location mLoc;
	
	/**
	 * Only stores references; no views exist until viewActive runs.
	 */
	public CommercialMainPage(FragmentActivity context, SharedPreferences pref, IStackHost ss) {
		mCtx = new WeakReference<FragmentActivity>(context);
		mPrefs = new WeakReference<SharedPreferences>(pref);
		mStackHost = ss;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button pops this screen off the host stack.
		case R.id.btnBack:
			mStackHost.uiPop();
			break;		
		}
	}
	
	@Override
	public void viewActive(int subId) {
		activity = mCtx.get();
		app = (TaxiApp) activity.getApplicationContext();		
		//產生另一視圖
		View view = Layoutset.setPayMain((FragmentActivity) activity);
		activity.setContentView(view);		
		activity.findViewById(R.id.btnBack).setOnClickListener(this);		
		mainTitle = (TextView)activity.findViewById(R.id.mainTitle);
		mainTitle.setText("好康專區");		
		frameLayout = (FrameLayout)activity.findViewById(R.id.frameLayout);
		layoutInflater = LayoutInflater.from(activity);
		// The page layout goes into frameLayout, and commercial_list is looked up inside that
		// child rather than in the activity.
		child = layoutInflater.inflate(R.layout.commercial_main_page, null);
		frameLayout.addView(child);
		commercial_list = (ListView) child.findViewById(R.id.commercial_list);
				
		//照片下載
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		// Images are cached in memory and on disc, so rows scrolled back into view can reuse them;
		// EXACTLY_STRETCHED scales each image to its view size.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		
		//動態算出圖片高度
		ViewPager home_pager = (ViewPager)activity.findViewById(R.id.home_pager);
		DisplayMetrics dm = new DisplayMetrics(); 
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The pager height is 63% of the screen width; for example, a 1080 px wide screen gives
		// (int) 680.4 = 680 px.
		int heigh = (int) (dm.widthPixels * 0.63); 
		home_pager.getLayoutParams().height = heigh;

		//詢問Server
		doGetCommercialVp();
		// Neither request returns data here; the results come back later through evtIntent.
		doGetCommercialList();
		
		//更新TabCount
		TabCount.setIndispatchCnt(activity, app);
		TabCount.setOnCarCnt(activity, app);
		TabCount.setHistoryCnt(activity, app);
	}
	
	//取得列表
	private void doGetCommercialList() {
		TaxiApp app 	= (TaxiApp) mCtx.get().getApplicationContext();
		Activity parent	= mCtx.get();

		// Sends the request only when the web service exists; otherwise the list stays empty.
		if (app!=null && app.webService != null) {
			TaxiService.actionCommandCommercialPage(parent);
		}
	}
	
	
	//取得廣告CarouselView
	private void doGetCommercialVp() {
		TaxiApp app 	= (TaxiApp) mCtx.get().getApplicationContext();
		Activity parent	= mCtx.get();

		if (app!=null && app.webService != null) {
			TaxiService.actionCommandVpInDispatch(parent);
		}
	}
	
	@Override
	public boolean evtIntent(Intent intent, boolean hc) {

		// Only the horizontal reply reports true (handled); the vertical reply is processed but
		// the method still returns false.
		boolean rc = false;
		Bundle b = intent.getExtras();

		
		if (b != null) {

			String cmd = b.getString("_cmd");
			// "_cmd" names the server action the reply belongs to.
			if (cmd.equals("queryadhorizontalnew")) {
				inDispatchVpRespHandler(b,hc);
				rc = true;
			} else if (cmd.equals("queryadverticalnew")) {
				commercialPageHandler(b,hc);
			}
		}
		return rc;
		
	}
	
	private void commercialPageHandler(Bundle b, boolean hc) {
		int apiStatus = b.getInt("apiStatus");
		// A nonzero apiStatus is ignored, with no dialog and no pop.
		if (apiStatus == 0) {


			app 	= (TaxiApp) mCtx.get().getApplicationContext();
			activity = mCtx.get();

			// A nonzero mLastError shows a dialog whose confirm button dismisses it and pops this
			// screen.
			if (app.webService.mLastError == 0) {
				
				try {

					mVerticalCommercialList  = app.mTmpPageBean.mVerticalCommercialList;
					
					// The adapter shares this page's loader and options, so viewActive must have
					// run first.
					adapter = new VerticalCommercialAdapter(activity, mVerticalCommercialList,imageLoader,options);
					commercial_list.setAdapter(adapter);	

				} catch (Exception e) {
					// Any exception while building the list leaves the screen.
					mStackHost.uiPop();
				}
			} else {
				JDialog.showDialog(activity, "提示訊息", "暫時無法提供服務, 請稍候再試", "確認", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mStackHost.uiPop();
					}
				}, false, null, -1);
			}
		}
	}
	
	private void inDispatchVpRespHandler(Bundle b, boolean hc) {
		int apiStatus = b.getInt("apiStatus");
		if (apiStatus == 0) {
			
			app 	= (TaxiApp) mCtx.get().getApplicationContext();
			activity = mCtx.get();

			if (app.webService.mLastError == 0) {
				
				// The host activity is cast to ITmcView to receive the carousel data.
				ITmcView itv = (ITmcView) mCtx.get();
				
				if (itv!=null) {
					
					// Three parallel arrays sized to the list; index i in each describes the same
					// slide, and they are kept on the app.
					app.imgUrls 	= new String[app.mTmpPageBean.mInDispatchVpList.size()];
					app.linkType 	= new String[app.mTmpPageBean.mInDispatchVpList.size()];
					app.linkUrls 	= new String[app.mTmpPageBean.mInDispatchVpList.size()];
					
					for (int i=0; i<app.mTmpPageBean.mInDispatchVpList.size(); i++) {
						InDispatchVpBean bean = app.mTmpPageBean.mInDispatchVpList.get(i);
						app.imgUrls[i] = bean.getImg();

						String Type = bean.getType();
						app.linkType[i] = Type;
						String openWindows = bean.getOpenWindows();
						//App 判斷
						if(Type.equals("4")){
							///頁面裡面判斷是否有安裝該應用
							try {
								// getPackageInfo throws when the package is not installed, and the
								// catch then uses the store link instead.
								activity.getPackageManager().getPackageInfo(bean.getAlink(), PackageManager.GET_ACTIVITIES);
								app.linkUrls[i] = bean.getAlink();
							} catch (Exception e) {
								
								app.linkUrls[i] = bean.getAstore();
							}
						}else if(Type.equals("3")){
							app.linkUrls[i] = openWindows+"@"+bean.getLink();
						}else{
							// All other types use the link unchanged.
							app.linkUrls[i] = bean.getLink();
						}
					}
					
					// Passes the three arrays to the activity's pager in one call after every
					// slide is filled.
					itv.evtTmcViewPager(true,
									   app.imgUrls,
									   app.linkType,
									   app.linkUrls);
				}
			} else {
				JDialog.showDialog(activity, "提示訊息", "暫時無法提供服務, 請稍候再試", "確認", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mStackHost.uiPop();
					}
				}, false, null, -1);
			}
		}
	}
	
	@Override
	public void viewSave() {
		// Clears the view references but keeps mVerticalCommercialList, activity and app;
		// viewActive must run again before a list reply is applied.
		layoutInflater = null;
		child = null;
		frameLayout = null;
		mainTitle = null;
		commercial_list = null;
		imageLoader = null;
		options = null;
		adapter = null;
		mLoc = null;
	}
	
	@Override
	public void viewClose() {
		// Same clearing as viewSave.
		layoutInflater = null;
		child = null;
		frameLayout = null;
		mainTitle = null;
		commercial_list = null;
		imageLoader = null;
		options = null;
		adapter = null;
		mLoc = null;
	}
	
	/**
	 * Shows one image per bean and picks its click action from the bean's type: "3" for a link,
	 * "4" for an app, anything else for a built-in page.
	 */
	private class VerticalCommercialAdapter extends BaseAdapter {
		private ArrayList<VerticalCommercialBean> list;
		private LayoutInflater mInflater;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		
		public VerticalCommercialAdapter(Context context, ArrayList<VerticalCommercialBean> list,ImageLoader imageLoader, DisplayImageOptions options) {
			mInflater = LayoutInflater.from(context);
			this.list=list;
			this.imageLoader=imageLoader;
			this.options=options;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewTag viewTag;
			// Recycled rows reuse the ViewTag, so findViewById runs only once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.commercial_main_page_adapter, null);
				viewTag = new ViewTag((ImageView) convertView.findViewById(R.id.ImgVp));
				convertView.setTag(viewTag);
			}else{
				viewTag = (ViewTag) convertView.getTag();
			}
			CommercialMainPage.this.bean = list.get(position);
			// each row's listeners keep their own item
			final VerticalCommercialBean bean = CommercialMainPage.this.bean;
			//圖片
			imageLoader.displayImage(bean.getImg(), viewTag.imageView, options);
			//跳頁
			if("3".equals(bean.getType()) || "4".equals(bean.getType())){//圖文網址 || App 
				//圖文網址
				if(bean.getType().equals("3")){
					// Type "3" builds the final URL at click time, so a location read then is
					// current.
					viewTag.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							
							String link = bean.getLink();
							
							// An empty link makes the click do nothing.
							if (link.length() != 0) {
								String openWindows = bean.getOpenWindows();
								//決定要不要加gps
								if ("Y".equals(bean.getGps())) {
									// With no location available, fixed fallback coordinates are
									// used.
									mLoc = UiHelper.getLocation(activity);
									String lat,lng;
									if (mLoc != null) {								
										lat = String.valueOf(mLoc.getLatitude());	    	
										lng = String.valueOf(mLoc.getLongitude());
									}
									else {
										lat = "25.034727";
										lng = "121.521622";
									}
									link = link + "?lat=" + lat + "&lng=" + lng;
								}
								
								//決定要不要加phone
								if ("Y".equals(bean.getPhone())) {
									//gps + phone
									String phone = app.phone;
									// The phone is joined with "?" when gps is "N" and with "&"
									// otherwise; for example, gps "Y" gives
									// "...&lng=2.5&phoneNum=" plus the phone.
									if ("N".equals(bean.getGps())) 
										link = link + "?phoneNum=" + phone;
									else
										link = link + "&phoneNum=" + phone;
								}
								
								Log.i("link", link);
								
								//決定開原本的還是新的視窗
								Intent intent;
								// "Y" opens the external browser through ACTION_VIEW; any other
								// value opens KsWebView with the URL in the "url" extra.
								if(openWindows.equals("Y")){//跳轉到外部瀏覽器
									intent = new Intent("android.intent.action.VIEW",Uri.parse(link));
								}else{//跳轉到APP內建瀏覽器
									intent = new Intent(activity, KsWebView.class);
									Bundle b = new Bundle();
									b.putString("url", link);
									intent.putExtras(b);
								}
								
								activity.startActivity(intent);
							}
						}
					});
				//App 判斷
				}else if(bean.getType().equals("4")){//App
					// Type "4" launches the installed app, or falls back to its store page.
					viewTag.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String lat,lng;
							Intent intent;
							// NameNotFoundException here skips the launch setup and opens the
							// store link.
							try {
								//取得線上帶 pageinfo 全開
								activity.getPackageManager().getPackageInfo(bean.getAlink(), PackageManager.GET_ACTIVITIES);
								
								//要不要帶經緯度
								mLoc = UiHelper.getLocation(activity);
								if (mLoc != null) {								
									lat = String.valueOf(mLoc.getLatitude());	    	
									lng = String.valueOf(mLoc.getLongitude());
								}
								else {
									lat = "25.034727";
									lng = "121.521622";
								}
								
								intent = new Intent();
								PackageManager manager = activity.getPackageManager();
								
								//取得線上帶 pageinfo 全開
								intent = manager.getLaunchIntentForPackage(bean.getAlink());
								
								intent.addCategory("android.intent.category.LAUNCHER");  
								Bundle bundle=new Bundle();
								
								// phoneNum, lat and lng are always sent; the id "tmc" adds four
								// more extras.
								bundle.putString("phoneNum", app.phone);
								bundle.putString("lat", lat);
								bundle.putString("lng", lng);
								//判斷是否寶可計程車要帶特殊參數
								if(bean.getId().equals("tmc")){
									bundle.putString("drive", "android");
									bundle.putString("updateInfo", app.mTmpPageBean.updateInfo);
									bundle.putString("creditcardinfo", UiHelper.getCardInfo(activity));
									bundle.putString("activityInfo", "");
								}
								intent.putExtras(bundle);
								//已經進來過一次了，表示不是首次，下次不要帶updateInfo
								app.mTmpPageBean.updateInfo = "false";
								
							} catch (PackageManager.NameNotFoundException e) {//沒安裝
								// Opens the astore URL through ACTION_VIEW.
								intent = new Intent("android.intent.action.VIEW", 
										Uri.parse(bean.getAstore()));
							}
							
							activity.startActivity(intent);
						}
					});
				}
			}else{
				//內建頁面
				if(bean.getId().equals("PayCardMgrDetail")){//信用卡
					// Each known page key gets its own view id; any other key leaves the view's id
					// unchanged.
					viewTag.imageView.setId(1001);
				}else if(bean.getId().equals("PayCouponMgrEnable")){//優惠券
					viewTag.imageView.setId(1002);
				}else if(bean.getId().equals("Activity_Home")){//活動
					viewTag.imageView.setId(1003);
				}else if(bean.getId().equals("PaySigningMgrQuery")){//綁定
					viewTag.imageView.setId(1004);
				}else if(bean.getId().equals("EditProfile")){//個人資料
					viewTag.imageView.setId(1005);
				}else if(bean.getId().equals("ShareWithFriend")){//衝獎
					viewTag.imageView.setId(1006);
				}else if(bean.getId().equals("DispatchConfirm")){//派工
					viewTag.imageView.setId(1007);
				}else if(bean.getId().equals("HomeDelivery")){//宅配
					viewTag.imageView.setId(2001);
				}
				viewTag.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Looks up the link in PayDB; only if a page exists is it stored as
						// app.mTmpPageBean.target and this screen popped, so an unknown link does
						// nothing.
						PayDB db = new PayDB(activity);
						db.open();
						PageMgrBean mPageMgrBean = db.getPage(bean.getLink());
						db.close();
						if (mPageMgrBean != null) {
							app.mTmpPageBean.target = bean.getLink();
							mStackHost.uiPop();
						}
					}
				});
			}
			
			return convertView;
		}
		
		/**
		 * Row holder caching the row's ImageView.
		 */
		private class ViewTag {
			private ImageView imageView;

			public ViewTag(ImageView imageView) {
				this.imageView = imageView;
			}
		}
	}


}
