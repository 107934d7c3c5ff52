/* Stand-in for Google Sign-In's GoogleSignInClient. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** Opens SignInStandInActivity, which answers at once with the stand-in user. */
    public Intent getSignInIntent() {
        return new Intent(context, SignInStandInActivity.class);
    }

    /** Forgets the signed-in account. */
    public Task<Void> signOut() {
        Storage.getInstance(context).clear();
        return Tasks.forResult(null);
    }
}
