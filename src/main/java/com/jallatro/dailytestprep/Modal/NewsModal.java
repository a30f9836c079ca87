/*
 * Sugar ORM row for one news item; the no-argument constructor serves ORM loading, and
 * NewsAnnouncementRecyclerViewAdaptor shows strTitle and strDesc with HTML markup removed.
 */
package com.jallatro.dailytestprep.Modal;

import com.orm.SugarRecord;

public class NewsModal extends SugarRecord {

    public NewsModal()
    {

    }
    public String  strGUID;
    public Long    dtModifiedDate;
    public  Integer Status;
    public String strTitle;
    public String strShortTitle;
    public String strDesc;

    public NewsModal(String strGUID, Long dtModifiedDate, Integer status, String strTitle, String strShortTitle, String strDesc)
    {
        this.strGUID=strGUID;
        this.dtModifiedDate = dtModifiedDate;
        this.Status = status;
        this.strTitle = strTitle;
        this.strShortTitle = strShortTitle;
        this.strDesc = strDesc;
    }
}
