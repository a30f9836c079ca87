package com.jallatro.sync;

import com.orm.SugarRecord;
import com.orm.dsl.NotNull;
import com.orm.dsl.Unique;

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
