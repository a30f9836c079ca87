// Stand-in for the Firebase Realtime Database value listener: receives a snapshot of what is
// stored at a path (see FirebaseDatabase).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
