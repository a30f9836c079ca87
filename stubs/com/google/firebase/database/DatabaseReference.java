// Stand-in for a Firebase Realtime Database reference: a path of the on-device store (see
// FirebaseDatabase). setValue stores the value there and returns a Task that has completed.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, false, 0);
    }

    /** The child path may hold several segments separated by '/'. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<String>(path);
        for (String segment : pathString.split("/")) {
            if (segment.length() > 0) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** Accepts String, Boolean, a Number or a Map of these; null removes what is stored. */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }
}
