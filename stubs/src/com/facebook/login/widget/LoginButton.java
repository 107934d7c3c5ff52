/* Stand-in for the Facebook SDK's LoginButton: logs the StandInUser in, or out when logged in. */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.StandInUser;

import java.util.List;

/**
 * A click while logged out sets the user's token and profile, then calls the registered
 * callback's onSuccess, as the real login ends. A click while logged in clears both.
 */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("Facebook");
        setOnClickListener(v -> logInOrOut());
    }

    /** The stand-in user grants every permission. */
    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logInOrOut() {
        if (AccessToken.getCurrentAccessToken() != null) {
            Profile.setCurrentProfile(null);
            AccessToken.setCurrentAccessToken(null);
            return;
        }
        AccessToken token = new AccessToken("standin-facebook-token-" + StandInUser.id(), StandInUser.id());
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(StandInUser.name()));
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }
}
