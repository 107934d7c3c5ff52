// Stand-in for Cloud Firestore's QuerySnapshot: the changes since a listener's last snapshot.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {

    private final List<DocumentChange> changes;

    QuerySnapshot(List<DocumentChange> changes) {
        this.changes = changes;
    }

    /** Applied in order, each index refers to the list as the previous changes left it. */
    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }
}
