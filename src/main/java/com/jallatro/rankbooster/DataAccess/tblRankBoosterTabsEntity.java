/*
 * Sugar ORM record for one rank-booster tab, holding its name, description, course group, year,
 * and an optional image color and URL.
 */
package com.jallatro.rankbooster.DataAccess;

import com.orm.SugarRecord;

import org.json.JSONArray;
import org.json.JSONException;

public class tblRankBoosterTabsEntity  extends SugarRecord{

    public String strTabName;
    public String strDescription;
    public int iCourseGroupID;
    public int iYear;
    public String strImgColor = null;
    public String strImgURL = null;

    /**
     * Parses the stored color text as a JSON array; null or unparsable text gives an empty array,
     * never null.
     */
    public JSONArray getImgColor() {
        if(strImgColor != null) {
            try {
                return new JSONArray(strImgColor);
            }catch (JSONException ex){
            }
        }
        return new JSONArray();
    }

    @Override
    public String toString() {
        // Builds a key such as "1_mastertestcentredata_5" for iYear 1 and iCourseGroupID 5.
        return String.valueOf(iYear)+"_mastertestcentredata_"+iCourseGroupID;
    }
}
