/*
 * Holds map state between refreshes: the last taxi positions, zoom level, a saved center with a
 * bounding box derived from it, and an outline polyline of the visible region.
 */
package com.obtetec.GetTaxi;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.obtetec.GetTaxi.ws.TaxiPos;

public class GmapCars {
    public TaxiPos []mTaxiPos;
	public PolylineOptions mPolyline;
	public float mZoomLevel;
	public LatLng mSaveCenter;
	public double mLong1, mLong2, mLati1, mLati2;
	
	// 記錄上次顯示的車輛資料
	public GmapCars() {
		this.mTaxiPos = null;
		this.mPolyline = null;
		// Stays -1 until setZoomLevel stores a level.
		this.mZoomLevel = -1;
	}
	
	/**
	 * True when no positions are stored, the count changed, or any car at the same index moved per
	 * sameCarPosition; false only when every car matches. currentPost must be non-null once
	 * positions are stored.
	 */
	public boolean timeToCheckBounding(TaxiPos []currentPost) {
		if (this.mTaxiPos != null && this.mTaxiPos.length == currentPost.length) {
			// 比較每輛車的座標
			int cnt = this.mTaxiPos.length;
			for (int xx = 0; xx < cnt; xx++) {
				if (!this.mTaxiPos[xx].sameCarPosition(currentPost[xx])) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	public void setTaxiPos(TaxiPos []taxiPos) {
		this.mTaxiPos = taxiPos;
	}
	
	public void setBound(LatLng saveCenter, VisibleRegion vr) {
		this.mSaveCenter = saveCenter;
		// Built once from the first region passed; later calls keep this outline.
		if (this.mPolyline == null) {
			this.mPolyline = new PolylineOptions()
					.add(vr.nearLeft, vr.nearRight, vr.farRight, vr.farLeft)
					.add(vr.nearLeft).color(Color.BLUE).width(2);
		}
		// Box is the center plus or minus half the region's span: nearLeft longitude 121.0,
		// nearRight 121.2 and center 121.5 give mLong1 121.4 and mLong2 121.6.
		double longHalf = (vr.nearRight.longitude - vr.nearLeft.longitude) / 2;
		double latiHalf = (vr.farRight.latitude - vr.nearRight.latitude) / 2;
		this.mLong1 = saveCenter.longitude - longHalf;
		this.mLong2 = saveCenter.longitude + longHalf;
		this.mLati1 = saveCenter.latitude - latiHalf;
		this.mLati2 = saveCenter.latitude + latiHalf;
	}
	
	public void setZoomLevel(float zoomLevel) {
		this.mZoomLevel = zoomLevel;
	}
}
