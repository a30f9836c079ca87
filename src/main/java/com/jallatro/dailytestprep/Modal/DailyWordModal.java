/*
 * Sugar ORM row linking a date value to a text list of word IDs.
 */
package com.jallatro.dailytestprep.Modal;

import com.orm.SugarRecord;

public class DailyWordModal extends SugarRecord {
    public Long nvcDate;
    public String nvcWordIDs;
}
