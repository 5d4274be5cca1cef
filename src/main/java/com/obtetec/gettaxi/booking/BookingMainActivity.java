package com.obtetec.gettaxi.booking;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.data.BookingSetting;

import java.util.ArrayList;

import unnamed.BaseActivity;

/** The booking form the trip screen opens on its tab (tabPosition) of the booking settings it hands over. */
public class BookingMainActivity extends BaseActivity {
	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_main);
		ArrayList<BookingSetting> settings = (ArrayList<BookingSetting>) getIntent().getSerializableExtra("bookingSettings");
		((TextView) findViewById(R.id.title)).setText(settings.get(getIntent().getIntExtra("tabPosition", 0)).getTitle());
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
