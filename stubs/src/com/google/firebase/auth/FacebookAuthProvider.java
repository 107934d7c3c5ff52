/* Stand-in for Firebase Auth's FacebookAuthProvider. */
package com.google.firebase.auth;

/**
 * The access token is ignored, and every call gives an empty credential.
 */
public final class FacebookAuthProvider {

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential();
    }
}
