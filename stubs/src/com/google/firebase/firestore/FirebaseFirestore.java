// Stand-in for Cloud Firestore's FirebaseFirestore: one in-memory database per process, with live
// snapshot listeners. Nothing leaves the device.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The documents live only in static maps for the life of the process. Nothing is saved, and
 * nothing is sent.
 */
public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Converts objects to and from stored fields; a Timestamp goes as [seconds, nanoseconds]. */
    static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .registerTypeAdapter(Timestamp.class, new TypeAdapter<Timestamp>() {
                @Override
                public void write(JsonWriter out, Timestamp value) throws IOException {
                    out.beginArray().value(value.getSeconds()).value(value.getNanoseconds());
                    out.endArray();
                }

                @Override
                public Timestamp read(JsonReader in) throws IOException {
                    in.beginArray();
                    Timestamp value = new Timestamp(in.nextLong(), in.nextInt());
                    in.endArray();
                    return value;
                }
            }.nullSafe())
            .create();

    /** Collection path → document id → fields. */
    private static final Map<String, Map<String, Map<String, Object>>> DOCUMENTS = new HashMap<>();
    /** Collection path → live listeners. */
    private static final Map<String, List<Query.Registration>> LISTENERS = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /** Nothing is logged here. */
    public static void setLoggingEnabled(boolean enabled) {
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }

    static synchronized void put(String path, String id, Map<String, Object> data) {
        DOCUMENTS.computeIfAbsent(path, k -> new HashMap<>()).put(id, data);
        // Each listener on the path is re-run on the writing thread before put returns, unlike
        // Firestore, which delivers snapshots asynchronously.
        for (Query.Registration registration : listeners(path)) {
            registration.update();
        }
    }

    /** The collection's documents, unordered. */
    static synchronized List<DocumentSnapshot> documents(String path) {
        List<DocumentSnapshot> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e
                : DOCUMENTS.getOrDefault(path, new HashMap<>()).entrySet()) {
            list.add(new DocumentSnapshot(e.getKey(), e.getValue()));
        }
        return list;
    }

    static synchronized List<Query.Registration> listeners(String path) {
        return LISTENERS.computeIfAbsent(path, k -> new ArrayList<>());
    }
}
