// Stand-in for Cloud Firestore's Query: orders a collection of the in-memory database and reports
// its changes to snapshot listeners on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Query {

    final String path;
    private final List<String> orderFields;

    Query(String path, List<String> orderFields) {
        this.path = path;
        this.orderFields = orderFields;
    }

    public Query orderBy(String field) {
        List<String> fields = new ArrayList<>(orderFields);
        fields.add(field);
        return new Query(path, fields);
    }

    /** The listener first gets every matching document as ADDED, then each later change. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(listener);
        synchronized (FirebaseFirestore.class) {
            FirebaseFirestore.listeners(path).add(registration);
            registration.update();
        }
        return registration;
    }

    /**
     * The documents that have every ordering field, sorted by those fields and then by id.
     * Numbers compare by value; Timestamps, Dates and strings by their natural order.
     */
    @SuppressWarnings("unchecked")
    private List<DocumentSnapshot> run() {
        List<DocumentSnapshot> docs = FirebaseFirestore.documents(path);
        docs.removeIf(d -> !d.data.keySet().containsAll(orderFields));
        docs.sort((a, b) -> {
            for (String field : orderFields) {
                Object x = a.data.get(field);
                Object y = b.data.get(field);
                int c = x instanceof Number && y instanceof Number
                        ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : ((Comparable<Object>) x).compareTo(y);
                if (c != 0) {
                    return c;
                }
            }
            return a.id.compareTo(b.id);
        });
        return docs;
    }

    class Registration implements ListenerRegistration {

        private final EventListener<QuerySnapshot> listener;
        private final List<String> shownIds = new ArrayList<>();
        private boolean started;
        private boolean removed;

        Registration(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        /** Posts the documents added since the last snapshot at their new indexes (always once). */
        void update() {
            List<DocumentSnapshot> docs = run();
            List<DocumentChange> changes = new ArrayList<>();
            for (int i = 0; i < docs.size(); i++) {
                if (!shownIds.contains(docs.get(i).id)) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, docs.get(i), -1, i));
                }
            }
            if (!changes.isEmpty() || !started) {
                started = true;
                shownIds.clear();
                for (DocumentSnapshot doc : docs) {
                    shownIds.add(doc.id);
                }
                QuerySnapshot snapshot = new QuerySnapshot(changes);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!removed) {
                        listener.onEvent(snapshot, null);
                    }
                });
            }
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.class) {
                removed = true;
                FirebaseFirestore.listeners(path).remove(this);
            }
        }
    }
}
