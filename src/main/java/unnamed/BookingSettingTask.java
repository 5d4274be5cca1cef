/*
 * Asks the service for booking settings with the booking_setting command, sending the app type,
 * platform and user id from a Params, and turns each entry of settings into a BookingSetting.
 */
package unnamed;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.BookingSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The booking forms' settings (booking_setting) for an app type, platform and user. */
public class BookingSettingTask extends ServiceTask<BookingSettingTask.Params, ArrayList<BookingSetting>> {
	public BookingSettingTask(TaxiApp app, ResultCallback<ArrayList<BookingSetting>> callback) {
		super(callback);
	}

	/**
	 * An inner class, so it is built on a task instance: task.new Params(...).
	 */
	public class Params {
		final String appType, platform, userId;

		public Params(String appType, String platform, String userId) {
			this.appType = appType;
			this.platform = platform;
			this.userId = userId;
		}
	}

	@Override
	protected ArrayList<BookingSetting> doInBackground(Params... p) {
		// Only p[0] is read; further params are ignored.
		try {
			JSONObject reply = command("booking_setting", new JSONObject().put("app_type", p[0].appType)
					.put("platform", p[0].platform).put("user_id", p[0].userId));
			// null means failure; an ok reply without settings gives an empty list.
			if (!ok(reply))
				return null;
			ArrayList<BookingSetting> l = new ArrayList<BookingSetting>();
			JSONArray a = reply.optJSONArray("settings");
			for (int i = 0; a != null && i < a.length(); i++)
				l.add(new BookingSetting(a.optJSONObject(i)));
			return l;
		} catch (JSONException e) {
			return null;
		}
	}
}
