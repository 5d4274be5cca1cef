/*
 * Shows a map centred on a store, using coordinates and a marker title taken from the intent
 * extras. onCreate runs init first, so the location is known before the layout is built. It then
 * gets the GoogleMap from the fragment with ID map, enables the my-location layer, moves the
 * camera to the store at zoom 17 and adds a marker there. If the map is unavailable, the activity
 * finishes before binding any views. The only interaction is the back button, which closes the
 * screen.
 */
package com.obtetec.mbc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtetec.GetTaxi.R;

public class Activity_RightStory_Map extends FragmentActivity{
	private Activity mActivity;
	private View viewRightStoryMap;
	private Button btnBack;
	/**
	 * These defaults hold only when the intent has no extras; with extras, missing "lat" or "lng"
	 * keys read as 0.0 through Bundle.getDouble.
	 */
	private Double StoreLat=25.04348,StoreLng=121.51321;
	/**
	 * The marker title; null when the caller leaves out "add".
	 */
	private String Address;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
		viewRightStoryMap=Layoutset.viewRightStoryMap(mActivity);
		setContentView(viewRightStoryMap);
		// getMap can return null; the early return then also skips findViews and setLinstener.
		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		if (map == null) {
			finish();
			return;
		}
		LatLng sydney = new LatLng(StoreLat, StoreLng);
		map.setMyLocationEnabled(true);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 17)); // Zoom in的比例
		map.addMarker(new MarkerOptions().title(Address)
                .position(sydney));
		// View binding comes after the map setup, so it only happens once a map was obtained.
		findViews();
		initData();
		setSystemServices();
		setLinstener();
	}
	private void init() {
		mActivity=this;
		if(mActivity.getIntent().getExtras()!=null){
			StoreLat=mActivity.getIntent().getExtras().getDouble("lat");
			StoreLng=mActivity.getIntent().getExtras().getDouble("lng");
			Address=mActivity.getIntent().getExtras().getString("add");
			System.out.println(StoreLng+" Address "+Address);
		}
		
	}

	@Override
	protected void onStart() {
		queryDataBase();
		super.onStart();
	}

	@Override
	protected void onResume() {
		renderUI();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		restoreObject();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		saveData();
		releaseObject();
		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void findViews() {
		btnBack=(Button)viewRightStoryMap.findViewById(R.id.rightstory_map_button_back);
		
	}
	private void initData() {
	}

	private void queryDataBase() {

	}

	private void setAdapter() {

	}

	private void setSystemServices() {

	}

	private void setLinstener() {
		btnBack.setOnClickListener(listener);
	}

	private void renderUI() {

	}

	private void saveData() {

	}

	private void releaseObject() {

	}

	private void restoreObject() {

	}
	View.OnClickListener listener=new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rightstory_map_button_back:
				finish();
				break;

			default:
				break;
			}
		}
	};
}
