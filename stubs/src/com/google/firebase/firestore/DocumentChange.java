// Stand-in for Cloud Firestore's DocumentChange: one change in a query's results.
package com.google.firebase.firestore;

public class DocumentChange {

    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type type;
    private final DocumentSnapshot document;
    private final int oldIndex;
    private final int newIndex;

    DocumentChange(Type type, DocumentSnapshot document, int oldIndex, int newIndex) {
        this.type = type;
        this.document = document;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public Type getType() {
        return type;
    }

    public DocumentSnapshot getDocument() {
        return document;
    }

    /** The index before the change, -1 for ADDED. */
    public int getOldIndex() {
        return oldIndex;
    }

    /** The index after the change, -1 for REMOVED. */
    public int getNewIndex() {
        return newIndex;
    }
}
