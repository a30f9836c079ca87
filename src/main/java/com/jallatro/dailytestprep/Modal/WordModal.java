/*
 * Sugar ORM row for one vocabulary word, with static lookups by ID and a bookmark flag that
 * toggles between 1 and 2 and is saved immediately.
 */
package com.jallatro.dailytestprep.Modal;

import com.orm.SugarRecord;
import com.orm.annotation.Index;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

public class WordModal extends SugarRecord {

    @Index
    public Integer iWordId;
    @Index
    public String strWord;
    public String strMeaning;
    public String strTypeOfWord;
    public String strUsage1;
    public String strUsageDesc;
    public String strPronunciation;
    public String strUsage2;
    public Integer ibookmarkstatus=1;
    public Integer alphabetid;

    public static WordModal getWord (Integer INTWordID)
    {
        // Sugar maps the field iWordId to the column I_WORD_ID, so the query names the column
        // rather than the field.
        String key= "I_WORD_ID";
        List<WordModal> item = null;
        WordModal ret = null;
        item = Select.from(WordModal.class).where(Condition.prop(key).eq(INTWordID)).list();
        // Returns the first matching row, or null when no row has that ID.
        if (item.size() >0) {
            ret = item.get(0);
            item.clear();
        }

        return ret;
    }

    /**
     * strWordIds must be only the comma-separated ids, e.g. "3,7,12" gives I_WORD_ID in (3,7,12).
     */
    public static List<WordModal> getWordIN (String strWordIds )
    {
        //NOTE
        //strWordIds IS AN INCOMPLETE SQL STRING THAT IS COMPLETED HERE
        return Select.from(WordModal.class).where(String.format("I_WORD_ID "+ "in (%s)", strWordIds)).list();
    }



    public  void ToggleBookmark()
    {
        // Status 1 becomes 2 and any other value becomes 1, e.g. 2 turns into 1, then save()
        // writes the change at once.
        ibookmarkstatus = ibookmarkstatus ==1? 2:1;
        save();
    }
}
