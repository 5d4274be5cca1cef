/*
 * Lets the user pick or adjust a location on a map and returns the chosen Address to the caller
 * under the key "address". When the map is ready, the intent extras "mode", "address",
 * "originAddress", "target", "msg" and "doReverseGeo" are read and the camera is placed. After a
 * camera move the user makes, onCameraIdle reverse geocodes the map center; the result either
 * shows an address at once or starts a nearby search, whose first hit becomes the selected address
 * and whose other hits become faded markers the user can tap. The cameraMoveTracked flag tells the
 * user's moves apart from moves the code makes, so the code's own moves only redraw the pin. The
 * task callbacks, the marker click handler and the buttons all share selectedAddress, the marker
 * fields and map, and the map methods expect onMapReady to have set map.
 */
package com.obtetec.gettaxi;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obtetec.GetTaxi.R;
import com.obtetec.gettaxi.bean.DriverCannedMsg;
import com.obtetec.gettaxi.bean.NearbyResult;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.GeocodeTask;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

import unnamed.AddressLookupTask;
import unnamed.BookingUtil;
import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.ErrorReporter;
import unnamed.GeoUtil;
import unnamed.MapFragment;
import unnamed.NearbySearchTask;
import unnamed.OverlayTileProvider;
import unnamed.ReverseGeocodeTask;
import unnamed.ResultCallback;

public class MapEditActivity extends BaseActivity implements GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {
    private MapFragment mapFragment;
    private GoogleMap map;
    private MarkerOptions markerOptions = new MarkerOptions();
    private ArrayList<Marker> markerList;
    /**
     * 0 draws origin and label markers and fills addressText from each found address; 1 shows live
     * coordinates and the message layout and keeps the address text from the intent. Read from the
     * "mode" extra in onMapReady, default 0.
     */
    private int mode;
    private boolean reverseGeo;
    /**
     * Marker handles kept so each can be removed before it is replaced; map.clear() in
     * onCameraIdle removes them all from the map but leaves these references set.
     */
    private Marker originMarker, pinMarker, labelMarker, nearbyMarker, currentLocationMarker;
    /**
     * selectedAddress is the address returned to the caller and is replaced by every
     * showAddressOnMap call; originAddress is only used to place the camera when no address was
     * passed in.
     */
    private Address selectedAddress, originAddress;
    /**
     * 0 picks the origin title, hint and marker icon; any other value, including the default -1,
     * picks the destination/midway ones.
     */
    private int target;
    private String message;
    /**
     * Kept so that a newer geocode, or the start of a user camera move, can cancel one that is
     * still running.
     */
    private GeocodeTask geocodeTask;
    /**
     * Set to false just before the code moves the camera itself. The next onCameraIdle sees false,
     * shows the pin, sets it back to true and skips the search, and onCameraMoveStarted leaves any
     * running geocode alone.
     */
    private boolean cameraMoveTracked = true;
    /**
     * Last known device position, redrawn as a faded marker after each onCameraIdle that searches,
     * because map.clear() removed the old one.
     */
    private LatLng currentLocation;

    private ConstraintLayout mapLayout;
    private CoordinatorLayout containerLayout;
    private MtaxiButton closeButton;
    private TextView titleText, addressText, hintText;

    private MtaxiButton completeButton, retargetButton;
    private ImageView centerImage;

    private FusedLocationProviderClient locationClient;

    private LinearLayout msgLayout;
    private TextView latitudeText, longitudeText, msgText;

    private MtaxiButton confirmButton;

    /**
     * Receives each reverse-geocode result: the nearby results become faded markers, then the
     * address is shown or searched around, depending on whether the result is confirmed. A null
     * result changes nothing.
     */
    private ResultCallback<GeocodeTask.Result> geocodeCallback = new ResultCallback<GeocodeTask.Result>() {
        @Override
        public void onResult(GeocodeTask.Result result) {
            if (result != null) {
                addNearbyMarkers(result.getNearbyResults());
                onAddressSelected(result.getAddress(), result.isConfirmed());
            }
        }
    };

