/*
 * Pairs a city name with one coordinate string per district, keeping the caller's array by
 * reference.
 */
package com.obtetec.GetTaxi.Data;

public class CityDistrictLatLng {
    public String mName;
    public String[] mDistrictLatLng;
    public CityDistrictLatLng( String name, String[] distLatLng ) {
        mName = name;
        mDistrictLatLng = distLatLng;
    } /* CityDistrictLatLng */
} /* CityDistrictLatLng */
