/* Stand-in for the Facebook SDK's AppEventsLogger: sends no events. */
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    /** The SDK starts with the app, so an app that has not initialised it yet gets it here. */
    public static void activateApp(Context context) {
        if (FacebookSdk.getApplicationContext() == null) {
            FacebookSdk.sdkInitialize(context);
        }
    }

    public static void deactivateApp(Context context) {
    }
}
