package unnamed;

import android.content.Context;
import android.location.LocationManager;

/** Checks of the phone that the later version's screens make. */
public final class BookingUtil {
	private BookingUtil() {
	}

	/** Whether the phone's location is on: its GPS or its network location. */
	public static boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
