/*
 * Sugar ORM row holding saved data for one game type; the @Ignore constants are the type codes and
 * are kept out of the table.
 */
package com.jallatro.dailytestprep.Modal;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.annotation.Index;

public class DDBTModal extends SugarRecord {
    @Ignore
    public static final Integer SpellMe = 1;
    @Ignore
    public static final Integer SpeedMaths = 2;

    @Index
    public Integer iGameType;
    public Long lLastUpdate;
    public String strData;
}
