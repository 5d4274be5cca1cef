/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.GoogleMap):
 * a plain map that keeps its camera, markers, UI flags and listeners, and draws nothing.
 * moveCamera and animateCamera apply the update at once (the zoom clamped to 2..21 and to
 * the min/max zoom preferences); afterwards the camera-change listener hears of it on the
 * main looper, once for the moves made before it runs, as the real map does on its next
 * frame. On the map view (SupportMapFragment's view or a MapView) a drag pans the camera
 * while scroll gestures are on, and a tap on a marker goes to the marker-click listener
 * (when there is none, or it returns false, the marker's info window opens and the camera
 * centres on it). The projection uses the view's size, or 480x800 px while the view has
 * not been laid out.
 * The newer camera listeners: a drag tells move-started (REASON_GESTURE) at its first pan,
 * camera-move after each pan step, and camera-idle on the main looper once the finger
 * lifts (or the touch is cancelled). A camera update tells move-started, camera-move and
 * camera-idle in a row on the main looper, once for the updates made before it runs, with
 * REASON_DEVELOPER_ANIMATION for moveCamera/animateCamera and REASON_API_ANIMATION for the
 * centring on a tapped marker; while a drag is in progress the drag's idle covers it.
 * A map whose view is gone tells no listener anything. Map style, map type and tile
 * overlays are only kept: nothing is drawn.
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
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;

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
	private final List<TileOverlay> mTileOverlays = new ArrayList<TileOverlay>();
	private int mTileOverlayCount;
	private final UiSettings mUiSettings = new UiSettings();
	private View mView;
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private boolean mMyLocationEnabled;
	private float mMinZoomPreference = MIN_ZOOM;
	private float mMaxZoomPreference = MAX_ZOOM;
	private MapStyleOptions mMapStyle;
	private int mMapType = MAP_TYPE_NORMAL;
	private OnCameraChangeListener mOnCameraChange;
	private OnCameraMoveStartedListener mOnCameraMoveStarted;
	private OnCameraMoveListener mOnCameraMove;
	private OnCameraIdleListener mOnCameraIdle;
	private OnMarkerClickListener mOnMarkerClick;
	private boolean mCameraChangePosted;
	private boolean mCameraMovePosted;
	// the drag in progress
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;
	// the drag has panned the camera: its idle is still to come
	private boolean mGestureMoving;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnCameraMoveStartedListener {
		int REASON_GESTURE = 1;
		int REASON_API_ANIMATION = 2;
		int REASON_DEVELOPER_ANIMATION = 3;

		void onCameraMoveStarted(int reason);
	}

	public interface OnCameraMoveListener {
		void onCameraMove();
	}

	public interface OnCameraIdleListener {
		void onCameraIdle();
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
		postCameraMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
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
		// Tile overlays stay here; the real clear() also removes them, along with every other
		// overlay.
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

	/**
	 * Only a flag here; the real map throws SecurityException without a location permission and
	 * draws the my-location layer.
	 */
	public final void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public final boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	/** Keeps the style (null for the default one); the stand-in draws nothing, so it always succeeds. */
	public final boolean setMapStyle(MapStyleOptions style) {
		mMapStyle = style;
		return true;
	}

	/** The camera's zoom is kept at or above this (and at or above 2); a camera below it moves up. */
	public final void setMinZoomPreference(float minZoomPreference) {
		mMinZoomPreference = minZoomPreference;
		clampZoom();
	}

	/** The camera's zoom is kept at or below this (and at or below 21); a camera above it moves down. */
	public final void setMaxZoomPreference(float maxZoomPreference) {
		mMaxZoomPreference = maxZoomPreference;
		clampZoom();
	}

	public final void setMapType(int type) {
		mMapType = type;
	}

	public final int getMapType() {
		return mMapType;
	}

	/** Keeps the overlay until its remove(); the stand-in asks its provider for no tiles. */
	public final TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(mTileOverlays, options, "to" + mTileOverlayCount++);
		mTileOverlays.add(overlay);
		return overlay;
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChange = listener;
	}

	public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
		mOnCameraMoveStarted = listener;
	}

	public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
		mOnCameraMove = listener;
	}

	public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
		mOnCameraIdle = listener;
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

	/** The zoom within 2..21 and the zoom preferences (the minimum wins if they cross). */
	private float zoomInRange(float zoom) {
		float min = Math.max(MIN_ZOOM, mMinZoomPreference);
		float max = Math.min(MAX_ZOOM, mMaxZoomPreference);
		return Math.max(min, Math.min(max, zoom));
	}

	/** After a change of the zoom preferences: a camera outside them moves in, as an update would. */
	private void clampZoom() {
		if (zoomInRange(mCamera.zoom) != mCamera.zoom)
			moveCamera(CameraUpdateFactory.zoomTo(mCamera.zoom));
	}

	private void setCamera(CameraPosition camera) {
		float zoom = zoomInRange(camera.zoom);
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

	/**
	 * After a camera update that is not a drag: move-started, camera-move and camera-idle on
	 * the main looper, once for the updates made before it runs. Nothing while a drag is in
	 * progress: the drag's idle covers the update.
	 */
	private void postCameraMove(final int reason) {
		if (mGestureMoving || mCameraMovePosted)
			return;
		mCameraMovePosted = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCameraMovePosted = false;
				if (mView == null || mGestureMoving)
					return;
				if (mOnCameraMoveStarted != null)
					mOnCameraMoveStarted.onCameraMoveStarted(reason);
				if (mOnCameraMove != null && mView != null)
					mOnCameraMove.onCameraMove();
				if (mOnCameraIdle != null && mView != null)
					mOnCameraIdle.onCameraIdle();
			}
		});
	}

	/** The end of a drag that panned the camera: camera-idle on the main looper. */
	private void endGesture() {
		if (!mGestureMoving)
			return;
		mGestureMoving = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCameraIdle != null && mView != null)
					mOnCameraIdle.onCameraIdle();
			}
		});
	}

	/** Touches on the map view. */
	boolean onTouch(MotionEvent ev) {
		// Only single-finger drags and taps are handled. A pinch, double tap or rotation does
		// nothing here, though the real map responds to them while those gestures are on.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = mLastY = ev.getY();
			mDragging = false;
			endGesture();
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
			endGesture();
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			endGesture();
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
		if (mView == null)
			return;
		if (!mGestureMoving) {
			mGestureMoving = true;
			if (mOnCameraMoveStarted != null)
				mOnCameraMoveStarted.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
		}
		if (mOnCameraMove != null && mView != null)
			mOnCameraMove.onCameraMove();
	}

	/** The topmost marker under (x, y) gets the tap; a tap elsewhere closes the info windows. */
	private void tap(float x, float y) {
		Projection projection = getProjection();
		// A fixed 48 dp square above the point stands in for the hit area; the real map tests the
		// marker icon's own bounds and anchor.
		float half = MARKER_TOUCH_DP * mDensity / 2;
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			Marker m = mMarkers.get(i);
			Point p = projection.toScreenLocation(m.getPosition());
			if (Math.abs(x - p.x) <= half && y <= p.y && y >= p.y - 2 * half) {
				if (mOnMarkerClick == null || !mOnMarkerClick.onMarkerClick(m)) {
					m.showInfoWindow();
					setCamera(CameraUpdateFactory.newLatLng(m.getPosition()).apply(mCamera, width(),
							height(), mDensity));
					postCameraMove(OnCameraMoveStartedListener.REASON_API_ANIMATION);
				}
				return;
			}
		}
		for (Marker m : mMarkers) {
			m.hideInfoWindow();
		}
	}
}
