/*
 * Finds the tip stored for a given day, or downloads it through TODDownloaderBL when none is
 * stored, and posts it with startItem 2. showTOD returns true only when a tip was found or
 * downloaded. getTOD matches STR_VISIBILITY_START_DATE against the exact millisecond value of the
 * date.
 */
package com.jallatro.service.BL;

import android.content.Context;

import com.examfunda.apex.R;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.jallatro.dailytestprep.Controller.TODDownloaderBL;
import com.jallatro.dailytestprep.Modal.TODModal;
import com.utils.CDateUtils;

import java.util.Date;
import java.util.List;

public class TODNotificationBL
{
    String strTitle = "JallaTro: Tip of the day ";
    Context context = null;
    public TODNotificationBL(Context context)
    {
        this.context = context;
    }

    public boolean showTOD(Date currDate,CNotificationUI cNotificationUI)
    {        
        List<TODModal> objTODModalLIst =  getTOD(currDate);
        TODModal todModal = null;
        if(objTODModalLIst.size() == 0)
        {
            //try to download from server.
            TODDownloaderBL todDownloaderBL = new TODDownloaderBL(null);
            // The downloader receives the date in server format, its milliseconds as a string, and
            // a day-month-year string. A null result means nothing is posted.
            todModal = todDownloaderBL.callInBack(CDateUtils.StringfyTOD_SERVER_FORMAT(currDate),
                    currDate.getTime() + "", CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(currDate), context);
        }
        else
        {
             todModal = objTODModalLIst.get(0);
        }

        if(todModal!=null)
        {
            cNotificationUI.showNotification(R.drawable.tod_icon, context.getResources().getColor(R.color.brinotix_color),
                    strTitle,todModal.strTODText,2);
            return true;
        }
        return false;
        
    }

    private List<TODModal> getTOD(Date currDate)
    {
        return Select.
                from(TODModal.class).
                where(Condition.prop("STR_VISIBILITY_START_DATE").eq(currDate.getTime())).
                limit("1").list();
    }
}
