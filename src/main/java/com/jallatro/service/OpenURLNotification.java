/*
 * Activity without a layout, started when a push notification is tapped. It opens the
 * notification's link and records the open, or launches the main app when there is no link, and it
 * finishes itself either way.
 */
package com.jallatro.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.renvovia.JallaTroApp.JallaTroApplication;
import com.jallatro.integratedtfmobileapp.JallatroApp;

public class OpenURLNotification extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String linkURL = getIntent().getStringExtra("linkURL");
        // An empty or missing linkURL goes to the else branch and opens JallatroApp instead.
        if(linkURL != null && linkURL.length()>0) {

            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkURL));
                startActivity(browserIntent);

                // The open is recorded only for acknowledged messages, where GcmServiceReceiver
                // set serverKey and userKey. The value "1" overwrites the "0" written on receipt,
                // and analytics gets the same 1.
                String serverKey = getIntent().getStringExtra("serverKey");
                if (serverKey != null) {
                    Log.i("Notification", "Updating Serve Key " + serverKey);
                    String userKey = getIntent().getStringExtra("userKey");
                    FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
                    // Write a message to the database
                    DatabaseReference dbRef = mDatabase.getReference().child("notification");
                    dbRef.child(serverKey).child("userAck").child(userKey).setValue("1");
                    if (getApplication() instanceof JallaTroApplication) {
                        JallaTroApplication.getAnalyticsInstance().TrackNotification(serverKey, userKey, 1);
                    }
                }
            }catch(Exception ex){
                // Exceptions such as ActivityNotFoundException, when no app handles the URL, are
                // printed; the database update is then skipped because it follows startActivity.
                ex.printStackTrace();
            }
        }else {
            Intent browserIntent = new Intent(this, JallatroApp.class);
            startActivity(browserIntent);
        }

        finish();
    }
}
