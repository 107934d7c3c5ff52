/* Stand-in for the Google Mobile Ads SDK's MobileAds: there is no ad network to reach. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
