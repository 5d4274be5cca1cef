package unnamed;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.obtetec.gettaxi.TaxiApp;

/** The later version's screens: the application, the keyboard and the location permission. */
public class BaseActivity extends FragmentActivity {
	protected TaxiApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (TaxiApp) getApplication();
	}

	public void hideKeyboard() {
		View v = getCurrentFocus();
		if (v != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/** Asks for the location permission; the answer comes to onRequestPermissionsResult as request 911. */
	public void requestLocationPermission() {
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION }, 911);
	}
}
