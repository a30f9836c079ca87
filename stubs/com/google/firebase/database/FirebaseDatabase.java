// Stand-in for the Firebase Realtime Database: there is no server here, so the tree of values is
// kept on this device, in memory for the process and, once persistence is enabled, also in the file
// firebase_database.json in the app's files dir (read back at the next start), so that what the
// app writes it can read back. Leaves are String, Long (whole numbers), Double or Boolean; a node
// with children is a map sorted by key.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private TreeMap<String, Object> root = new TreeMap<String, Object>();
    private File file;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** With true, loads the stored tree from the files dir and saves every later write there. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        if (!enabled) {
            file = null;
            return;
        }
        file = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase_database.json");
        if (file.exists()) {
            try {
                root = (TreeMap<String, Object>) fromJson(new JSONObject(readFile(file)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** A copy of the value at the path, or null. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return copy(node);
    }

    synchronized void write(List<String> path, Object value) {
        Object stored = normalize(value);
        if (path.isEmpty()) {
            root = stored instanceof TreeMap ? (TreeMap<String, Object>) stored : new TreeMap<String, Object>();
        } else {
            TreeMap<String, Object> parent = root;
            List<TreeMap<String, Object>> parents = new ArrayList<TreeMap<String, Object>>();
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(parent);
                Object child = parent.get(key);
                if (!(child instanceof TreeMap)) {
                    if (stored == null) {
                        return;
                    }
                    child = new TreeMap<String, Object>();
                    parent.put(key, child);
                }
                parent = (TreeMap<String, Object>) child;
            }
            String last = path.get(path.size() - 1);
            if (stored == null) {
                parent.remove(last);
                // Nodes left without children are removed too, as a node holds no empty map.
                for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    parent = parents.get(i);
                }
            } else {
                parent.put(last, stored);
            }
        }
        if (file != null) {
            try {
                writeFile(file, new JSONObject(root).toString());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }
    }

    /** Turns a value given by the app into the stored form; null for null or an empty map. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> node = new TreeMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        throw new IllegalArgumentException("Cannot store a value of type " + value.getClass().getName());
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> result = new TreeMap<String, Object>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            result.put(entry.getKey(), copy(entry.getValue()));
        }
        return result;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            TreeMap<String, Object> node = new TreeMap<String, Object>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                node.put(key, fromJson(object.get(key)));
            }
            return node;
        }
        return normalize(json);
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }

    private static void writeFile(File file, String text) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
