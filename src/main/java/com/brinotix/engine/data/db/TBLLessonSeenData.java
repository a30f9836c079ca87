/*
 * Keeps one row per lesson GUID recording when that lesson was last launched, stored through Sugar
 * ORM. getLessonSeenData lowercases the GUID and returns the first matching row or null.
 * createUpdateLessonSeenData builds on that lookup: it inserts a new row stamped with the current
 * time, or overwrites the launch time of the row it found and saves it again. The two-argument
 * constructor stores the GUID exactly as given, so only rows written through
 * createUpdateLessonSeenData are sure to match the lowercase lookup.
 */
package com.brinotix.engine.data.db;

import android.support.annotation.Nullable;
import android.util.Log;

import com.orm.SugarRecord;
import com.orm.annotation.Index;
import com.orm.util.NamingHelper;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Date;
import java.util.List;

public class TBLLessonSeenData extends SugarRecord
{

    /**
     * Indexed because every lookup filters on this column.
     */
    @Index
    public String strGUID;
    /**
     * Epoch milliseconds, as returned by Date.getTime().
     */
    public Long dateLaunchedOn;

    public TBLLessonSeenData()
    {
    }

    public TBLLessonSeenData( String strGUID, long lDate )
    {
        this.strGUID = strGUID;
        this.dateLaunchedOn = lDate;
    }

    static public @Nullable
    TBLLessonSeenData getLessonSeenData( String strGUID )
    {
        // Lowercasing makes the lookup case-insensitive against rows saved in lowercase; a null
        // GUID throws NullPointerException here.
        strGUID = strGUID.toLowerCase();
        List<TBLLessonSeenData> tblLessonSeenDataList = Select.from( TBLLessonSeenData.class )
                .where( Condition.prop( NamingHelper.toSQLNameDefault( "strGUID" ) ).eq( strGUID ) )
                .list();

        TBLLessonSeenData tblLessonSeenData = null;
        // With duplicate rows for a GUID, only the first returned one is used; the count is
        // logged.
        if ( tblLessonSeenDataList.size() > 0 )
        {
            Log.d( "TBL_LESSON_SEEN_DATA", "Found Record Count " + tblLessonSeenDataList.size() );
            tblLessonSeenData = tblLessonSeenDataList.get( 0 );
            tblLessonSeenDataList.clear();
        }
        return tblLessonSeenData;
    }

    /**
     * @param strGUID GUID of Lesson
     * @return the existing record for the GUID with its launch date updated, or a newly created one
     */
    public static TBLLessonSeenData createUpdateLessonSeenData( String strGUID )
    {
        strGUID = strGUID.toLowerCase();
        TBLLessonSeenData seenData = getLessonSeenData( strGUID );

        if ( seenData == null )
        {
            seenData = new TBLLessonSeenData();
            seenData.strGUID = strGUID;
            seenData.dateLaunchedOn = new Date().getTime();

            seenData.save();
            Log.d( "TBL_LESSON_SEEN_DATA", "New Record  ID " + seenData.getId() );
        }
        else
        {
            Log.d( "TBL_LESSON_SEEN_DATA", "Updating Record Id " + seenData.getId() );
            // Only the launch time changes; the record keeps its id.
            seenData.dateLaunchedOn = new Date().getTime();
            seenData.save();

        }
        return seenData;
    }

}
