/* Stand-in for Google Sign-In's sign-in screen: signs in the StandInUser and returns at once. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.internal.Storage;

import java.util.ArrayList;

/**
 * Shows nothing: it saves the account as the signed-in one and finishes with RESULT_OK and the
 * account in the result. The account has no photo, and its id token lasts an hour.
 */
public class SignInStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = StandInUser.id();
        // The served account class is built through its parcel constructor (version 3).
        GoogleSignInAccount account = new GoogleSignInAccount(3, id, "standin-google-token-" + id,
                StandInUser.email(), StandInUser.name(), null, null,
                System.currentTimeMillis() / 1000 + 3600, id, new ArrayList<>(),
                StandInUser.givenName(), StandInUser.familyName());
        Storage.getInstance(this).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        finish();
    }
}
