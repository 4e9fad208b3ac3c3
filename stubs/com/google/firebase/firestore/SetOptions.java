// Stand-in for the Firestore client library (com.google.firebase.firestore): the options of a
// document's set, of which the app uses merge() alone.
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    /** The set writes only the fields given, and the document's other fields stay. */
    public static SetOptions merge() {
        return MERGE;
    }
}
