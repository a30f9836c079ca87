/*
 * Process-wide static holder for the launch mode and a map of string launch values, shared by
 * every caller that reads or replaces them.
 */
package com.jallatro.testcentermobileapp.Entity;

import java.util.HashMap;

public class TCAppLaunchData {
	private static int iAppLaunchMode; //Mode in which this aplication is launched
	private static HashMap<String,String> arrAppData;	//Used to store launch data
	
	static{
		arrAppData = new HashMap<String, String>();
	}
	
	public static int getAppLaunchMode() {
		return iAppLaunchMode;
	}
	public static void setAppLaunchMode(int iAppLaunchMode) {
		TCAppLaunchData.iAppLaunchMode = iAppLaunchMode;
	}
	public static HashMap<String, String> getArrAppData() {
		// setArrAppData(null) is allowed, so an empty map is made here and the getter never
		// returns null.
		if(arrAppData == null){
			arrAppData = new HashMap<String, String>();
		}
		return arrAppData;
	}
	public static void setArrAppData(HashMap<String, String> arrAppData) {
		TCAppLaunchData.arrAppData = arrAppData;
	}
	
}
