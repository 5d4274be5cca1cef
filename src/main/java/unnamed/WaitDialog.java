/*
 * A non-cancellable dialog that fills in the origin and destination from the DispatchInfo. While
 * shown, it runs a CouponCheckTask every POLL milliseconds. Each answer's callback ignores the
 * task's result and reads the app's current work: state 0 schedules the next round, and any other
 * state goes to the activity and closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.Work;

/**
 * While a call waits for a car: the trip's origin and destination, and that the service is
 * looking. Meanwhile the member's calls are asked for (query) every five seconds; once the
 * waiting call (the current work) has its car, the screen hears of it and the dialog closes.
 */
public class WaitDialog extends Dialog {
	static final long POLL = 5000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable poll;

	public WaitDialog(final BaseActivity activity, final TaxiApp app, DispatchInfo trip) {
		super(activity);
		setContentView(R.layout.dialog_wait);
		// Back presses and outside touches do not close the dialog.
		setCancelable(false);
		((TextView) findViewById(R.id.text_origin)).setText(trip.getOrigin() == null ? "" : trip.getOrigin().getDisplayName());
		((TextView) findViewById(R.id.text_destination)).setText(
				trip.getDestination() == null ? "" : trip.getDestination().getDisplayName());
		poll = new Runnable() {
			@Override
			public void run() {
				new CouponCheckTask(app, ok -> {
					Work work = app.getCurrentWork();
					// If the dialog has already closed or there is no current work, polling stops,
					// since no further round is scheduled.
					if (!isShowing() || work == null)
						return;
					if (work.getState() != 0) {
						activity.onWorkUpdated(work);
						dismiss();
					} else {
						// The next round is scheduled only after this answer arrives, so requests
						// never overlap.
						handler.postDelayed(poll, POLL);
					}
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		handler.postDelayed(poll, POLL);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping removes the pending round. A request already running still calls back, but the
		// isShowing check then ends it.
		handler.removeCallbacks(poll);
	}
}
