/*
 * Lists the coupons that match a category search and opens the one the user picks. init copies the
 * type, the points, the subcategory name and both category ids from the launching intent.
 * findViews uses them to set the title and the button icon. initData builds the request from these
 * fields and the current API.lat and API.lng, adding a point range only for type "1". An empty
 * result, or a status other than "Success", shows an alert whose button closes this screen.
 * Otherwise the list is filled through Adapter_Exchange, and tapping a row opens either a store
 * page or a single coupon page.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.function.CreateDialog;
import com.android.function.Progress;
import com.android.function.TwitterRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obtetec.GetTaxi.R;
import com.obtetec.application.API;
import com.obtetec.mbc.adapter.Adapter_Exchange;
import com.obtetec.model.mGetCouponList;
import com.obtetec.model.mGetCouponList_item;

public class Activity_Exchange_Search_Outcome extends Activity {

	private Activity mActivity;
	private View viewExchangeOutcome;
	private Button btnBack,btnType;
	private TextView tvTitleName;
	private ListView listExchange;
	private mGetCouponList Info;
	private Adapter_Exchange adapterExchange;
	/**
	 * Type holds "0" until init replaces it with the intent's value; "1" adds the point range, and
	 * any other value leaves the range out.
	 */
	private String Type="0";
	private String number;
	private String SubCategoryName;
	private String categoryID;
	private String subCategoryID;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		viewExchangeOutcome = Layoutset.viewExchangeSearchOutcome(mActivity);
		setContentView(viewExchangeOutcome);
		findViews();
		initData();
		setSystemServices();
		setLinstener();
	}
	private void init() {

		mActivity = this;
		// All five values come from the intent extras; Activity_Exchange_Search sends type "1"
		// together with all four other keys.
		Type = mActivity.getIntent().getExtras().getString("type");
		
		number = mActivity.getIntent().getExtras()
				.getString("number");	
		SubCategoryName = mActivity.getIntent().getExtras()
				.getString("SubCategoryName");	
		categoryID = mActivity.getIntent().getExtras()
				.getString("categoryID");	
		subCategoryID = mActivity.getIntent().getExtras()
				.getString("subCategoryID");	
		// Prints the received values to standard output.
		System.out.println(" Type "+Type+" number "+number+" subcategoryname "+SubCategoryName
				+" categoryid "+categoryID+" subcategoryid "+subCategoryID);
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

		btnBack = (Button) viewExchangeOutcome.findViewById(R.id.exchange_search_outcome_button_back);
		btnType = (Button) viewExchangeOutcome.findViewById(R.id.exchange_search_outcome_button_searchicon);
		listExchange = (ListView) viewExchangeOutcome.findViewById(R.id.exchange_search_outcome_list);
		tvTitleName = (TextView) viewExchangeOutcome.findViewById(R.id.exchange_search_outcome_textview_titlename);
		// The title shows SubCategoryName as given; after a search on a category with no
		// subcategories, it is the literal text "null".
		tvTitleName.setText(SubCategoryName);
		// Only "0" selects the class icon; "1" and any other value select the search icon.
		if(Type.equals("0")){
			btnType.setBackgroundResource(R.drawable.btn_class_f);
		}else{
			btnType.setBackgroundResource(R.drawable.btn_search_f);
		}
	}

	private void initData() {

		  Progress.run(mActivity,"讀取中..");
		  RequestParams params = new RequestParams();
		  params.put("lat",API.lat);
		  params.put("lng",API.lng);
          // With type "1" the request asks for coupons needing from "0" up to the typed number of
          // points; for example, number "500" sends leastNeedPoint "0" and maximumNeedPoint "500".
          if(Type.equals("1")){
              params.put("leastNeedPoint","0");
              params.put("maximumNeedPoint",number);
          }
		  // Both category ids are always sent, including a subCategoryID of "null".
		  params.put("categoryID",categoryID);
		  params.put("subCategoryID",subCategoryID);
          TwitterRestClient.get(API.getCouponList(), params, new AsyncHttpResponseHandler() {
              @Override
              public void onSuccess(String result) {
            	  if(result != null){
            		  Info = TwitterRestClient.fromJson(result, mGetCouponList.class);
            		  if(Info!=null && Info.getStatus()!=null && Info.getStatus().equals("Success")){
        				Progress.stop();
        				// An empty list is handled like a failure: the alert's button closes this
        				// screen and returns to the previous one.
        				if(Info.getCouponsList().size() == 0){
							DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									mActivity.finish();
								}
							};
							CreateDialog.getAlertSingleButtonDialog(mActivity,null,"無資料","確定",pButtonlistener).show();
        				}else{
        					setAdapter();
        				}
            		  }else{
          				Progress.stop();
    					// Besides dismissing the alert, the button finishes the activity, so the
    					// user never stays on a screen without results.
    					DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog,int which) {
    							dialog.dismiss();
    							mActivity.finish();
    						}
    					};
    					CreateDialog.getAlertSingleButtonDialog(mActivity,null,Info != null ? Info.getMessage() : "讀取失敗","確定",pButtonlistener).show();
          			}
            	  }
              }
              @Override
              public void onFailure(Throwable arg0) {
                  // A network failure only shows a toast and leaves this screen open with no list.
                  Progress.stop();
                  Toast.makeText(mActivity, "讀取失敗", Toast.LENGTH_LONG).show();
            }
        });
		
	}
	
	private void queryDataBase() {

	}
	/**
	 * setAdapter is called only when the list is non-empty, and the adapter receives the same list
	 * that the click handler indexes.
	 */
	private void setAdapter() {

		adapterExchange = new Adapter_Exchange(mActivity,Info.getCouponsList());
		listExchange.setAdapter(adapterExchange);
	}

	private void setSystemServices() {

	}

	private void setLinstener() {

		btnBack.setOnClickListener(listener);
		listExchange.setOnItemClickListener(itemlistener);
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

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.exchange_search_outcome_button_back:
				mActivity.finish();
				break;
			}
		}
	};
	
	/**
	 * arg2 is the tapped row's position and is used directly as an index into
	 * Info.getCouponsList().
	 */
	AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			Bundle bundle = new Bundle();
			Intent mIntent = new Intent();
			// stores offering several coupons open the store page, otherwise the coupon itself
			if((Info.getCouponsList().get(arg2).getStoreCouponsCount())!=null&&
			  !(Info.getCouponsList().get(arg2).getStoreCouponsCount().equals("1"))){
				// The count is compared as a string. Any non-null value other than "1", such as
				// "0" or "3", reaches this branch, which sends only the storeID.
				bundle.putString("storeID", Info.getCouponsList().get(arg2).getStoreID());
				mIntent.putExtras(bundle);
				mIntent.setClass(mActivity, Activity_Exchange_Each.class);
				startActivity(mIntent);
			}else{
				  // A null count or exactly "1" opens the coupon directly, and only the couponID
				  // is passed.
				  bundle.putString("couponID", Info.getCouponsList().get(arg2).getCouponID());
				  mIntent.putExtras(bundle);
				  mIntent.setClass(mActivity, Activity_Exchange_Each_WantCoupon.class);
				  startActivity(mIntent);
			}
		}
	};

}
