// Stand-in for the Firestore client library (com.google.firebase.firestore): a query over one
// collection. Each method returns a new query; get() runs it against the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final String path;
    /** Filters as {field, value} pairs; equalities and greater-thans apart. */
    private final List<Object[]> equalTo = new ArrayList<>();
    private final List<Object[]> greaterThan = new ArrayList<>();
    private final List<String> orderFields = new ArrayList<>();
    private final List<Direction> orderDirections = new ArrayList<>();
    private long limit = -1;
    private DocumentSnapshot startAfter;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(path);
        query.equalTo.addAll(equalTo);
        query.greaterThan.addAll(greaterThan);
        query.orderFields.addAll(orderFields);
        query.orderDirections.addAll(orderDirections);
        query.limit = limit;
        query.startAfter = startAfter;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.equalTo.add(new Object[] {field, DocumentStore.copy(value)});
        return query;
    }

    public Query whereGreaterThan(String field, Object value) {
        Query query = copy();
        query.greaterThan.add(new Object[] {field, DocumentStore.copy(value)});
        return query;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderFields.add(field);
        query.orderDirections.add(direction);
        return query;
    }

    /**
     * A limit of zero gives no documents and a negative one gives no limit in this stub, while
     * Firestore throws IllegalArgumentException for any limit that is not positive.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    /** Starts after the given document's place in this query's order. */
    public Query startAfter(DocumentSnapshot snapshot) {
        // A snapshot of a document that does not exist is accepted here, unlike Firestore, which
        // throws IllegalArgumentException when startAfter is given one.
        Query query = copy();
        query.startAfter = snapshot;
        return query;
    }

    public Task<QuerySnapshot> get() {
        return DocumentStore.call(() -> {
            Comparator<DocumentSnapshot> order = order();
            List<QueryDocumentSnapshot> found = new ArrayList<>();
            for (QueryDocumentSnapshot document : DocumentStore.collection(path)) {
                if (!matches(document.data)) continue;
                if (startAfter != null && order.compare(document, startAfter) <= 0) continue;
                found.add(document);
            }
            found.sort(order);
            if (limit >= 0 && found.size() > limit) found = new ArrayList<>(found.subList(0, (int) limit));
            return new QuerySnapshot(found);
        });
    }

    /** As in Firestore, a document lacking a filtered or ordered field is left out. */
    private boolean matches(Map<String, Object> data) {
        for (Object[] filter : equalTo) {
            if (!data.containsKey(filter[0]) || !DocumentStore.equal(data.get(filter[0]), filter[1])) return false;
        }
        for (Object[] filter : greaterThan) {
            Object value = data.get(filter[0]);
            if (!data.containsKey(filter[0]) || !DocumentStore.sameType(value, filter[1])
                    || DocumentStore.compare(value, filter[1]) <= 0) return false;
        }
        for (String field : orderFields) {
            if (!data.containsKey(field)) return false;
        }
        return true;
    }

    /** The ordered fields in turn, then the document id in the last field's direction. */
    private Comparator<DocumentSnapshot> order() {
        return (a, b) -> {
            Direction direction = Direction.ASCENDING;
            for (int i = 0; i < orderFields.size(); i++) {
                direction = orderDirections.get(i);
                String field = orderFields.get(i);
                int result = DocumentStore.compare(a.data.get(field), b.data.get(field));
                if (result != 0) return direction == Direction.DESCENDING ? -result : result;
            }
            int result = a.getId().compareTo(b.getId());
            return direction == Direction.DESCENDING ? -result : result;
        };
    }
}
