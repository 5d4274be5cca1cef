/*
 * Collects a coupon category and a point limit, then opens the results screen. On create it
 * fetches the whole category tree without parameters and keeps it in Info. Tapping the category
 * label opens a two-wheel dialog over that tree, preset to the last confirmed indices. A confirmed
 * choice rewrites the label and stores both indices. The search button checks that both inputs are
 * filled, then resolves the stored indices against Info and passes the ids, the typed points and
 * type "1" to Activity_Exchange_Search_Outcome. Load errors and validation messages share mDialog.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.obtetec.GetTaxi.R;
import com.obtetec.application.API;
import com.obtetec.model.mCouponCategoryList_item;
import com.obtetec.model.mGetCouponCategoryList;
import com.obtetec.model.mGetCouponCategoryList_item;
import com.obtetec.object.TwoWheelViewDialog;

public class Activity_Exchange_Search extends Activity {

	private Activity mActivity;
	private View viewExchangeSearch;
	private Button btnBack,btnSearch;
	private TextView tvInput;
	/**
	 * Info stays null until the category response parses, and the category label ignores taps
	 * while it is null.
	 */
	private mGetCouponCategoryList Info;
	private EditText etInput;
	/**
	 * Oneitem indexes the category list and Twoitem indexes that category's subcategory list. Both
	 * start at 0 and change only on a confirmed dialog choice. They preset the wheels and also
	 * choose the ids sent with the search.
	 */
	private int Oneitem = 0;
	private int Twoitem = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		viewExchangeSearch = Layoutset.viewExchangeSearch(mActivity);
		setContentView(viewExchangeSearch);
		findViews();
		initData();
		setSystemServices();
		setLinstener();
	}

	private void init() {

		mActivity = this;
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

		btnBack = (Button) viewExchangeSearch.findViewById(R.id.exchange_search_button_back);
		btnSearch = (Button) viewExchangeSearch.findViewById(R.id.exchange_search_button_search);
		tvInput = (TextView)viewExchangeSearch.findViewById(R.id.exchange_search_textview_couponclass_input);
		etInput = (EditText)viewExchangeSearch.findViewById(R.id.exchange_search_edittext_chagnepoint_input);
	}

	private void initData() {

		  Progress.run(mActivity,"讀取中..");
          TwitterRestClient.get(API.getCouponCategoryList(), null, new AsyncHttpResponseHandler() {
              @Override
              public void onSuccess(String result) {
            	  // Logs the raw response under the "wgs" tag.
            	  Log.d("wgs", result+" API.getCouponCategoryList() ");
            	  if(result != null){
            		  Info = TwitterRestClient.fromJson(result, mGetCouponCategoryList.class);
            		  // On success only the progress is stopped, because the data is used later,
            		  // when the user opens the category dialog.
            		  if(Info!=null && Info.getStatus()!=null && Info.getStatus().equals("Success")){
        				Progress.stop();
            		  }else{
          				Progress.stop();
          				// The server message is shown when the response parsed; otherwise the
          				// fixed failure text is shown.
          				mDialog(Info != null ? Info.getMessage() : "讀取失敗");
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

	}

	private void setSystemServices() {

	}

	private void setLinstener() {

		btnBack.setOnClickListener(listener);
		tvInput.setOnClickListener(listener);
		btnSearch.setOnClickListener(listener);
	}

	private void renderUI() {

	}

	private void saveData() {

	}

	private void releaseObject() {

	}

	private void restoreObject() {

	}

	/**
	 * mDialog shows a one-button alert that only dismisses itself; it is used both for load errors
	 * and for input checks.
	 */
	private void mDialog(String mag){
		DialogInterface.OnClickListener  pButtonlistener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		CreateDialog.getAlertSingleButtonDialog(mActivity,null,mag,"確定",pButtonlistener).show();	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.exchange_search_button_back:
				mActivity.finish();
				break;
			case R.id.exchange_search_textview_couponclass_input:
				if (Info == null) {
					break;
				}
				// The soft keyboard, which may be open for the point input, is hidden first;
				// getCurrentFocus can be null, so the hide call is guarded.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        // The dialog receives the full category list from Info, so its wheels cover the
		        // same entries that Oneitem and Twoitem index into.
		        final TwoWheelViewDialog selectDialog = new TwoWheelViewDialog(mActivity,R.style.dialog,Info.getCouponCategoryList());
				Window win = selectDialog.getWindow();
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				// push the wheel dialog down to the bottom of the screen
				params.y = 1000;
				win.setAttributes(params);	
				selectDialog.setCanceledOnTouchOutside(true);	
				selectDialog.show();
				// The stored indices are applied after show, so reopening the dialog starts on the
				// last confirmed category and subcategory.
				selectDialog.setwheelcurrentitem(Oneitem,Twoitem);
				selectDialog.setOnDismssLintener(new TwoWheelViewDialog.OnDismssListener() {
					@Override
					public void onDismissListener(String Main, String Secondary, int item1, int item2, Boolean Right) {
						// only a confirmed choice changes the label and the indices
						if(Right) {
						// The label holds two indented lines; for example, Main "Food" and
						// Secondary "Drinks" give "  Food\n  Drinks". Because the label is then
						// non-empty, the search check treats a category as chosen.
						tvInput.setText("  "+Main+"\n  "+Secondary);		
						Oneitem = item1;
						Twoitem = item2;
						}
					}
				});
				break;
			case R.id.exchange_search_button_search:
				// A category counts as chosen when the label text is not empty.
				if(!tvInput.getText().toString().equals("")){
					// Spaces are removed only for this check, so "   " is rejected, while " 50 "
					// passes and is sent with its spaces.
					if(!etInput.getText().toString().replace(" ", "").equals("")){
						 Intent  mIntent = new Intent();
						 Bundle  mBundle = new Bundle(); 
						 mBundle.putString("number", etInput.getText().toString());
						 mBundle.putString("categoryID", Info.getCouponCategoryList().get(Oneitem).getCategoryID());
						 // A category with no subcategories sends the literal string "null" for
						 // both subcategory extras, not a Java null, and Twoitem is not used.
						 if(Info.getCouponCategoryList().get(Oneitem).getCouponSubCategoryList().size() == 0){
							 mBundle.putString("subCategoryID", "null");
							 mBundle.putString("SubCategoryName", "null");
						 }else{
							 mBundle.putString("subCategoryID", Info.getCouponCategoryList().get(Oneitem).
									                            getCouponSubCategoryList().get(Twoitem).getSubCategoryID());
						 	 mBundle.putString("SubCategoryName", Info.getCouponCategoryList().get(Oneitem).
		                            getCouponSubCategoryList().get(Twoitem).getSubCategoryName());
						 }
						 // Type "1" tells the results screen to add the point range to its request
						 // and to show the search icon.
						 mBundle.putString("type", "1");
						 mIntent.putExtras(mBundle);
						 mIntent.setClass(mActivity,Activity_Exchange_Search_Outcome.class);
						 startActivity(mIntent);
					}else{
						mDialog("請輸入兌換點數");
					}					
				}else{
					mDialog("請輸入優惠分類");
				}
				break;
			}
		}
	};

}
