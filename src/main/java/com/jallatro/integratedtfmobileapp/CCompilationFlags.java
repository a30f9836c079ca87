package com.jallatro.integratedtfmobileapp;

import android.os.Build;

import com.jallatro.common.CNamePairDB;

/**
 * Each flag is kept twice: a static field and a SharedPreferences entry whose key is the field's
 * name. Setters write both. Getters read only the preference, so the field initialisers never
 * change what a getter returns.
 */
public class CCompilationFlags
{
	/*
	 *  Setters and Getters for the global flags to change the values
	 *  Eg setFlagDebugSync(boolean bDebug)
	 *  getFlagDebugSync()
	 *  
	 *  If we need to add a flag follow the below steps
	 *  Save its private static boolean value in SharedPreference with a key
	 *  Add a public method for Getter and Setter as follows 
	 *  - public static setFlag<flag>(boolean bEnable) - This is a setter and usually call CNamePairDB.setBoolToSharedPref (context, <PREF_KEY>, bEnable)
	 *  - public static getFlag<Flag>() - This is Getter and usually we call CNamePairDB.getBoolFromSharedPref (context, <PREF_KEY>)
	 */
	
	// 1. Flag to determine if this is the final release version of the Application or to compile it as debug build
	private static boolean RELEASE_LEVEL_FINAL = true;
	/**
	 * Reads the stored preference. The initialiser of RELEASE_LEVEL_FINAL is not used here.
	 */
	public static boolean getFlagReleaseLevelFinal()
	{
		return CNamePairDB.getBoolFromSharedPref(JallatroApp.oContext, "RELEASE_LEVEL_FINAL");
	}
	public static void setFlagReleaseLevelFinal(boolean bEnable)
	{
		RELEASE_LEVEL_FINAL = bEnable;
		CNamePairDB.setBoolToSharedPref(JallatroApp.oContext, "RELEASE_LEVEL_FINAL", bEnable);
	}
	
	// 2. Flag to Enable Toasts for lesson items if enabled
	private static boolean DEBUG_LESSON;
	public static boolean getFlagDebugLesson()
	{
		return CNamePairDB.getBoolFromSharedPref(JallatroApp.oContext, "DEBUG_LESSON");
	}
	public static void setFlagDebugLesson(boolean bEnable)
	{
		DEBUG_LESSON = bEnable;
		CNamePairDB.setBoolToSharedPref(JallatroApp.oContext, "DEBUG_LESSON", bEnable);
	}
	
	// 3. Flag to Enable usual logs from LessonPlayer activity if enabled
	private static boolean DEBUG_LESSON_PLAYER;
	public static boolean getFlagDebugLessonPalyer()
	{
		return CNamePairDB.getBoolFromSharedPref(JallatroApp.oContext, "DEBUG_LESSON_PLAYER");
	}
	public static void setFlagDebugLessonPalyer(boolean bEnable)
	{
		DEBUG_LESSON_PLAYER = bEnable;
		CNamePairDB.setBoolToSharedPref(JallatroApp.oContext, "DEBUG_LESSON_PLAYER", bEnable);
	}
	
	// 4. Flag to Enable toasts for Sync process if enabled
	private static boolean DEBUG_SYNC = false;
	public static boolean getFlagDebugSync()
	{
		return CNamePairDB.getBoolFromSharedPref(JallatroApp.oContext, "DEBUG_SYNC");
	}
	public static void setFlagDebugSync (boolean bEnable) 
	{
		DEBUG_SYNC = bEnable; 
		CNamePairDB.setBoolToSharedPref(JallatroApp.oContext, "DEBUG_SYNC", bEnable);
	}
	
	// 5. Flag to Enable toasts for purchase related logs
	private static boolean DEBUG_PURCHASE;
	public static boolean getFlagDebugPurchase()
	{
		return CNamePairDB.getBoolFromSharedPref(JallatroApp.oContext, "DEBUG_PURCHASE");
	}
	public static void setFlagDebugPurchase(boolean bEnable)
	{
		DEBUG_PURCHASE = bEnable;
		CNamePairDB.setBoolToSharedPref(JallatroApp.oContext, "DEBUG_PURCHASE", bEnable);
	}
	
	// 6. Flag to allow exploring items that are not purchased
	private static boolean EXPLORE_UNPURCHASED_ITEMS;
	public static boolean getFlagExploreUnpurchased()
	{
		return CNamePairDB.getBoolFromSharedPref(JallatroApp.oContext, "EXPLORE_UNPURCHASED_ITEMS");
	}
	public static void setFlagExploreUnpurchased(boolean bEnable)
	{
		EXPLORE_UNPURCHASED_ITEMS = bEnable;
		CNamePairDB.setBoolToSharedPref(JallatroApp.oContext, "EXPLORE_UNPURCHASED_ITEMS", bEnable);
	}
	
