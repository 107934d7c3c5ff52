/* Stand-in for the Facebook SDK's FacebookSdk: remembers the application context; reaches no server. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Null until sdkInitialize has run. */
    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