    /**
     * Used for the last-known fix on retarget; a null location, which the fused client can return
     * when it has no fix, is ignored.
     */
    private OnSuccessListener<Location> locationListener = new OnSuccessListener<Location>() {
        @Override
        public void onSuccess(Location location) {
            if (location != null) {
                currentLocation = GeoUtil.toLatLng(location);
                moveToCurrentLocation(GeoUtil.toLatLng(location));
            }
        }
    };
    /**
     * Failures of the last-location request are only reported; the camera stays where it is.
     */
    private OnFailureListener failureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            ErrorReporter.report(e);
        }
    };

    /**
     * Puts a fresh map fragment into map_container, so init can call getMapAsync on it right
     * after.
     */
    private void addMapFragment() {

        FragmentManager fm = getSupportFragmentManager();
        mapFragment = MapFragment.newInstance();
        fm.beginTransaction().replace(R.id.map_container, mapFragment).commit();
    }

    /**
     * Swaps the floating center image for a real marker at the camera target, so the pin stays
     * fixed on the map when the map is later dragged. The old pin is removed first so that there
     * is never more than one.
     */
    private void showPinMarker() {
        centerImage.setAlpha(0f);

        hidePinMarker();

        if (mode == 1) {
            // Mode 1 draws the drawable onto a bitmap at its intrinsic size through a Canvas,
            // which works for any Drawable type; mode 0 loads its icon straight from the resource.
            Drawable vd = ContextCompat.getDrawable(this, R.drawable.ic_edit_map_pin);
            Bitmap bitmap = Bitmap.createBitmap(vd.getIntrinsicWidth(), vd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vd.draw(canvas);

            pinMarker = map.addMarker(new MarkerOptions().position(map.getCameraPosition().target).icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
        } else {
            pinMarker = map.addMarker(new MarkerOptions().position(map.getCameraPosition().target).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_black)));
        }

    }

    /**
     * Does nothing until onMapReady has set map. On API 24 and later the animation is skipped
     * while in multi-window mode and any exception it throws is dropped; on older versions it
     * always runs.
     */
    private void animateCamera(CameraUpdate imageViewCameraUpdate) {

        if (map == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInMultiWindowMode()) {
                try {
                    map.animateCamera(imageViewCameraUpdate);
                } catch (Exception e) {
                }
            }
        } else {
            map.animateCamera(imageViewCameraUpdate);
        }
    }

    /**
     * Removes the origin, pin and label markers and everything in markerList. Nearby and
     * current-location markers are left alone. markerList must already exist, so this is only safe
     * after init.
     */
    private void clearMarkers() {
        if (originMarker != null) {
            originMarker.remove();
        }
        if (pinMarker != null) {
            pinMarker.remove();
        }
        if (labelMarker != null) {
            labelMarker.remove();
        }
        for (Marker marker : markerList) {
            marker.remove();
        }
        markerList.clear();
    }

    /**
     * Lays the view out against the display size and draws it into a bitmap of its measured size,
     * so an inflated layout that is never attached can serve as a marker icon.
     */
    public Bitmap viewToBitmap(View view ) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(metrics.widthPixels, metrics.heightPixels);
        view.layout(0,0,metrics.widthPixels, metrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * A still-running earlier geocode is cancelled first, so its result will not reach
     * geocodeCallback through AsyncTask's normal completion path. Each request runs on a new
     * single-thread executor and sends the user id with the point.
     */
    private void reverseGeocode(LatLng latLng) {

        if (geocodeTask != null && geocodeTask.getStatus() == AsyncTask.Status.RUNNING) {
            geocodeTask.cancel(true);
        }
        geocodeTask = new GeocodeTask(app, geocodeCallback, app.getUserInfo().getUserId());
        geocodeTask.executeOnExecutor(Executors.newSingleThreadExecutor(), latLng);
    }

    /**
     * Must run before setupListeners and init, which use these fields.
     */
    private void bindViews() {
        closeButton = (MtaxiButton) findViewById(R.id.btn_close);
        titleText = (TextView) findViewById(R.id.title);
        completeButton = (MtaxiButton) findViewById(R.id.btn_complete);
        addressText = (TextView) findViewById(R.id.text_address);
        containerLayout = (CoordinatorLayout) findViewById(R.id.view_container);
        mapLayout = (ConstraintLayout) findViewById(R.id.view_map);
        retargetButton = (MtaxiButton) findViewById(R.id.btn_retarget);
        centerImage = (ImageView) findViewById(R.id.img_center);
        latitudeText = (TextView) findViewById(R.id.text_location_latitude);
        longitudeText = (TextView) findViewById(R.id.text_location_longitude);
        msgLayout = (LinearLayout) findViewById(R.id.layout_msg);
        hintText = (TextView) findViewById(R.id.text_hint);
        confirmButton = (MtaxiButton) findViewById(R.id.btn_confirm);
        msgText = (TextView) findViewById(R.id.text_msg);
    }

    /**
     * Builds the label icon shown next to an address: hint text picked by mode and target, and a
     * marker image picked by address type, mode, app language and target. In mode 0 with a target
     * other than 0 the image is made INVISIBLE, so it keeps its space in the layout but is not
     * drawn.
     */
    private Bitmap createMarkerIcon(Address address) {
        View infoWindow = getLayoutInflater().inflate(R.layout.item_infowindow_marker, null, false);
        ImageView markerImage = (ImageView) infoWindow.findViewById(R.id.img_marker);
        TextView hintText = (TextView) infoWindow.findViewById(R.id.text_hint);

        if (mode == 0) {
            if (target == 0) {
                hintText.setText(getString(R.string.address_map_edit_origin_hint));
            } else {
                hintText.setText(getString(R.string.address_map_edit_destination_midway_hint));
                if (mode == 0) {
                    markerImage.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            hintText.setText(getString(R.string.address_map_edit_map_hint));
        }

        Drawable drawable;

        // An address of type "bookingairportpickup" uses the pickup icon whatever the mode.
        // Otherwise mode 0 uses the origin icons, with a separate icon for languages other than
        // "zh-TW", and mode 1 uses the edit pin.
        if (address.getType() != null && address.getType().equals("bookingairportpickup")) {
            drawable = getResources().getDrawable(R.drawable.ic_nearby_pickup_marker);
        } else if (mode == 0) {
            if (app.getLanguage().equals("zh-TW")) {
                drawable =  (target == 0 ? getResources().getDrawable(R.drawable.ic_origin_marker) : getResources().getDrawable(R.drawable.ic_origin_marker_map));
            } else {
                drawable = getResources().getDrawable(R.drawable.ic_origin_marker_en);
            }
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_edit_map_pin);
        }

        markerImage.setImageDrawable(drawable);

        return viewToBitmap(infoWindow);
    }

    /**
     * Distance from the camera center to the far-right corner of the visible region, truncated to
     * int. If that distance is 1000, the fit methods use 1000 × 0.6 = 600 as their threshold.
     * Returns 0 when there is no camera target.
     */
    private int getSearchRadius() {

        LatLng latLng = map.getCameraPosition().target;
        if (latLng == null) {
            return 0;
        }

        return (int) GeoUtil.distance(map.getProjection().getVisibleRegion().farRight, latLng);
    }

    /**
     * For each nearby result, looks up the full address by place id on its own executor and adds
     * it as a faded marker (alpha 0.5, z 0.9, below the origin marker's z 1.0), tagged with the
     * Address so that a tap swaps it in. The icon is orange only for an airport-pickup address
     * whose car type is "B320"; every other case gets blue.
     */
    private void addNearbyMarkers(ArrayList<NearbyResult> list) {
        if (list != null) {
            // Removed once before the loop; afterwards nearbyMarker points at whichever lookup
            // finished last.
            if (nearbyMarker != null) {
                nearbyMarker.remove();
            }

            for (int i = 0; i < list.size(); i++) {

                AddressLookupTask lookupTask = new AddressLookupTask(app, new ResultCallback<Address>() {
                    @Override
                    public void onResult(Address addr) {
                        if (addr != null) {
                            BitmapDescriptor icon;
                            if (addr.getType() != null && addr.getType().equals("bookingairportpickup")) {
                                if (addr.getBookingInfo() != null && addr.getBookingInfo().getCarType() != null) {
                                    if (addr.getBookingInfo().getCarType().equals("B320")) {
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_orange_marker);
                                    } else {
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                                    }
                                } else {
                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                                }
                            } else {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                            }
                            nearbyMarker = map.addMarker(new MarkerOptions().position(addr.getLatLng())
                                    .title(addr.getAddressText()).icon(icon).alpha(0.5f).zIndex(0.9f));
                            nearbyMarker.setTag(addr);
                        }
                    }
                });
                lookupTask.executeOnExecutor(Executors.newSingleThreadExecutor(), list.get(i).getPlaceId());
            }
        }
    }

    /**
     * Searches around latLng. The first result is looked up and shown as the selected address,
     * then dropped from the list. The others become faded, tappable markers, and the camera is
     * widened if any of them sit far from the center. With a null or empty result list only the
     * origin marker is removed.
     */
    private void searchNearby(final LatLng latLng) {
        if (latLng != null) {
            NearbySearchTask task = new NearbySearchTask(app, new ResultCallback<ArrayList<NearbyResult>>() {
                @Override
                public void onResult(ArrayList<NearbyResult> list) {
                    if (list != null && list.size() != 0) {
                        if (nearbyMarker != null) {
                            nearbyMarker.remove();
                        }
                        AddressLookupTask selectedTask = new AddressLookupTask(app, new ResultCallback<Address>() {
                            @Override
                            public void onResult(Address addr) {
                                if (addr != null) {
                                    showAddressOnMap(addr);
                                }
                            }
                        });
                        selectedTask.executeOnExecutor(Executors.newSingleThreadExecutor(), list.get(0).getPlaceId());
                        // Dropped after its lookup has started, so the loop and fitNearbyBounds
                        // see only the alternatives; for a list of three results, two faded
                        // markers are requested and two points are passed to the fit.
                        list.remove(0);
                        for (NearbyResult nearbyResult : list) {
                            // Each lookup has its own try, so one that fails to start is reported
                            // and the remaining ones still run.
                            try {
                                AddressLookupTask nearbyTask = new AddressLookupTask(app, new ResultCallback<Address>() {
                                    @Override
                                    public void onResult(Address addr) {
                                        if (addr != null) {
                                            BitmapDescriptor icon;
                                            if (addr.getType() != null && addr.getType().equals("bookingairportpickup")) {
                                                if (addr.getBookingInfo() != null && addr.getBookingInfo().getCarType() != null) {
                                                    if (addr.getBookingInfo().getCarType().equals("B320")) {
                                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_orange_marker);
                                                    } else {
                                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                                                    }
                                                } else {
                                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                                                }
                                            } else {
                                                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                                            }
                                            nearbyMarker = map.addMarker(new MarkerOptions().position(addr.getLatLng())
                                                    .title(addr.getAddressText()).icon(icon).alpha(0.5f).zIndex(0.9f));
                                            nearbyMarker.setTag(addr);
                                        }
                                    }
                                });
                                nearbyTask.executeOnExecutor(Executors.newSingleThreadExecutor(), nearbyResult.getPlaceId());
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                            }
                        }
                        fitNearbyBounds(list);
                    } else {
                        if (originMarker != null) {
                            originMarker.remove();
                        }
                    }
                }
            });
            task.executeOnExecutor(Executors.newSingleThreadExecutor(), latLng);
        }
    }

    /**
     * Makes this activity the camera listener for start, move and idle, which drives the whole
     * search cycle. It also limits zoom to 5–20 and turns off tilt, rotate and the map's own
     * buttons, so only scroll and zoom change the view.
     */
    private void setupMapStyle() {
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle));
        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraMoveListener(this);
        map.setOnCameraIdleListener(this);
        map.setMaxZoomPreference(20f);
        map.setMinZoomPreference(5f);
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMapToolbarEnabled(false);


        if (TaxiApp.isTileOverlayEnabled()) {
            // Map type 0 is GoogleMap.MAP_TYPE_NONE, so only the overlay tiles are drawn.
            map.setMapType(0);
            map.addTileOverlay(new TileOverlayOptions().tileProvider(new OverlayTileProvider()));
        }
    }

    /**
     * Has the same guards as animateCamera, but jumps without animating. If the move is skipped in
     * multi-window mode, the camera stays where it was.
     */
    private void moveCamera(CameraUpdate imageViewCameraUpdate) {
        if (map == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInMultiWindowMode()) {
                try {
                    map.moveCamera(imageViewCameraUpdate);
                } catch (Exception e) {
                }
            }
        } else {
            map.moveCamera(imageViewCameraUpdate);
        }
    }

    private void hidePinMarker() {
        if (pinMarker != null) {
            pinMarker.remove();
        }
    }

    /**
     * Jumps to location at zoom 17 as an untracked move and searches there. If the current
     * selectedAddress is within distance 5 of location (for example 3), it returns right after the
     * jump: there is no search, currentLocation is not updated here and no marker is added.
     */
    private void moveToCurrentLocation(LatLng location) {
        cameraMoveTracked = false;
        moveCamera(CameraUpdateFactory.newLatLngZoom(location, 17.0F));
        if (selectedAddress != null) {
            double distance = GeoUtil.distance(location, selectedAddress.getLatLng());
            if (distance >= 0 && distance < 5) {
                return;
            }
        }
        searchAt(location);

        currentLocation = location;
        // The current-location marker is added only once here; onCameraIdle adds a new one after
        // each map.clear().
        if (currentLocationMarker == null) {
            currentLocationMarker = map.addMarker(new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location)).alpha(0.5F).zIndex(0.9F));
        }
    }

    /**
     * Decides how to show a geocoded address. With needDisplay true, it is shown as it is.
     * Otherwise, if it has a non-empty detail, it is shown when it lies within 300 of the camera
     * center (for example 120) and searched around when it is farther (for example 450). A null
     * address, a missing point or an empty detail leads to a nearby search at the camera center.
     * Nothing happens before the map has a camera position.
     */
    private void onAddressSelected(final Address addr, boolean needDisplay) {
        if (map != null && map.getCameraPosition() != null) {
            if (addr != null && addr.getLatLng() != null && (needDisplay || addr.getDetail().length() > 0)) {
                if (needDisplay) {
                    showAddressOnMap(addr);
                } else {

                    if (GeoUtil.distance(map.getCameraPosition().target, addr.getLatLng()) <= 300.0d) {
                        showAddressOnMap(addr);
                    } else {
                        searchNearby(addr.getLatLng());
                    }

                }
            } else {
                searchNearby(map.getCameraPosition().target);
            }
        }
    }


    /**
     * Handlers for close, retarget, complete and confirm. onMapReady calls
     * retargetButton.performClick, so these must be set before init runs.
     */
    private void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        retargetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With location services off, a dialog offers the system location settings. That
                // screen is started with request code 0, the same code onActivityResult checks for
                // an "address" extra.
                if (!BookingUtil.isLocationEnabled(MapEditActivity.this)) {

                    DialogHelper.showDialog(MapEditActivity.this, getString(R.string.note),
                            getString(R.string.gps_is_not_connected_msg), -1, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(myIntent, 0);
                                }
                            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                } else {
                    // The fix is requested only when neither fine nor coarse permission has been
                    // granted yet; with either one, both a fresh and a last-known fix are
                    // requested.
                    if (ContextCompat.checkSelfPermission(MapEditActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MapEditActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestLocationPermission();
                    } else {
                        // Both requests can succeed, so moveToCurrentLocation may run twice. The
                        // second call returns early when the first has already put selectedAddress
                        // within 5 of the same point.
                        CancellationTokenSource options = new CancellationTokenSource();
                        locationClient.getCurrentLocation(100, options.getToken()).addOnSuccessListener(MapEditActivity.this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    currentLocation = GeoUtil.toLatLng(location);
                                    moveToCurrentLocation(GeoUtil.toLatLng(location));
                                }
                            }
                        });
                        locationClient.getLastLocation()
                                .addOnSuccessListener(locationListener)
                                .addOnFailureListener(failureListener);
                    }
                }
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 1) {
                    // In mode 1 the name and text come from the intent's original address, not
                    // from a new geocode. The point is the pin's (the camera target), sent on as
                    // "lat,lng", for example "25.0478,121.5319". selectedAddress must be non-null.
                    Address addr = (Address) getIntent().getSerializableExtra("address");

                    selectedAddress.setLatLng(map.getCameraPosition().target);
                    selectedAddress.setName(addr.getAddressText());
                    selectedAddress.setAddressText(addr.getAddressText());
                    selectedAddress.setSaved(true);
                    StringBuilder builder = new StringBuilder(String.valueOf(selectedAddress.getLatLng().latitude)).append(",").append(selectedAddress.getLatLng().longitude);

                    ReverseGeocodeTask task = new ReverseGeocodeTask(app);
                    task.executeOnExecutor(Executors.newSingleThreadExecutor(), task.new Request(addressText.getText().toString(), builder.toString()));

                }

                // Sends back selectedAddress with RESULT_OK and closes, without extra messages or
                // failure text. In mode 1 the ReverseGeocodeTask started above runs on without
                // waiting for this.
                returnResult(selectedAddress, null, null);
            }
        });

        // Confirm works exactly like complete.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeButton.performClick();
            }
        });

    }

    /**
     * Packs the address under "address" and, only when given, the canned messages under "disp_msg"
     * and the failure text under "addr_desc". It then sets RESULT_OK and finishes, so nothing
     * after this call should rely on the activity staying open.
     */
    private void returnResult(Address addr, HashMap<String, DriverCannedMsg> cannedMessageList, String failureMsg) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", addr);
        if (cannedMessageList != null) {
            bundle.putSerializable("disp_msg", cannedMessageList);
        }
        if (failureMsg != null) {
            bundle.putString("addr_desc", failureMsg);
        }
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showCoordinates(Address addr) {
        latitudeText.setText(getString(R.string.address_map_edit_latitude).replace("@latitude", String.valueOf(addr.getLatLng().latitude)));
        latitudeText.setVisibility(View.VISIBLE);
        longitudeText.setText(getString(R.string.address_map_edit_longitude).replace("@longitude", String.valueOf(addr.getLatLng().longitude)));
        longitudeText.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the location client and the map fragment. Everything that needs the map waits for
     * onMapReady, which reads the extras, places the camera, sets the texts for the mode and adds
     * the marker tap handler.
     */
    private void init() {
        MapsInitializer.initialize(this.getApplicationContext());
        markerList = new ArrayList<Marker>();

        locationClient = LocationServices.getFusedLocationProviderClient(this);

        addMapFragment();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                setupMapStyle();

                mode = getIntent().getIntExtra("mode", 0);

                selectedAddress = (Address) getIntent().getSerializableExtra("address");
                originAddress = (Address) getIntent().getSerializableExtra("originAddress");
                target = getIntent().getIntExtra("target", -1);
                message = getIntent().getStringExtra("msg");

                // Camera start: the passed address at zoom 17 with its pin; otherwise, for target
                // 0, a default point at zoom 15 and then a retarget. For other targets with
                // location off, originAddress is used when it has a point, else the default point
                // and a retarget. For other targets with location on, it is the default point and
                // a retarget.
                if (selectedAddress != null) {

                    moveCamera(CameraUpdateFactory.newLatLngZoom(selectedAddress.getLatLng(), 17.0F));
                    showAddressOnMap(selectedAddress);
                    showPinMarker();

                } else if (target == 0) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(GeoUtil.getDefaultLatLng(), 15.0F));
                    retargetButton.performClick();
                } else {
                    if (!BookingUtil.isLocationEnabled(MapEditActivity.this)) {
                        if (originAddress != null && originAddress.getLatLng() != null) {
                            moveCamera(CameraUpdateFactory.newLatLngZoom(originAddress.getLatLng(), 15.0F));
                        } else {
                            moveCamera(CameraUpdateFactory.newLatLngZoom(GeoUtil.getDefaultLatLng(), 15.0F));
                            retargetButton.performClick();
                        }
                    } else {
                        moveCamera(CameraUpdateFactory.newLatLngZoom(GeoUtil.getDefaultLatLng(), 15.0F));
                        retargetButton.performClick();
                    }
                }

                // "doReverseGeo" geocodes the passed address again, so it needs a non-null
                // "address" extra. The map layout is then stretched to the full container height.
                reverseGeo = getIntent().getBooleanExtra("doReverseGeo", false);

                if (reverseGeo) {
                    reverseGeocode(selectedAddress.getLatLng());
                    ViewGroup.LayoutParams params = mapLayout.getLayoutParams();
                    params.height = containerLayout.getHeight();
                    mapLayout.setLayoutParams(params);
                }

                if (message != null && message.length() > 0) {
                    msgText.setText(message);
                    msgText.setVisibility(View.VISIBLE);
                }

                if (mode == 0) {
                    if (target == 0) {
                        titleText.setText(getString(R.string.address_map_edit_origin_pin));
                        hintText.setText(getString(R.string.address_map_edit_origin_hint));
                    } else {
                        titleText.setText(getString(R.string.address_map_edit_destination_midway_pin));
                        hintText.setText(getString(R.string.address_map_edit_destination_midway_hint));
                        // With location off and only an origin given, the camera jumps to the
                        // origin as an untracked move and searches there.
                        if (!BookingUtil.isLocationEnabled(MapEditActivity.this)) {
                            if (selectedAddress == null && originAddress != null) {
                                moveToCurrentLocation(originAddress.getLatLng());
                            }
                        }
                    }

                } else {
                    titleText.setText(getString(R.string.address_map_edit_map));
                    hintText.setText(getString(R.string.address_map_edit_map_hint));
                    latitudeText.setVisibility(View.VISIBLE);
                    longitudeText.setVisibility(View.VISIBLE);
                    msgLayout.setVisibility(View.VISIBLE);

                    // Mode 1 keeps the center image visible as the pin and shows the passed
                    // address text and coordinates rather than geocoded text.
                    centerImage.setAlpha(1.0f);
                    centerImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit_map_pin));

                    if (selectedAddress != null) {
                        addressText.setText(selectedAddress.getAddressText());
                        showCoordinates(selectedAddress);
                    }
                }

                // Only the phone's fix waits for the location permission; the extras are read
                // above. Without it, it is asked for (911), and a grant retargets.
                if (ContextCompat.checkSelfPermission(MapEditActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(MapEditActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // The retarget that follows a grant is done in onRequestPermissionsResult.
                    requestLocationPermission();
                } else {
                    // Only records the last fix and draws the faded current-location marker; the
                    // camera does not move here.
                    locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                currentLocation = GeoUtil.toLatLng(location);
                                if (currentLocationMarker == null) {
                                    currentLocationMarker = map.addMarker(new MarkerOptions().position(GeoUtil.toLatLng(location)).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location)).alpha(0.5F).zIndex(0.9F));
                                }
                            }
                        }
                    });
                }

                // Returning true consumes every tap, so the map's default info window and camera
                // move never run.
                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {

                        // An Address tag marks a faded alternative: the current selectedAddress is
                        // put back as a faded marker, the tapped address becomes the selection,
                        // and the tapped marker is removed, so the two swap places.
                        if (marker.getTag() instanceof Address) {

                            BitmapDescriptor icon;
                            if (selectedAddress.getType() != null && selectedAddress.getType().equals("bookingairportpickup")) {
                                if (selectedAddress.getBookingInfo() != null && selectedAddress.getBookingInfo().getCarType() != null) {
                                    if (selectedAddress.getBookingInfo().getCarType().equals("B320")) {
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_orange_marker);
                                    } else {
                                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                                    }
                                } else {
                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                                }
                            } else {
                                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                            }
                            nearbyMarker = map.addMarker(new MarkerOptions().position(selectedAddress.getLatLng()).icon(icon).alpha(0.5f).zIndex(0.9f));
                            nearbyMarker.setTag(selectedAddress);

                            showAddressOnMap((Address) marker.getTag());
                            marker.remove();
                        } else if (marker.getTag() instanceof NearbyResult) {
                            NearbyResult nearbyResult = (NearbyResult) marker.getTag();
                            AddressLookupTask lookupTask = new AddressLookupTask(app, new ResultCallback<Address>() {
                                @Override
                                public void onResult(Address addr) {
                                    if (addr != null) {
                                        BitmapDescriptor icon;
                                        if (selectedAddress.getType() != null && selectedAddress.getType().equals("bookingairportpickup")) {
                                            if (selectedAddress.getBookingInfo() != null && selectedAddress.getBookingInfo().getCarType() != null) {
                                                if (selectedAddress.getBookingInfo().getCarType().equals("B320")) {
                                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_orange_marker);
                                                } else {
                                                    icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                                                }
                                            } else {
                                                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                                            }
                                        } else {
                                            icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                                        }
                                        map.addMarker(new MarkerOptions().position(selectedAddress.getLatLng()).icon(icon).alpha(0.5f).zIndex(0.9f)).setTag(selectedAddress);
                                        showAddressOnMap(addr);
                                    }
                                    marker.remove();
                                }
                            });
                            lookupTask.executeOnExecutor(Executors.newSingleThreadExecutor(), nearbyResult.getPlaceId());
                        } else if (marker.getTag() instanceof String) {
                            // Address label markers need no handling
                        }
                        return true;
                    }
                });

            }
        });
    }

    /**
     * Widens the camera only when at least one result lies beyond 0.6 of the search radius. For
     * each such result, both the point and its mirror image across the center are added to the
     * bounds, so the center does not shift.
     */
    private void fitNearbyBounds(ArrayList<NearbyResult> list) {

        boolean needZoom = false;
        double threshold = getSearchRadius() * 0.6d;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (NearbyResult nearbyResult : list) {
            if (GeoUtil.distance(map.getCameraPosition().target, nearbyResult.getLatLng()) > threshold) {
                needZoom = true;
                // Mirror the result across the camera target so the bounds stay centered
                double centerLat = map.getCameraPosition().target.latitude;
                double centerLng = map.getCameraPosition().target.longitude;
                // Center (25.00, 121.50) and result (25.01, 121.52) give the opposite point
                // (24.99, 121.48).
                LatLng oppositeLatLng = new LatLng(centerLat - (nearbyResult.getLatLng().latitude - centerLat), centerLng - (nearbyResult.getLatLng().longitude - centerLng));
                builder.include(nearbyResult.getLatLng());
                builder.include(oppositeLatLng);
            }
        }
        if (needZoom) {
            // The padding is the icon's intrinsic height in pixels, so markers near the bounds
            // edge are not cut off.
            int padding = getResources().getDrawable(R.drawable.ic_confirm_origin).getIntrinsicHeight();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            // Marked untracked so that the onCameraIdle after this animation does not start
            // another search.
            cameraMoveTracked = false;
            animateCamera(cameraUpdate);
        }

    }

    /**
     * Makes addr the selection. Mode 0 also replaces the origin and label markers and the address
     * text. In every mode the camera is widened if addr is far from the center.
     */
    private void showAddressOnMap(Address addr) {

        if (originMarker != null) {
            originMarker.remove();
        }
        if (labelMarker != null) {
            labelMarker.remove();
        }

        if (map != null && mode == 0) {
            BitmapDescriptor icon;
            if (addr.getType() != null && addr.getType().equals("bookingairportpickup")) {
                if (addr.getBookingInfo() != null && addr.getBookingInfo().getCarType() != null) {
                    if (addr.getBookingInfo().getCarType().equals("B320")) {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_orange_marker);
                    } else {
                        icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_blue_marker);
                    }
                } else {
                    icon = (target == 0 ? BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_marker) : BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_marker_map));
                }
            } else {
                icon = (target == 0 ? BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_marker) : BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_marker_map));
            }
            originMarker = map.addMarker(new MarkerOptions().position(addr.getLatLng()).icon(icon).zIndex(1.0f));
            // The label sits at the address's latitude but at the camera's longitude. Its tag is
            // the address text, a String, which the marker tap handler ignores.
            labelMarker = map.addMarker(new MarkerOptions().position(new LatLng(addr.getLatLng().latitude, map.getCameraPosition().target.longitude)).icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(addr))).snippet(addr.getAddressText()));
            labelMarker.setTag(addr.getAddressText());
        }
        selectedAddress = addr;
        if (mode == 0) {
            addressText.setText(addr.getAddressText());
        }
        fitAddressInView(addr);
    }

    /**
     * Clears markers and geocodes center; geocodeCallback continues the flow from there.
     * originMarker is set to null so that later removals skip the marker already removed.
     */
    private void searchAt(LatLng center) {

        if (map != null) {
            clearMarkers();
        }
        originMarker = null;
        reverseGeocode(center);
    }

    /**
     * Handles an address picked on another screen: an untracked jump to zoom 17, then the address
     * is shown directly because needDisplay is true.
     */
    private void onAddressPicked(Address address) {
        clearMarkers();
        originMarker = null;
        cameraMoveTracked = false;
        moveCamera(CameraUpdateFactory.newLatLngZoom(address.getLatLng(), 17.0F));
        onAddressSelected(address, true);
    }

    /**
     * Works like fitNearbyBounds for a single address: within 0.6 of the search radius nothing
     * moves; beyond it, the address and its mirror across the center are fitted.
     */
    private void fitAddressInView(Address addr) {

        double threshold = getSearchRadius() * 0.6d;
        if (GeoUtil.distance(map.getCameraPosition().target, addr.getLatLng()) > threshold) {
            // Mirror the address across the camera target so the bounds stay centered
            double centerLat = map.getCameraPosition().target.latitude;
            double centerLng = map.getCameraPosition().target.longitude;
            LatLng oppositeLatLng = new LatLng(centerLat - (addr.getLatLng().latitude - centerLat), centerLng - (addr.getLatLng().longitude - centerLng));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(addr.getLatLng());
            builder.include(oppositeLatLng);
            int padding = getResources().getDrawable(R.drawable.ic_origin_marker_map).getIntrinsicHeight();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
            cameraMoveTracked = false;
            animateCamera(cameraUpdate);
        }

    }

    /**
     * Order matters: the layout must exist for bindViews, and the listeners must be set before
     * init, because onMapReady can click retarget.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_map_edit);
        bindViews();
        setupListeners();

        init();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Each entry in order: a grant clicks retarget again, and the first denial ends the
            // handling. With two granted entries, retarget runs twice.
            case 911: {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        retargetButton.performClick();
                    } else {
                        return;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // Any exception from the superclass start is caught and dropped, and the activity carries
        // on.
        try {
            super.onStart();
        } catch (Exception e) {}
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * The pin marker is always hidden when a move starts, so the center image can take its place.
     * Only user moves cancel a running geocode and, in mode 0, show the searching text.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        hidePinMarker();

        if (!cameraMoveTracked) {
            return;
        }

        if (geocodeTask != null && geocodeTask.getStatus() == AsyncTask.Status.RUNNING) {
            geocodeTask.cancel(true);
        }

        if (mode == 0) {
            addressText.setText(R.string.map_main_address_searching);
            centerImage.setAlpha(1.0f);
        }
    }

    /**
     * The center image stays visible while moving. In mode 1 the coordinates follow the camera
     * target live, with the same placeholders as showCoordinates.
     */
    @Override
    public void onCameraMove() {
        centerImage.setAlpha(1f);

        if (mode == 1) {
            latitudeText.setText(getString(R.string.address_map_edit_latitude).replace("@latitude", String.valueOf(map.getCameraPosition().target.latitude)));
            latitudeText.setVisibility(View.VISIBLE);
            longitudeText.setText(getString(R.string.address_map_edit_longitude).replace("@longitude", String.valueOf(map.getCameraPosition().target.longitude)));
            longitudeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After an untracked move it only redraws the pin and resets the flag. After a user move it
     * clears every marker, searches at the new center, shows the pin in mode 0 and redraws the
     * current-location marker.
     */
    @Override
    public void onCameraIdle() {
        if (!cameraMoveTracked) {
            showPinMarker();
            cameraMoveTracked = true;
            return;
        }
        // map.clear() also removes nearby and current-location markers, so the next geocode result
        // redraws the faded alternatives and the current-location marker is added again below.
        map.clear();
        searchAt(map.getCameraPosition().target);

        if (mode == 0) {
            showPinMarker();
        }

        if (currentLocation != null) {
            currentLocationMarker = map.addMarker(new MarkerOptions().position(currentLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location)).alpha(0.5F).zIndex(0.9F));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                // A result without an "address" extra, such as a return from the location settings
                // screen, changes nothing.
                if (resultCode == RESULT_OK && null != data) {
                    Address address = (Address) data.getSerializableExtra("address");
                    if (address != null) {
                        onAddressPicked(address);
                    }
                }
                break;
        }

    }
}
