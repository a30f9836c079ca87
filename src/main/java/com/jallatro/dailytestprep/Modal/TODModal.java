/*
 * Sugar ORM row for one TOD entry; the empty constructor serves ORM loading and the four-argument
 * one sets every field. strVisibilityStartDate holds a Long despite its prefix.
 */
package com.jallatro.dailytestprep.Modal;

import com.orm.SugarRecord;

public class TODModal extends SugarRecord {
    public TODModal(){

    }

    public Integer intTODId;
    public String strScheduleDate;
    public String strTODText;
    public Long strVisibilityStartDate;

    public TODModal(Integer itodid, String scheduledate, String todtext, Long visibilitystartdate){
        this.intTODId = itodid;
        this.strScheduleDate =scheduledate;
        this.strTODText =todtext;
        this.strVisibilityStartDate=visibilitystartdate;
    }

}
