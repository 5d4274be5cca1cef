/*
 * Shows a bottom-anchored dialog with day, hour and minute wheels, preset to 30 minutes from now.
 * Each wheel's listener records its value: the hour and minute in the wheel tags, and the chosen
 * day as two formatted strings. Confirm passes "yyyyMMdd,EEEMMM d,hour,minute" to the listener;
 * Cancel only dismisses.
 */
package com.obtetec.GetTaxi;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obtetec.GetTaxi.Adapter.DayArrayAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DateTimeChooser {
	
	private WheelView hours;
	private WheelView mins;
	private WheelView day;
	private Calendar calendar;
	/**
	 * datetime is the display form and datetime1 the compact yyyyMMdd form; both are rewritten
	 * whenever the day wheel changes.
	 */
	private String datetime;
	private String datetime1;
	
	public interface OnDismissListener {
		public void DismissListener(String dateTime);
	}
	
	public void showDateTimeChooser(Context context, 
									int daysCount, 
									final OnDismissListener listener) {
		
    	final Dialog dialog = new Dialog(context, R.style.dialog);
    	View view = LayoutInflater.from(context).inflate(R.layout.chooser_datetime_wheel, null);
    	dialog.setContentView(view);
    	
    	
    	hours = (WheelView) view.findViewById(R.id.hour);
    	NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23);
    	hourAdapter.setItemResource(R.layout.wheel_text_item);
    	hourAdapter.setItemTextResource(R.id.text);
    	hours.setViewAdapter(hourAdapter);
    	// The tag mirrors the current item, so Confirm can read it back as an Integer.
    	hours.setTag(hours.getCurrentItem());
    	hours.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hours.setTag(hours.getCurrentItem());
			}
		});
    	
    
    	mins = (WheelView) view.findViewById(R.id.mins);
    	NumericWheelAdapter minAdapter = new NumericWheelAdapter(context, 0, 59, "%02d");
    	minAdapter.setItemResource(R.layout.wheel_text_item);
    	minAdapter.setItemTextResource(R.id.text);
    	mins.setViewAdapter(minAdapter);
    	// The minutes wheel wraps from 59 to 0; the hours wheel does not.
    	mins.setCyclic(true);
    	mins.setTag(mins.getCurrentItem());
    	mins.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mins.setTag(mins.getCurrentItem());
			}
		});
    	
    	//預設台灣時間
    	calendar = Calendar.getInstance(Locale.TAIWAN);    	
    	Calendar later = (Calendar) calendar.clone();
    	// The default is 30 minutes later; for example, 14:45 gives 15:15, and 23:50 gives 00:20
    	// on the next day.
    	later.add(Calendar.MINUTE, 30);
    	hours.setCurrentItem(later.get(Calendar.HOUR_OF_DAY));
    	mins.setCurrentItem(later.get(Calendar.MINUTE));
    	

    	day = (WheelView) view.findViewById(R.id.day);
    	day.setViewAdapter(new DayArrayAdapter(context, calendar, daysCount));
    	day.setTag(day.getCurrentItem());
    	Calendar newCalendar = (Calendar) calendar.clone();
    	// Rolling by 0 leaves the date unchanged, so the first strings describe today, which is
    	// item 0.
    	newCalendar.roll(Calendar.DAY_OF_YEAR, 0);
    	DateFormat dfDateTime = new SimpleDateFormat("EEEMMM d");
		datetime = dfDateTime.format(newCalendar.getTime());
		SimpleDateFormat dfDateTime1 = new SimpleDateFormat("yyyyMMdd");
		datetime1 = dfDateTime1.format(newCalendar.getTime());
    	day.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int currentItem = day.getCurrentItem();
				Calendar newCalendar = (Calendar) calendar.clone();
				// Item n is today plus n days; add carries across month and year ends.
				newCalendar.add(Calendar.DAY_OF_YEAR, currentItem);
				DateFormat dfDateTime = new SimpleDateFormat("EEEMMM d");
				datetime = dfDateTime.format(newCalendar.getTime());
				SimpleDateFormat dfDateTime1 = new SimpleDateFormat("yyyyMMdd");
				datetime1 = dfDateTime1.format(newCalendar.getTime());
			}
		});
    	
		// If adding 30 minutes crossed midnight, tomorrow (item 1) is selected.
		if (later.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR)) {
			day.setCurrentItem(1);
		}
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		
		
		//回傳選擇的日期時間
		view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The hour and minute are sent without padding; for example, 9 and 5 end the
				// string with ",9,5".
				listener.DismissListener(datetime1+","+datetime+","+(Integer)hours.getTag()+","+(Integer)mins.getTag());
				
				dialog.dismiss();
			}
		});
    	
    	Window window = dialog.getWindow();
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    	lp.copyFrom(dialog.getWindow().getAttributes());
    	// Anchors the dialog to the bottom of the screen.
    	lp.gravity = Gravity.BOTTOM;
    	window.setAttributes(lp);
    	dialog.show();
    	
		
	}
}
