/*
 * Date picker dialog with year, month and day wheels. It reports the chosen date as zero-padded
 * strings plus the raw wheel indices. The year wheel runs from a hundred years before the current
 * year up to the current year; months run 1 to 12 and days start at 1 to 31. Change listeners on
 * the year and month wheels swap the day adapter to 28, 29, 30 or 31 entries and pull the day back
 * when it falls past the new end. The buttons set the right flag and dismiss, and dismiss hands
 * the date to the listener.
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

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class ThreeWheelViewDialog extends AlertDialog {
	private View viewthreeDialog;

	private WheelView one, two, three;

	private OnDismssListener onDisMiss;

	private Boolean right = false;
	private Context mContext;
	private String strYear, strMonth, strDay;

	private int itemYear, itemMonth, itemDay;

	/**
	 * Captured once when the dialog is constructed; year wheel index i stands for the year mYear -
	 * 100 + i.
	 */
	private final int mYear = Calendar.getInstance().get(Calendar.YEAR);

	public ThreeWheelViewDialog(Context context) {
		super(context);
		mContext = context;

	}

	public ThreeWheelViewDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;

	}

	private void setView() {
		// 依照解析度換算出大小
		int textSize = pixelsToDip(mContext.getResources(), 18);
		// wheelview字體的大小
		((NumericWheelAdapter) one.getViewAdapter()).setTextSize(textSize);
		((NumericWheelAdapter) two.getViewAdapter()).setTextSize(textSize);
		((NumericWheelAdapter) three.getViewAdapter()).setTextSize(textSize);
	}
	
	public int pixelsToDip(Resources res, int pixels) {
		final float SCALE = res.getDisplayMetrics().density;
		int dps = (int) (pixels * 1.0 + 0.5);
		return dps;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		viewthreeDialog = Layoutset.dialogThreeWheelview(mContext);

		setContentView(viewthreeDialog);
		Button btncancel = (Button) viewthreeDialog
				.findViewById(R.id.dialog_three_wheelview_button_cancel);
		Button btnnext = (Button) viewthreeDialog
				.findViewById(R.id.dialog_three_wheelview_button_next);

		one = (WheelView) viewthreeDialog
				.findViewById(R.id.dialog_three_wheelview_one);
		two = (WheelView) viewthreeDialog
				.findViewById(R.id.dialog_three_wheelview_two);
		three = (WheelView) viewthreeDialog
				.findViewById(R.id.dialog_three_wheelview_three);
		one.setBackgroundDrawable(null);
		// wheelview的adapter
		one.setViewAdapter(new NumericWheelAdapter(getContext(), mYear - 100,
				mYear));
		// wheelview的adapter
		two.setViewAdapter(new NumericWheelAdapter(getContext(), 1, 12));
		// wheelview的adapter
		three.setViewAdapter(new NumericWheelAdapter(getContext(), 1, 31));
		// 最後初始化
		setView();

		// wheelview顯示幾筆
		one.setVisibleItems(5);
		two.setVisibleItems(5);
		three.setVisibleItems(5);

		// Index 80 preselects the year twenty before mYear; month and day start at index 0, the
		// first month and the first day.
		one.setCurrentItem(80);
		two.setCurrentItem(0);
		three.setCurrentItem(0);
		// Only February needs rechecking when the year changes, since the other month lengths do
		// not depend on the year.
		one.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (two.getCurrentItem() == 1) {

					// Gregorian leap-year rule: a year divisible by 400, or divisible by 4 but not
					// by 100, gets a 29-day February; a year divisible by 100 but not 400 falls to
					// the else branch and gets 28.
					if (((mYear - 100 + one.getCurrentItem()) % 400) == 0) {
						// Clamps the day before swapping the adapter so the selected index stays
						// inside the shorter list; the 31st (index 30) becomes index 28, the 29th.
						if ((three.getCurrentItem() + 1) > 29) {
							three.setCurrentItem(28);
						}
						three.setViewAdapter(new NumericWheelAdapter(
								getContext(), 1, 29));
					} else if (((mYear - 100 + one.getCurrentItem()) % 4) == 0
							&& (mYear - 100 + one.getCurrentItem()) % 100 != 0) {
						if ((three.getCurrentItem() + 1) > 29) {
							three.setCurrentItem(28);
						}
						three.setViewAdapter(new NumericWheelAdapter(
								getContext(), 1, 29));
					} else {
						// Same clamp for a 28-day February: anything past the 28th moves to index
						// 27.
						if ((three.getCurrentItem() + 1) > 28) {
							three.setCurrentItem(27);
						}
						three.setViewAdapter(new NumericWheelAdapter(
								getContext(), 1, 28));
					}
				}
				setView();
			}

		});
		two.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the zero-based month index, so adding 1 gives the calendar month;
				// index 1 is February.
				switch (newValue + 1) {// 0~11 要>1
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:// <=31天

					// No clamp is needed here because every day index 0 to 30 fits a 31-day list.
					three.setViewAdapter(new NumericWheelAdapter(getContext(),
							1, 31));
					break;
				case 4:
				case 6:
				case 9:
				case 11:// <=30天
					// The 31st (index 30) moves to index 29, the 30th, before the 30-day adapter
					// is installed.
					if ((three.getCurrentItem() + 1) > 30) {
						three.setCurrentItem(29);
					}
					three.setViewAdapter(new NumericWheelAdapter(getContext(),
							1, 30));
					break;
				case 2:
					// 判斷>year++閏年 平年
					if (((mYear - 100 + one.getCurrentItem()) % 400) == 0) {
						if ((three.getCurrentItem() + 1) > 29) {
							three.setCurrentItem(28);
						}
						three.setViewAdapter(new NumericWheelAdapter(
								getContext(), 1, 29));
					} else if (((mYear - 100 + one.getCurrentItem()) % 4) == 0
							&& (mYear - 100 + one.getCurrentItem()) % 100 != 0) {
						if ((three.getCurrentItem() + 1) > 29) {
							three.setCurrentItem(28);
						}
						three.setViewAdapter(new NumericWheelAdapter(
								getContext(), 1, 29));
					} else {
						if ((three.getCurrentItem() + 1) > 28) {
							three.setCurrentItem(27);
						}
						three.setViewAdapter(new NumericWheelAdapter(
								getContext(), 1, 28));
					}

					break;

				default:
				}

				// The freshly created day adapter has not had its text size set, so setView
				// applies it again after each swap.
				setView();
			}

		});

		btnnext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				right = true;
				ThreeWheelViewDialog.this.dismiss();
				return false;
			}
		});

		btncancel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				right = false;
				ThreeWheelViewDialog.this.dismiss();
				return false;
			}
		});
	}

	/**
	 * Reads the three wheel indices after the base dismiss; onDisMiss must be set through
	 * setOnDismssLintener first, because it is called without a check.
	 */
	public void dismiss() {
		super.dismiss();

		itemYear = one.getCurrentItem();
		itemMonth = two.getCurrentItem();
		itemDay = three.getCurrentItem();

		strYear = String.valueOf(mYear - 100 + one.getCurrentItem());

		// Months below 10 get a leading zero so each month string has two digits: index 2 gives
		// "03", index 11 gives "12".
		switch (two.getCurrentItem() + 1) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			strMonth = "0" + String.valueOf(two.getCurrentItem() + 1);
			break;
		default:
			strMonth = String.valueOf(two.getCurrentItem() + 1);
			break;
		}

		// Same padding for days: index 4 gives "05", index 20 gives "21".
		switch (three.getCurrentItem() + 1) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			strDay = "0" + String.valueOf(three.getCurrentItem() + 1);
			break;
		default:
			strDay = String.valueOf(three.getCurrentItem() + 1);
			break;
		}

		// The raw indices are passed along so a caller can reopen the dialog at the same position
		// through setwheelcurrentitem.
		onDisMiss.onDismissListener(strYear, strMonth, strDay, itemYear,
				itemMonth, itemDay, right);
	}

	public void setOnDismssLintener(OnDismssListener listener) {
		onDisMiss = listener;
	}

	public interface OnDismssListener {
		void onDismissListener(String yearstr, String monthstr, String daystr,
				int yearitem, int monthitem, int dayitem, Boolean right);
	}

	/**
	 * Takes wheel indices, not calendar values: the year is an offset from mYear - 100, and month
	 * and day are zero-based. The wheels exist only after onCreate has run.
	 */
	public void setwheelcurrentitem(int year, int month, int day) {
		one.setCurrentItem(year);
		two.setCurrentItem(month);
		three.setCurrentItem(day);
		setView();
	}

}
