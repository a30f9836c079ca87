/*
 * Reads and writes app key/value data and reports results through CError: iReturnValue holds
 * Success, NoRecordFound or Fail, and oReturnData holds the value or exception text. The three
 * instance methods look up a key in the appdata table, an app object, or a course group expiry
 * from CDataSync, and return null rather than a CError when an exception is thrown. The static
 * pair reads the WebView local-storage SQLite file into a map and stores a value through
 * DatabaseHandler.
 */
package com.jallatro.testcentermobileapp.DataAccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.handlers.DatabaseHandler;
import com.jallatro.sync.CDataSync;
import com.jallatro.testfundaapp.MBATestPrepApp;

import java.io.File;
import java.util.HashMap;

public class CTestCenterDB {

	public CError GetAppsData(String strKey)
	{
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		try
		{
			// Escape quotes so the key cannot break out of the SQL literal
			String strSafeKey = (strKey == null) ? null : strKey.replace("'", "''");
			// No wildcard is added, but SQLite LIKE ignores ASCII case, and any % or _ in the key
			// still acts as a wildcard.
			String sqlQuery = "select nvcValue From appdata Where nvcKey like '" + strSafeKey + "'";
			Cursor oCursor = MBATestPrepApp.getDBHandler().selectQuery(sqlQuery);
			if (oCursor != null) {
		
				// A null cursor and an empty cursor both report NoRecordFound.
				if (oCursor.getCount() == 0) 	{
					oCursor.close();
					oError.iReturnValue = CError.Error.NoRecordFound.value();		
				}
				else {
					
					// When several rows match, the value from the last row is kept.
					while (oCursor.moveToNext()) {
						oError.oReturnData = oCursor.getString(0);
					}
					oCursor.close();
					
				}
			} else {
				oError.iReturnValue = CError.Error.NoRecordFound.value();
			}						
		}
		catch (Exception e)
		{
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
			oError = null;
		}
		return oError;
	}
	
	public CError GetAppsObjectFromMasterDB(String strKey) {
		
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		try {
			// A null value from CDataSync becomes NoRecordFound; any other value is Success.
			oError.oReturnData = CDataSync.GetValueForAppObjectKey(strKey);
			
			if (oError.oReturnData == null) {
				oError.iReturnValue = CError.Error.NoRecordFound.value();
			}
			
		} catch (Exception e)
		{
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
			oError = null;
		}
		
		return oError;
	}
	
	
	/* Returns the course group expiry dts */
	public CError GetCourseGroupExpiry(int iCourseGrpID) {
		
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		try{
			oError.oReturnData = CDataSync.GetValueForCourseGroupExpiry(iCourseGrpID);
			
			if(oError.oReturnData == null) {
				oError.iReturnValue = CError.Error.NoRecordFound.value();
			}
			
		}catch(Exception e) {
			oError.oReturnData = e.toString();
			oError.iReturnValue = CError.Error.Fail.value();
			oError = null;
		}
		
		return oError;
	}


    /**
     * The result always starts as Success holding the map, which stays empty when the file does
     * not exist. An exception swaps the map for the exception text and sets Fail.
     */
    public static CError getWebViewLocalStorageMap() {
        CError oError = new CError();
        HashMap<String, String> oLocalStorageMap = new HashMap<String, String>();
        oError.iReturnValue = CError.Error.Success.value();
        oError.oReturnData = oLocalStorageMap;
        File localStorageDBFile;

        try {
            localStorageDBFile = new File(CCommon.getWebViewLocalStoragePath());

            if (localStorageDBFile.exists()) {
                SQLiteDatabase myDataBase = SQLiteDatabase.openOrCreateDatabase(localStorageDBFile, null);

                if (myDataBase.isOpen()) {
                    Cursor cursor = myDataBase.rawQuery("select * from ItemTable", null);

                    while (cursor.moveToNext()) {
                        // Column 0 is the key. Column 1's blob is decoded with the default
                        // charset, stripped of NUL characters and trimmed, so bytes "a\0b\0"
                        // become "ab".
                        oLocalStorageMap.put(cursor.getString(0), new String(cursor.getBlob(1)).replaceAll("\0", "").trim());
                    }

                    cursor.close();
                }

                // Closed whether or not isOpen reported true.
                myDataBase.close();
            }

        } catch (Exception e) {
            oError.oReturnData = e.toString();
            oError.iReturnValue = CError.Error.Fail.value();
        }

        return oError;
    }

    /**
     * The result starts as Fail and becomes Success only after putInAppData returns.
     * value.toString() means a null value ends as Fail with the exception text. The write goes
     * through DatabaseHandler, not into the file that getWebViewLocalStorageMap reads.
     */
    public static CError setWebViewLocalStorageMapFor(String item, Object value, Context context) {
        CError oError = new CError();
        oError.iReturnValue = CError.Error.Fail.value();

        try {
            DatabaseHandler objDBAppMetaData = new DatabaseHandler(context);
            objDBAppMetaData.putInAppData(item, value.toString());
            oError.iReturnValue = CError.Error.Success.value();

        } catch (Exception e) {
            oError.oReturnData = e.toString();
            oError.iReturnValue = CError.Error.Fail.value();
        }

        return oError;
    }

}
