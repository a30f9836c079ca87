/*
 * Screen offering ways to get a course. It reads the course id from the "CourseID" extra and shows
 * the course title from the master database. Buy opens a purchase URL in the browser, Sync starts
 * a full sync that closes the screen with RESULT_OK when it ends, and Cancel just closes. If app
 * state has been lost, it reinitialises and restarts at JallatroApp instead of building the
 * screen. A result from any child activity is passed straight back to the caller.
 */
package com.jallatro.Purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;

public class CPurchaseOptions extends Activity {
    private Context m_oContext;
    private String TAG = "CPurchaseOptions";
    private String strCourseID;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_oContext = this;
        // A null oContext (logged as memory cleared) means app state is gone. Re-initialise, close
        // this screen and restart at JallatroApp.
        if (JallatroApp.oContext == null) {
            Log.d(Class.class.getName(), "Memory cleared !! ");
            JallatroApp.init(this);
            finish();
            Intent i = new Intent(getApplicationContext(),
                    JallatroApp.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {
            setContentView(R.layout.purchaseoptions);
            Button btnBuyFromGoogle = (Button) findViewById(R.id.btnBuyFromGoogle);
            Button btnSync = (Button) findViewById(R.id.btnSync);
            strCourseID = getIntent().getStringExtra("CourseID");
            // The token opens the read database, and the same token must close it. The query and
            // cursor use stay between OpenRDB and CloseRDB.
            String strToken = CDataSync.GetDBToken("CPurchaseOptions.onCreate");
            CDataSync.OpenRDB(strToken);
            // sqlEscapeString quotes the id. A missing extra becomes product_id=null, which
            // matches no row in SQL, so the title is hidden.
            Cursor oTitle = CDataSync
                    .QueryMasterDB("select * from tblBrinotixProductsForPurchase where product_id="
                            + (strCourseID == null ? "null" : DatabaseUtils.sqlEscapeString(strCourseID)));
            TextView txtTitle = (TextView) findViewById(R.id.txtPurchaseTitle);
            // Only the first matching row is used; its name column is formatted into the title
            // template.
            if (oTitle.getCount() > 0) {
                oTitle.moveToFirst();
                String strTemplate = (String) getText(R.string.msg_purchase_options_title);
                String strCourseTitle = String.format(strTemplate,
                        oTitle.getString(oTitle
                                .getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_NAME))));
                txtTitle.setText(strCourseTitle);
            } else {
                txtTitle.setVisibility(View.GONE);
            }
            oTitle.close();
            CDataSync.CloseRDB(strToken);
            Button btnCancel = (Button) findViewById(R.id.cancel);
            // Attach on click listeners to the buttons
            btnCancel.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    CPurchaseOptions.this.finish();
                }
            });
            btnSync.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // OnSyncOver is given by name for both the success and failure signals, so
                        // it must match the method below. Either outcome ends this screen.
                        CDataSync.getSyncSuccessSignal().add(m_oContext,
                                "OnSyncOver");
                        CDataSync.getSyncFailSignal().add(m_oContext, "OnSyncOver");
                        CDataSync.StartSync(
                                JallatroApp.oContext.getString(R.string.SYNC_REASON_USER_REQUEST),
                                CDataSync.EnumSyncComponents.SYNC_ALL.value(),
                                m_oContext
                        );
                    } catch (Exception e) {
                        // A failure to start the sync is only logged, and the screen stays open.
                        Log.e(TAG, "error starting sync");
                    }
                }

            });
            btnBuyFromGoogle.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    Uri uriUrl = Uri
                            .parse(getString(R.string.strPurchaseURL).replace("{0}", strCourseID));
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
                            uriUrl);
                    startActivity(launchBrowser);
                }

            });
        }
    }

    public void OnSyncOver() {
        // Reports RESULT_OK after either outcome of the sync, because both signals lead here.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "Purchase options finished");
        // Forwards the child's result code and data unchanged, then closes.
        setResult(resultCode, data);
        finish();
    }
}
