// Stand-in for the Firestore client library (com.google.firebase.firestore): the FieldValue
// sentinels that set and update apply to the stored value when they write.
package com.google.firebase.firestore;

import java.util.Date;

public final class FieldValue {

    /** The amount to add, or null for a server timestamp. */
    private final Number increment;

    private FieldValue(Number increment) {
        this.increment = increment;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    public static FieldValue increment(double d) {
        return new FieldValue(d);
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(null);
    }

    /**
     * The value to store in place of old. A missing or non-number old counts as 0; two whole
     * numbers give a whole number, any double gives a double.
     */
    Object applyTo(Object old) {
        if (increment == null) return new Date();
        if (!(old instanceof Number)) old = 0L;
        if (old instanceof Long && increment instanceof Long) return (Long) old + (Long) increment;
        return ((Number) old).doubleValue() + increment.doubleValue();
    }
}
