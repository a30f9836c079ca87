/*
 * A process-wide static store for the signed-in user's GUID, ID, device ID and name, shared by all
 * callers. The GUID "0" marks no user, so IsUserLoggedIn returns true once any other GUID is set.
 * IsGoogleAccountReady returns true once the device ID is nonzero.
 */
package com.jallatro.testcentermobileapp.Entity;

public class CUser {
    private static String strUserGUID = "0";
    private static int iUserID = 0;
    private static int iDeviceID = 0;
    private static String strUserName = "";

    public static String getUserGUID() {
        return strUserGUID;
    }
    public static void setUserGUID(String userGUID) {
        CUser.strUserGUID = userGUID;
    }

    public static int getUserID() {
        return iUserID;
    }
    public static void setUserID(int userID) {
        CUser.iUserID = userID;
    }

    public static int getDeviceID() {
        return iDeviceID;
    }
    public static void setDeviceID(int deviceID) {
        CUser.iDeviceID = deviceID;
    }

    public static String getUserName() {
        return strUserName;
    }
    public static void setUserName(String userName) {
        CUser.strUserName = userName;
    }

    public static Boolean IsUserLoggedIn(){
        return !"0".equals(CUser.strUserGUID);
    }

    public static Boolean IsGoogleAccountReady(){
        return CUser.iDeviceID != 0;
    }
}
