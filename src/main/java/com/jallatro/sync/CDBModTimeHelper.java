/*
 * Keeps one CDBModTime row per file name, recording when that file was last written, through Sugar
 * ORM. insertOrUpadate stamps the current time whether it creates or updates, getLastUpdateDate
 * reads that time back, and deleteAll empties the table. Failures inside the try blocks are logged
 * to Crashlytics and reported through the return value.
 */
package com.jallatro.sync;

import com.crashlytics.android.Crashlytics;
import com.orm.util.NamingHelper;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Date;
import java.util.List;

public class CDBModTimeHelper
{

    public boolean deleteAll()
    {
        boolean bSuccess = true;
        try
        {
            CDBModTime.deleteAll(CDBModTime.class);
        }
        catch (Exception ex)
        {
            bSuccess = false;
            Crashlytics.logException(ex);
        }
        return bSuccess;
    }

    /**
     * Returns the saved row id, or 0 when saving throws. The lookup query sits outside the try, so
     * its exceptions reach the caller.
     */
    public long insertOrUpadate(String strFileName,String strCategory)
    {
        List oList =  Select.
                from(CDBModTime.class).
                where(Condition.prop(NamingHelper.toSQLNameDefault("strFileName")).eq(strFileName)).
                list();
        try
        {
            CDBModTime obj = null;
            if(oList.size()>0)
             obj = (CDBModTime) oList.get(0);
            else
             obj = new CDBModTime();

            obj.strFileName =strFileName;
            obj.strCategory = strCategory;
            obj.lModificationTime = new Date().getTime();
            obj.save();
            return obj.getId();
        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
            return 0;
        }

    }

    /**
     * Returns null both when no row exists for the file name and when reading the row fails.
     */
    public Date getLastUpdateDate(String strFileName)
    {
        List<CDBModTime> oList = Select.
                from(CDBModTime.class).
                where(Condition.prop(NamingHelper.toSQLNameDefault("strFileName")).eq(strFileName)).
                list();
        try
        {
            if(oList.size()>0)
            {
                CDBModTime obj = oList.get(0);
                return new Date(obj.lModificationTime);
            }
        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
           return null;
        }
        return null;
    }

}
