// Stand-in for the Firestore client library (com.google.firebase.firestore): a document as read,
// or the absence of one (exists() false).
package com.google.firebase.firestore;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    /** The stored fields, never changed in place; null when the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    /** A copy of the field's value, or null when the document or the field is missing. */
    public Object get(String field) {
        if (data == null) return null;
        return DocumentStore.copy(data.get(field));
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Long getLong(String field) {
        Number number = (Number) get(field);
        return number == null ? null : number.longValue();
    }

    public Double getDouble(String field) {
        Number number = (Number) get(field);
        return number == null ? null : number.doubleValue();
    }

    /** A server timestamp's time. */
    public Date getDate(String field) {
        return (Date) get(field);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        if (data == null) return null;
        return (Map<String, Object>) DocumentStore.copy(data);
    }
}
