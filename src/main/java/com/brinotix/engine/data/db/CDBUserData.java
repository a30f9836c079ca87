package com.brinotix.engine.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.examfunda.apex.R;

/**
 * Opens the user data database, which holds the lesson bookmarks written by
 * CMasterDataParser.BookmarkLesson. It has its own file, so opening it never runs the master
 * database's drop-all upgrade.
 */
public class CDBUserData extends SQLiteOpenHelper {

	private static final String TAG = "CDBUserData";
	private static final String DATABASE_NAME = "UserData.db";
	private static final int DATABASE_VERSION = 1;

	private Context m_oContext;

	public CDBUserData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		m_oContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		String BOOKMARK_TABLE_CREATE = "create table IF NOT EXISTS "
				+ m_oContext.getString(R.string.TABLE_NAME) + "("
				+ m_oContext.getString(R.string.COLUMN_PARAGRAPH_GUID) + " text, "
				+ m_oContext.getString(R.string.COLUMN_LESSON_GUID) + " text, "
				+ m_oContext.getString(R.string.COLUMN_YEAR) + " text, "
				+ m_oContext.getString(R.string.COLUMN_MODULE_ID) + " integer, "
				+ m_oContext.getString(R.string.COLUMN_COURSE_GROUP) + " text);";

		Log.d(TAG, "Creating table " + BOOKMARK_TABLE_CREATE);
		database.execSQL(BOOKMARK_TABLE_CREATE);
	}

	/**
	 * There is only one version so far, so nothing to migrate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
