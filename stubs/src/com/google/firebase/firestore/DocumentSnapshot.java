// Stand-in for Cloud Firestore's DocumentSnapshot: one stored document's id and fields.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    /** Fills a new object of the class (it needs a no-argument constructor) from the fields. */
    public <T> T toObject(Class<T> valueType) {
        return FirebaseFirestore.GSON.fromJson(FirebaseFirestore.GSON.toJsonTree(data), valueType);
    }
}
