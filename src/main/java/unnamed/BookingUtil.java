/*
 * Static helpers for the booking screens: whether a location provider is on, and two notice
 * dialogs, shown through DialogHelper without an icon, that can close the calling screen once the
 * member taps OK.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.TaxiApp;

/** Checks of the phone that the later version's screens make. */
public final class BookingUtil {
	private BookingUtil() {
	}

	/** Whether the phone's location is on: its GPS or its network location. */
	public static boolean isLocationEnabled(Context context) {
		// Either provider is enough: GPS alone or network location alone counts as on.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** Bookings are closed to the member: the service's message; with finish the screen closes after. */
	public static void showBookingBlocked(final Activity activity, final boolean finish) {
		// The message is read from the application's booking status when the dialog is built, not
		// when it is tapped.
		DialogHelper.showDialog(activity, activity.getString(R.string.note),
				((TaxiApp) activity.getApplication()).getBookingStatus().getMessage(), -1, activity.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog stays cancelable by default, and backing out of it skips this
						// listener, so the screen then stays open even with finish.
						if (finish)
							activity.finish();
					}
				});
	}

	/** The member must register first: the service's text; with finish the screen closes after. */
	public static void showRegisterPrompt(final Activity activity, final boolean finish) {
		DialogHelper.showDialog(activity, activity.getString(R.string.note), activity.getString(R.string.booking_register_msg), -1,
				activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finish)
							activity.finish();
					}
				});
	}
}
