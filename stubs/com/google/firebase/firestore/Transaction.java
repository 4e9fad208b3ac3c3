// Stand-in for the Firestore client library (com.google.firebase.firestore): a transaction, whose
// writes are kept until runTransaction's function returns and then applied all at once.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    final List<DocumentStore.Write> writes = new ArrayList<>();

    Transaction() {
    }

    /**
     * Reads the store even after writes were queued, where Firestore fails a transaction read that
     * follows a write.
     */
    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return DocumentStore.read(documentRef.path);
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, DocumentStore.copy(value));
        writes.add(() -> DocumentStore.update(documentRef.path, data));
        return this;
    }

    public Transaction set(DocumentReference documentRef, Map<String, Object> data) {
        @SuppressWarnings("unchecked")
        Map<String, Object> copy = (Map<String, Object>) DocumentStore.copy(data);
        writes.add(() -> DocumentStore.set(documentRef.path, copy));
        return this;
    }
}
