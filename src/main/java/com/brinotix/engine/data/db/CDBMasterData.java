/*
 * Defines the app's master SQLite schema as an Android SQLiteOpenHelper whose database name and
 * version come from resources. Android calls onCreate on first open, and calls onUpgrade or
 * onDowngrade when the stored version differs from the resource version. Both version-change paths
 * run the same steps in order: flag a forced full sync in CDataSync, drop eleven catalog, mapping
 * and purchase tables, try to add columns to the attempt table, then rerun onCreate. Because
 * onCreate builds fourteen tables, the three it does not drop keep their rows across a version
 * change. Upgrades from versions below 34 also delete two local directories.
 */
package com.brinotix.engine.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.sync.CDataSync;

import java.io.File;

public class CDBMasterData extends SQLiteOpenHelper {

	/**
	 * Log tag shared by every log call in this class except the column-add failure, which logs
	 * under its own tag.
	 */
	private static final String TAG = "DBUserData";

	/**
	 * Opening happens later, on getWritableDatabase; raising the DATABASE_VERSION resource routes
	 * the next open to onUpgrade, lowering it routes to onDowngrade.
	 */
	public CDBMasterData(Context context) {
		super(context, context.getString(R.string.DATABASE_NAME), null,
				context.getResources().getInteger(R.integer.DATABASE_VERSION));
	}

	// Creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {

