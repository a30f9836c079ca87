package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CCommunicationUtils {

    /**
     * Opens a mail app with the body, recipient (may be empty) and subject filled in.
     */
    public static void SendEmail(String strBody, String strTo, String strSubject, Context oContext) {
        Intent oIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + strTo));
        oIntent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
        oIntent.putExtra(Intent.EXTRA_TEXT, strBody);
        StartActivity(oIntent, oContext);
    }

    /**
     * Opens the SMS app with the body filled in and no recipient.
     */
    public static void SendSMS(String strBody, Context oContext) {
        Intent oIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        oIntent.putExtra("sms_body", strBody);
        StartActivity(oIntent, oContext);
    }

    public static void OpenURL(String strURL, Context oContext) {
        Intent oIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
        StartActivity(oIntent, oContext);
    }

    private static void StartActivity(Intent oIntent, Context oContext) {
        // Outside an activity the new screen needs a task of its own.
        if (!(oContext instanceof Activity)) {
            oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        oContext.startActivity(oIntent);
    }
}
