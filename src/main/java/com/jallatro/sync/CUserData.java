/*
 * Resolves a numeric device id for the current user by hashing an account name, then loads or
 * creates the matching row in the master user table. The id comes from a fixed string on emulator
 * builds or from the first account of type "com.google" otherwise, and a Google account saved in
 * shared preferences overrides either. User state lives in the static CUser fields: GetUserDetails
 * reads the database into them and SetUserDetails writes them back. Both methods wrap their
 * database work in a CDataSync token with OpenRDB and CloseRDB, and inserts and updates go through
 * the database given to SetDB.
 */
package com.jallatro.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.examfunda.apex.R;
import com.jallatro.common.CError;
import com.jallatro.common.CNamePairDB;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.testcentermobileapp.Entity.CUser;

public class CUserData {
    private static String TAG = "CUserData";

    public static String getTAG()
    {
        TAG = "CUserData";
        return TAG;
    }
    /**
     * Used only for insert and update, while reads go through CDataSync.QueryMasterDB, so SetDB
     * must be called before either public method needs to write.
     */
    private static SQLiteDatabase m_oMasterDatabase;
    public static void SetDB(SQLiteDatabase oDB)
    {
        m_oMasterDatabase = oDB;
    }

    // get device ID
    public static CError GetUserDetails(Context oContext) {
        Log.d(getTAG(),"Getting user details");


        CError oError = new CError();
        oError.iReturnValue = CError.Error.Success.value();
        try {
            String strDeviceID = null;

            if(oContext.getResources().getBoolean(R.bool.IS_EMULATOR))
            {
                strDeviceID = "apptest@mail.example";
                CUser.setDeviceID(strDeviceID.hashCode());
                Log.i(getTAG(),"DEvice id is "+CUser.getDeviceID());
            }
            else
            {
                AccountManager am = AccountManager.get(oContext);
                Account[] accounts = am.getAccounts();
                for (Account ac : accounts) {
                    String strAcctName = ac.name;
                    Log.d(getTAG(),"Account name is " + strAcctName);
                    if ("com.google".equals(ac.type)) {

                        CUser.setDeviceID(strAcctName.hashCode());
                        // Use this as the ID
                        break;
                    }
                }
            }

            // check if user has selected a google account
            strDeviceID = CNamePairDB.getStringFromSharedPref(oContext, oContext.getString(R.string.strSelectedGoogleAccount), null);
            // The saved selection is applied last, so it wins over the account found above. When
            // neither source yields a name, this method leaves whatever device id CUser already
            // held.
            if (strDeviceID != null)
            {
                CUser.setDeviceID(strDeviceID.hashCode());
            }


            // Zero counts as "no account", so an account name whose hashCode happens to be 0 is
            // reported the same way.
            if (CUser.getDeviceID() == 0){
                Log.d(getTAG(), "No google account found");
                oError.oReturnData = "No google account Found";
                oError.iReturnValue = CError.Error.NoGoogleAccount.value();
            }
            else
            {
                // The token names the caller and is passed to OpenRDB and CloseRDB, which bracket
                // the query on both branches below.
                String strToken = CDataSync.GetDBToken("CUserData.GetUserDetails");

                CDataSync.OpenRDB(strToken);

                // The device id is compared as a quoted string literal in the WHERE clause.
                String strQuery = "select * from " + oContext.getString(R.string.TABLE_USER) + " where " + oContext.getString(R.string.COLUMN_USER_DEVICE_ID) + "='" + CUser.getDeviceID() + "'";
                Log.d(getTAG(), "querying " + strQuery);
                Cursor rs = CDataSync.QueryMasterDB(strQuery);

                // A new device gets a row built from CUser's current values, and the result is
                // NoRecordFound so callers can tell a new user from a known one.
                if (rs.getCount() == 0) {

                    Log.i(getTAG(), "Adding row for device id " + CUser.getDeviceID());
                    ContentValues oValues = new ContentValues();
                    oValues.put(oContext.getString(R.string.COLUMN_USER_DEVICE_ID), CUser.getDeviceID());
                    oValues.put(oContext.getString(R.string.COLUMN_USER_GUID), CUser.getUserGUID());
                    oValues.put(oContext.getString(R.string.COLUMN_USER_NAME), CUser.getUserName());
                    oValues.put(oContext.getString(R.string.COLUMN_USER_ID), CUser.getUserID());
                    m_oMasterDatabase.insert(oContext.getString(R.string.TABLE_USER), null, oValues);

                    oError.oReturnData = "No RecordFound";
                    oError.iReturnValue = CError.Error.NoRecordFound.value();

                    rs.close();

                    CDataSync.CloseRDB(strToken);

                } else {
                    Log.i(getTAG(), "not first tiem ");
                    try {
                        // Only the first matching row is read, and any further rows are ignored.
                        rs.moveToFirst();
                        CUser.setUserGUID(rs.getString(rs.getColumnIndex(oContext.getString(R.string.COLUMN_USER_GUID))));
                        Log.d(getTAG(), "user id " + rs.getString(rs.getColumnIndex(oContext.getString(R.string.COLUMN_USER_ID))));
                        // The user id column is read as text and parsed. A non-numeric value
                        // throws, the finally block still closes the cursor and database, and the
                        // outer catch then reports Fail.
                        CUser.setUserID(Integer.parseInt(rs.getString(rs.getColumnIndex(oContext.getString(R.string.COLUMN_USER_ID)))));
                        CUser.setUserName(rs.getString(rs.getColumnIndex(oContext.getString(R.string.COLUMN_USER_NAME))));
                    } finally {
                        rs.close();


                        CDataSync.CloseRDB(strToken);
                    }


                }
            }

        }
        catch (Exception e)
        {
            // On any failure the user fields are reset to GUID "0", id 0 and an empty name, but
            // the device id is kept.
            oError.oReturnData = e.toString();
            oError.iReturnValue = CError.Error.Fail.value();

            Log.d(getTAG(), "exception in GEtting user details " + e.getMessage());
            e.printStackTrace();
            CUser.setUserGUID("0");
            CUser.setUserID(0);
            CUser.setUserName("");
        }
        return oError;
    }

    // set user details
    public static void SetUserDetails()
    {
        String strToken = CDataSync.GetDBToken("CUserData.SetUserDetails");

        CDataSync.OpenRDB(strToken);

        ContentValues oValues = new ContentValues();
        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_USER_DEVICE_ID), CUser.getDeviceID());
        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_USER_GUID), CUser.getUserGUID());
        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_USER_NAME), CUser.getUserName());
        oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_USER_ID), CUser.getUserID());

        // Unlike the query above, the device id is compared unquoted here. The result is the
        // number of rows changed.
        int ret = m_oMasterDatabase.update(JallatroApp.oContext.getString(R.string.TABLE_USER), oValues, JallatroApp.oContext.getString(R.string.COLUMN_USER_DEVICE_ID)+"="+CUser.getDeviceID(),null);

        // No row exists for this device yet, so the same values are inserted instead, which makes
        // this an update-or-insert keyed by device id.
        if(ret == 0)
        {
            m_oMasterDatabase.insert(JallatroApp.oContext.getString(R.string.TABLE_USER),null,oValues);
        }

        CDataSync.CloseRDB(strToken);
    }
}
