/*
 * Holds an id, name, info text and description, stored exactly as passed with no null or format
 * checks.
 */
package com.obtetec.GetTaxi.Data;

public class ContactInfo {
    public String mId;
    public String mName;
    public String mInfo;
    public String mDescription;
    public ContactInfo( String id, String name, String info, String description ) {
        mId = id;
        mName = name;
        mInfo = info;
        mDescription = description;
    } /* ContactInfo */
} /* ContactInfo */
