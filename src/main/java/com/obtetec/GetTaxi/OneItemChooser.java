package com.obtetec.GetTaxi;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Bottom-anchored dialog with one wheel over mItems; the pick is reported through
 * OnDismissListener.
 */
public class OneItemChooser extends AlertDialog {
	private View mViewDialog;
	private boolean mConfirm = false;
	private int mCurrentItem = 0;
	private WheelView mItemView;
	private OneItemChooser.OnDismissListener mOnDismiss;
	private Context mContext;
	private String[] mItems;

	/**
	 * Listener for the dialog
	 */
	public interface OnDismissListener {
		/**
		 * Called after the dialog is dismissed.
		 * 
		 * @param str
		 *            - the selected item string
		 * @param no
		 *            - the selected item index
		 * @param ok
		 *            - true when closed with the confirm button
		 */
		public void onDismissListener(String str, int no, boolean ok);
	}

	public OneItemChooser(Context context, int theme, String[] items) {
		super(context, theme);
		mContext = context;
		mItems = items;
		// ------------dialog move to bottom
		Window win = getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(win.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewDialog = View.inflate(mContext, R.layout.chooser_one_wheel, null);
		setContentView(mViewDialog);
		Button mBtnCancel = (Button) mViewDialog.findViewById(R.id.btnCancel);
		Button mBtnConfirm = (Button) mViewDialog.findViewById(R.id.btnConfirm);
		mItemView = (WheelView) mViewDialog.findViewById(R.id.kwItem);
		mItemView.setVisibleItems(5);

		mItemView.setViewAdapter(new ArrayWheelAdapter<String>(getContext(),
				mItems));
		// Starts on the chosen index (0 unless set), so the wheel always has a current item when dismissed.
		mItemView.setCurrentItem(mCurrentItem);

		// confirm button
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OneItemChooser.this.mConfirm = true;
				OneItemChooser.this.dismiss();
			}
		});

		// cancel button
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OneItemChooser.this.mConfirm = false;
				OneItemChooser.this.dismiss();
			}
		});

	}// onCreate

	/**
	 * dismiss with the listener callback
	 */
	@Override
	public void dismiss() {
		// This reads the wheel, so onCreate must have run first. mItems must not be empty for the
		// index lookup.
		super.dismiss();

		int item = mItemView.getCurrentItem();
		String itemStr = mItems[item];

		// The listener gets the current item on cancel too; ok tells the two cases apart.
		if (mOnDismiss != null)
			mOnDismiss.onDismissListener(itemStr, item, mConfirm);
		mConfirm = false;
	}// dismiss

	/**
	 * @param itemStr
	 *            - the item string
	 */
	public void setCurrentItem(String itemStr) {
		// An unmatched string selects index 0; a null itemStr throws.
		int index = 0;
		for (int i = 0; i < mItems.length; i++) {
			if (itemStr.equals(mItems[i])) {
				index = i;
				break;
			}
		}
		this.setCurrentItem(index);
	}// setCurrentItem

	/**
	 * @param item
	 *            - the item index
	 */
	public void setCurrentItem(int item) {
		mCurrentItem = item;
		if (mItemView != null)
			mItemView.setCurrentItem(item);
	}// setCurrentItem

	/**
	 * @param l
	 *            - listener
	 */
	public void setOnDismissListener(OneItemChooser.OnDismissListener l) {
		mOnDismiss = l;
	}// setOnDismissListener
}
