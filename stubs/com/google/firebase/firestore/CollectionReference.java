// Stand-in for the Firestore client library (com.google.firebase.firestore): a collection, which
// is also the query for all its documents.
package com.google.firebase.firestore;

import java.util.Objects;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path);
    }

    /** A null path throws a NullPointerException, as the real client does. */
    public DocumentReference document(String documentPath) {
        Objects.requireNonNull(documentPath, "Provided document path must not be null.");
        return new DocumentReference(path + "/" + documentPath);
    }
}
