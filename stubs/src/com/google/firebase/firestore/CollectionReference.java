// Stand-in for Cloud Firestore's CollectionReference: adds documents to the in-memory database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Random;

/**
 * Documents go into the in-memory database at once, and the returned task has already finished.
 * Objects become maps through Gson by Java field name, not through Firestore's getter and
 * annotation mapping.
 */
public class CollectionReference extends Query {

    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    CollectionReference(String path) {
        super(path, new ArrayList<>());
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }

    /**
     * Stores the object's fields under a new random id. A null @ServerTimestamp field gets the
     * current time, as a Timestamp or a Date after the field's type.
     */
    @SuppressWarnings("unchecked")
    public Task<DocumentReference> add(Object data) {
        Map<String, Object> fields =
                FirebaseFirestore.GSON.fromJson(FirebaseFirestore.GSON.toJsonTree(data), Map.class);
        try {
            for (Field field : data.getClass().getDeclaredFields()) {
                if (field.getType() != Timestamp.class && field.getType() != Date.class) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(data);
                if (value == null && field.isAnnotationPresent(ServerTimestamp.class)) {
                    // The device clock stands in for the server's, and the time is set at write
                    // time.
                    value = field.getType() == Date.class ? new Date() : Timestamp.now();
                }
                if (value != null) {
                    fields.put(field.getName(), value);
                }
            }
        } catch (IllegalAccessException e) {
            return Tasks.forException(e);
        }
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        FirebaseFirestore.put(path, id.toString(), fields);
        return Tasks.forResult(document(id.toString()));
    }
}
