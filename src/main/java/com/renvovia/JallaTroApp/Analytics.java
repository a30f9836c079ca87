/*
 * Sends app telemetry to Firebase Analytics through one wrapped FirebaseAnalytics instance, and
 * sends exceptions to Crashlytics. The instance methods turn their arguments into a Bundle of
 * parameters and log it under an event name. Most of them pass through the two-argument
 * TrackEvent, while TrackLoadTime calls logEvent itself. The nested classes hold the event names
 * and parameter keys as string constants. After terminate clears the instance, the instance
 * tracking methods must not be called.
 */
package com.renvovia.JallaTroApp;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Package-private, so the instance is built only within this package, as
     * JallaTroApplication.onCreate does.
     */
    Analytics(FirebaseAnalytics mFirebaseAnalytics) {
        this.mFirebaseAnalytics = mFirebaseAnalytics;
    }

    public void TrackScreen(String strScreenName) {
    }


    /**
     * Static, so it needs no Analytics instance and can report errors before the application
     * builds one.
     */
    public static void TrackException(Exception ex,boolean isFatal) {
        Crashlytics.logException(ex);
    }

    /**
     * Bundle keys; method_name and load_time are the keys TrackLoadTime writes.
     */
    public static class Param {
        public static String method_name = "method_name", load_time = "load_time", of_date = "of_date", on_date = "on_date",
                            isFree = "Free", view_time="view_time";
        public static final String GOOGLE = "GOOGLE", SOCIAL="SOCIAL", PASSWORD="PASSWORD";
    }

    public static class Event {
        /**
         * common_load_time is the event TrackLoadTime logs, and FCM_NOTIFICATION is the one
         * TrackNotification logs.
         */
        public static String common_load_time = "common_load_time", view_qod = "view_qod", view_poq = "view_pow",
            view_tod = "view_tod", view_rc = "view_rc_passage", view_news = "view_news", view_announcement = "view_announcement",
            view_dwl = "view_daily_word_list", view_lesson = "view_lesson", view_test = "view_test", download_lesson = "download_lesson",
            Login_Failed = "Login_Failed", Login_Success = "Login_Success", FCM_NOTIFICATION = "FCM_NOTIFICATION";
        public static final String REGISTER_SUCCESSFUL="REGISTER_SUCCESSFUL", REGISTER_FAILED="REGISTER_FAILED";
    }

    /**
     * An inner class, but its fields are compile-time constants, so they can be read as
     * Analytics.ParamValues.SB_EXAM without any instance.
     */
    public class ParamValues {
        public static final String SB_EXAM = "BrinoTix Exam", SB_LESSON = "BrinoTix Lesson", TC_EXAM = "TestCenter FLT",
                                TC_REPORT = "TestCenter REPORT", AppFAQs = "App FAQs";
    }

    /**
     * Maps the category, action, label and value onto Firebase's view_item parameters; for
     * example, TrackEvent("Lesson", "Open", "Algebra", 1) logs view_item with
     * ITEM_CATEGORY=Lesson, ITEM_NAME=Open, CONTENT_TYPE=Algebra and QUANTITY=1.
     */
    public void TrackEvent(String strCategory, String strAction, String strLabel, int iValue) {
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, strCategory);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, strAction);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, strLabel);
        bundle.putInt(FirebaseAnalytics.Param.QUANTITY, iValue);

        TrackEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    /**
     * Puts the notification id under GROUP_ID, the user id under ITEM_ID and the status code under
     * VALUE.
     */
    public void TrackNotification(String strNotificationGUID, String strUserGUID, int iStatus){
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.GROUP_ID, strNotificationGUID);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, strUserGUID);
        bundle.putInt(FirebaseAnalytics.Param.VALUE, iStatus);

        TrackEvent(Event.FCM_NOTIFICATION, bundle);
    }

    public void TrackEvent(final String event, final Bundle bundle){
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * For example, ("loadNews", 350) logs common_load_time with method_name=loadNews and
     * load_time=350.
     */
    public void TrackLoadTime(String strMethod, int time_milliseconds){
        Bundle bundle = new Bundle();
        bundle.putString(Param.method_name, strMethod);
        bundle.putInt(Param.load_time, time_milliseconds);

        mFirebaseAnalytics.logEvent(Event.common_load_time, bundle);
    }

    /**
     * Called from JallaTroApplication.onTerminate, after which the methods that use
     * mFirebaseAnalytics throw NullPointerException.
     */
    void terminate(){
        mFirebaseAnalytics = null;
    }
}
