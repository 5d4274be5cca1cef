/*
 * Shows the stores where one coupon can be used: it reads the coupon and store ids from the
 * launching intent, fetches the matching store information once, and shows the store name, the
 * store image and a list of coupon categories. init must run first, because it sets the ids, the
 * shared image loader and the display options. findViews must run before initData, because the
 * response callback writes into the views it finds. On a "Success" status the header and the list
 * are filled. On any other parsed status a one-button alert shows the server message, and a
 * network failure only shows a toast.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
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
import com.obtetec.mbc.adapter.Adapter_Exchange_RightStory;
import com.obtetec.model.mGetApplicableStoresInfo;

public class Activity_Exchange_RightStory extends Activity {

	private Activity mActivity;
	private View viewRightStory;
	private Button btnBack;
	private ListView listStoryInfo;
	/**
	 * storeID and couponID default to empty strings, so the request still sends both keys, with
	 * empty values, when the intent has no extras.
	 */
	private String storeID="";
	private String couponID="";
	/**
	 * Info stays null until a response parses; setAdapter dereferences it, so it is only called
	 * from the success branch.
	 */
	private mGetApplicableStoresInfo Info;
	private Adapter_Exchange_RightStory adapterRightstory;
	private TextView tvStoryName; 
	private ImageView ivStoryImage;
	private DisplayImageOptions options; 
	private ImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// Layoutset returns the whole content view, and findViews looks up the child views inside
		// this returned view.
		viewRightStory = Layoutset.viewRightStory(mActivity);
		setContentView(viewRightStory);
		findViews();
		initData();
		setSystemServices();
		setLinstener();
	}
	private void init() {

		mActivity = this;
		// Without extras, both ids keep their empty defaults instead of being read.
		if (mActivity.getIntent().getExtras() != null) {
			couponID = mActivity.getIntent().getExtras()
					.getString("couponID");
			storeID = mActivity.getIntent().getExtras()
					.getString("storeID");
		}
		// ImageLoader.getInstance returns the library's process-wide loader, which is configured
		// here with default settings before any displayImage call.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mActivity));
		// The options cache each image in memory and on disk, downsample by a power of two, decode
		// as ARGB_8888 and fade the image in over 300 ms.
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

		queryDataBase();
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

		btnBack = (Button) viewRightStory.findViewById(R.id.rightstory_button_back);
		listStoryInfo = (ListView) viewRightStory.findViewById(R.id.rightstory_listview);
		tvStoryName = (TextView)viewRightStory.findViewById(R.id.rightstory_textview_storyname);
		ivStoryImage = (ImageView)viewRightStory.findViewById(R.id.rightstory_imageview_storyimage);
	}
	private void initData() {

		  // Each handled response branch below calls Progress.stop to end the progress started
		  // here.
		  Progress.run(mActivity,"讀取中..");
		  RequestParams params = new RequestParams();
		  params.put("storeID", storeID);
		  params.put("couponID", couponID);
		  params.put("lat", API.lat);
		  params.put("lng", API.lng);
          // Together with the two ids, the current API.lat and API.lng are sent, so the server can
          // answer relative to the user's position.
          TwitterRestClient.get(API.getApplicableStoresInfo(), params, new AsyncHttpResponseHandler() {
              @Override
              public void onSuccess(String result) {
            	  if(result != null){
            		  Info = TwitterRestClient.fromJson(result, mGetApplicableStoresInfo.class);
            		  // Only an exact "Success" status fills the screen; a null Info or a null
            		  // status takes the alert branch instead.
            		  if(Info!=null && Info.getStatus()!=null && Info.getStatus().equals("Success")){
        				Progress.stop();
        				tvStoryName.setText(Info.getStoreName());
        				imageLoader.displayImage(Info.getStoreImgURL(), ivStoryImage, options);
    					setAdapter();
            		  }else{
          				Progress.stop();
        				DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog,int which) {
        						dialog.dismiss();
        					}
        				};
        				// If parsing yielded no object, the fixed failure text is used, because
        				// there is no server message to show.
        				CreateDialog.getAlertSingleButtonDialog(mActivity,null,Info != null ? Info.getMessage() : "讀取失敗","確定",pButtonlistener).show();
        		  	  }
            	  }
              }
              @Override
              public void onFailure(Throwable arg0) {
    			Progress.stop();
    			Toast.makeText(mActivity, "讀取失敗", Toast.LENGTH_LONG).show();
            }
        });
	}

	private void queryDataBase() {

	}
	private void setAdapter() {

		// The adapter is built from the coupon category list of the latest successful response.
		adapterRightstory = new Adapter_Exchange_RightStory(mActivity,Info.getCouponCategoryList());
		listStoryInfo.setAdapter(adapterRightstory);
	}

	private void setSystemServices() {

	}
	private void setLinstener() {

		btnBack.setOnClickListener(listener);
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

	/**
	 * This listener is a field initializer, so it already exists when onCreate calls setLinstener.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Switching on the view id lets this one listener serve several buttons; only the back
			// button is handled, and it closes the screen.
			switch (v.getId()) {
			case R.id.rightstory_button_back:
				finish();
				break;
			}
		}
	};

}