		// Every table and column name here comes from JallatroApp.oContext, not from the
		// constructor's context, so that static must be set before the first open. IF NOT EXISTS
		// is required because onUpgrade calls this method while the user, lesson-seen and attempt
		// tables still exist.
		String COURSE_GROUP_TABLE_CREATE = "create table  IF NOT EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_COURSE_GROUPS) + "("
				+ JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + " integer  not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_MAIN_COURSE_ID) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_START) + " text, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_END) + " text, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_YEAR)+ " integer not null); ";

		// Each row links a course group and year to a module, with a required text fetch status;
		// there is no key, so repeated inserts of the same pair add duplicate rows.
		String MODULE_MAPPING_TABLE_CREATE = "create table  IF NOT EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_COURSE_MODULE_MAPPING)
				+ "("
				+ JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_YEAR) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_FETCH_STATUS) + " text not null);";

		String BRINOTIX_TABS_TABLE_CREATE = "create table  IF NOT EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_BRINOTIX_TABS)
				+ "("
				+ JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_YEAR) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_DESCRIPTION) + " text, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_NAME) + " text not null);";

		// Key/value store: the object name is the primary key, so a second insert of the same name
		// is rejected unless the caller uses a replace or ignore conflict mode.
		String JALLATRO_APPOBJECTS_TABLE_CREATE = "create table  IF NOT EXISTS "
				+ JallatroApp.oContext.getString(R.string.TABLE_APP_OBJECTS)
				+ "("
				+ JallatroApp.oContext.getString(R.string.COLUMN_OBJNAME) + " text not null primary key, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_OBJVALUE) + " text );";

		// Course group and module ids are declared text here but integer in the course groups
		// table, so comparing them across tables relies on SQLite's type-affinity conversion.
		String BRINOTIX_LESSON_MODULE_MAPPING_TABLE_CREATE = "create table  IF NOT EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_BRINOTIX_LESSON_MODULE_MAPPING)
				+ "("
				+ JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID) + " text, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_GUID) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_START) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_CONCEPT_GUID) + " text, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_TOPIC_GUID) + " text,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_MODULE_GUID) + " text,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_ENTITY_ID) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_END) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATA_AVAILABLE) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATA_COURSE) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_LESSON_FILE_NAME) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_FREE) + " text not null);";

		// Every exam schedule row needs its availability and visibility date ranges, schedule,
		// variant and own GUIDs, attempt limit, type and time limit; only the question and point
		// totals and the topic, module and concept GUIDs may be null.
		String TABLE_EXAM_COURSEGROUP_MAPPING_CREATE = "create table  IF NOT EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_EXAM_COURSEGROUP_MAPPING)
				+ "("
				+ JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID) + " text, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATA_AVAILABLE) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATA_COURSE) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_FREE) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_START) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_END) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_DATE_VISIBILITY_START) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_DATE_VISIBILITY_END) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_EXAM_SCHEDULE_GUID) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TYPE_NAME) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_TOPIC_GUID) + " text,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_MODULE_GUID) + " text,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_CONCEPT_GUID) + " text, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_GUID) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPTS_ALLOWED) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TYPE_ID) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TIME_LIMIT) + " integer not null,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TOTAL_QUESTIONS) + " integer, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TOTAL_POINTS) + " integer);";

		// The item id autoincrements, and UNIQUE on the product id allows one purchase row per
		// product, so recording the same product twice fails unless a conflict mode is given. The
		// expiry column is declared timestamp, which SQLite gives NUMERIC affinity.
		String PURCHASE_TABLE_CREATE = "create table  IF NOT EXISTS "
				+ JallatroApp.oContext.getString(R.string.TABLE_PURCHASE)
				+ "("
				+ JallatroApp.oContext.getString(R.string.COLUMN_ITEM_ID) + " integer primary key autoincrement, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_PRICE) + " text, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_STORETYPE) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_FREE) + " integer, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_ORDER_ID) + " text,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_PAYMENT_METHOD) + " int not null,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_dtPURCHASEDON) + " text, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_dtEXPIREDON) + " timestamp, " + " UNIQUE("
				+ JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + "));";

		// The product id is declared integer here while the purchase table stores it as text.
		String BRINOTIX_PRODUCTS_FOR__PURCHASE = "create table  IF NOT EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_BRINOTIX_PRODUCTS_FOR_PURCHASE)
				+ "("
				+ JallatroApp.oContext.getString(R.string.COLUMN_FREE) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_CAN_BE_PURCHASED) + " int not null,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_NAME) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_MODULE_GUID) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + " integer not null);";

		String TESTCENTER_PRODUCTS_FOR__PURCHASE = "create table  IF NOT EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_TESTCENTER_PRODUCTS_FOR_PURCHASE)
				+ "("
				+ JallatroApp.oContext.getString(R.string.COLUMN_FREE) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + " integer not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_NAME) + " text not null, "
				+ JallatroApp.oContext.getString(R.string.COLUMN_CAN_BE_PURCHASED) + " int not null,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + " text not null,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + " integer not null);";

		String BRINOTIX_CONCEPT_MODULE_MAPPING_CREATE = "create table  IF NOT EXISTS "
				+ JallatroApp.oContext.getString(R.string.TABLE_MODULE_CONCEPTS_MAPPING) + "("
				+ JallatroApp.oContext.getString(R.string.COLUMN_CONCEPT_GUID) + " text not null,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_MODULE_GUID) + " text not null,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID) + " integer not null,"
				+ JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + " integer not null);";

        // Because the product id is an integer primary key, it aliases the rowid and a second row
        // with the same id is rejected.
        String IN_APP_PRODUCTS_TABLE_CREATE = "create table IF NOT EXISTS "
                + JallatroApp.oContext.getString(R.string.TABLE_IN_APP_PRODUCT_DETAILS)
                + "("
                + JallatroApp.oContext.getString(R.string.COLUMN_PRODUCTNAME) + " text not null," +
                JallatroApp.oContext.getString(R.string.COLUMN_PRODUCTDESC) + " text not null," +
                JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + " integer primary key," +
                JallatroApp.oContext.getString(R.string.COLUMN_PRICE) + " text not null);";
        // The device id is the integer primary key, so each device id has at most one user row.
        String CREATE_USER_TABLE = "create table IF NOT EXISTS " + JallatroApp.oContext.getString(R.string.TABLE_USER) + "( "
                + JallatroApp.oContext.getString(R.string.COLUMN_USER_DEVICE_ID) + " integer primary key,"
                + JallatroApp.oContext.getString(R.string.COLUMN_USER_GUID) + " TEXT, "
                + JallatroApp.oContext.getString(R.string.COLUMN_USER_ID) + " integer,"
                + JallatroApp.oContext.getString(R.string.COLUMN_USER_NAME) + " TEXT)";

        // Has no key, so launching the same lesson GUID twice stores two rows.
        String CREATE_TABLE_LESSON_SEEN_DATA = "create table IF NOT EXISTS " +
                JallatroApp.oContext.getString(R.string.TABLE_LESSON_SEEN_DATA) + "( "
                + JallatroApp.oContext.getString(R.string.COLUMN_GUID) + " text not null,"
                + JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATE_LAUNCHED_ON) + " text not null)";
        // Unlike every other statement, the table and column names here are literals rather than
        // string resources, so changing a resource string does not rename anything in this table.
        String EXAM_ATTEMPT_CREATE="CREATE TABLE IF NOT EXISTS exam_attempts(examAttemptID INTEGER NOT NULL PRIMARY KEY, iUserID  INTEGER NOT NULL, ExamVariantGUID  text NOT NULL, ExamSchedGUID  text NOT NULL, ExamID  INTEGER, CourseGrpID INTEGER, CourseYear INTEGER, attemptNo INTEGER NOT NULL,attemptObject blob null,statusId Integer null, dateLaunchedOn text null,dateModifiedByPlayer text null,dateModifiedByUser text null,syncedStatusId INTEGER null,attemptGUID string null,attemptedCount INTEGER NOT NULL,totalquest  INTEGER NOT NULL,score  INTEGER NOT NULL,totalmarks  INTEGER NOT NULL,timetaken  INTEGER,percentile  text null,datePercentileLastUpdate text null,blobCutOffData blob null)";

        // None of these tables declares a foreign key, so the order of creation below carries no
        // dependency.
        Log.d(TAG, "CReating table " + COURSE_GROUP_TABLE_CREATE);
		database.execSQL(COURSE_GROUP_TABLE_CREATE);

		Log.d(TAG, "CReating table " + MODULE_MAPPING_TABLE_CREATE);
		database.execSQL(MODULE_MAPPING_TABLE_CREATE);

		Log.d(TAG, "Creating table " + BRINOTIX_TABS_TABLE_CREATE);
		database.execSQL(BRINOTIX_TABS_TABLE_CREATE);

		Log.d(TAG, "Creating table " + JALLATRO_APPOBJECTS_TABLE_CREATE);
		database.execSQL(JALLATRO_APPOBJECTS_TABLE_CREATE);

		Log.d(TAG, "Creating table "
				+ BRINOTIX_LESSON_MODULE_MAPPING_TABLE_CREATE);
		database.execSQL(BRINOTIX_LESSON_MODULE_MAPPING_TABLE_CREATE);

		Log.d(TAG, "Creating table "
				+ TABLE_EXAM_COURSEGROUP_MAPPING_CREATE);
		database.execSQL(TABLE_EXAM_COURSEGROUP_MAPPING_CREATE);

		Log.d(TAG, "Creating table " + PURCHASE_TABLE_CREATE);
		database.execSQL(PURCHASE_TABLE_CREATE);

		Log.d(TAG, " creating tbl " + BRINOTIX_PRODUCTS_FOR__PURCHASE);
		database.execSQL(BRINOTIX_PRODUCTS_FOR__PURCHASE);

		database.execSQL(TESTCENTER_PRODUCTS_FOR__PURCHASE);

        Log.d(TAG, "Creating module concept mapping table");
        database.execSQL(BRINOTIX_CONCEPT_MODULE_MAPPING_CREATE);

        Log.d(TAG,"Creating user table");
        // On an upgrade or downgrade these three tables were not dropped, so IF NOT EXISTS leaves
        // them and their rows unchanged.
        database.execSQL(CREATE_USER_TABLE);
        Log.d(TAG,"Creating Exam Attempt table");
            database.execSQL(EXAM_ATTEMPT_CREATE);
        Log.d(TAG, "Creating table last seen data");
        database.execSQL(CREATE_TABLE_LESSON_SEEN_DATA);
        Log.d(TAG,"Creating table product details ");
        database.execSQL(IN_APP_PRODUCTS_TABLE_CREATE);


    }

	/**
	 * Rebuilds rather than migrates: every dropped table comes back empty from onCreate, and only
	 * the attempt table is altered in place.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Sets the forced full sync flag, using the upgrade reason that CDataSync supplies, before
		// any table is dropped, because the recreated tables start empty.
		CDataSync
				.SetForceFullSyncFlag(CDataSync.getDATABASE_UPGRADE());
		Log.w(TAG,
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Drops eleven of the fourteen tables that onCreate builds; the user, lesson-seen and
		// attempt tables are left out, so they keep their data.
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_COURSE_GROUPS));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_COURSE_MODULE_MAPPING));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_BRINOTIX_TABS));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext.getString(R.string.TABLE_APP_OBJECTS));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_EXAM_COURSEGROUP_MAPPING));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_BRINOTIX_LESSON_MODULE_MAPPING));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_BRINOTIX_PRODUCTS_FOR_PURCHASE));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_TESTCENTER_PRODUCTS_FOR_PURCHASE));

		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_MODULE_CONCEPTS_MAPPING));
        db.execSQL("DROP TABLE IF EXISTS "
                + JallatroApp.oContext
                .getString(R.string.TABLE_PURCHASE));
        db.execSQL("DROP TABLE IF EXISTS "
                + JallatroApp.oContext
                .getString(R.string.TABLE_IN_APP_PRODUCT_DETAILS));
        // Runs before onCreate, so if the attempt table does not exist yet the ALTER statements
        // throw and are caught inside, and onCreate then creates the table with its full column
        // list.
        UpgradeAttemptTable(db);
		// Recreates the eleven dropped tables empty and leaves the three surviving tables as they
		// are.
		onCreate(db);

		// removing old folders
		if (oldVersion < 34) {
			// For example, going from version 33 to a higher version takes this branch, while
			// going from 34 does not.
			File oFile = new File(CDataSync.getStrLocalExamsDirectory());
			if (oFile.exists()) {
				String deleteCmd = "rm -r "
						+ CDataSync.getStrLocalExamsDirectory();
				Runtime runtime = Runtime.getRuntime();
				try {
					// Starts rm as a separate process and does not wait for it, so the deletion
					// may still be running when onUpgrade returns; any exception from starting it
					// is discarded.
					runtime.exec(deleteCmd);
				} catch (Exception e) {

				}
			}

			// Same deletion as above, applied to the daily-prep update zip path that CDataSync
			// supplies.
			File oDTPDir = new File(CDataSync.strLocalDailyPrepUpdateZipPath());
			if (oDTPDir.exists()) {
				String deleteCmd = "rm -r "
						+ CDataSync.strLocalDailyPrepUpdateZipPath();
				Runtime runtime = Runtime.getRuntime();
				try {
					runtime.exec(deleteCmd);
				} catch (Exception e) {

				}
			}
		}

	}


    /**
     * Adds three nullable columns to the attempt table one at a time. The first two share one try,
     * so if adding the first column throws because it already exists or the table is missing, the
     * second is not attempted. The third has its own try and runs either way. For example, if only
     * the first column is present, neither of the first two is added but the third still is.
     * Errors from the first block are logged under DevLog, and those from the third are dropped.
     */
    private void UpgradeAttemptTable(SQLiteDatabase db) {
        String strAddCol1 = "alter table "
                + JallatroApp.oContext.getString(R.string.TABLE_EXAM_ATTEMPTS)+" add "+JallatroApp.oContext.getString(R.string.COLUMN_EXAM_PERCENTILE)+" text null ";
        String strAddCol2 = "alter table "
                + JallatroApp.oContext.getString(R.string.TABLE_EXAM_ATTEMPTS)+" add "+JallatroApp.oContext.getString(R.string.COLUMN_PERCENTILE_UPDATE_DATE)+" text null ";
        String strAddCol3 = "alter table "
                + JallatroApp.oContext.getString(R.string.TABLE_EXAM_ATTEMPTS)+" add "+JallatroApp.oContext.getString(R.string.COLUMN_CUT_OFF_DATA)+" blob null ";

        try{
            db.execSQL(strAddCol1);
            db.execSQL(strAddCol2);
        }catch(Exception ex){

            Log.e("DevLog",""+ex);

        }
        try{

            Log.i(TAG,"Query "+strAddCol3);
             db.execSQL(strAddCol3);

        }catch(Exception ex){
        }
    }

    /**
     * SQLiteOpenHelper throws on a downgrade unless this method is overridden; here it repeats the
     * upgrade path but leaves out the directory cleanup.
     */
    @Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CDataSync
				.SetForceFullSyncFlag(CDataSync.getDATABASE_UPGRADE());
		Log.w(TAG,
				"Downgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_COURSE_GROUPS));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_COURSE_MODULE_MAPPING));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_BRINOTIX_TABS));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext.getString(R.string.TABLE_APP_OBJECTS));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_EXAM_COURSEGROUP_MAPPING));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_BRINOTIX_LESSON_MODULE_MAPPING));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_BRINOTIX_PRODUCTS_FOR_PURCHASE));
		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_TESTCENTER_PRODUCTS_FOR_PURCHASE));

		db.execSQL("DROP TABLE IF EXISTS "
				+ JallatroApp.oContext
						.getString(R.string.TABLE_MODULE_CONCEPTS_MAPPING));
        db.execSQL("DROP TABLE IF EXISTS "
                + JallatroApp.oContext
                .getString(R.string.TABLE_PURCHASE));
        db.execSQL("DROP TABLE IF EXISTS "
                + JallatroApp.oContext
                .getString(R.string.TABLE_IN_APP_PRODUCT_DETAILS));
        // As in onUpgrade, the columns are added before onCreate recreates the eleven dropped
        // tables.
        UpgradeAttemptTable(db);
        onCreate(db);
	}

}
