/*
 * Persists an announcement row through Sugar ORM; the empty constructor lets the ORM build
 * instances when loading, and the four-argument one fills every field.
 */
package com.jallatro.dailytestprep.Modal;

import com.orm.SugarRecord;

public class AnnouncementModal extends SugarRecord {

    public AnnouncementModal()
    {

    }

    public String strGUID;
    public  Integer Status;
    public String strTitle;
    public String strURL;


    public AnnouncementModal(String strGUID,String strTitle,Integer Status,String strURL)
    {
        this.strGUID=strGUID;
        this.Status = Status;
        this.strTitle = strTitle;
        this.strURL= strURL;
    }
}
