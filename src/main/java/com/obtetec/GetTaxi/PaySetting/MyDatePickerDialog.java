/*
 * The stock date picker dialog rewrites its title whenever the date changes. This subclass puts a
 * caller-set title back after each change and opens with the Holo light dialog theme.
 */
package com.obtetec.GetTaxi.PaySetting;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * A date picker dialog whose title stays fixed (setPermanentTitle) while the date changes.
 * It uses the spinner picker of the Holo dialog theme, whose fields PayCardMgrDetail.showDate
 * rearranges to month and year.
 */
public class MyDatePickerDialog extends DatePickerDialog {
	/**
	 * Null until setPermanentTitle is called; while null, the dialog keeps the stock title
	 * behaviour.
	 */
	private String mTitle;

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, year, monthOfYear,
				dayOfMonth);
	}

	public void setPermanentTitle(String title) {
		mTitle = title;
		setTitle(title);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		// super runs first because it sets the title; the fixed title then overwrites it.
		super.onDateChanged(view, year, month, day);
		if (mTitle != null)
			setTitle(mTitle);
	}
}
