package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.DispatchInfo;

/** While a call waits for a car: the trip's origin and destination, and that the service is looking. */
public class WaitDialog extends Dialog {
	public WaitDialog(Activity activity, TaxiApp app, DispatchInfo trip) {
		super(activity);
		setContentView(R.layout.dialog_wait);
		setCancelable(false);
		((TextView) findViewById(R.id.text_origin)).setText(trip.getOrigin() == null ? "" : trip.getOrigin().getDisplayName());
		((TextView) findViewById(R.id.text_destination)).setText(
				trip.getDestination() == null ? "" : trip.getDestination().getDisplayName());
	}
}
