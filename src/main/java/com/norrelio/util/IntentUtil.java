/*
 * Holds an activity and starts AccessTokenActivity from it on request.
 */
package com.norrelio.util;

import android.app.Activity;
import android.content.Intent;

import com.norrelio.AccessTokenActivity;

public class IntentUtil {

   private Activity activity;

    public IntentUtil(Activity activity) {
        this.activity = activity;
    }

    public void showAccessToken(){
        Intent showToken = new Intent(activity, AccessTokenActivity.class);
        activity.startActivity(showToken);
    }
}
