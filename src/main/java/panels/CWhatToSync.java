/*
 * Asks the user what to sync and returns the choice to the launching activity. The result Intent
 * carries a boolean extra "SyncPurchases": true from the purchases button, false from the content
 * button. Cancel and Back return RESULT_CANCELED with no data. A logged-in user skips the screen
 * and gets RESULT_OK with SyncPurchases true at once.
 */
package panels;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.examfunda.apex.R;
import com.jallatro.CTFInitActivity;
import com.jallatro.testcentermobileapp.Entity.CUser;

public class CWhatToSync extends CTFInitActivity
{
    private String TAG = "WhatToSync";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, which only happens in the branch
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A logged-in user never sees the layout; finish() ends the activity right after the
        // result is set.
        if (CUser.IsUserLoggedIn())
        {
            Intent oData = new Intent();
            Log.d(TAG, "will be syncing purchases");
            oData.putExtra("SyncPurchases", true);
            setResult(RESULT_OK, oData);
            finish();
        }
        else
        {
            setContentView(R.layout.whattosync_layout);

            Button btnSyncPurchases = (Button) this.findViewById(R.id.btnSyncPurchases);
            btnSyncPurchases.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent oData = new Intent();
                    Log.d(TAG, "will be syncing purchases");
                    oData.putExtra("SyncPurchases", true);
                    setResult(RESULT_OK, oData);
                    finish();
                }
            });

            Button btnCancel = (Button) this.findViewById(R.id.cancel);
            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
            });

            Button btnSyncContent = (Button) this.findViewById(R.id.btnSyncContent);
            btnSyncContent.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent oData = new Intent();
                    Log.d(TAG, "will NOT be syncing purchases");
                    oData.putExtra("SyncPurchases", false);
                    setResult(RESULT_OK, oData);
                    finish();
                }
            });
        }
    }

    /**
     * Back behaves exactly like the cancel button.
     */
    public void onBackPressed()
    {
        setResult(RESULT_CANCELED, null);
        finish();
    }
}
