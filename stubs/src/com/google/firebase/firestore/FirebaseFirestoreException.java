// Stand-in for Cloud Firestore's FirebaseFirestoreException: the error a listener may get.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
