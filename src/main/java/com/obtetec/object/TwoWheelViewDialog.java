/*
 * Two-level picker. The first wheel lists the category names from the supplied list, and the
 * second lists the sub-category names of the selected category. onCreate builds a names array and
 * a matching jagged array of sub-names. A change listener on the first wheel swaps the second
 * wheel's adapter and resets it to index 0. The buttons set the right flag and dismiss, and
 * dismiss reports both names and both indices to the listener.
 */
package com.obtetec.object;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obtetec.GetTaxi.R;
import com.obtetec.mbc.Layoutset;
import com.obtetec.model.mCouponCategoryList_item;
import com.obtetec.model.mGetCouponCategoryList_item;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class TwoWheelViewDialog extends AlertDialog {
	private View viewDialog;

	private WheelView one, two;

	private OnDismssListener onDisMiss;

	private String countries[];
	private String cities[][];
	private Boolean right = false;

	private int itemOne, itemTwo;

	private Context mContext;

	private List<mGetCouponCategoryList_item> mList;

	public TwoWheelViewDialog(Context context) {
		super(context);
		mContext = context;

	}

	/**
	 * Only this constructor sets mList, which onCreate reads to build both wheels.
	 */
	public TwoWheelViewDialog(Context context, int theme, List<mGetCouponCategoryList_item> list) {
		super(context, theme);
		mContext = context;
		mList = list;
	}

	private void setView() {
		// 依照解析度換算出大小
		int textSize = pixelsToDip(mContext.getResources(), 18);
		// wheelview字體的大小
		((ArrayWheelAdapter<?>) one.getViewAdapter()).setTextSize(textSize);
		((ArrayWheelAdapter<?>) two.getViewAdapter()).setTextSize(textSize);
	}

	public int pixelsToDip(Resources res, int pixels) {
		final float SCALE = res.getDisplayMetrics().density;
		int dps = (int) (pixels * 1.0 + 0.5);
		return dps;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewDialog = Layoutset.dialogTwoWheelview(mContext);

		setContentView(viewDialog);
		Button btncancel = (Button) viewDialog
				.findViewById(R.id.dialog_two_wheelview_button_cancel);
		Button btnnext = (Button) viewDialog
				.findViewById(R.id.dialog_two_wheelview_button_next);

		one = (WheelView) viewDialog.findViewById(R.id.dialog_two_wheelview_one);
		two = (WheelView) viewDialog.findViewById(R.id.dialog_two_wheelview_two);
		
		// countries[i] and cities[i] share index i, so the first wheel's index selects which row
		// of cities the second wheel shows.
		countries = new String[mList.size()];
		cities = new String[mList.size()][];    
		
		for(int i=0;i<mList.size();i++){
			countries[i]=mList.get(i).getCategoryName();
			cities[i]=new String[mList.get(i).getCouponSubCategoryList().size()];
			// A category with no sub-categories gets one empty-string entry, so the second wheel
			// always has an item at index 0 and dismiss can read cities[i][0].
			if(mList.get(i).getCouponSubCategoryList().size()==0){	
				cities[i]=new String[1];
				cities[i][0]="";
			}
			for(int j=0;j<mList.get(i).getCouponSubCategoryList().size();j++){
				cities[i][j]=((mCouponCategoryList_item) mList.get(i).getCouponSubCategoryList().get(j)).getSubCategoryName();
			}
		}
		
		// wheelview顯示幾筆
		one.setVisibleItems(5);
		// wheelview的adapter
		one.setViewAdapter(new ArrayWheelAdapter<String>(getContext(),
				countries));
		two.setVisibleItems(5);
		// Starts on the first category's sub-names, matching the first wheel's initial index 0;
		// this needs at least one category in mList.
		two.setViewAdapter(new ArrayWheelAdapter<String>(getContext(),
				cities[0]));
		// 最後初始化
		setView();
		one.setCurrentItem(0);
		one.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Resetting to 0 keeps the second index inside the new sub-list, which may be
				// shorter than the previous one.
				two.setViewAdapter(new ArrayWheelAdapter<String>(getContext(),
						cities[newValue]));
				two.setCurrentItem(0);
				setView();
			}

		});
		btnnext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				right = true;
				TwoWheelViewDialog.this.dismiss();
				return false;
			}
		});

		btncancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				right = false;
				TwoWheelViewDialog.this.dismiss();
				return false;
			}
		});

	}

	/**
	 * Both names are looked up by the current indices: first index 2 and second index 1 give
	 * countries[2] and cities[2][1]. onDisMiss must be set before the dialog closes, because it is
	 * called without a check.
	 */
	public void dismiss() {
		super.dismiss();

		itemOne = one.getCurrentItem();
		itemTwo = two.getCurrentItem();

		String one = countries[this.one.getCurrentItem()];
		String two = cities[this.one.getCurrentItem()][this.two
				.getCurrentItem()];

		onDisMiss.onDismissListener(one, two, itemOne, itemTwo, right);
	}
	/**
	 * Loads the sub-list for the given category before selecting the second index, so two must be
	 * a valid index into cities[one]; usable only after onCreate.
	 */
	public void setwheelcurrentitem(int one, int two){	
		this.one.setCurrentItem(one);
		this.two.setViewAdapter(new ArrayWheelAdapter<String>(getContext(),
				cities[one]));
		this.two.setCurrentItem(two);
		setView();
	}
	
	public void setOnDismssLintener(OnDismssListener listener) {
		onDisMiss = listener;
	}

	/**
	 * right is true when next closed the dialog and false when cancel did.
	 */
	public interface OnDismssListener {
		void onDismissListener(String itemsone, String itemstwo, int one,
				int two, Boolean right);
	}

}
