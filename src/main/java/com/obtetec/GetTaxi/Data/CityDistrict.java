/*
 * Pairs a city name with its district names; the given array is kept by reference, not copied.
 */
package com.obtetec.GetTaxi.Data;

public class CityDistrict {
    public String mName;
    public String[] mDistrict;
    public CityDistrict( String name, String[] dist ) {
        mName = name;
        mDistrict = dist;
    } /* CityDistrict */
} /* CityDistrict */
