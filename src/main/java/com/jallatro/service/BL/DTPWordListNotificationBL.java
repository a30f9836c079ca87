/*
 * Makes sure the words for a given day are stored locally, then posts a notification listing them.
 * showDWL first asks WordListBL to check the download, then queries DailyWordModal by date. It
 * requests the daily word list only when that query comes back empty, and then queries again. The
 * second query alone decides whether a notification is posted, so it sees whatever doBackground
 * stored before returning.
 */
package com.jallatro.service.BL;

import android.content.Context;
import android.os.Message;

import com.examfunda.apex.R;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.jallatro.dailytestprep.Controller.WordListBL;
import com.jallatro.dailytestprep.Modal.DailyWordModal;
import com.jallatro.dailytestprep.Modal.WordModal;
import com.utils.CDateUtils;
import com.utils.CStringUtils;

import java.util.Date;
import java.util.List;

public class DTPWordListNotificationBL
{
    String strWordTitle = "JallaTro: Words of the Day ";
    /**
     * The leading ". <br />" means the collapsed notification shows the word list and a period,
     * while the expanded one adds the rest.
     */
    String strWordMessage = ". <br />Improve your vocabulary. Click to view meaning and usage.";

    private final Context context;

    public DTPWordListNotificationBL(Context context)
    {
        this.context = context;
    }

    /**
     * Returns false when no word row exists for currDate after the download attempt, and true once
     * the notification is posted. nvc_date is compared to the exact millisecond value of currDate,
     * so any other instant in the same day does not match.
     */
    public boolean showDWL(Date currDate,CNotificationUI cNotificationUI)
    {
        WordListBL wordListBL = new WordListBL(null);
        Message message = new Message();
        message.arg1 = WordListBL.CHECK_DOWNLOAD_WORD;
        message.obj = CDateUtils.StringfyTOD_SERVER_FORMAT(currDate);
        wordListBL.doBackground(message, context);

        List<DailyWordModal> objWordListModal = Select.
                from(DailyWordModal.class).
                where(Condition.prop("nvc_date").eq(currDate.getTime())).
                limit("1").list();

        if (objWordListModal.size() == 0) {

            WordListBL wordListBL2 = new WordListBL(null);

            Message message2 = new Message();
            message2.arg1 = WordListBL.DOWNLOAD_DAILY_WORD_LIST;
            message2.obj = CDateUtils.StringfyTOD_SERVER_FORMAT(currDate);
            wordListBL2.doBackground(message2,context);
        }

        objWordListModal = Select.
                from(DailyWordModal.class).
                where(Condition.prop("nvc_date").eq(currDate.getTime())).
                limit("1").list();

        if (objWordListModal.size() == 0)
        {
            return false;
        }
        else
        {
            List<WordModal> objModalList = WordModal.getWordIN(objWordListModal.get(0).nvcWordIDs);
            String strWordList = "Today's Words: ";
            for(WordModal obj:objModalList)
            {
                strWordList += CStringUtils.changeStringCase(obj.strWord) + ", ";
            }
            // Drops the trailing ", ". For two words the loop builds "Today's Words: x, y, " and
            // this trim gives "Today's Words: x, y". With no words it gives "Today's Words".
            strWordList = strWordList.substring(0,strWordList.length()-2);

            cNotificationUI.showNotification(R.drawable.daily_word_icon, context.getResources().getColor(R.color.news_color),
                    strWordTitle, strWordList +strWordMessage,0);
            return true;
        }

    }
}
