// Stand-in for Cloud Firestore's ListenerRegistration: detaches a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {

    /** No snapshot reaches the listener after this, not even one already posted. */
    void remove();
}
