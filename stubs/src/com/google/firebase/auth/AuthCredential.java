/* Stand-in for Firebase Auth's AuthCredential: a token from Google or Facebook sign-in. */
package com.google.firebase.auth;

public class AuthCredential {

    AuthCredential() {
    }
}
