/*
 * Records language and location strings as Firebase Analytics user properties, one property per
 * setter, on the instance for the application context. Each call stands alone and needs no
 * particular order.
 */
package com.norrelio.util;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrelio.application.NorreLioApplication;

public class HPHRemoteConfig {
    public static void setLanguage (String language){
        FirebaseAnalytics.getInstance(NorreLioApplication.getContext()).setUserProperty(
               "Language", language);

    }

    public static void setCountry (String country){
        FirebaseAnalytics.getInstance(NorreLioApplication.getContext()).setUserProperty(
                "Country", country);

    }
    public static void setProvince (String province){
        FirebaseAnalytics.getInstance(NorreLioApplication.getContext()).setUserProperty(
                "Province", province);

    }

    public static void setDistrict (String district){
        FirebaseAnalytics.getInstance(NorreLioApplication.getContext()).setUserProperty(
                "District", district);

    }

    public static void setLocality (String locality){
        FirebaseAnalytics.getInstance(NorreLioApplication.getContext()).setUserProperty(
                "Locality", locality);

    }
}
