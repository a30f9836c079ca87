/*
 * Walks a module tree in JSON and inserts mapping rows into SQLite. It writes one row per concept,
 * and for each lesson and each exam one row per course in its comma-separated Courses list.
 * Traversal goes module, topics, concepts, lessons, with exams read at concept, topic and module
 * level. Static fields carry the current course group, module, topic and concept into the rows, so
 * SetDB and SetCurrentModule must run before ParseModules, and calls must not overlap. Each level
 * catches and logs its own exceptions: a failure ends that level's loop while the outer levels
 * carry on.
 */
package com.jallatro.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.JallatroApp;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CModuleLessonExamParser {
    public static String TAG = "ModuleLessonExamParser";
    private static HashMap<String,String> _oLessonExamMap;
    /**
     * GUID of the concept being parsed. It is blank while topic-level and module-level exams are
     * written, so those rows get an empty concept column.
     */
    private static String _strCurrentConcept;
    private static String _strCurrentConceptTitle;

	/**
	 * Every insert goes to this database, and it must be set through SetDB before parsing.
	 */
	public static SQLiteDatabase _oDB;

    public static void SetDB(SQLiteDatabase db)
    {
        _oDB = db;
    }

    /**
     * The module ID and course group come from SetCurrentModule rather than the JSON. The module
     * and topic GUIDs are read from the JSON as parsing proceeds.
     */
    private static String _strCurrentModuleID;
    private static String _strCurrentModuleGUID;
    private static String _strCurrentTopicGUID;
    private static String _strCurrentCourseGroup;	

    

    /**
     * These two values go into every row written until this is called again.
     */
    public static void SetCurrentModule(String strCourseGroup, String strModule)
    {
    	_strCurrentModuleID = strModule;
    	_strCurrentCourseGroup = strCourseGroup;
    }
    
    /**
     * Reads "ModuleData" and falls back to "RankBoosterModuleData". If neither is present,
     * getJSONArray on null throws, and the catch logs it, so nothing is inserted.
     */
    public static void ParseModules(JSONObject oData)
    {
        try
        {
            JSONObject oModuleData = oData.optJSONObject("ModuleData");
            if(oModuleData == null)
                oModuleData = oData.optJSONObject("RankBoosterModuleData");
            JSONArray oModuleArray = oModuleData.getJSONArray("Module");
            ParseModule(oModuleArray);

        } catch (Exception ex) {
            Log.e(TAG, "Error parsing module data " + ex.getMessage());
        }
    }

    private static void ParseTopics(JSONObject oModule)
    {
        try
        {
            // "Topics" is an array whose first element holds the "Topic" array. If the key is
            // absent, getJSONArray throws and no topics are parsed.
            JSONArray oTopicArray = oModule.getJSONArray("Topics")
                    .getJSONObject(0)
                    .getJSONArray("Topic");
            for (int intTopicCount = 0; intTopicCount < oTopicArray.length(); intTopicCount++) {
                JSONObject oTopic = oTopicArray.getJSONObject(intTopicCount);
                _strCurrentTopicGUID = oTopic.optString("GUID");

                ParseConcepts(oTopic);

                // Clearing the concept after ParseConcepts keeps the topic's own exams from being
                // tagged with the last concept seen.
                _strCurrentConcept = "";
                _strCurrentConceptTitle = "";

                ParseExams(oTopic);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error parsing topics " + ex.getMessage());
        }
    }

    private static void ParseConcepts(JSONObject oTopic)
    {
        try
        {
            JSONArray oConceptArray = oTopic.getJSONArray("Concepts")
                    .getJSONObject(0)
                    .getJSONArray("Concept");
            for (int intConceptCount = 0; intConceptCount < oConceptArray.length(); intConceptCount++) {
                JSONObject oConcept = oConceptArray.getJSONObject(intConceptCount);
                _strCurrentConcept = oConcept.optString("GUID");
                _strCurrentConceptTitle = oConcept.optString("Name");

                ContentValues oValue = new ContentValues();
                // Column and table names come from string resources through JallatroApp.oContext,
                // so that context must already be set.
                oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_CONCEPT_GUID), _strCurrentConcept);
                oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_GUID), _strCurrentModuleGUID);
                oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID), _strCurrentModuleID);
                oValue.put(JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID), _strCurrentCourseGroup);
                // SQLiteDatabase.insert returns -1 on a failed insert instead of throwing, so a
                // rejected row does not stop the loop.
                _oDB.insert(JallatroApp.oContext.getString(R.string.TABLE_MODULE_CONCEPTS_MAPPING), null, oValue);

                // For each concept, exams are written before lessons, and both carry the concept
                // GUID set just above.
                ParseExams(oConcept);
                ParseLessons(oConcept);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error parsing concepts " + ex.getMessage());
        }
    }

    private static void ParseLessons(JSONObject oConcept)
    {
        try
        {
            // optJSONArray gives null when "Lessons" is absent. The next call then throws, the
            // catch logs it, and that concept gets no lesson rows.
            JSONArray oLessonArray = oConcept.optJSONArray("Lessons")
                                                .getJSONObject(0)
                                                .getJSONArray("Lesson");
            for (int intLessonsCount = 0; intLessonsCount < oLessonArray.length(); intLessonsCount++) {
                JSONObject oLesson = oLessonArray.getJSONObject(intLessonsCount);
                // Courses is URL-decoded and then split on commas, so "A%2CB" becomes "A,B" and
                // yields two rows. An empty or absent value splits to one empty string, which
                // gives one row with an empty course.
                String strCourses = Uri.decode(oLesson.optString("Courses"));
                String arrCourses[] = strCourses.split(",");

                ContentValues oValues = new ContentValues();
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID), _strCurrentCourseGroup);
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID), _strCurrentModuleID);
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_FREE), oLesson.optString("bFree"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATA_AVAILABLE), oLesson.optString("bLessonDataAvailable"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_START), oLesson.optString("dtAvailabilityStart"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_END), oLesson.optString("dtAvailabilityEnd"));

                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_GUID), oLesson.optString("GUID"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_ENTITY_ID), oLesson.optString("ID"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_LESSON_FILE_NAME), oLesson.optString("LessonFileName"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_CONCEPT_GUID), _strCurrentConcept);
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_TOPIC_GUID), _strCurrentTopicGUID);
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_GUID), _strCurrentModuleGUID);

                // The same ContentValues is reused for each course. Only the course column
                // changes, since put replaces its previous value.
                for (int intCourseCount = 0; intCourseCount < arrCourses.length; intCourseCount++) {
                    String strCourse = arrCourses[intCourseCount];
                    oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATA_COURSE), strCourse);
                    _oDB.insert(JallatroApp.oContext.getString(R.string.TABLE_BRINOTIX_LESSON_MODULE_MAPPING), null, oValues);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error parsing concepts " + ex.getMessage());
        }
    }   

    private static void ParseModule(JSONArray oModuleArray) {
        try {
        	// Only the first element of the Module array is parsed.
        	JSONObject oModule = oModuleArray.getJSONObject(0);
            _strCurrentModuleGUID = oModule.optString("GUID");
            Log.d(TAG, "Parsing module " + _strCurrentModuleGUID);
            ParseTopics(oModule);

            // Concept and topic are cleared so the module's own exams are stored with blank
            // concept and topic columns.
            _strCurrentConcept = "";
            _strCurrentConceptTitle = "";
            _strCurrentTopicGUID = "";
	        
	        ParseExams(oModule);
        } catch (Exception ex) {
            Log.e(TAG, "Error parsing module " + ex.getMessage());
        }
    }

    private static void ParseExams(JSONObject oModule)
     {
        try {
            // If "Exams" is missing, getJSONArray throws and the catch logs an error. If the array
            // has no object at index 0, the method returns quietly.
            JSONObject oExams = oModule.getJSONArray("Exams")
                    .optJSONObject(0);
            if(oExams==null) return;
            JSONArray oExamArray = oExams.getJSONArray("Exam");
            Boolean bLog = false;

            for (int intExamCount = 0; intExamCount < oExamArray.length(); intExamCount++) {
                JSONObject oExam = oExamArray.getJSONObject(intExamCount);
                // optString gives an empty name when ExamTypeName is absent.
                Log.v(TAG, "ADding " + oExam.optString("ExamTypeName"));
                String strCourses = Uri.decode(oExam.optString("Courses"));
                // Once an exam with this fixed variant GUID is seen, bLog stays true for the rest
                // of this array, so every later exam is logged too.
                if("020ADE86-CB45-45D3-8095-161C7D1745EB".equals(oExam.optString("ExamVariantGUID"))) {
                    bLog = true;                    
                }
                if(bLog)
                    Log.d(TAG, "CourseString is " + strCourses
                            + " Concept is " + _strCurrentConcept
                            + " module guid " + _strCurrentModuleGUID);
                String arrExamCourses[] = strCourses.split(",");
                ContentValues oValues = new ContentValues();
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_COURSEGROUP_ID), _strCurrentCourseGroup);
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_ID), _strCurrentModuleID);
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATA_AVAILABLE), oExam.optString("bExamDataAvailable"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_FREE), oExam.optString("bFree"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_START), oExam.optString("dtAvailabilityStart"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_DATE_AVAILABLITY_END), oExam.optString("dtAvailabilityEnd"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_DATE_VISIBILITY_START), oExam.optString("dtVisibilityStart"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_DATE_VISIBILITY_END), oExam.optString("dtVisibilityEnd"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_SCHEDULE_GUID), oExam.optString("ExamScheduleGUID"));
                // Only ExamTypeName is URL-decoded before storing. The other fields are stored as
                // optString returns them, which is an empty string for absent keys.
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TYPE_NAME), Uri.decode(oExam.optString("ExamTypeName")));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_VARIANT_GUID), oExam.optString("ExamVariantGUID"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_GUID), oExam.optString("GUID"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_ATTEMPTS_ALLOWED), oExam.optString("iAttemptsAllowed"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TYPE_ID), oExam.optString("iExamTypeID"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TIME_LIMIT), oExam.optString("iTimeLimit"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TOTAL_POINTS), oExam.optString("iTotalPoints"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_EXAM_TOTAL_QUESTIONS), oExam.optString("iTotalQuestionCount"));
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_CONCEPT_GUID), _strCurrentConcept);
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_TOPIC_GUID), _strCurrentTopicGUID);
                oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_MODULE_GUID), _strCurrentModuleGUID);
                for (int intCourseCount = 0; intCourseCount < arrExamCourses.length; intCourseCount++) {
                    String strCourse = arrExamCourses[intCourseCount];
                    // As with lessons, one row is inserted per course, each differing only in the
                    // course column.
                    oValues.put(JallatroApp.oContext.getString(R.string.COLUMN_LESSONEXAM_DATA_COURSE), strCourse);
                    _oDB.insert(JallatroApp.oContext.getString(R.string.TABLE_EXAM_COURSEGROUP_MAPPING), null, oValues);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error parsing exam " + ex.getMessage());
        }
    }   
}
