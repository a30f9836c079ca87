// Stand-in for the Firebase Realtime Database error type: reads of the on-device store never
// fail, so none is ever made; it exists for ValueEventListener.onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
