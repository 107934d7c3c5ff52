/*
 * Declares permission name strings as constants grouped in a nested permission class.
 */
package com.norrelio;

public final class Manifest {

    public static final class permission{
        public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION" ;
        public static final String MAPS_RECEIVE = "com.norrelio.permission.MAPS_RECEIVE";
    }
}
