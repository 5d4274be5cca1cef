/*
 * Base screen that the app's activities extend: it keeps the application object, the trip being
 * entered and whether the screen is in the foreground, and wraps the keyboard, the location
 * permission and fragment overlays. The member's works live in the application's map.
 * saveDispatchStatus, removeWork and cancelDispatch change that map or the current work, and the
 * first two then call onWorkListChanged, which subclasses override to redraw. openCurrentWork,
 * handleSnExtra and openBookingNoCar all go through openPage, which brings the Main screen forward
 * with the page's name and arguments as extras.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.obtetec.GetTaxi.Main;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.Work;

/**
 * The later version's screens: the application, the trip being entered, the member's calls
 * (works), the keyboard, the location permission, fragments shown over the screen and the pages
 * of this app's tabs.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Set in this onCreate, so a subclass must call super.onCreate before it uses app.
	 */
	protected TaxiApp app;
	/**
	 * The trip being entered; saveDispatchStatus hands it to each new Work, so it must be set
	 * before a call's first status is saved.
	 */
	public DispatchInfo dispatchInfo;
	/**
	 * True from onPause until the next onResume; false before the first onResume, since a boolean
	 * field starts false.
	 */
	private boolean mInBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (TaxiApp) getApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mInBackground = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mInBackground = true;
	}

	public boolean isInBackground() {
		return mInBackground;
	}

	/** The screen is closing or gone: it shows no more dialogs. */
	public boolean isBusy() {
		return isFinishing() || isDestroyed();
	}

	public void hideKeyboard() {
		// Without a focused view there is no window token to close the keyboard from, so nothing
		// is done.
		View v = getCurrentFocus();
		if (v != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public boolean hasLocationPermission() {
		// Either grant is enough: a coarse-only grant still counts as permission.
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/** Asks for the location permission; the answer comes to onRequestPermissionsResult as request 911. */
	public void requestLocationPermission() {
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION }, 911);
	}

	/** Shows the fragment over the screen; with addToBackStack, back takes it away again. */
	public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
		// Added over android.R.id.content, the window's whole content, so the fragment covers the
		// screen instead of replacing a container's fragment.
		FragmentTransaction t = getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag);
		if (addToBackStack)
			t.addToBackStack(tag);
		// commit is queued rather than run at once, so the fragment cannot be found by its tag
		// until the transaction runs.
		t.commit();
	}

	/** The service took the call orderId (status "0": waiting for a car): it becomes the current work. */
	public void saveDispatchStatus(String orderId, String status) {
		// A status for a known order only updates its state; an unknown order becomes a new Work
		// carrying the current dispatchInfo. status must be a decimal integer string, or parseInt
		// throws NumberFormatException.
		Work work = app.getWorks().get(orderId);
		if (work == null) {
			work = new Work(orderId, Integer.parseInt(status), dispatchInfo);
			app.getWorks().put(orderId, work);
		} else {
			work.setState(Integer.parseInt(status));
		}
		// The order becomes current in both branches, so a second call's status moves the current
		// work to that call.
		app.setCurrentWork(work);
		onWorkListChanged();
	}

	/** The current call is given up: it is over (state 6). */
	public void cancelDispatch() {
		// Without a current work nothing changes; the work stays in the map and no listener is
		// told.
		if (app.getCurrentWork() != null)
			app.getCurrentWork().setState(6);
	}

	/** The call is over or cancelled: it leaves the member's works, and is no longer current. */
	public void removeWork(String id) {
		// An unknown id returns early, so onWorkListChanged runs only when a work really left the
		// map.
		Work work = app.getWorks().remove(id);
		if (work == null)
			return;
		// Compared by identity: the current work is cleared only if it is the very object that was
		// removed.
		if (work == app.getCurrentWork())
			app.setCurrentWork(null);
		onWorkListChanged();
	}

	/** Opens the current work in this app: the Dispatch tab's calls, where the car's map follows it. */
	public void openCurrentWork() {
		Work work = app.getCurrentWork();
		if (work != null) {
			// The work's id goes through the application's workId field; the intent itself carries
			// only the page.
			app.workId = work.getId();
			openPage(Page.PAGE_BOOKING, null, null);
		}
	}

	/** A push named a work by its serial number (Sn): it becomes current and opens. */
	public void handleSnExtra() {
		// The launching intent's extras win, and the application's pending extras are used only
		// when the intent has none. Sn is the key into the works map, so an unknown Sn does
		// nothing.
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : app.getPendingExtras();
		Work work = app.getWorks().get(extras.getString("Sn"));
		if (work != null) {
			app.setCurrentWork(work);
			openCurrentWork();
		}
	}

	/** A link asked for the bookings that found no car (its para): the booking page on that list. */
	public void openBookingNoCar(String para) {
		Bundle args = new Bundle();
		// type and para reach Main as extras beside notification and page, because openPage merges
		// args into its intent.
		args.putString("type", "bookingnocar");
		args.putString("para", para);
		openPage(Page.PAGE_BOOKING, args, null);
	}

	/** Tells the ad service that the member saw or used an ad (ad_log). */
	public void logAdEvent(String adId, String page, String action) {
		// Each call makes a new single-thread executor for its one LogTask.
		new AdTask.LogTask().executeOnExecutor(java.util.concurrent.Executors.newSingleThreadExecutor(), adId, page, action);
	}

	/**
	 * Opens a page of this app's tabs (Main), which shows it: the member menu (with isToOpenCoupon
	 * the coupons), payment, other settings, the profile, or the calls and bookings.
	 */
	public void openPage(Page page, Bundle args, Integer requestCode) {
		// CLEAR_TOP with SINGLE_TOP reuses a running Main, dropping the screens above it, and
		// hands it the intent through onNewIntent instead of creating another.
		Intent intent = new Intent(this, Main.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra("notification", "page").putExtra("page", page.name());
		// args are merged after notification and page, so an args key of the same name replaces
		// them.
		if (args != null)
			intent.putExtras(args);
		// A null requestCode starts Main without expecting a result; any number, 0 included, asks
		// for one.
		if (requestCode == null)
			startActivity(intent);
		else
			startActivityForResult(intent, requestCode);
	}

	/** The current work changed; screens that show it override this. */
	public void onWorkUpdated(Work work) {
	}

	/** Works came or went; screens that list them override this. */
	public void onWorkListChanged() {
	}
}
