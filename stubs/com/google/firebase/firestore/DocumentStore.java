// Stand-in for the Firestore client library (com.google.firebase.firestore): the one in-memory
// database behind every FirebaseFirestore instance, seeded from the class-path file
// firestore-seed.json on first use.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DocumentStore {

    interface Call<T> {
        T run() throws Exception;
    }

    interface Write {
        void apply() throws FirebaseFirestoreException;
    }

    /** One lock for every read and write, so a transaction's reads and writes are atomic. */
    static final Object LOCK = new Object();

    static boolean accessDenied;

    private static final Pattern TODAY = Pattern.compile("\\{today([+-]\\d+)?\\}");

    /** Document path ("NeuroDraw/RU/CARDS/1") to its fields. A stored map is never changed in place. */
    private static Map<String, Map<String, Object>> documents;

    private DocumentStore() {
    }

    /** How long an answer takes to come back from the server. */
    static final long LATENCY_MS = 100;

    /**
     * Runs the call under the lock and returns its outcome as a gms Task, completed on the main
     * thread once the answer has come back, as the real client delivers it.
     */
    static <T> Task<T> call(Call<T> call) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        Handler main = new Handler(Looper.getMainLooper());
        try {
            T result;
            synchronized (LOCK) {
                if (accessDenied) {
                    throw new FirebaseFirestoreException("PERMISSION_DENIED: Missing or insufficient permissions.",
                            FirebaseFirestoreException.Code.PERMISSION_DENIED);
                }
                result = call.run();
            }
            main.postDelayed(() -> source.setResult(result), LATENCY_MS);
        } catch (Exception e) {
            main.postDelayed(() -> source.setException(e), LATENCY_MS);
        }
        return source.getTask();
    }

    private static Map<String, Map<String, Object>> documents() {
        if (documents == null) {
            try {
                documents = loadSeed();
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("firestore-seed.json: " + e, e);
            }
        }
        return documents;
    }

    static void reset() {
        documents = null;
    }

    static DocumentSnapshot read(String path) {
        return new DocumentSnapshot(idOf(path), documents().get(path));
    }

    /** Replaces the document; increments in data count from 0. */
    static void set(String path, Map<String, Object> data) {
        Map<String, Object> fields = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            fields.put(entry.getKey(), resolve(null, entry.getValue()));
        }
        documents().put(path, fields);
    }

    /** Changes the given fields of an existing document; a missing one fails with NOT_FOUND. */
    static void update(String path, Map<String, Object> data) throws FirebaseFirestoreException {
        if (documents().get(path) == null) {
            throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path,
                    FirebaseFirestoreException.Code.NOT_FOUND);
        }
        merge(path, data);
    }

    /** Writes the given fields into the document, creating it if missing; its other fields stay. */
    static void merge(String path, Map<String, Object> data) {
        Map<String, Object> old = documents().getOrDefault(path, Map.of());
        Map<String, Object> fields = new HashMap<>(old);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            fields.put(entry.getKey(), resolve(old.get(entry.getKey()), entry.getValue()));
        }
        documents().put(path, fields);
    }

    static void delete(String path) {
        documents().remove(path);
    }

    /** Applies all writes, or none of them when one fails. */
    static void commit(List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> before = new HashMap<>(documents());
        try {
            for (Write write : writes) write.apply();
        } catch (FirebaseFirestoreException e) {
            documents.clear();
            documents.putAll(before);
            throw e;
        }
    }

    /** The documents directly inside the collection, unsorted. */
    static List<QueryDocumentSnapshot> collection(String path) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = path + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0) {
                result.add(new QueryDocumentSnapshot(idOf(key), entry.getValue()));
            }
        }
        return result;
    }

    static String idOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static Object resolve(Object old, Object value) {
        if (value instanceof FieldValue) return ((FieldValue) value).applyTo(old);
        return copy(value);
    }

    /**
     * A deep copy with numbers as Firestore keeps them: whole numbers as Long, the rest as Double.
     * FieldValue sentinels pass through, to be applied when written.
     */
    static Object copy(Object value) {
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(copy(item));
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        return value;
    }

    /** Firestore's order of value types: null, boolean, number, timestamp, string, array, map. */
    private static int typeOrder(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        return 6;
    }

    static boolean sameType(Object a, Object b) {
        return typeOrder(a) == typeOrder(b);
    }

    /** Orders values as Firestore does; numbers by value whatever their class. */
    static int compare(Object a, Object b) {
        int types = Integer.compare(typeOrder(a), typeOrder(b));
        if (types != 0) return types;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Long && b instanceof Long) return ((Long) a).compareTo((Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    static boolean equal(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        return a == null ? b == null : a.equals(b);
    }

    private static Map<String, Map<String, Object>> loadSeed() throws IOException, JSONException {
        String imageHost = System.getProperty("stubs.imageHost", "http://127.0.0.1:8765");
        String text;
        try (InputStream in = DocumentStore.class.getClassLoader().getResourceAsStream("firestore-seed.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject seed = new JSONObject(text);
        Map<String, Map<String, Object>> result = new HashMap<>();
        Iterator<String> paths = seed.keys();
        while (paths.hasNext()) {
            String path = paths.next();
            @SuppressWarnings("unchecked")
            Map<String, Object> fields = (Map<String, Object>) fromJson(seed.getJSONObject(path), imageHost);
            result.put(path, fields);
        }
        return result;
    }

    /**
     * JSON to stored values; "{imageHost}" in strings becomes the configured image server, and
     * "{today}", "{today-N}" become day numbers (days since 1970-01-01) counted from the load day.
     */
    private static Object fromJson(Object value, String imageHost) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key), imageHost));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(fromJson(array.get(i), imageHost));
            return list;
        }
        if (value == JSONObject.NULL) return null;
        if (value instanceof String) {
            Matcher day = TODAY.matcher((String) value);
            if (day.matches()) {
                long today = System.currentTimeMillis() / 86400000L;
                return day.group(1) == null ? today : today + Long.parseLong(day.group(1));
            }
            return ((String) value).replace("{imageHost}", imageHost);
        }
        return copy(value);
    }
}
