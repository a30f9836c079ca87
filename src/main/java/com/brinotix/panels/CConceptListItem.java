/*
 * Plain data holder for one concept-list row: four column texts, a GUID, a tag object, a type code
 * and free/bought flags; the rating flag is static, so it is shared by every row.
 */
package com.brinotix.panels;

public class CConceptListItem
{
    public String strColumn1;
    public String strColumn2;
    public String strColumn3;
    public String strColumn4;

    public String  strGUID;
    public Object oTagData;
    public int iType;
    public Boolean bIsFree;
    public Boolean bIsBought;

    public static boolean bIsRatingEnabled = false;
    public boolean bIsNewContent = false;
}
