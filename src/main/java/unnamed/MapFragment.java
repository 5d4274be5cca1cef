/*
 * Hosts a MapView and forwards the fragment's lifecycle calls to it. A map callback requested
 * before the view exists is kept and handed over in onCreateView. Only the latest such callback is
 * kept.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/** The later version's map, a MapView in an androidx fragment, following the fragment's life. */
public class MapFragment extends Fragment {
	private MapView mMapView;
	private OnMapReadyCallback mCallback;

	public static MapFragment newInstance() {
		return new MapFragment();
	}

	/** The map goes to the callback once the fragment's view exists. */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (mMapView != null)
			mMapView.getMapAsync(callback);
		else
			mCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMapView = new MapView(getContext());
		mMapView.onCreate(savedInstanceState);
		if (mCallback != null)
			mMapView.getMapAsync(mCallback);
		// Cleared so that a recreated view does not deliver the map twice to the same callback.
		mCallback = null;
		return mMapView;
	}

	@Override
	public void onStart() {
		super.onStart();
		mMapView.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		// The map is paused and stopped before the fragment's own calls, the reverse of the order
		// used for start and resume.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		mMapView.onStop();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		mMapView.onDestroy();
		// Nulled so that a later getMapAsync waits for the next view instead of using the
		// destroyed one.
		mMapView = null;
		super.onDestroyView();
	}
}
