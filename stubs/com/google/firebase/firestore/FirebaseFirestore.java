// Stand-in for the Firestore client library (com.google.firebase.firestore): the entry point.
// Every database id is served by the same in-memory database (DocumentStore).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance(String database) {
        return INSTANCE;
    }

    /**
     * Stands in for the server's security rules: while on, every call fails with
     * PERMISSION_DENIED.
     */
    public static void setAccessDenied(boolean denied) {
        synchronized (DocumentStore.LOCK) {
            DocumentStore.accessDenied = denied;
        }
    }

    /** Stands in for a fresh server: the next call sees the seed data again, with access allowed. */
    public static void reset() {
        synchronized (DocumentStore.LOCK) {
            DocumentStore.accessDenied = false;
            DocumentStore.reset();
        }
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /**
     * Runs the function under the store's lock. Its writes are applied together after it returns;
     * if it throws, or a write fails, nothing is written and the task fails with that exception.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        return DocumentStore.call(() -> {
            Transaction transaction = new Transaction();
            TResult result = updateFunction.apply(transaction);
            DocumentStore.commit(transaction.writes);
            return result;
        });
    }
}
