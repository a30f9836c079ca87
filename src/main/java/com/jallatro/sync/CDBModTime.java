package com.jallatro.sync;

import com.orm.SugarRecord;
import com.orm.annotation.NotNull;
import com.orm.annotation.Unique;

/***
 * Table used for storing modification time of database.
 */

public class CDBModTime extends SugarRecord
{
    /**
     * One row per file name. The time is in epoch milliseconds and stays 0 until set.
     */
    @Unique public String strFileName;
    @NotNull public Long lModificationTime = 0L;
    @NotNull public String strCategory;
}
