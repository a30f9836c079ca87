/*
 * Plain data holder for one lesson or exam row, with its free, purchased and lesson flags all
 * defaulting to false.
 */
package com.brinotix.panels.tree;

import com.brinotix.engine.DownloadLessonExam;

import org.json.JSONObject;

public class CLessonExamItem
{
    public String strGUID = "";
    public String strTitle = "";
    public JSONObject oData = null;
    public DownloadLessonExam oDownloader;
    public Boolean bFree = false;
    public Boolean bPurchased = false;
    public Boolean bIsLesson = false;
}
