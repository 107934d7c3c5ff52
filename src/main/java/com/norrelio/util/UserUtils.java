package com.norrelio.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norrelio.LoginActivity;
import com.norrelio.R;
import com.norrelio.application.NorreLioApplication;

/***
 * Common functions for user data; such as access to user info and so on...
 */
public class UserUtils {

    /***
     * Check if user is logged in. If not, redirect to login page.
     * @param mostrarSlogan whether the login page shows the user error slogan
     */
    public static void checkLogin(Context contexto, boolean mostrarSlogan) {
        Log.d("CASEVIEW", "checkLogin: "+ contexto);
        // When not logged in, this opens the login screen and skips the address update. When
        // logged in, it only refreshes the address.
        if (!PrefUtil.get().isLoggedIn()) {
                    Intent intent = new Intent(contexto, LoginActivity.class);
                    Log.d("INTROHPH", "checkLogin: contexto.toString()="+contexto.toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    if (mostrarSlogan) {
                        // The slogan text comes from the application context rather than contexto.
                        // Without mostrarSlogan the extra is left out entirely.
                        intent.putExtra("txtSlogan", NorreLioApplication.getContext().getString(R.string.user_error));
                    }
                    contexto.startActivity(intent);
        } else {
            LocationUtils.setAddress();
        }
    }
    /***
     * Check if user si logged in.
     * @return (true or false)
     */
    public static boolean isLoggedIn() {
        return PrefUtil.get().isLoggedIn();
    }

}
