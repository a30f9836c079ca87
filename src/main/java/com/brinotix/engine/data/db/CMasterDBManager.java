/*
 * Holds a single shared instance that owns the schema helper and a writable database handle, both
 * built when init is called with a context.
 */
package com.brinotix.engine.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CMasterDBManager {

	public static CMasterDBManager oInstance=null;

	public static Context _oContext=null;
	private CDBMasterData m_oUserDataTable=null;
	private SQLiteDatabase m_oDataBase;

	public static void init(Context oContext){

		oInstance=new CMasterDBManager();

		_oContext = oContext;
		oInstance.local_init();

	}

	private void local_init(){
		m_oUserDataTable = new CDBMasterData(_oContext);
		m_oDataBase = m_oUserDataTable.getWritableDatabase();
	}
}
