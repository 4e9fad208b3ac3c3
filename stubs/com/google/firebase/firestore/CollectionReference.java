// Stand-in for the Firestore client library (com.google.firebase.firestore): a collection, which
// is also the query for all its documents.
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(path + "/" + documentPath);
    }
}
