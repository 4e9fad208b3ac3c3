// Stand-in for the Firestore client library (com.google.firebase.firestore): a document's address,
// with its reads and writes.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return DocumentStore.idOf(path);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return DocumentStore.call(() -> DocumentStore.read(path));
    }

    /** Replaces the whole document, creating it if missing. */
    public Task<Void> set(Map<String, Object> data) {
        @SuppressWarnings("unchecked")
        Map<String, Object> copy = (Map<String, Object>) DocumentStore.copy(data);
        return DocumentStore.call(() -> {
            DocumentStore.set(path, copy);
            return null;
        });
    }

    /** With SetOptions.merge(), the only option there is: writes the given fields, creating the document if missing. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        @SuppressWarnings("unchecked")
        Map<String, Object> copy = (Map<String, Object>) DocumentStore.copy(data);
        return DocumentStore.call(() -> {
            DocumentStore.merge(path, copy);
            return null;
        });
    }

    /** Changes the given fields; fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        @SuppressWarnings("unchecked")
        Map<String, Object> copy = (Map<String, Object>) DocumentStore.copy(data);
        return DocumentStore.call(() -> {
            DocumentStore.update(path, copy);
            return null;
        });
    }

    /** moreFieldsAndValues holds further field, value pairs. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        return DocumentStore.call(() -> {
            DocumentStore.delete(path);
            return null;
        });
    }
}
