// Stand-in for Cloud Firestore's DocumentReference: a path in the in-memory database.
package com.google.firebase.firestore;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }
}
