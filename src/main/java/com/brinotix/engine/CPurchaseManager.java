/*
 * Keeps the app's record of in-app purchases in a local SQLite database and answers whether
 * modules, concepts, lessons, exams and course groups are purchased, free or still buyable, by
 * querying product, mapping and purchase tables. Store sync runs as a chain of activity results:
 * InstanceSyncPurchases reloads server purchase data for a logged-in user, then starts a query for
 * available store products. HandleBillingResponse stores that result and starts a query for
 * purchased products, then stores those and sets the inventory query status. BuyCourse starts a
 * purchase and keeps the calling activity in a static field, which the response handler later uses
 * to chain queries and show alerts. Direct writes go through a static database handle that SetDB
 * must provide, while reads go through CDataSync and are mostly bracketed by OpenRDB and CloseRDB
 * with a token.
 */
package com.brinotix.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.examfunda.apex.R;
import com.jallatro.Purchase.CPurchaseOptions;
import com.jallatro.Purchase.Purchase;
import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.CNamePairDB;
import com.jallatro.common.Consts;
import com.jallatro.inappbillingv3.PurchaseProductActivity;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.integratedtfmobileapp.JallatroAppBL;
import com.jallatro.sync.CDataSync;
import com.jallatro.testcentermobileapp.Entity.CUser;
import com.jallatro.testcentermobileapp.TestCenter;
import com.utils.CDateUtils;
import com.utils.CStringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost every member is static; the single instance held in oInstance only hosts the non-static
 * sync, account-check and JSON-import methods that the static entry points delegate to.
 */
public class CPurchaseManager {

	/**
	 * Each construction adds one to iCount, so the logged number is how many instances existed
	 * before this one; init builds one only while oInstance is null, but a direct call to this
	 * public constructor still builds and counts another.
	 */
	public CPurchaseManager() {
		Log.d(tag, "PurchaseManager Created " + iCount);
		iCount++;
	}

	/**
	 * The context argument is not read; init must run before SyncPurchases or
	 * InsertTFPurchaseDataToDBFromJOSN, because both dispatch through oInstance, and repeated
	 * calls keep the first instance.
	 */
	public static void init(Context oContext) {

		Log.d(tag, "Purchase manager post");
		if (oInstance == null) {
			oInstance = new CPurchaseManager();
		}
	}

	/**
	 * The handle stored here is used directly for every insert, update and delete in this class,
	 * while reads go through CDataSync.QueryMasterDB, so it must be set before any sync, purchase
	 * or import writes rows.
	 */
	public static void SetDB(SQLiteDatabase oDBHandler) {
		m_oMasterDatabase = oDBHandler;
	}

	/**
	 * The CError returned by the instance method is dropped here, so callers of this static entry
	 * cannot see whether the account check or server fetch failed.
	 */
	public static void SyncPurchases() {
		oInstance.InstanceSyncPurchases();
	}

	public CError InstanceSyncPurchases() {
		CError oError = new CError();
		// This account-check result is what the method returns when no user is logged in; for a
		// logged-in user it is replaced by the result of GetTFPurchaseData.
		oError = CheckForGoogleAccount();
		if (CUser.IsUserLoggedIn()) {
			JallatroAppBL oJallatroAppBL = new JallatroAppBL();
			CCommon.TrackEventOnGoogle(JallatroApp.oContext.getString(R.string.Category_Sync_Purchase), JallatroApp.oContext.getString(R.string.Action_Tap), JallatroApp.oContext.getString(R.string.Label_TF_Purchase_Sync), JallatroApp.oContext.getResources().getInteger(R.integer.EventValue));
			// Server purchase data is fetched only for a logged-in user; the event is tracked
			// before the fetch, so it is recorded even when the fetch fails.
			oError = oJallatroAppBL.GetTFPurchaseData();
		}
		else {
			// With no user logged in, every row of the purchase table is deleted, so checks such
			// as CheckPurchasedModule and CheckExamPurchased find nothing purchased until a later
			// sync refills it.
			m_oMasterDatabase.delete(JallatroApp.oContext.getString(R.string.TABLE_PURCHASE), null, null);
			Log.w(tag, "Not syncing purchases with TF....not logged in");
		}
		
		// The store side runs independently of login: a ready Google account starts the
		// available-products query, whose result arrives later in HandleBillingResponse under
		// REQ_CODE_QUERY_AVAILABLE and continues the chain from there.
		if (CUser.IsGoogleAccountReady()) {
			CCommon.TrackEventOnGoogle(JallatroApp.oContext.getString(R.string.Category_Sync_Purchase), JallatroApp.oContext.getString(R.string.Action_Tap), JallatroApp.oContext.getString(R.string.Label_Google_Purchase_Sync), JallatroApp.oContext.getResources().getInteger(R.integer.EventValue));
			RefreshAvailableProductsList(JallatroApp.oContext);
		}
		else {
			Log.w(tag,"Google account is not ready...not syncing purchases");
			// Without a ready account no store query runs, so the inventory status is set to
			// success here to end the sync chain at this point.
			CDataSync.SetQueryInventoryStatus(JallatroApp.oContext.getResources().getInteger(R.integer.QUERY_INVENTORY_SUCCESS));
		}

		return oError;
	}

