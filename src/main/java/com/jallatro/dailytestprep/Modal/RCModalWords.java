/*
 * Sugar ORM row for one word and its meaning, tied to an RCModal passage.
 */
package com.jallatro.dailytestprep.Modal;

import com.orm.SugarRecord;

public class RCModalWords  extends SugarRecord {
    public RCModal rcModal;
    public String strWord;
    public String strMeaning;
}