	// Flag to enable toasts for DB logs
	private static boolean DEBUG_DB;
	public static boolean getFlagDebugDB()
	{
		return CNamePairDB.getBoolFromSharedPref(JallatroApp.oContext, "DEBUG_DB");
	}
	public static void setFlagDebugDB(boolean bEnable)
	{
		DEBUG_DB = bEnable;
		CNamePairDB.setBoolToSharedPref(JallatroApp.oContext, "DEBUG_DB", bEnable);
	}
	
	// Flag to Enable emulator related functionality
	private static boolean IS_EMULATOR = "unknown".equals(Build.MANUFACTURER);
	/**
	 * The field is set once, at class load, from Build.MANUFACTURER. This getter returns only the
	 * stored preference, so that check only matters to code reading the field.
	 */
	public static boolean getFlagEmulator()
	{
		return CNamePairDB.getBoolFromSharedPref(JallatroApp.oContext, "IS_EMULATOR");
	}
	public static void setFlagEmulator(boolean bEnable)
	{
		IS_EMULATOR = bEnable;
		CNamePairDB.setBoolToSharedPref(JallatroApp.oContext, "IS_EMULATOR", bEnable);
	}
	
	// Flag to Enable logs from login related classes
	private static boolean DEBUG_LOGIN;
	public static boolean getFlagDebugLogin()
	{
		return CNamePairDB.getBoolFromSharedPref(JallatroApp.oContext, "DEBUG_LOGIN");
	}
	public static void setFlagDebugLogin(boolean bEnable)
	{
		DEBUG_LOGIN = bEnable;
		CNamePairDB.setBoolToSharedPref(JallatroApp.oContext, "DEBUG_LOGIN", bEnable);
	}
	
	// Flag to profile Decryption time
	private static boolean PROFILE_DECRYPTION_TIMING = false;
	public static boolean getFlagDebugProfileDecryptTime()
	{
		return CNamePairDB.getBoolFromSharedPref(JallatroApp.oContext, "PROFILE_DECRYPTION_TIMING");
	}
	public static void setFlagDebugProfileDecryptTime(boolean bEnable)
	{
		PROFILE_DECRYPTION_TIMING = bEnable;
		CNamePairDB.setBoolToSharedPref(JallatroApp.oContext, "PROFILE_DECRYPTION_TIMING", bEnable);
	}
	
	// Flag to perform housekeeping
	private static boolean DO_HOUSEKEEPING;
	public static boolean getFlagDoHouseKeeping()
	{
		return CNamePairDB.getBoolFromSharedPref(JallatroApp.oContext, "DO_HOUSEKEEPING");
	}
	public static void setFlagDoHouseKeeping(boolean bEnable)
	{
		DO_HOUSEKEEPING = bEnable;
		CNamePairDB.setBoolToSharedPref(JallatroApp.oContext, "DO_HOUSEKEEPING", bEnable);
	}
	
	// Helper functions
	// 1. Function to get the expiry date of the database
	private static String EXPIRY_DATE = "2013-09-30T00:00:00+0530";	
	/**
	 * Every call reassigns EXPIRY_DATE before returning it. Callers always get the value set here,
	 * never the field initialiser.
	 */
	public static String getExpiryDate()
	{
		EXPIRY_DATE = "2013-08-30T00:00:00+0530";
		return EXPIRY_DATE;
	}
	
	// Helper function to update all the flags at once when the Final Release flag is set to true
	public static void UpdateFlags()
	{
		// Acts only when the stored release flag is true. Every debug, explore, housekeeping and
		// emulator flag is then forced to false, in both the field and the preference. When the
		// release flag is false, the previously stored values remain as they are.
		if(getFlagReleaseLevelFinal())
		{
			// Each setter writes its own key independently, so the order of these calls does not
			// matter. A new flag needs a matching line here to be cleared in release builds.
			setFlagDebugSync(false);
			setFlagDebugLesson(false);
			setFlagDebugLessonPalyer(false);
			setFlagExploreUnpurchased(false);
			setFlagDoHouseKeeping(false);
			setFlagDebugDB(false);
			setFlagDebugLogin(false);
			setFlagDebugProfileDecryptTime(false);
			setFlagDebugPurchase(false);
			setFlagEmulator(false);
		}
	}
}
