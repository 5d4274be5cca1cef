/*
 * Shows the coupon category list, loaded once per creation from getCouponCategoryList with no
 * parameters. It is displayed through Adapter_Exchange_Classify. The parsed response is kept in
 * Info, and the row-click handler reads it to decide where to go. A category with no subcategories
 * shows a dialog. A category with exactly one subcategory skips straight to the search results. A
 * category with several subcategories opens Activity_Exchange_Classify_Each with the whole
 * subcategory list. Load failures only show a toast, and the screen stays open.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.android.function.CreateDialog;
import com.android.function.Progress;
import com.android.function.TwitterRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obtetec.GetTaxi.R;
import com.obtetec.application.API;
import com.obtetec.mbc.adapter.Adapter_Exchange_Classify;
import com.obtetec.model.mCouponCategoryList_item;
import com.obtetec.model.mGetCouponCategoryList;
import com.obtetec.model.mGetCouponCategoryList_item;

import java.io.Serializable;

public class Activity_Exchange_Classify extends Activity {

	private Activity				mActivity;
	private Button					btnBack;
	// 清單
	private ListView				listClassify;
	private Adapter_Exchange_Classify	classify;
	private View					viewClassify;
	private mGetCouponCategoryList	Info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
		viewClassify = Layoutset.viewExchangeClassify(mActivity);
		setContentView(viewClassify);
		findViews();
		// Unlike Activity_Exchange, the load happens in onCreate, so returning to this screen does
		// not request the categories again.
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
		btnBack = (Button) viewClassify.findViewById(R.id.classify_button_back);
		listClassify = (ListView) viewClassify.findViewById(R.id.classify_listview);
	}

	private void initData() {
		Progress.run(mActivity, "讀取中..");

		TwitterRestClient.get(API.getCouponCategoryList(),null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				// Logs the raw response under the tag "wgs" before any check, so a null result is
				// logged as the text "null".
				Log.d("wgs", result +" API.getCouponCategoryList() ");
				if (result != null ) {
					Info = TwitterRestClient.fromJson(result, mGetCouponCategoryList.class);
					// Only an exact "Success" status fills the list. A null Info from a failed
					// parse counts as an error.
					if (Info != null && Info.getStatus() != null
							&& Info.getStatus().equals("Success")) {
						Progress.stop();
						setAdapter();
					} else {
						

						// Shows the server message if the response parsed, otherwise "讀取失敗". The
						// screen stays open with an empty list.
						Progress.stop();
						Toast.makeText(mActivity, Info != null ? Info.getMessage() : "讀取失敗",
										Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				Progress.stop();
				Toast.makeText(mActivity, "讀取失敗", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void queryDataBase() {
	}

	private void setAdapter() {
		// Requires a non-null Info. Only the success branch calls this method.
		classify = new Adapter_Exchange_Classify(mActivity, Info.getCouponCategoryList());
		listClassify.setAdapter(classify);
	}

	private void setSystemServices() {
	}

	private void setLinstener() {
		btnBack.setOnClickListener(listener);
		listClassify.setOnItemClickListener(itemlistener);
	}

	private void renderUI() {
	}

	private void saveData() {
	}

	private void releaseObject() {
	}

	private void restoreObject() {
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.classify_button_back:
				Activity_Exchange_Classify.this.finish();

				break;
			}
		}
	};

	AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Bundle mBundle = new Bundle();
			Intent mIntent = new Intent();
			// 找到不為0的
			if (Info.getCouponCategoryList().get(position).getCouponSubCategoryList().size() != 0) {
				if (Info.getCouponCategoryList().get(position).getCouponSubCategoryList().size() == 1) {
					// The single-subcategory route passes type "0" together with both ids, so the
					// results screen can query by that one subcategory.
					mBundle.putString("type", "0");
					mBundle.putString("categoryID", Info.getCouponCategoryList().get(position).getCategoryID());
					mBundle.putString("subCategoryID", Info.getCouponCategoryList().get(position).getCouponSubCategoryList().get(0).getSubCategoryID());
					// When the only subcategory is named "無", the parent category's name is used
					// as the title instead. For example, a category "A" with one subcategory "無"
					// is shown as "A".
					if (Info.getCouponCategoryList().get(position).getCouponSubCategoryList().get(0).getSubCategoryName().equals("無")) {
						mBundle.putString("SubCategoryName", Info.getCouponCategoryList().get(position).getCategoryName());
					} else {
						mBundle.putString("SubCategoryName", Info.getCouponCategoryList().get(position).getCouponSubCategoryList().get(0).getSubCategoryName());
					}
					mIntent.putExtras(mBundle);
					mIntent.setClass(mActivity, Activity_Exchange_Search_Outcome.class);
					startActivity(mIntent);
				} else {		
					mBundle.putString("itemUrl", Info.getCouponCategoryList().get(position).getCategoryItemIMGURL());
					mBundle.putString("categoryID", Info.getCouponCategoryList().get(position).getCategoryID());
					mBundle.putString("CategoryName", Info.getCouponCategoryList().get(position).getCategoryName());
					// The cast is checked at run time. It throws ClassCastException unless the
					// list the model returns is Serializable.
					mBundle.putSerializable("data", (Serializable) Info.getCouponCategoryList().get(position).getCouponSubCategoryList());				
					mIntent.putExtras(mBundle);		
					mIntent.setClass(mActivity, Activity_Exchange_Classify_Each.class);
					startActivity(mIntent);
				}
			} else {
				DialogInterface.OnClickListener pButtonlistener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}					
				};
				// This dialog only informs the user. Dismissing it leaves the category list open.
				CreateDialog.getAlertSingleButtonDialog(mActivity,
						null, "請愛的使用者你好，所選的主分類，無次分類資訊", "確定",
						pButtonlistener).show();
			}
		}
		
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
