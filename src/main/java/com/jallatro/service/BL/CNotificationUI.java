/*
 * Builds and posts one notification per call on the "dtp" channel. The body is HTML: it appears in
 * full when expanded and is cut at the first "<br />" when collapsed. Each call takes the next
 * value of a shared static counter as both notification id and PendingIntent request code, so a
 * new notification does not replace an earlier one.
 */
package com.jallatro.service.BL;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.examfunda.apex.R;
import com.jallatro.common.CCommon;
import com.jallatro.integratedtfmobileapp.JallatroApp;

/**
 * Posts the daily-prep notifications; a tap opens JallatroApp with the chosen start item.
 */
public class CNotificationUI {

    Context context = null;
    public CNotificationUI(Context context) {
        this.context = context;
    }

    /**
     * Shared by every instance. It starts at 1 when the class loads and goes up by one after each
     * notify.
     */
    private static Integer iID = 1;

    public void showNotification(Integer iCon, Integer iColor, String title, String content,int startItem) {

        String contexTxt = content;
        // The collapsed text keeps only what comes before the first "<br />". For example, "x, y.
        // <br />Improve..." gives "x, y. ", while BigTextStyle still gets the whole content.
        if(content.contains("<br />"))
        {
            contexTxt = contexTxt.substring(0,content.indexOf("<br />"));
        }



        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "dtp")
                .setSmallIcon(iCon)
                .setColor(iColor)
                .setAutoCancel(true)
                .setLargeIcon(CCommon.transformCircular(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon)))
                .setOnlyAlertOnce(true)
                .setContentTitle(title).
                        setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(content)))
                .setContentText(Html.fromHtml(contexTxt));

        Intent intent = new Intent(context, JallatroApp.class);

        try
        {
            // JallatroApp reads these extras on launch. In the shown callers, the word list passes
            // 0 and the tip of the day passes 2.
            intent.putExtra("startItem",startItem);
            intent.putExtra("bForceStart",true);

        }
        catch(Exception ex){}

        // The request code is the notification id, so each notification keeps its own startItem.
        PendingIntent opendingIntent = PendingIntent.getActivity(
                context,
                iID,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(opendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. The "dtp" id here must match the id given to the
        // builder above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotificationManager.createNotificationChannel(new NotificationChannel("dtp", "Daily Test Prep", NotificationManager.IMPORTANCE_DEFAULT));
        // Post-increment means this notification uses the same id as the request code above, and
        // the next call gets id + 1.
        mNotificationManager.notify(iID++, mBuilder.build());

    }

}
