/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.obtetec.GetTaxi;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.obtetec.GetTaxi.permission.C2D_MESSAGE";
    }
}
