/*
 * Shows a full-width dialog at the bottom of the screen with two wheels, year on the left and
 * month on the right, and hands the chosen values to a listener whenever the dialog is dismissed.
 * The constructor fills both label arrays, onCreate inflates the layout and binds wheels and
 * buttons, and dismiss reads the current wheel positions. mConfirm records whether the confirm
 * button closed the dialog: onStart resets it on every showing and the buttons set it before
 * dismissing. setCurrentItem only works after onCreate has bound the wheels.
 */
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

import java.util.Date;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class YearMonthChooser extends AlertDialog {
	
	private WheelView mLeft, mRight;
	private String[] mLeftStr, mRightStr;
	private Context mContext;
	private View mViewDialog;
	private OnDismissListener mOnDismiss;
	private boolean mConfirm = false;
	
	public final static int YEAR_START = 1900;
	public static Date mNow = new Date(System.currentTimeMillis());
	/**
	 * Date.getYear returns the year minus 1900, so this is the number of years the left wheel
	 * lists.
	 */
	public static int mCurYear = mNow.getYear();
	
	public static interface OnDismissListener {
		public void onDismissListener(String left, String right, int leftIndex, int rightIndex, boolean confirm);
	}
	
	public YearMonthChooser(Context context, int theme) {
		super(context, theme);
		mContext = context;
		// Index i shows i + 1900, so the entries run from 1900 to 1899 + mCurYear; if getYear
		// returns 120, the wheel has 120 rows, 0 to 119.
		mLeftStr = new String[mCurYear];
		for(int i = 0; i < mCurYear; i++)
			mLeftStr[i] = String.valueOf(i + YEAR_START);
		mRightStr = new String[12];
		for(int i = 0; i < 12; i++)
			mRightStr[i] = String.valueOf(i + 1);
		
		Window win = getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(win.getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mViewDialog = View.inflate(mContext, R.layout.chooser_two_wheel, null);
		setContentView(mViewDialog);
		
		Button mBtnCancel = (Button) mViewDialog.findViewById(R.id.btnCancel);
		Button mBtnConfirm = (Button) mViewDialog.findViewById(R.id.btnConfirm);
		mLeft = (WheelView) mViewDialog.findViewById(R.id.kwLeft);
		mRight = (WheelView) mViewDialog.findViewById(R.id.kwRight);
		
		// Both wheels start on their first rows, year 1900 and month 1, until setCurrentItem moves
		// them.
		this.mLeft.setVisibleItems(5);
		this.mLeft.setViewAdapter(new ArrayWheelAdapter<String>(this
				.getContext(), mLeftStr));
		
		this.mRight.setVisibleItems(5);
		this.mRight.setViewAdapter(new ArrayWheelAdapter<String>(this
				.getContext(), mRightStr));
		
		mLeft.setCurrentItem(0);
		mRight.setCurrentItem(0);
		
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirm = true;
				YearMonthChooser.this.dismiss();
			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirm = false;
				YearMonthChooser.this.dismiss();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each showing starts unconfirmed, so closing by any path other than the confirm button
		// reports false.
		mConfirm = false;
	}
	
	@Override
	public void dismiss() {
		// The listener is called after the window closes, on every dismissal, with the labels,
		// their wheel indexes and the confirm flag.
		super.dismiss();
		int itemOne = mLeft.getCurrentItem();
		int itemTwo = mRight.getCurrentItem();
		String strOne = mLeftStr[itemOne];
		String strTwo = mRightStr[itemTwo];
		if(mOnDismiss != null)
			mOnDismiss.onDismissListener(
					strOne,
					strTwo, 
					itemOne, 
					itemTwo, 
					mConfirm);
	}
	
	public void setCurrentItem(String yearStr, String monthStr) {
		try {
			setCurrentItem(Integer.parseInt(yearStr), Integer.parseInt(monthStr));
		} catch (NumberFormatException e) {
			// no birth date yet (""): the wheels stay on their first rows
		}
	}
	
	/**
	 * Maps values to wheel indexes: year 1985 and month 7 give rows 85 and 6.
	 */
	public void setCurrentItem(int year, int month) {
		mLeft.setCurrentItem(year - YEAR_START);
		mRight.setCurrentItem(month - 1);
	}
	
	public void setOnDismissListener(OnDismissListener od) {
		this.mOnDismiss = od;
	}
}
