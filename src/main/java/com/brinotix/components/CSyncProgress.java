/*
 * Builds alert dialogs around inflated progress layouts, then updates their progress bar,
 * percentage label and warning view. The setters look views up by id in a dialog's content, so
 * they work only on dialogs whose layout holds those ids and whose views already exist.
 */
package com.brinotix.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.utils.CScreenUtils;

public class CSyncProgress {

    private static String tag = "SyncProgress";

    /**
     * Not cancellable by the back button or an outside touch, and shows a fixed title and message.
     */
    public static AlertDialog GetSyncDialog(Context oContext){

        LayoutInflater inflater = (LayoutInflater)oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View oView = inflater.inflate(R.layout.sync_progress_layout,null);

        AlertDialog.Builder oBuilder = new AlertDialog.Builder(oContext)
                .setView(oView)
                .setCancelable(false)
                .setTitle("Syncing")
                .setMessage("test msg" );

        return oBuilder.create();
    }

    public static AlertDialog GetProgressDialog(
                final Context oContext,
                final int iMessage,
                final DialogInterface.OnClickListener oCancelListener) {

        // Passing a listener both makes the dialog cancellable and adds a Cancel button that calls
        // it; passing null gives a dialog the user cannot dismiss.
        final Boolean bCancellable = oCancelListener != null;
        LayoutInflater inflater = (LayoutInflater)oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View oView = inflater.inflate(R.layout.progressbar_layout,null);

        // Full width, with a height of 20 dp rounded to whole pixels.
        LinearLayout.LayoutParams oParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(
                        CScreenUtils.convertDpToPixel(20.0F,oContext)));


        // Margins are raw pixels, unlike the height, which is converted from dp.
        oParams.setMargins(10,10,10,10);

        oView.setLayoutParams(oParams);


        AlertDialog.Builder oBuilder = new AlertDialog.Builder(oContext)
                .setView(oView)
                .setCancelable(bCancellable)
                .setMessage(iMessage);

        if(bCancellable){
            oBuilder.setNegativeButton(R.string.btn_label_cancel,oCancelListener);
          }

        return oBuilder.create();
    }

    /**
     * Writes the same value to the bar and the label, so 45 sets the bar to 45 and the text to
     * "45%".
     */
    public static void SetProgress(AlertDialog oDialog,
                                   int iProgress){

        ProgressBar oBar = (ProgressBar)oDialog.findViewById(R.id.oProgress);
        oBar.setProgress(iProgress);

        TextView txtProgress = (TextView) oDialog.findViewById(R.id.txtProgress);

        txtProgress.setText(iProgress + "%");
    }

    /**
     * false uses GONE, so the warning also gives up its layout space rather than leaving a blank
     * gap.
     */
    public static void ShowSyncWarning(AlertDialog oDialog, Boolean bVisible){
        View oView = oDialog.findViewById(R.id.oWarning);

        Log.d(tag,"View is " + oView);
        if(!bVisible){

            oView.setVisibility(View.GONE);

        } else {
            oView.setVisibility(View.VISIBLE);
        }

    }
}
