// Stand-in for a Firebase Realtime Database query: a path of the on-device store (see
// FirebaseDatabase) with an optional ordering by value and a limit to the last n children. A
// single-value listener gets, on the main thread, a snapshot of what is stored there.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final boolean orderByValue;
    private final int limitLast;

    Query(FirebaseDatabase database, List<String> path, boolean orderByValue, int limitLast) {
        this.database = database;
        this.path = path;
        this.orderByValue = orderByValue;
        this.limitLast = limitLast;
    }

    public Query orderByValue() {
        return new Query(database, path, true, limitLast);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, orderByValue, limit);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), applyQuery(database.read(path)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Orders and limits the children of a node; leaves and missing values pass unchanged. */
    private Object applyQuery(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>(((Map<String, Object>) value).entrySet());
        if (orderByValue) {
            Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int result = compareValues(a.getValue(), b.getValue());
                    return result != 0 ? result : a.getKey().compareTo(b.getKey());
                }
            });
        }
        if (limitLast > 0 && entries.size() > limitLast) {
            entries = entries.subList(entries.size() - limitLast, entries.size());
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : entries) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /** Value order: false, true, numbers, strings, then nodes with children. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value instanceof Boolean) {
            return 0;
        }
        if (value instanceof Number) {
            return 1;
        }
        if (value instanceof String) {
            return 2;
        }
        return 3;
    }
}
