/*
 * Sugar ORM row for one reading passage, indexed by GUID and by date; iReadTime starts at zero for
 * new rows.
 */
package com.jallatro.dailytestprep.Modal;

import com.orm.SugarRecord;
import com.orm.annotation.Index;

public class RCModal extends SugarRecord {
    @Index
    public String strGUID;
    public String strRCTitle;
    public String strRCText;
    public String strPassageSource;
    @Index
    public Long dtLDate;
    public Integer iReadTime=0;
}
