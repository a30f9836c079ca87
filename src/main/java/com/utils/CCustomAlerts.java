/*
 * Shows modal AlertDialogs built with AlertDialog.Builder and can end the app. Every dialog is
 * non-cancelable, so only its buttons close it. Exit chains DialogOneStr into killMe, so pressing
 * Ok finishes the Activity and then terminates the process. The Dialog* helpers differ only in
 * whether title and message are resource IDs or strings, and in how many buttons they show.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.JallatroApp;

public class CCustomAlerts {

    /**
     * title and res are string resource IDs, and the button label is fixed to Ok. Nothing ends
     * until the user presses it.
     */
    public static void Exit(final Context context, int title, int res) {
        DialogOneStr(context, title, res, "Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                killMe(context);
            }
        });

    }

    /**
     * Show a dialog if storage is not enough for a download
     * @param iMB			Required Disk Space
     * @param strDownloadWhat 		Type of content to be downloaded	
     * @param oContext		Context
     */
    public static void ShowLowMemoryAlert(int iMB, String strDownloadWhat, Context oContext) {
        // A null context falls back to the app-wide context held by JallatroApp.
        if (oContext == null) {
            oContext = JallatroApp.oContext;
        }
        String strTitle = oContext.getResources().getString(R.string.Alert_title_Information);
        // iMB and strDownloadWhat fill the resource's format placeholders in that order, so the
        // resource must declare them in that order.
        String strMessage = String.format(oContext.getResources().getString(R.string.msg_not_enough_space_generic), iMB, strDownloadWhat);
        new AlertDialog.Builder(oContext).setTitle(strTitle)
                .setMessage(strMessage).setCancelable(false).
                setPositiveButton("OK", null).show();
    }
    public static void DialogOkAlert(final Context context, String title, String res, DialogInterface.OnClickListener positeve_button_list) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(res)
                .setPositiveButton("Ok", positeve_button_list).setCancelable(false).show();

    }

    /**
     * Title and message are resource IDs here, unlike DialogOkAlert, which takes strings.
     */
    public static void DialogOneStr(final Context context, int title, int res, String positeve_button, DialogInterface.OnClickListener positeve_button_list) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(res)
                .setPositiveButton(positeve_button, positeve_button_list).setCancelable(false).show();

    }
    
    

    public static void DialogTwoStr(final Context context, int title, String res, String positeve_button,
                                    DialogInterface.OnClickListener positeve_button_list,
                                    String negative_button,
                                    DialogInterface.OnClickListener negative_button_list) {
        // The title is a resource ID but the message is a plain string; either listener may be
        // null to just dismiss.
        new AlertDialog.Builder(context).setTitle(title).setMessage(res)
                .setPositiveButton(positeve_button, positeve_button_list)
                .setNegativeButton(negative_button, negative_button_list).setCancelable(false).show();
    }


    public static void killMe(Context con) {
        // The Activity is finished only if the context is one; any other context skips straight to
        // process termination.
        if (con instanceof Activity) {
            ((Activity) con).finish();
        }

        // The process kills itself by its own pid, and System.exit(0) follows as a second
        // termination call.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
