/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.GoogleMap):
 * a plain map that keeps its camera, markers, UI flags and listeners, and draws nothing.
 * moveCamera and animateCamera apply the update at once (the zoom clamped to 2..21);
 * afterwards the camera-change listener hears of it on the main looper, once for the
 * moves made before it runs, as the real map does on its next frame. On the map view
 * (SupportMapFragment's view) a drag pans the camera while scroll gestures are on, and a
 * tap on a marker goes to the marker-click listener (when there is none, or it returns
 * false, the marker's info window opens and the camera centres on it). The projection uses
 * the view's size, or 480x800 px while the view has not been laid out.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	static final float MIN_ZOOM = 2.0f;
	static final float MAX_ZOOM = 21.0f;
	private static final int DEFAULT_WIDTH = 480;
	private static final int DEFAULT_HEIGHT = 800;
	/** Size of a marker's touch area, in dp: centred on the point, above it. */
	private static final int MARKER_TOUCH_DP = 48;

	private final float mDensity;
	private final int mTouchSlop;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private View mView;
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private boolean mMyLocationEnabled;
	private OnCameraChangeListener mOnCameraChange;
	private OnMarkerClickListener mOnMarkerClick;
	private boolean mCameraChangePosted;
	// the drag in progress
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	GoogleMap(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The view the map is shown in, or null once it is gone. */
	void setView(View view) {
		mView = view;
	}

	public final CameraPosition getCameraPosition() {
		return mCamera;
	}

	public final void moveCamera(CameraUpdate update) {
		setCamera(update.apply(mCamera, width(), height(), mDensity));
	}

	/** No animation here: the camera is where the update puts it at once. */
	public final void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(mMarkers, options);
		mMarkers.add(marker);
		return marker;
	}

	/** Removes every marker. */
	public final void clear() {
		for (Marker m : new ArrayList<Marker>(mMarkers)) {
			m.remove();
		}
	}

	/** Where the map shows its markers now, as a look at the screen would find them (stand-in only). */
	public final List<LatLng> shownMarkers() {
		List<LatLng> l = new ArrayList<LatLng>();
		for (Marker m : mMarkers)
			l.add(m.getPosition());
		return l;
	}

	public final UiSettings getUiSettings() {
		return mUiSettings;
	}

	public final Projection getProjection() {
		return new Projection(mCamera, width(), height(), mDensity);
	}

	public final void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public final boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChange = listener;
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClick = listener;
	}

	private int width() {
		return (mView != null && mView.getWidth() > 0 && mView.getHeight() > 0) ? mView.getWidth()
				: DEFAULT_WIDTH;
	}

	private int height() {
		return (mView != null && mView.getWidth() > 0 && mView.getHeight() > 0) ? mView.getHeight()
				: DEFAULT_HEIGHT;
	}

	private void setCamera(CameraPosition camera) {
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom));
		mCamera = new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
		if (!mCameraChangePosted) {
			mCameraChangePosted = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCameraChangePosted = false;
					// a map whose view is gone draws no more frames
					if (mOnCameraChange != null && mView != null)
						mOnCameraChange.onCameraChange(mCamera);
				}
			});
		}
	}

	/** Touches on the map view. */
	boolean onTouch(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && (Math.abs(ev.getX() - mDownX) > mTouchSlop
					|| Math.abs(ev.getY() - mDownY) > mTouchSlop))
				mDragging = true;
			if (mDragging) {
				panBy(mLastX - ev.getX(), mLastY - ev.getY());
				mLastX = ev.getX();
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging)
				panBy(mLastX - ev.getX(), mLastY - ev.getY());
			else
				tap(ev.getX(), ev.getY());
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return true;
	}

	/** Moves the camera so the map follows a finger moved by (-dx, -dy) pixels. */
	private void panBy(float dx, float dy) {
		if (!mUiSettings.isScrollGesturesEnabled() || (dx == 0 && dy == 0))
			return;
		LatLng target = getProjection().fromScreen(width() / 2.0 + dx, height() / 2.0 + dy);
		setCamera(new CameraPosition(target, mCamera.zoom, mCamera.tilt, mCamera.bearing));
	}

	/** The topmost marker under (x, y) gets the tap; a tap elsewhere closes the info windows. */
	private void tap(float x, float y) {
		Projection projection = getProjection();
		float half = MARKER_TOUCH_DP * mDensity / 2;
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			Marker m = mMarkers.get(i);
			Point p = projection.toScreenLocation(m.getPosition());
			if (Math.abs(x - p.x) <= half && y <= p.y && y >= p.y - 2 * half) {
				if (mOnMarkerClick == null || !mOnMarkerClick.onMarkerClick(m)) {
					m.showInfoWindow();
					moveCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
				}
				return;
			}
		}
		for (Marker m : mMarkers) {
			m.hideInfoWindow();
		}
	}
}
