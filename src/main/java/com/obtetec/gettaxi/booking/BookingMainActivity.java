/*
 * Fills in a booking form for one tab of the settings the trip screen passes, then hands the form
 * to BookingEstimateActivity. The pay method starts as the first business's first method and
 * changes when the pay method picker returns a type. Next checks the origin and the date, builds
 * the booking JSON, and passes it along with every field as a separate extra.
 */
package com.obtetec.gettaxi.booking;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.DialogHelper;

/**
 * The booking form the trip screen opens, on the tab (tabPosition) of the booking settings it
 * hands over, for its points: the time, flight, contact, car, passengers, baggage, memo, whether
 * the fare is fixed beforehand, and the pay method (chosen in the pay method picker among the
 * business's). Next opens the booking estimate with them; the time goes as the booking's UseTime.
 */
public class BookingMainActivity extends BaseActivity {
	private ArrayList<PayMethod> payMethods;
	private PayMethod payMethod;
	private BookingSetting setting;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_main);
		ArrayList<BookingSetting> settings = (ArrayList<BookingSetting>) getIntent().getSerializableExtra("bookingSettings");
		// Expects the bookingSettings extra; a missing tabPosition selects tab 0.
		setting = settings.get(getIntent().getIntExtra("tabPosition", 0));
		((TextView) findViewById(R.id.title)).setText(setting.getTitle());
		((EditText) findViewById(R.id.edit_phone)).setText(app.getPhoneNumber());
		// Pay methods come only from the first business, and that business must have at least one,
		// because the first is shown at once.
		payMethods = app.getBusinessConfig().getBusiness(0).getPayMethods();
		showPayMethod(payMethods.get(0));
		findViewById(R.id.btn_back).setOnClickListener(v -> finish());
		// Request code 1 ties this launch to onActivityResult; the current type tells the picker
		// which row to mark.
		findViewById(R.id.btn_pay).setOnClickListener(v -> startActivityForResult(new Intent(this, PaySelectActivity.class)
				.putExtra("paymethod", payMethods).putExtra("selected_paymethod", payMethod.getType()), 1));
		findViewById(R.id.btn_next).setOnClickListener(v -> next());
	}

	private void showPayMethod(PayMethod method) {
		payMethod = method;
		((TextView) findViewById(R.id.btn_pay)).setText(method.getName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A returned type that matches no listed method, including the -1 default, leaves the
		// choice as it was.
		if (requestCode == 1 && resultCode == RESULT_OK)
			for (PayMethod m : payMethods)
				if (m.getType() == data.getIntExtra("paymethod", -1))
					showPayMethod(m);
	}

	private String field(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private int number(int id) {
		// Empty text gives 0, and " 3 " is trimmed by field to "3", which gives 3.
		return field(id).length() == 0 ? 0 : Integer.parseInt(field(id));
	}

	@SuppressWarnings("unchecked")
	private void next() {
		// Index 0 of the point list is the origin.
		ArrayList<Address> points = (ArrayList<Address>) getIntent().getSerializableExtra("point");
		// Like the trip screen, a trip without its origin asks for it there.
		if (points.get(0) == null) {
			DialogHelper.showDialog(this, getString(R.string.map_main_edit_origin_address_title),
					getString(R.string.map_main_edit_origin_address_msg), -1, getString(R.string.understand), (d, w) -> finish());
			return;
		}
		String date = field(R.id.edit_date);
		JSONObject book = new JSONObject();
		try {
			// Text in the form yyyy/MM/dd HH:mm is rewritten as yyyy-MM-dd'T'HH:mm:ss with zero
			// seconds, in the default time zone; cash is always 0.
			book.put("UseTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(date)))
					.put("Memo", field(R.id.edit_memo)).put("cash", 0);
		} catch (ParseException | JSONException e) {
			// Date text that cannot be parsed stops here with a format note, and the screen stays
			// open.
			DialogHelper.showDialog(this, getString(R.string.note), getString(R.string.booking_date_format), -1, getString(R.string.ok), null);
			return;
		}
		// The date goes both as typed and, inside jsonBook, as the converted UseTime; empty
		// passenger or baggage fields go as 0.
		startActivity(new Intent(this, BookingEstimateActivity.class).putExtra("date", date).putExtra("type", setting.getFormType())
				.putExtra("fightNumber", field(R.id.edit_flight))
				.putExtra("point", points).putExtra("pay", payMethod)
				.putExtra("name", field(R.id.edit_name)).putExtra("phone", field(R.id.edit_phone))
				.putExtra("carType", field(R.id.edit_car_type)).putExtra("passengers", number(R.id.edit_passengers))
				.putExtra("baggage", number(R.id.edit_baggage)).putExtra("isPrepay", ((CheckBox) findViewById(R.id.check_prepay)).isChecked())
				.putExtra("memo", field(R.id.edit_memo)).putExtra("jsonBook", book.toString()));
	}
}
