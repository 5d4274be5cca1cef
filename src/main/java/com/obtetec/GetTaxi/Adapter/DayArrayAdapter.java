/*
 * Feeds a wheel widget. The base class inflates time2_day and puts getItemText into
 * time2_monthday, and getItem adds the weekday and a highlight for the first row. Every row's date
 * comes from one base calendar plus the row index.
 */
package com.obtetec.GetTaxi.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Day wheel of DateTimeChooser: item 0 is the calendar's day (today), item i is i days later,
 * counted as DateTimeChooser counts the chosen value, so each row matches the date that choosing
 * it returns.
 */
public class DayArrayAdapter extends AbstractWheelTextAdapter {
	private final Calendar mCalendar;
	private final int mDaysCount;

	public DayArrayAdapter(Context context, Calendar calendar, int daysCount) {
		super(context, R.layout.time2_day, NO_RESOURCE);
		mCalendar = calendar;
		mDaysCount = daysCount;
		setItemTextResource(R.id.time2_monthday);
	}

	private Calendar dayOf(int index) {
		// Cloned so the shared base calendar is never moved. Adding DAY_OF_YEAR rolls over months
		// and years, so Dec 31 plus 1 gives Jan 1.
		Calendar c = (Calendar) mCalendar.clone();
		c.add(Calendar.DAY_OF_YEAR, index);
		return c;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = super.getItem(index, cachedView, parent);
		if (view == null)
			return null;
		TextView monthday = (TextView) view.findViewById(R.id.time2_monthday);
		TextView weekday = (TextView) view.findViewById(R.id.time2_weekday);
		weekday.setText(new SimpleDateFormat("EEE", Locale.TAIWAN).format(dayOf(index).getTime()));
		// The colour is set on every call because a cached view would otherwise keep the previous
		// row's colour; only row 0 is blue.
		monthday.setTextColor(index == 0 ? 0xFF0000F0 : 0xFF111111);
		return view;
	}

	@Override
	public int getItemsCount() {
		return mDaysCount;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index == 0)
			return "今天";
		// There is no zero padding, so March 5 reads 3月5日.
		return new SimpleDateFormat("M月d日", Locale.TAIWAN).format(dayOf(index).getTime());
	}
}
