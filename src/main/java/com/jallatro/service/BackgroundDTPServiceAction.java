/*
 * Shows at most one reminder notification per run by working through daily slots in order,
 * remembering in shared preferences which slots are done today. doSchedule loads or resets the
 * day's status array and calls doSwitch for the first pending slot. When doSwitch succeeds,
 * doUpdateStatus saves the updated array together with today's date.
 */
package com.jallatro.service;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.examfunda.apex.R;
import com.orm.SugarContext;
import com.jallatro.common.CNamePairDB;
import com.jallatro.service.BL.CNotificationUI;
import com.jallatro.service.BL.DTPWordListNotificationBL;
import com.jallatro.service.BL.TODNotificationBL;
import com.utils.CDateUtils;

import java.util.Calendar;
import java.util.Date;

public class BackgroundDTPServiceAction {

    private Context context;

    private String strDTPTodayData = "strDTPTodayData";
    private String isDTPToday = "isDTPToday";
    private Date date;
    private static String TAG = "DTPBackService";

    /**
     * Returns false on every path. Runs only from hour 9 through hour 22: at 23:15 the hour 23 is
     * above 22, so nothing is shown.
     */
    boolean doSchedule(Context context) {
        this.context = context;
        Calendar calendar = Calendar.getInstance();
        Log.i(TAG, "Running  DTP @ " + calendar.getTime().toString());
        if(calendar.get(Calendar.HOUR_OF_DAY) < 9 || calendar.get(Calendar.HOUR_OF_DAY) > 22)
            return false;
        Byte[] arrStatus;
        date = CDateUtils.getToday();
        Long lonDte = CNamePairDB.getLongFromSharedPref(context, isDTPToday);
        // A saved date earlier than today starts a fresh day. Slots 0 to 4 are pending and 5 to 9
        // are marked done, so only the five cases in doSwitch are tried.
        if(lonDte < date.getTime()){
            Long lonTime = date.getTime();
            arrStatus = new Byte[]{0, 0, 0, 0, 0, 1, 1, 1, 1, 1};
        }else{
            // On the same day, restores the comma-separated status saved by doUpdateStatus, e.g.
            // "1,0,0,0,0,1,1,1,1,1" after slot 0 has been shown.
            String[] arrByte = CNamePairDB.getStringFromSharedPref(context, strDTPTodayData, null).split(",");
            arrStatus = new Byte[arrByte.length];
            int index =0;
            for (String value : arrByte) {
                arrStatus[index++] = Byte.parseByte(value);
            }
        }
        for (int index = 0; index < arrStatus.length; index++) {
            if (arrStatus[index] == 1)
                continue;
            // A slot whose doSwitch returns false stays pending, and the next slot is tried in the
            // same run.
            if (doSwitch(index)) {// Show One Notification Updated the Status
                arrStatus[index] = 1;
                doUpdateStatus(date, arrStatus);
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true when the slot counts as done for today. Slot 2 returns true even when today
     * differs from getNearFriday, so it is marked done without showing anything. Any exception is
     * sent to Crashlytics and leaves the slot pending.
     */
    private boolean doSwitch(int iPosition) {
        try {
            SugarContext.init(context);
            CNotificationUI cNotificationUI = new CNotificationUI(context);
            switch (iPosition) {
                case 0:
                    TODNotificationBL todNotificationBL = new TODNotificationBL(context);
                    return todNotificationBL.showTOD(date, cNotificationUI);
                case 1:
                    cNotificationUI.showNotification(R.drawable.qod_icon, context.getResources().getColor(R.color.testcenter_color), "JallaTro: Question of the day ", "Practice new verbal/quantitative question everyday. Click to view today's question.", 1);
                    return true;
                case 2:
                    if (CDateUtils.getToday().getTime() == CDateUtils.getNearFriday().getTime())
                        cNotificationUI.showNotification(R.drawable.qod_icon, context.getResources().getColor(R.color.testcenter_color), "JallaTro: Puzzle of the week ", "Improve your logical skills. Click to view the puzzle.", 3);
                    return true;
                case 3:
                    DTPWordListNotificationBL dtpWordListNotificationBL = new DTPWordListNotificationBL(context);
                    return dtpWordListNotificationBL.showDWL(date, cNotificationUI);
                case 4:
                    cNotificationUI.showNotification(R.drawable.rc_icon, context.getResources().getColor(R.color.news_color), "JallaTro: Daily RC Passage ", "Practice new reading comprehension passage everyday. Click to view today's RC.", 5);
                    return true;
            }
        }catch (Exception ex){
            Crashlytics.logException(ex);
        }
        return false;
    }

    private void doUpdateStatus(Date date, Byte[] arrStatus){
        StringBuffer sb = new StringBuffer();
        // Each Byte unboxes to an int, so plain digits are appended; the substring then drops the
        // trailing comma.
        for (int s : arrStatus) {
            sb.append(s);
            sb.append(",");
        }
        CNamePairDB.setStringToSharedPref(context, strDTPTodayData, sb.substring(0, sb.length() -1));
        CNamePairDB.setLongToSharedPref(context, isDTPToday, date.getTime());
    }
}
