/*
 * Plain holder for one list tile: an ID, a title, a colour resource and a drawable resource, which
 * DTPRecyclerViewAdaptor reads when binding a row.
 */
package com.jallatro.dailytestprep.Modal;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

public class DTPModal {

    private int ID;

    public Integer getColor() {
        return objColor;
    }

    public void setColor(Integer objColor) {
        this.objColor = objColor;
    }

    /**
     * Holds a colour resource ID, not a colour value; it must be set before the tile is bound,
     * since the adaptor unboxes it for Resources.getColor.
     */
    @ColorRes
    private Integer objColor;

    public Integer getImageRef() {
        return objImageRef;
    }

    public void setImageRef(Integer objImageRef) {
        this.objImageRef = objImageRef;
    }

    @DrawableRes
    private Integer objImageRef;

    public String getTitle() {
        return strTitle;
    }

    public void setTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    private String strTitle;

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getID() {
        return ID;
    }
}
