// Stand-in for Firebase Storage's FirebaseStorage, the store of the app's pet photos, which cannot
// be had here. Uploads go to the stub server's image store (see UploadTask).
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