	/**
	 * Called with activity results and dispatches on the request code: IAB setup,
	 * available-products query, purchased-products query, or a purchase; any other code only opens
	 * and closes the database token.
	 */
	public static void HandleBillingResponse(int requestCode, int resultCode, Intent data) {
		String strDBToken = CDataSync.GetDBToken("CPurchaseManager.HandleBillingResponse");
		// The database is opened only when no handle has been set through SetDB, while the token
		// is passed to CloseRDB at the end on every path through the method.
		if (m_oMasterDatabase == null) {
			CDataSync.OpenRDB(strDBToken);
		}
		
		if (requestCode == JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_IAB_SETUP)) {
			// A failed billing setup is recorded as a successful inventory query, so the sync is
			// treated as finished; the response code, read with a default of -2 when the extra is
			// absent, and the message are not used further.
			if (resultCode != Activity.RESULT_OK) {
					int iResponseCode;
					String strMessage;
					iResponseCode = data.getIntExtra("iResponseCode", -2);
					strMessage = data.getStringExtra("strMessage");
					CDataSync.SetQueryInventoryStatus(JallatroApp.oContext.getResources().getInteger(R.integer.QUERY_INVENTORY_SUCCESS));
			}
		}
		else if (requestCode == JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_QUERY_AVAILABLE)) {
			// On success the returned product details replace the stored table, then the
			// purchased-products query is started from the activity saved by
			// RefreshAvailableProductsList; the inventory status is left for that second result to
			// set.
			if (resultCode == Activity.RESULT_OK) {
				InsertAvailableProductsInDB(data);
				if(oCallingActivity != null)
				{
					RefreshPurchaseData(oCallingActivity);
				}
				else
				{
					// Without a saved activity the next query cannot be started through
					// startActivityForResult, so the chain stops here and the inventory query is
					// marked as failed.
					Log.e(tag, "Calling activity is null");
					CDataSync.SetQueryInventoryStatus(JallatroApp.oContext.getResources().getInteger(R.integer.QUERY_INVENTORY_FAILED));
				}
			} else {
				int iResponseCode;
				String strResponseMsg;
				iResponseCode = data.getIntExtra("iResponseCode", 0);
				strResponseMsg = data.getStringExtra("strResponseMsg");
				Log.d("Purchase", "querying products failed.. " + "ResponseCode = " + iResponseCode + " ResponseMsg = " + strResponseMsg);
				CDataSync.SetQueryInventoryStatus(JallatroApp.oContext.getResources().getInteger(R.integer.QUERY_INVENTORY_FAILED));
			}
		}
		else if (requestCode == JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_QUERY_PURCHASED)) {
			// Purchased products are written before the status is set to success, so anything
			// reading the status afterwards sees the rows already stored.
			if (resultCode == Activity.RESULT_OK) {
				InsertPurchasedProductsInDB(data);
				CDataSync.SetQueryInventoryStatus(JallatroApp.oContext.getResources().getInteger(R.integer.QUERY_INVENTORY_SUCCESS));
			} else {
				int iResponseCode;
				String strResponseMsg;
				iResponseCode = data.getIntExtra("iResponseCode", 0);
				strResponseMsg = data.getStringExtra("strResponseMsg");
				Log.d("Purchase", "querying purchased products failed.. " + "ResponseCode = " + iResponseCode + " ResponseMsg = " + strResponseMsg);
				CDataSync.SetQueryInventoryStatus(JallatroApp.oContext.getResources().getInteger(R.integer.QUERY_INVENTORY_FAILED));
			}
		} else if (requestCode == JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_PURCHASE)) {
			// A purchase result with RESULT_OK and non-null data is stored through
			// AddBoughtCourseToDB; RESULT_OK with null data stores nothing and shows no alert.
			switch (resultCode) {			
				// Purchase Successful
				case Activity.RESULT_OK:
					Log.d("Purchase", "purchase successful");
					if (data == null) {
						Log.d("Purchase", "data is null.");
						break;
					}

					// The purchase-success analytics event is sent only when the
					// RELEASE_LEVEL_FINAL resource flag is true.
					if (JallatroApp.oContext.getResources().getBoolean(R.bool.RELEASE_LEVEL_FINAL)) {
						CCommon.TrackEventOnGoogle(JallatroApp.oContext.getString(R.string.Category_Purchase_Product), JallatroApp.oContext.getString(R.string.Action_Tap), JallatroApp.oContext.getString(R.string.Label_Google_Purchase_Success), JallatroApp.oContext.getResources().getInteger(R.integer.EventValue));
					}
					
					// Record the bought course in the purchase table
					AddBoughtCourseToDB(data);
					break;

				// Every result code other than RESULT_OK takes this branch; the inner switch has
				// only a default case, so every iResult value, including the -2 used when the
				// extra is absent, leads to the same failure alert.
				default:
					int iResponseCode;
					String strResponseMsg;
					iResponseCode = data.getIntExtra("iResult", -2);
					strResponseMsg = data.getStringExtra("strErrorMessage");
					switch (iResponseCode) {
						// Purchase failed
						default:
							Log.d("Purchase", "purchase failed");

							// If purchase failed, an alert is displayed to the user
							CCommon.ShowOKAlert(R.string.alert_title_purchase_failed, R.string.error_purchase_failed, null, oCallingActivity);
							// The saved activity is cleared after the alert so a later response
							// does not reuse it; the success path leaves it set.
							oCallingActivity = null;
							break;
					}
					break;
			}
		}
		CDataSync.CloseRDB(strDBToken);
	}

	/**
	 * Checks if the module category is included in list of the modules purchased
	 * 
	 * @param strModule
	 * @return
	 */
	public static Boolean CheckPurchasedModule(String strModule) {
		// Checks the purchase for the course group saved in shared preferences under CourseGrpID,
		// not one passed in: for example, module M sold as product 7 in that group and a purchase
		// row for product 7 give a count of 1, so the method returns true.
		String strDBToken = CDataSync.GetDBToken("CPurchaseManager.CheckPurchasedModule");
		CDataSync.OpenRDB(strDBToken);
		Boolean bPurchased = false;

		Cursor oProducts = CDataSync.QueryMasterDB("select * from tblBrinotixProductsForPurchase where module_guid='" + strModule + "' and course_group_id = '" + CNamePairDB.getIntFromSharedPref(JallatroApp.oContext, "CourseGrpID") + "' and product_id in (select product_id from tblPurchase)");
		bPurchased = oProducts.getCount() > 0;
		CDataSync.CloseRDB(strDBToken);
		return bPurchased;
	}

	/**
	 * 
	 * @param iCourseGroup
	 * @return Boolean value whether the requested course can be purchased
	 */
	public static Boolean CheckBrinoTixCoursegroupCanBeBought(int iCourseGroup) {
		// Buyable here means nothing for the group has been bought yet: with group 5 sold as
		// products 10 and 11 and a purchase row for 11, the join returns a row and the method
		// returns false; it also returns false when the app context is null.
		Log.d(tag, "Checking if " + iCourseGroup + " can be bought");
		String str;
		Boolean bCanBePurchased;
		if (JallatroApp.oContext == null) {
			Log.d("CPurchaseManager", "Context is set to null");
			bCanBePurchased = false;
		}
		else {
			str = "select A.* from " + JallatroApp.oContext.getString(R.string.TABLE_BRINOTIX_PRODUCTS_FOR_PURCHASE) + " A inner join tblPurchase B on A.product_id = B.product_id where A.course_group_id=" + iCourseGroup;
			Log.d("CPurchaseManager", str);
			String strToken = CDataSync.GetDBToken("CpurchaseMAnager.CheckSkillbuildeCourseGRoupcanbebought");
			CDataSync.OpenRDB(strToken);
			Cursor oCursor = CDataSync.QueryMasterDB(str);
			int iLength = oCursor.getCount();
			oCursor.close();
			CDataSync.CloseRDB(strToken);
			// Only the row count matters, so any number of matching purchases gives the same false
			// result and zero gives true.
			bCanBePurchased = (iLength == 0);
		}
		return bCanBePurchased;
	}
	
	/**
	 * 
	 * @param strModuleGUID
	 * @return FewFreeContent if the module has at least one free lesson or exam, otherwise NoFreeContent
	 */
	public static Consts.FreeStatus CheckFreeStatusForModule(String strModuleGUID) {
		// Lessons are checked first and exams only when no free lesson exists, so a module with a
		// free lesson never runs the exam query; IsFree is compared against the text 'True', so
		// other spellings count as not free.
		String strToken = CDataSync.GetDBToken("CPurchaseManager.CheckFreeStatusForModule");
		CDataSync.OpenRDB(strToken);
		Boolean bFreeFound = false;
		
		// Grouping by entity_id only collapses duplicate mappings of the same lesson; since only a
		// count above zero is tested, it does not change the outcome.
		Cursor oLessonCursor = CDataSync.QueryMasterDB("select * from tblLessonModuleMapping where IsFree='True' and module_guid='" + strModuleGUID + "' and course_group_id = '" + CNamePairDB.getIntFromSharedPref(JallatroApp.oContext, "CourseGrpID") + "' group by entity_id");		
		bFreeFound = oLessonCursor.getCount() > 0;
		oLessonCursor.close();

		if (!bFreeFound) {
			Cursor oExamCursor = CDataSync.QueryMasterDB("select * from tblExamCourseGroupMapping where IsFree='True' and module_guid='" + strModuleGUID + "' and course_group_id = '" + CNamePairDB.getIntFromSharedPref(JallatroApp.oContext, "CourseGrpID") + "' group by ExamVariantGUID");
			bFreeFound = oExamCursor.getCount() > 0;
			oExamCursor.close();
		}

		// Only two outcomes are produced: FewFreeContent when at least one free lesson or exam
		// exists, otherwise NoFreeContent.
		Consts.FreeStatus oStatus = bFreeFound ? Consts.FreeStatus.FewFreeContent : Consts.FreeStatus.NoFreeContent;

		CDataSync.CloseRDB(strToken);
		return oStatus;
	}
	
	/**
	 * 
	 * @param strTopicGUID
	 * @return the status of free content for this topic
	 */
	public static Consts.FreeStatus CheckFreeStatusForTopic(String strTopicGUID) {
		// Works like CheckFreeStatusForModule but filters lessons and exams by TopicGUID instead
		// of module_guid, within the course group stored in shared preferences.
		String strToken = CDataSync.GetDBToken("CPurchaseManager.CheckFreeStatusForModule");
		CDataSync.OpenRDB(strToken);
		Boolean bFreeFound = false;
		
		Cursor oLessonCursor = CDataSync.QueryMasterDB("select * from tblLessonModuleMapping where IsFree='True' and course_group_id = '" + CNamePairDB.getIntFromSharedPref(JallatroApp.oContext, "CourseGrpID") + "' and TopicGUID='" + strTopicGUID + "' group by entity_id");		
		bFreeFound = oLessonCursor.getCount() > 0;
		oLessonCursor.close();

		if (!bFreeFound) {
			Cursor oExamCursor = CDataSync.QueryMasterDB("select * from tblExamCourseGroupMapping where IsFree='True' and course_group_id = '" + CNamePairDB.getIntFromSharedPref(JallatroApp.oContext, "CourseGrpID") + "' and TopicGUID='" + strTopicGUID + "' group by ExamVariantGUID");
			bFreeFound = oExamCursor.getCount() > 0;
			oExamCursor.close();
		}

		Consts.FreeStatus oStatus = bFreeFound ? Consts.FreeStatus.FewFreeContent : Consts.FreeStatus.NoFreeContent;

		CDataSync.CloseRDB(strToken);
		return oStatus;
	}

	/**
	 * 
	 * @param strConceptGUID
	 * @return the status of free content for this concept
	 */
	public static Consts.FreeStatus CheckFreeStatusForConcept(String strConceptGUID) {
		// Works like the topic variant but filters on ConceptGUID; lessons are checked before
		// exams and the exam query runs only when no free lesson is found.
		String strToken = CDataSync.GetDBToken("CPurchaseManager.CheckFreeStatusForModule");
		CDataSync.OpenRDB(strToken);
		Boolean bFreeFound = false;
		
		Cursor oLessonCursor = CDataSync.QueryMasterDB("select * from tblLessonModuleMapping where IsFree='True' and course_group_id = '" + CNamePairDB.getIntFromSharedPref(JallatroApp.oContext, "CourseGrpID") + "' and ConceptGUID='" + strConceptGUID + "' group by entity_id");		
		bFreeFound = oLessonCursor.getCount() > 0;
		oLessonCursor.close();

		if (!bFreeFound) {
			Cursor oExamCursor = CDataSync.QueryMasterDB("select * from tblExamCourseGroupMapping where IsFree='True' and course_group_id = '" + CNamePairDB.getIntFromSharedPref(JallatroApp.oContext, "CourseGrpID") + "' and ConceptGUID='" + strConceptGUID + "' group by ExamVariantGUID");
			bFreeFound = oExamCursor.getCount() > 0;
			oExamCursor.close();
		}

		Consts.FreeStatus oStatus = bFreeFound ? Consts.FreeStatus.FewFreeContent : Consts.FreeStatus.NoFreeContent;

		CDataSync.CloseRDB(strToken);
		return oStatus;
	}

	/**
	 * 
	 * @param iCourseGroup
	 * @return Boolean value whether the requested course can be purchased
	 */
	public static Boolean CheckTestCenterCoursegroupCanBeBought(int iCourseGroup) {
		// Nested lookup from inside out: exam variants mapped to the course group, then the test
		// center products that contain any of those variants, then purchase rows for those
		// products; zero rows means nothing for the group has been bought, so it returns true.
		String str = " select * from " + JallatroApp.oContext.getString(R.string.TABLE_PURCHASE) + " where "
													+ JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + " in (  select  " 
													+ JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + " from  "
													+ JallatroApp.oContext.getString(R.string.TABLE_TESTCENTER_PRODUCTS_FOR_PURCHASE) + " where "
													+ JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + " in (  select "
													+ JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) + " from  " 
													+ JallatroApp.oContext.getString(R.string.TABLE_EXAM_COURSEGROUP_MAPPING) + " where "
													+ JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + " = " + iCourseGroup
												   +" )  group by "
												    + JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + " ) ";
		String strToken = CDataSync.GetDBToken("CpurchaseMAnager.CheckTestCenterCoursegroupCanBeBought");
		CDataSync.OpenRDB(strToken);
		Cursor oCursor = CDataSync.QueryMasterDB(str);
		int iLength = oCursor.getCount();
		oCursor.close();
		CDataSync.CloseRDB(strToken);
		Boolean bCanBePurchased = (iLength == 0);
		return bCanBePurchased;
	}

	/**
	 * A concept is locked when it has no free lessons or exams in the course group
	 * and the module it is mapped to has not been purchased.
	 */
	public static Boolean CheckConceptLocked(String strConceptGUID, String strCourseGroupID) {
		// Steps run in a fixed order and stop early: a free lesson or a free exam in the given
		// course group means unlocked, a concept with no module mapping is also reported unlocked,
		// and only otherwise does the module purchase decide.
		Boolean locked = false;
		Log.d(tag, "Checking if concept " + strConceptGUID + " from grp id " + strCourseGroupID + " is locked");
		
		String strDBToken = CDataSync.GetDBToken("CPurchaseManager.CheckConceptLocked");
		CDataSync.OpenRDB(strDBToken);
		// The free checks use the course group passed in, while the purchase check in
		// CheckPurchasedModule uses the group stored in shared preferences.
		Cursor oFreeLessons = CDataSync.QueryMasterDB("select * from " + JallatroApp.oContext.getString(R.string.TABLE_BRINOTIX_LESSON_MODULE_MAPPING) + " where ConceptGUID='" + strConceptGUID + "' and IsFree='True' and " + JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + "='" + strCourseGroupID + "'");
		oFreeLessons.close();
		if (oFreeLessons.getCount() > 0)
			return false;
		
		Log.e(tag, "Step 1");
		Cursor oFreeExams = CDataSync.QueryMasterDB("select * from " + JallatroApp.oContext.getString(R.string.TABLE_EXAM_COURSEGROUP_MAPPING) + " where ConceptGUID='" + strConceptGUID + "' and IsFree='True' and " + JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID) + "='" + strCourseGroupID + "'");		
		oFreeExams.close();
		if (oFreeExams.getCount() > 0)
			return false;
		
		Log.e(tag, "Step 2");
		Cursor oModuleOfConcept = CDataSync.QueryMasterDB("select * from " + JallatroApp.oContext.getString(R.string.TABLE_MODULE_CONCEPTS_MAPPING) + " where " + JallatroApp.oContext.getString(R.string.COLUMN_CONCEPT_GUID) + "='" + strConceptGUID + "'");
		if (oModuleOfConcept.getCount() == 0) {
			oModuleOfConcept.close();
			Log.e(tag, "Concept " + strConceptGUID + " is not mapped");
			return false;
		}
		oModuleOfConcept.moveToFirst();
		// When a concept is mapped to several modules, only the module in the first returned row
		// is checked for purchase.
		String strModule = oModuleOfConcept.getString(oModuleOfConcept.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_GUID)));
		Log.e(tag, "Step 3");
		// CheckPurchasedModule takes and closes its own database token, nested inside the one held
		// here.
		locked = !CPurchaseManager.CheckPurchasedModule(strModule);
		CDataSync.CloseRDB(strDBToken);
		oModuleOfConcept.close();
		Log.d(tag, "locked is " + locked);
		return locked;
	}

	/**
	 * Returns the module of the first mapping row for the concept, or null when the concept has no
	 * mapping.
	 */
	public static String GetModuleGUIDforConcept(String strConceptGUID) {
		
		String strDBToken = CDataSync.GetDBToken("CPurchaseManager.GetModuleGUIDforConcept");
		CDataSync.OpenRDB(strDBToken);
		String strModuleGUID = null;
		Cursor oModuleOfConcept = CDataSync.QueryMasterDB("select * from " + JallatroApp.oContext.getString(R.string.TABLE_MODULE_CONCEPTS_MAPPING) + " where " + JallatroApp.oContext.getString(R.string.COLUMN_CONCEPT_GUID) + "='" + strConceptGUID + "'");
		if (oModuleOfConcept.getCount() == 0) {
			Log.e(tag, "Concept " + strConceptGUID + " is not mapped");
			oModuleOfConcept.close();
			return strModuleGUID;
		}

		oModuleOfConcept.moveToFirst();
		strModuleGUID = oModuleOfConcept.getString(oModuleOfConcept.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_GUID)));
		oModuleOfConcept.close();
		CDataSync.CloseRDB(strDBToken);	
		return strModuleGUID;
	}

	public static Boolean CheckLessonPurchased(String strLessonGUID) {
		String strDBToken = CDataSync.GetDBToken("CPurchaseManager.CheckLessonPurchased");
		CDataSync.OpenRDB(strDBToken);
		Boolean bPurchased = false;
		// The lesson's Course column is matched against purchased product ids, so a lesson counts
		// as purchased when any purchase row carries its Course value.
		Cursor oProducts = CDataSync.QueryMasterDB("select * from tblLessonModuleMapping A inner Join tblPurchase B on B.product_id=A.Course where A.GUID='" + strLessonGUID + "'");
		bPurchased = oProducts.getCount() > 0;
		oProducts.close();
		CDataSync.CloseRDB(strDBToken);
		return bPurchased;
	}

	/**
	 * Entry point for buying a product; the id is passed to the store as a string, and callers in
	 * this class build it from an integer product id.
	 */
	public static void BuyCourse(final String strCourseID, final Activity oThisActivity) {
		if (!CCommon.isNetworkAvailable(oThisActivity)) {
			// When offline, the alert's retry action calls BuyCourse again with the same
			// arguments, so the network check repeats on each retry.
			CCommon.ShowNoNetworkAlert(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BuyCourse(strCourseID, oThisActivity);
				}
			}, null, oThisActivity);
		} else {
			Log.i(tag, "Buying course " + strCourseID);
			// A blank course id is only logged; no purchase activity is started and no alert is
			// shown.
			if (CStringUtils.IsBlank(strCourseID)) {
				Log.e(tag, "Course id is blank");
			} else {
				if (JallatroApp.oContext.getResources().getBoolean(R.bool.RELEASE_LEVEL_FINAL)) {
					CCommon.TrackEventOnGoogle(JallatroApp.oContext.getString(R.string.Category_Purchase_Product), JallatroApp.oContext.getString(R.string.Action_Tap), JallatroApp.oContext.getString(R.string.Label_Google_Purchase_Request), JallatroApp.oContext.getResources().getInteger(R.integer.EventValue));
				}
				// The activity is saved before launching so that HandleBillingResponse can show
				// the failure alert on it.
				oCallingActivity = oThisActivity;
				Intent oIntent = new Intent(oThisActivity, CPurchaseOptions.class);
				boolean debug = JallatroApp.oContext.getResources().getBoolean(R.bool.DEBUG_PURCHASE);
				// With DEBUG_PURCHASE on, the store receives the fixed test id
				// android.test.purchased and the real course id is kept in
				// m_strLastPurchasedCourse, because AddBoughtCourseToDB then takes the product id
				// from that field instead of from the result.
				if (debug) {
					m_strLastPurchasedCourse = strCourseID;
					oIntent.putExtra("strPurchaseId", "android.test.purchased");
				} else {
					oIntent.putExtra("strPurchaseId", strCourseID);
				}
				oIntent.putExtra("CourseID", strCourseID);
				oIntent.putExtra("strTypeOfIab", JallatroApp.oContext.getString(R.string.REQ_TYPE_PURCHASE));
				// REQ_CODE_PURCHASE is the request code that HandleBillingResponse matches to
				// reach its purchase branch.
				oThisActivity.startActivityForResult(oIntent, JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_PURCHASE));
			}
		}
	}

	/**
	 * Stores the course bought through Google Play in the purchase table.
	 * 
	 * @param data result of the purchase flow
	 */
	public static void AddBoughtCourseToDB(Intent data) {
		String strProductId;
		boolean debug = JallatroApp.oContext.getResources().getBoolean(R.bool.DEBUG_PURCHASE);
		if (debug) {
			// In debug mode the product id comes from the field set by BuyCourse, since the result
			// describes the test product rather than the course.
			strProductId = m_strLastPurchasedCourse;
		}
		else
			strProductId = data.getStringExtra("strProductId");
		Log.d(tag, "Addding course " + m_strLastPurchasedCourse + " to the database");

		String strPackageName = data.getStringExtra("strPackageName");
		String strOrderID = data.getStringExtra("strOrderId");
		String strDeveloperPayload = data.getStringExtra("strDeveloperPayload");
		
		String strPurchaseTime = data.getStringExtra("strPurchaseTime");
		// Integer.parseInt throws NumberFormatException when the purchase-state extra is absent or
		// not numeric, which ends the method before the database is opened or any row is written.
		int iPurchaseState = Integer.parseInt(data.getStringExtra("strPurchaseState"));
		String strPurchaseToken = data.getStringExtra("strPurchaseToken");
		String strPurchaseSignature = data.getStringExtra("strPurchaseSignature");
		int iStoreType;
		
		String strDBToken = CDataSync.GetDBToken("CPurchaseManager.AddBoughtCourseToDB");
		CDataSync.OpenRDB(strDBToken);
		iStoreType = Consts.PurchaseCategory.Android.value();
		Cursor oProductDetails;
		// The price comes from the product details table filled by InsertAvailableProductsInDB;
		// the id is concatenated without quotes, so it is compared as a numeric literal, for
		// example product_id=42, and the price stays empty when no details row exists.
		oProductDetails = CDataSync.QueryMasterDB("select * from " + JallatroApp.oContext.getString(R.string.TABLE_IN_APP_PRODUCT_DETAILS) + " where " + JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + "=" + strProductId);
		String strPrice = "";
		if (oProductDetails.getCount() > 0) {
			oProductDetails.moveToFirst();
			strPrice = oProductDetails.getString(oProductDetails.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRICE)));
		}
		oProductDetails.close();

		ContentValues oValues = new ContentValues();
		// A missing purchase time is stored as the string 0 rather than null.
		if (strPurchaseTime == null) {
			strPurchaseTime = "0";
		}
		
		// The expiry is thirty calendar days from now, with month and year rollover handled by
		// Calendar.add, and it is stored in Date.toString form rather than in the format of the
		// purchase time.
		Date today = new Date();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 30);
		Date date30 = cal.getTime();
		Log.d(tag, "Date 30 Days + Current Date" + date30);
		
		oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID), strProductId);
		oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_STORETYPE), iStoreType);
		oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_dtPURCHASEDON), strPurchaseTime);
		oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_dtEXPIREDON), date30.toString());
		oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PRICE), strPrice);
		// Rows written here are tagged with the Android store type and the Google Play payment
		// method, which sets them apart from server-imported rows.
		oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PAYMENT_METHOD), Consts.PurchasePaymentModeEnum.GooglePlayStore.value());
		oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_ORDER_ID), strOrderID);
		Log.d(tag, "db is " + m_oMasterDatabase);
		// SQLiteDatabase.insert returns -1 on failure; the failure is only logged and the method
		// continues normally.
		long iResponse = m_oMasterDatabase.insert(JallatroApp.oContext.getString(R.string.TABLE_PURCHASE), null, oValues);
		if (iResponse == -1) {
			Log.d("Purchase", iResponse + "");
		} else {
			Log.d("Purchase", iResponse + " Insert successful");
		}
		CDataSync.CloseRDB(strDBToken);

	}

	/**
	 * Finds the product that sells only this module: the inner query counts modules per product in
	 * the stored course group and keeps products with exactly one. For example, product 5 covering
	 * modules A and B has a count of 2 and product 6 covering only A has 1, so A yields 6; the
	 * result is -1 when nothing matches.
	 */
	public static Integer GetProductIDForModuleGUID(String strModuleGUID) {		
		Integer iProductID = -1;
		String strDBToken = CDataSync.GetDBToken("CPurchaseManager.GetProductIDForModuleGUID");
		CDataSync.OpenRDB(strDBToken);

		Cursor oProducts = CDataSync.QueryMasterDB("select module_guid, product_id from tblBrinotixProductsForPurchase where product_id in (select product_id from " + "(select product_id,modulecount from (select count(*) modulecount,product_id from tblBrinotixProductsForPurchase where course_group_id = '" + CNamePairDB.getIntFromSharedPref(JallatroApp.oContext, "CourseGrpID") + "' group by product_id)B where B.modulecount=1)C" + ")" + " and module_guid='" + strModuleGUID + "' and CanBePurchased='1'");
		if (oProducts.getCount() > 0) {
			oProducts.moveToFirst();
			iProductID = oProducts.getInt(oProducts.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID)));
			Log.d(tag, "product id found is " + iProductID );
		}
		oProducts.close();
		CDataSync.CloseRDB(strDBToken);
		return iProductID;
	}

	/**
	 * Fills oCourseMap with the purchasable products of the course group that contain the most modules.
	 * 
	 * @return 0 on success, -1 if the maximum could not be found
	 */
	public static Integer GetProductIDForCourseGroup(int iCourseGroup, HashMap<String, Integer> oCourseMap) {		
		String strDBToken = CDataSync.GetDBToken("CPurchaseManager.GetProductODForCourseGroup");
		CDataSync.OpenRDB(strDBToken);
		// HAVING Count > 1 limits this to multi-module bundles, the counterpart of the
		// single-module lookup in GetProductIDForModuleGUID; an aggregate without GROUP BY yields
		// one row even when no product qualifies.
		Cursor oFindMaxCursor = CDataSync.QueryMasterDB("select max(Count) as Max from (select *, count(product_id) as Count from tblBrinotixProductsForPurchase A where course_group_id= " + iCourseGroup +" and CanBePurchased='1' group by product_id having Count > 1)");
		if (oFindMaxCursor.getCount() > 0) {
			oFindMaxCursor.moveToFirst();
			int iMaxNoOfModules = oFindMaxCursor.getInt(oFindMaxCursor.getColumnIndex("Max"));
			Log.d(tag, "Maximum no of modules in coursegroup " + iCourseGroup + " count> " + iMaxNoOfModules);
			// Every purchasable product whose module count equals the maximum goes into the map:
			// with products 5 and 8 at three modules and 9 at two, the maximum is 3 and the map
			// gets 5 and 8, keyed by cleaned display name.
			Cursor oAllCoursesCursor = CDataSync.QueryMasterDB("select *, count(product_id) as Count from tblBrinotixProductsForPurchase A where course_group_id=" + iCourseGroup + " and CanBePurchased='1' group by product_id having Count = " + iMaxNoOfModules);
			if (oAllCoursesCursor.getCount() > 0) {
				oAllCoursesCursor.moveToFirst();
				do {
					// Keys are names, so two products with the same cleaned name leave only the
					// later one in the map.
					oCourseMap.put(CStringUtils.ReplaceDecoderExceptionCharacters(oAllCoursesCursor.getString(oAllCoursesCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_NAME)))), oAllCoursesCursor.getInt(oAllCoursesCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID))));
				}
				while (oAllCoursesCursor.moveToNext());
			}
			oFindMaxCursor.close();
			oAllCoursesCursor.close();
			CDataSync.CloseRDB(strDBToken);
			return 0;
		}
		
		Log.e(tag, "Error calculating the maximum modules for coursegroup " + iCourseGroup);
		oFindMaxCursor.close();
		CDataSync.CloseRDB(strDBToken);
		return -1;
	}
	
	public static Integer GetProductIDForExamVarUID(String strExamVarGUID) {
		
		Integer iProductID = -1;
		String strDBToken = CDataSync.GetDBToken("CPurchaseManager.GetProductIDForExamVarUID");
		CDataSync.OpenRDB(strDBToken);
		// Lists each product that contains this exam along with its exam count; the CanBePurchased
		// filter applies to the exam's own rows in the subquery, and without ORDER BY the first
		// row, whose product is returned, is whichever the database gives first.
		Cursor oProducts = CDataSync.QueryMasterDB("select count(*) examcount, product_id  from tblTestCenterProductsForPurchase  where product_id in(  select product_id  from tblTestCenterProductsForPurchase  where ExamVariantGUID  ='" + strExamVarGUID + "' and CanBePurchased='1'  )  group by(product_id) ");
		Log.d(tag, "Purchase query row count is " + oProducts.getCount());
		if (oProducts.getCount() > 0) {
			oProducts.moveToFirst();
			iProductID = oProducts.getInt(oProducts.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID)));
		}
		
		oProducts.close();
		CDataSync.CloseRDB(strDBToken);
		return iProductID;
	}
	
	/**
	 * Runs the same query as GetProductIDForExamVarUID and returns its row count, so a count of 1
	 * means that method's result is the only candidate product.
	 */
	public static Integer GetProductCountForExamVarUID(String strExamVarGUID) {
		
		String strDBToken = CDataSync.GetDBToken("CPurchaseManager.GetProductIDForExamVarUID");
		CDataSync.OpenRDB(strDBToken);
		Cursor oProducts = CDataSync.QueryMasterDB("select count(*) examcount, product_id  from tblTestCenterProductsForPurchase  where product_id in(  select product_id  from tblTestCenterProductsForPurchase  where ExamVariantGUID  ='" + strExamVarGUID + "' and CanBePurchased='1'  )  group by(product_id) ");
		Log.d(tag, "Purchase query row count is " + oProducts.getCount());
		int iProductCount = oProducts.getCount();
		
		oProducts.close();
		CDataSync.CloseRDB(strDBToken);
		return iProductCount;
	}
	
	
	/**
	 * Shows the purchasable products containing the exam and buys the chosen one.
	 */
	public static void PurchaseCoursesForTCExam(String strExamVarGUID) {
		// Shows a chooser of the products that contain the exam and buys the chosen one; when none
		// exist it returns without showing a dialog.
		String strQuery = "select Name, product_id  from tblTestCenterProductsForPurchase  where product_id in(  select product_id  from tblTestCenterProductsForPurchase  where ExamVariantGUID  ='" + strExamVarGUID + "' and CanBePurchased='1'  )  group by product_id";
		String strToken = CDataSync.GetDBToken("TestCenter.PurchaseTCCourse");
		CDataSync.OpenRDB(strToken);
		Cursor oCursor = CDataSync.QueryMasterDB(strQuery);
		AlertDialog.Builder adb = new AlertDialog.Builder(TestCenter.getInsatance());
		adb.setTitle(TestCenter.getAppContext().getText(R.string.btn_label_select_courseware_to_buy));
		adb.setNegativeButton(TestCenter.getAppContext().getText(R.string.btn_label_cancel), null);
		final ArrayAdapter<String> oAdapter = new ArrayAdapter<String>(TestCenter.getInsatance(), R.layout.list_item_generic, R.id.label);
		final HashMap<String, Integer> oMap = new HashMap<String, Integer>();
		if (oCursor.getCount() == 0) {
			return;
		}
		oCursor.moveToFirst();
		do {
			String str = oCursor.getString(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_NAME)));
			str = CStringUtils.ReplaceDecoderExceptionCharacters(str);
			// The map goes from displayed name to product id because the click handler only gets
			// back the text of the selected row.
			oMap.put(str, oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID))));
			oAdapter.add(str);
		}
		while (oCursor.moveToNext());
		adb.setAdapter(oAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = oAdapter.getItem(which);
				Integer iProductID = oMap.get(str);
				// The integer product id is turned into the string id that BuyCourse passes to the
				// store, with TestCenter's instance as the activity that receives the result.
				CPurchaseManager.BuyCourse("" + iProductID, TestCenter.getInsatance());
			}
		});
		adb.show();
		// The adapter already holds the names, so the cursor can be closed after show without
		// changing the dialog.
		oCursor.close();
		CDataSync.CloseRDB(strToken);
	}

	/**
	 * Shows the purchasable products of the course group
	 */
	public static void PurchaseTCCourseGroup(int iCourseGroupID) {
		// Uses the TestCenter instance as the activity that hosts the dialog and receives the
		// purchase result.
		PurchaseTCCourseGroup(iCourseGroupID, TestCenter.getInsatance());
	}
	
	/**
	 * The caller must already hold an open database token, since this only runs the query.
	 */
	private static Cursor PurchaseTCCourseGroupQuery(int iCourseGroupID) {
		// Counts, per product, the rows whose exam variants appear in the course group and keeps
		// the products at the highest count: with variants X and Y in the group, product 1 holding
		// both scores 2 and product 2 holding X scores 1, so only product 1 is kept. The maximum
		// is taken over all products before the CanBePurchased filter.
		String strQuery = "select * from (select *, count(product_id) m_count  from tblTestCenterProductsForPurchase  where ExamVariantGUID in(  select ExamVariantGUID  from tblTestCenterProductsForPurchase  where course_group_id = " + iCourseGroupID + " )  group by product_id) A  where A.m_count = (select max(m_max) from (select count(product_id) m_max  from tblTestCenterProductsForPurchase  where ExamVariantGUID in(  select ExamVariantGUID  from tblTestCenterProductsForPurchase  where course_group_id =  " + iCourseGroupID + " )  group by product_id) )  and CanBePurchased='1' "; 
		return CDataSync.QueryMasterDB(strQuery);
	}
	
	/**
	 * True when the query returns at least one row, which is the condition under which
	 * PurchaseTCCourseGroup shows its chooser instead of returning silently.
	 */
	public static boolean isTCCourseGroupPurchaseAble(int iCourseGroupID) {
		String strToken = CDataSync.GetDBToken("TestCenter.PurchaseTCCourse");
		CDataSync.OpenRDB(strToken);
		boolean retVal = true;
		Cursor oCursor = PurchaseTCCourseGroupQuery(iCourseGroupID);
		if (oCursor.getCount() == 0) {
			retVal = false;
		}
		oCursor.close();
		CDataSync.CloseRDB(strToken);
		return retVal;
	} 
	
	
	/**
	 * Shows the purchasable products of the course group and buys the chosen one
	 */
	public static void PurchaseTCCourseGroup(int iCourseGroupID, Activity oContext) {
		// Same chooser flow as PurchaseCoursesForTCExam but for the group's top products; the
		// given activity hosts the dialog and becomes the activity whose result BuyCourse waits
		// for.
		String strToken = CDataSync.GetDBToken("TestCenter.PurchaseTCCourse");
		CDataSync.OpenRDB(strToken);
		Cursor oCursor = PurchaseTCCourseGroupQuery(iCourseGroupID);
		AlertDialog.Builder adb = new AlertDialog.Builder(oContext);
		adb.setTitle(oContext.getText(R.string.btn_label_select_courseware_to_buy));
		adb.setNegativeButton(oContext.getText(R.string.btn_label_cancel), null);
		final ArrayAdapter<String> oAdapter = new ArrayAdapter<String>(oContext, R.layout.list_item_generic, R.id.label);
		final HashMap<String, Integer> oMap = new HashMap<String, Integer>();
		// With no candidate products the method returns before building the list, so the user sees
		// no dialog.
		if (oCursor.getCount() == 0) {
			oCursor.close();
			return;
		}
		oCursor.moveToFirst();
		do {
			String str = oCursor.getString(oCursor.getColumnIndex(oContext.getString(R.string.COLUMN_NAME)));
			str = CStringUtils.ReplaceDecoderExceptionCharacters(str);
			oMap.put(str, oCursor.getInt(oCursor.getColumnIndex(oContext.getString(R.string.COLUMN_PRODUCT_ID))));
			oAdapter.add(str);
		}
		while (oCursor.moveToNext());
		oCursor.close();
		adb.setAdapter(oAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String str = oAdapter.getItem(which);
				Integer iProductID = oMap.get(str);
				CPurchaseManager.BuyCourse("" + iProductID, oContext);
			}
		});
		adb.show();
		oCursor.close();
		CDataSync.CloseRDB(strToken);
	}

	/**
	 * Queries the store for the details of all purchasable skill builder and test center products.
	 */
	public static void RefreshAvailableProductsList(Activity oThisActivity) {
		
		// Neither cursor is opened under a token here, so the caller must have the database
		// available; InstanceSyncPurchases reaches this method from the sync path.
		Cursor oCursorSB = CDataSync.QueryMasterDB("select product_id from tblBrinotixProductsForPurchase where CanBePurchased=1 group by product_id");
		Cursor oCursorTC = CDataSync.QueryMasterDB("select product_id from tblTestCenterProductsForPurchase where CanBePurchased=1 group by product_id");
		ArrayList<String> arrPurchasableProducts = new ArrayList<String>();
		String strProduct;
		if (oCursorSB.getCount() > 0) {
			oCursorSB.moveToFirst();
			do {
				strProduct = oCursorSB.getString(oCursorSB.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID)));
				arrPurchasableProducts.add(strProduct);
				Log.d(tag, "Purchasable product " + strProduct);
			} while (oCursorSB.moveToNext());
		}
		
		if (oCursorTC.getCount() > 0) {
			oCursorTC.moveToFirst();
			do {
				strProduct = oCursorTC.getString(oCursorTC.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID)));
				// Product ids present in both tables are added once, checked with a linear indexOf
				// against the list built so far.
				if (arrPurchasableProducts.indexOf(strProduct) == -1)
				{
					arrPurchasableProducts.add(strProduct);
					Log.d(tag, "Purchasable product " + strProduct);
				}
			} while (oCursorTC.moveToNext());
		}
		
		// The activity is saved so that HandleBillingResponse can start the purchased-products
		// query from it once this query returns.
		oCallingActivity = oThisActivity;
		Log.d("jordan", "Inside RefreshPurchaseData");

		Intent oIntent = new Intent(oThisActivity, PurchaseProductActivity.class);
		oIntent.putExtra("strTypeOfIab", JallatroApp.oContext.getString(R.string.REQ_TYPE_QUERY_AVAILABLE));
		// The full list of purchasable ids goes to the store activity as the AdditionalSKU extra,
		// naming the products whose details should come back.
		oIntent.putExtra("AdditionalSKU", arrPurchasableProducts);
		oThisActivity.startActivityForResult(oIntent, JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_QUERY_AVAILABLE));
	}
	
	/**
	 * Second step of the sync chain, started only from HandleBillingResponse after available
	 * products are stored; its result returns there under REQ_CODE_QUERY_PURCHASED.
	 */
	private static void RefreshPurchaseData(Activity oThisActivity) {
		
		Log.d("jordan", "Inside RefreshPurchaseData");

		Intent oIntent = new Intent(oThisActivity, PurchaseProductActivity.class);
		oIntent.putExtra("strTypeOfIab", JallatroApp.oContext.getString(R.string.REQ_TYPE_QUERY_PURCHASED));
		oThisActivity.startActivityForResult(oIntent, JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_QUERY_PURCHASED));
	}

	/**
	 * Replaces the stored in-app product details with the products returned by the store.
	 * 
	 * @param data result of the available products query
	 */
	private static void InsertAvailableProductsInDB(Intent data) {
		
		// The details table is emptied before the flag is checked, so a result with no elements
		// leaves it empty.
		m_oMasterDatabase.delete(JallatroApp.oContext.getString(R.string.TABLE_IN_APP_PRODUCT_DETAILS), null, null);
		boolean bHasElements = data.getBooleanExtra("bHasElements", false);
		String[] listOfAvailableProducts = data.getStringArrayExtra("listOfAvailableProducts");
		Log.d(tag, "Available products " + listOfAvailableProducts.length);
		JSONObject oProduct;
		if (bHasElements) {
			for (int i = 0; i < listOfAvailableProducts.length; i++) {
				try {
					oProduct = new JSONObject(listOfAvailableProducts[i]);
					ContentValues oValues = new ContentValues();
					// optString returns an empty string for a missing key, so an entry lacking
					// price or title is still stored with blanks.
					oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID), oProduct.optString("productId"));
					oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PRICE), oProduct.optString("price"));
					oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCTDESC), oProduct.optString("description"));
					oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCTNAME), oProduct.optString("title"));
					m_oMasterDatabase.insert(JallatroApp.oContext.getString(R.string.TABLE_IN_APP_PRODUCT_DETAILS), null, oValues);
				} catch (Exception e) {
					Log.e(tag, "Invalid json " + listOfAvailableProducts[i]);
				}
			}
		}
	}

	/**
	 * Inserts the purchases returned by the store, or updates the store type of products already purchased.
	 * 
	 * @param data result of the purchased products query
	 */
	public static void InsertPurchasedProductsInDB(Intent data) {
		
		Log.d("jordanPurchase", "Successfully got list of purchased products");
		boolean bHasElements = data.getBooleanExtra("bHasElements", false);
		if (bHasElements) {
			String strToken = null;
			// The database is opened only when it is not already open, and closed at the end only
			// when this method opened it, shown by a non-null token.
			if (!CDataSync.IsDBOpen()) {
				strToken = CDataSync.GetDBToken("CPurchaseManager.InsertPurchasedProductsInDB");
				CDataSync.OpenRDB(strToken);
			}
			ContentValues oValues = new ContentValues();
			JSONObject oProduct;
			String strProductID;
			String strOrderID;
			String strPrice;
			String strPurchaseTime;
			String[] arrPurchases = data.getStringArrayExtra("listOfPurchasedProducts");
			
			Date today = new Date();
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 30);
			Date date30 = cal.getTime();
			for (int iCntr = 0; iCntr < arrPurchases.length; iCntr++) {
				Log.d("jordanPurchase", "sku " + iCntr + " --> " + arrPurchases[iCntr]);

				try {
					oProduct = new JSONObject(arrPurchases[iCntr]);
				} catch (Exception e) {
					Log.e(tag, "Invalid json " + arrPurchases[iCntr]);
					continue;
				}
				// One ContentValues is reused across products and cleared here, so no column from
				// the previous product leaks into this row.
				oValues.clear();
			
				strPurchaseTime = oProduct.optString("purchaseTime");
				strProductID = oProduct.optString("productId");
				strOrderID = oProduct.optString("orderId");
				Cursor oProductDetails;
				// The price comes from the stored product details and is blank when the product
				// has no details row.
				oProductDetails = CDataSync.QueryMasterDB("select * from " + JallatroApp.oContext.getString(R.string.TABLE_IN_APP_PRODUCT_DETAILS) + " where " + JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + "=" + strProductID);
				if (oProductDetails.getCount() > 0) {
					oProductDetails.moveToFirst();
					strPrice = oProductDetails.getString(oProductDetails.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_PRICE)));
				}
				else {
					strPrice = "";
				}
				
				Cursor oCursor = CDataSync.QueryMasterDB("select * from " + JallatroApp.oContext.getString(R.string.TABLE_PURCHASE) + " where " + JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + "=" + strProductID);
				if (oCursor.getCount() > 0) {
				 oCursor.moveToFirst();
				 int iPreviousStoreType = oCursor.getInt(oCursor.getColumnIndex(JallatroApp.oContext.getString(R.string.COLUMN_STORETYPE)));
				 Log.w(tag,"The product " + strProductID + " is already purchased with storetype " + iPreviousStoreType);
				 // The stored store type is treated as bit flags: ORing in the Android value keeps
				 // whatever flags the row already had, so a row that already has the Android bit
				 // keeps the same value and one without it gains that bit.
				 int iStoreType = iPreviousStoreType | Consts.PurchaseCategory.Android.value();
				 Log.i(tag,"the new store type for " + strProductID + " is " + iStoreType);
				 oCursor.close();
				 
				 //update the database with this data
				 Log.d(tag,"### Updating Product " + strProductID + " orderID:" + strOrderID + " StoreType:" + iStoreType);
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_STORETYPE), iStoreType);
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_dtPURCHASEDON), strPurchaseTime);
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_dtEXPIREDON), date30.toString());
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_ORDER_ID), strOrderID);
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PAYMENT_METHOD), Consts.PurchasePaymentModeEnum.GooglePlayStore.value());
				 // The update uses a bound argument for the product id and leaves the row's price
				 // unchanged; a result of 0 rows is only logged.
				 int iUpdated = m_oMasterDatabase.update(JallatroApp.oContext.getString(R.string.TABLE_PURCHASE),
				 					  oValues,
				 					  JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) + "=?",
				 					  new String[]{strProductID}
				 					 );
				 if (iUpdated == 0) {
					 Log.e(tag,"Couldnt update the rows for product id " + strProductID);
				 }
				 else
				 {
					 Log.d(tag,"Rows updated successfully for id " + strProductID);
				 }
				}
				else {
				 // A product not yet in the purchase table is inserted with only the Android store
				 // type, its stored price, and the same thirty-day expiry as rows that are
				 // updated.
				 int iStoreType = Consts.PurchaseCategory.Android.value();
				 Log.d(tag,"### Product " + strProductID + " orderID:" + strOrderID + " PurchaseTime:" + strPurchaseTime);
				 if (strPurchaseTime == null) {
				 	strPurchaseTime = "0";
				 }
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID), strProductID);
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_ORDER_ID), strOrderID);
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_STORETYPE), iStoreType);
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_dtPURCHASEDON), strPurchaseTime);
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_dtEXPIREDON), date30.toString());
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PRICE), strPrice);
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PAYMENT_METHOD), Consts.PurchasePaymentModeEnum.GooglePlayStore.value());
				 Log.d(tag, "db is " + m_oMasterDatabase);
				 long iResponse = m_oMasterDatabase.insert(JallatroApp.oContext.getString(R.string.TABLE_PURCHASE), null, oValues);
				 if (iResponse == -1) {
					Log.d("Purchase", "couldn't insert " + arrPurchases[iCntr] + "into database");
				 } else {
						Log.d("Purchase", iResponse + " Insert successful");
				 }
				}
			}
			
			if (strToken != null) {
				CDataSync.CloseRDB(strToken);
			}
		} 
		else
		{
			Log.d("jordanPurchase", "no elements to display");
		}
	}
	
	/**
	 * Returns Success when at least one account of type com.google exists; no accounts, or any
	 * exception from the account lookup, leaves the default Fail value.
	 */
	public CError CheckForGoogleAccount() {
		CError oError = new CError();
		int iError = CError.Error.Fail.value();
		oError.iReturnValue = iError;
		Activity oContext = JallatroApp.oContext;
		Activity oAppContext = JallatroApp.oContext;
		
		AccountManager systemService = (AccountManager) oContext.getSystemService(Activity.ACCOUNT_SERVICE);
		Account[] accounts = null;
		try {
			accounts = systemService.getAccountsByType("com.google");
			
			if (accounts.length > 0) {
				iError = CError.Error.Success.value();
				oError.iReturnValue = iError;
			}
		} catch (Exception e) {
			oError.iReturnValue = CError.Error.Fail.value();
		}
		return oError;
	}

	/**
	 * This method is called to run the task for restoring purchase
	 * from local xml 
	 */
	public CError restorePurchaseFromXML(){
		CError oError = new CError();
		Purchase oPurchase = new Purchase();
		oError = oPurchase.restorePurchaseFromXML();
	
		if( oError.iReturnValue == CError.Error.Success.value()){
			Log.d( "Prchase: ", "Request for restore from XML sucessfull!");
		}
	
		return oError;
	}

	/**
	 * Any exception, including a JSONException from malformed input, is logged and null is
	 * returned, so callers must handle a null result; init must have run for oInstance to exist.
	 */
	public static CError InsertTFPurchaseDataToDBFromJOSN(String strData)
	{
		CError oError = null;
		try{
			Log.d(tag, "Tf purchase data>> " + strData);
			oError = oInstance.LocalInsertTFPurchaseDataToDBFromJOSN(strData);
		}catch(Exception e)
		{
			Log.e(tag, "Exception inserting tf purchase data from json " + e);
		}
		return oError;
	}
	
	/**
	 * Expects input shaped like
	 * {"Purchases":[{"ProductID":"12","pm":"","oi":"...","dateExpiredOn":"..."}]}; each entry
	 * becomes one purchase row holding the product id, payment method, order id and a converted
	 * expiry date.
	 */
	public CError LocalInsertTFPurchaseDataToDBFromJOSN(String strData) throws JSONException
	{
		CError oError = new CError();
		Log.d(tag,"the purchase :json " + strData);
		JSONObject oAllPurhcases = new JSONObject(strData);
		// Parsing happens before the delete, so malformed JSON or a missing Purchases array throws
		// with the existing purchase rows left in place.
		JSONArray arrPurchases = oAllPurhcases.getJSONArray("Purchases");
		// All purchase rows are deleted, including any written from the store, so the server list
		// fully replaces the table.
		m_oMasterDatabase.delete(JallatroApp.oContext.getString(R.string.TABLE_PURCHASE), null, null);
		try
		{
			JSONObject oPurchase;
			for(int i=0;i<arrPurchases.length();i++)
			{
				oPurchase = arrPurchases.getJSONObject(i);
				Log.i("Purchase","Purchase is " + oPurchase);
				ContentValues oValues = new ContentValues();
				oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID), oPurchase.getString("ProductID"));
				 int iStoreType = 1;
				 int iPaymentMethod;
				 String strPaymentMethod = oPurchase.optString("pm");
				 // A blank pm becomes the Unknown payment method; any other value must parse as an
				 // integer, or the exception ends the loop.
				 if(CStringUtils.IsBlank(strPaymentMethod)) {
				iPaymentMethod = Consts.PurchasePaymentModeEnum.Unknown.value();
				 	}else {
					 iPaymentMethod = Integer.parseInt(strPaymentMethod);
				 }

				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_STORETYPE), iStoreType);
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_PAYMENT_METHOD), iPaymentMethod);
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_ORDER_ID),oPurchase.optString("oi"));
				 oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_dtEXPIREDON), CDateUtils.ConvertDateToTimeStampForInsertDB(CDateUtils.ConvertPurchaseDate(oPurchase.getString("dateExpiredOn"))));
			
				 Log.d(tag, "db is " + m_oMasterDatabase);
				 long iResponse = m_oMasterDatabase.insert(JallatroApp.oContext.getString(R.string.TABLE_PURCHASE), null, oValues);
				 if (iResponse == -1) {
					Log.d("Purchase", iResponse + "");
				 } else {
						Log.d("Purchase", iResponse + " INsert successful");
				 }
			}
		}catch(Exception e)
		{
			Log.e("Purchase", "Exception in parsing modules mod time json -- " + e);
		}
		return oError;
	}
	
	public static Boolean CheckExamPurchased(String strExamVarientGUID) {
		// A null GUID returns false without opening the database.
		if (strExamVarientGUID == null)
			return false;
		String strDBToken = CDataSync.GetDBToken("CPurchaseManager.CheckExamPurchased");
		CDataSync.OpenRDB(strDBToken);
		Boolean bPurchased = false;
		// The exam counts as purchased when any purchase row matches the Course column of any
		// mapping of that exam variant.
		Cursor oProducts = CDataSync.QueryMasterDB("select * from tblExamCourseGroupMapping A inner Join tblPurchase B on B.product_id=A.Course where A.ExamVariantGUID='" + strExamVarientGUID + "'"); 
		Log.d(tag, "Purchase query row count is " + oProducts.getCount());
		bPurchased = oProducts.getCount() > 0;
		oProducts.close();
		CDataSync.CloseRDB(strDBToken);
		return bPurchased;
	}

	/**
	 * Runs one count query per GUID and returns the purchased ones in oReturnData as text; for
	 * input a, b, c with a and c purchased the result is ['a','c',], an empty list gives [], and
	 * the return value is always Success.
	 */
	public static CError GetPurchasedExamsList(ArrayList<String> strGUIDs) {
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		String strQuery = "", strPurchaseExamGUIDs = "";
		String strToken = CDataSync.GetDBToken("CPurchaseManager.CheckPurchasedExamsList");
		CDataSync.OpenRDB(strToken);
		Cursor oProducts;	
		int iProductCount;
		String strExamVarientGUID = "";
		strPurchaseExamGUIDs += "[";
		
		for (int i = 0; i < strGUIDs.size(); i++ ) {
			strExamVarientGUID = strGUIDs.get(i);
			strQuery = "select count(product_id)As Purchased from  "+ JallatroApp.oContext.getString(R.string.TABLE_PURCHASE) +" where "+ JallatroApp.oContext.getString(R.string.COLUMN_PRODUCT_ID) +" in (select Course from "+ JallatroApp.oContext.getString(R.string.TABLE_EXAM_COURSEGROUP_MAPPING) +" where "
			+ JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID) +"='"  + strExamVarientGUID+"')";
			Log.d(tag, "Purchase query is :  " + strQuery); 
			oProducts = CDataSync.QueryMasterDB(strQuery); 
			Log.d(tag, "Purchase query row count is " + oProducts.getCount());
			if(oProducts.moveToFirst()){
				iProductCount = oProducts.getInt(oProducts.getColumnIndex("Purchased"));
				// Matching GUIDs are wrapped in single quotes and followed by a comma, so the text
				// keeps a comma before the closing bracket whenever anything matched.
				if(iProductCount > 0){
					strPurchaseExamGUIDs =  strPurchaseExamGUIDs + "'" + strExamVarientGUID + "',";
				}
			} 
			oProducts.close();
		}
		strPurchaseExamGUIDs += "]";
		CDataSync.CloseRDB(strToken);
		Log.d(tag, "TC Purchased exams are : ------> "+ strPurchaseExamGUIDs);
		oError.oReturnData = strPurchaseExamGUIDs;
		return oError;
	}
	
	/********************************Variables**********************************************/
	private static SQLiteDatabase m_oMasterDatabase;
	/**
	 * Set once by init and used by the static entry points that need instance methods.
	 */
	private static CPurchaseManager oInstance;
	/**
	 * Counts constructor calls for the log message only.
	 */
	private static int iCount;
	/**
	 * Set by BuyCourse and RefreshAvailableProductsList and read by HandleBillingResponse to chain
	 * the purchased-products query and show purchase alerts; cleared only after a failed purchase.
	 */
	public static Activity oCallingActivity;
	/**
	 * Written only in debug-purchase mode by BuyCourse and read by AddBoughtCourseToDB in the same
	 * mode.
	 */
	private static String m_strLastPurchasedCourse;
	public static String tag = "PurchaseManager";
	
	static Calendar c = Calendar.getInstance();
	static SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss a");
	/**
	 * Formatted once when the class loads, so it keeps that moment and is never refreshed; the
	 * pattern uses the 24-hour HH together with an AM/PM marker.
	 */
	static String strCurrentDate = sdf.format(c.getTime());
}
