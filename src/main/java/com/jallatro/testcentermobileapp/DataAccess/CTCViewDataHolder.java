/*
 * Pairs one exam listing's JSONObject with the views of its list row; the public view fields are
 * assigned from outside. Methods read oData through opt getters, which give false, 0 or "" for
 * missing keys. Publication and expiry compare dates from the JSON with the current time.
 * setExamDownloaded and updateStaus write back into the same object, so later reads see the
 * change. oData must be set before any method is called.
 */
package com.jallatro.testcentermobileapp.DataAccess;

import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallatro.common.Consts;
import com.utils.CDateUtils;
import com.utils.CStringUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CTCViewDataHolder {

	public JSONObject oData;

	TextView txtLabel;

	//layer components
	public View oLED, oIdlePadding1, oIdlePadding2, oAvailabilityLayer, oButtonsLayer, oExamStatisticsLayer, oOptionsLayer, oDownloadProgressLayer,
		last_line_separator;
	public TextView txtExamProgress, txtAvailability, txtProgress, txtExamStatus;
	public Button btnFirst, btnSecond;
	public ProgressBar oProgress, oExamProgress;
	ImageView oBuyStatus;

	/**
	 * True if either flag is set; after setExamDownloaded both flags are true.
	 */
	boolean isDownloaded() {
		boolean bDownloaded = oData.optBoolean("bDownloaded");
		boolean bReDownload = oData.optBoolean("bReDownload");

		return bDownloaded || bReDownload;
	}

	public int intStatus() {
		return oData.optInt("intStatus");
	}
	public int iSyncStatus() {
		return oData.optInt("iSyncStatus");
	}

	/**
	 * Returns "Re-download" only when bReDownload is set and the status is Completed, Launched or
	 * Available; every other case returns "Download".
	 */
	String strDownloadText() {
		int status = intStatus();

		if ( (status == Consts.ExamStatus.Completed.value())
				|| (status == Consts.ExamStatus.Launched.value())
				|| (status == Consts.ExamStatus.Available.value())
				)
		{
			try {
				boolean bReDownload = oData.optBoolean("bReDownload");
				if (bReDownload) {
					return "Re-download";
				}
			} catch (Exception e) {
			}
		}

		return "Download";
	}

	/**
	 * iExamTypeID 9 or 10 never counts as published. Any other exam is published unless its start
	 * date lies in the future, and a null start date counts as published.
	 */
	boolean isExamPublished() {
		boolean blnIsExamPublished = true;
		if(this.oData.optInt("iExamTypeID", 0) == 9
				|| this.oData.optInt("iExamTypeID", 0) == 10) {
			blnIsExamPublished = false;
		} else {
			Date oStartDate = m_getAvailableDate();

			if(oStartDate != null && oStartDate.after(new Date())) {
				blnIsExamPublished = false;
			}
		}

		return blnIsExamPublished;
	}

	/**
	 * The same two type IDs always count as expired. Other exams are expired only when
	 * dtAvailabilityEnd is non-blank after URL-decoding, parses to a date, and that date is before
	 * now.
	 */
	boolean isExpired() {
		boolean bisExamExpired = false;

		if(this.oData.optInt("iExamTypeID", 0) == 9
				|| this.oData.optInt("iExamTypeID", 0) == 10) {
			bisExamExpired = true;
		} else {
			String dtAvailabilityEnd = Uri.decode(this.oData.optString("dtAvailabilityEnd"));

			Date date = null;

			if (!CStringUtils.IsBlank(dtAvailabilityEnd)) {
				date = CStringUtils.ParseTFDateFormat(dtAvailabilityEnd);
			}

			if(date != null && date.before(new Date())) {
				bisExamExpired = true; 
			}
		}

		return bisExamExpired;
	}

	public String getAvailableDate() {
		Date oStartDate = m_getAvailableDate();

		return CDateUtils.GetSmartDate(oStartDate);
	}

	/**
	 * The start date normally comes from dtAvailableDate, URL-decoded before parsing. In proctor
	 * mode dtProctorEndDate replaces it entirely, and a blank proctor date yields null even when
	 * dtAvailableDate was set.
	 */
	private Date m_getAvailableDate() {
		Date oStartDate = null;
		
		String strDateAvailableStart = Uri.decode(this.oData.optString("dtAvailableDate"));
		
		if (!CStringUtils.IsBlank(strDateAvailableStart)) {
			oStartDate = CStringUtils.ParseTFDateFormat(strDateAvailableStart);
		}
		
		// The flag is read as a lower-cased string, so "TRUE" and "true" both enable proctor mode,
		// and a missing key counts as false.
		boolean bProctorMode = Boolean.parseBoolean(this.oData.optString("bProctorMode", "false").toLowerCase());
		
		if (bProctorMode == true) {
			strDateAvailableStart = Uri.decode(this.oData.optString("dtProctorEndDate"));
			
			if (!CStringUtils.IsBlank(strDateAvailableStart)) {
				oStartDate = CStringUtils.ParseTFDateFormat(strDateAvailableStart);
			} else {
				oStartDate = null;
			}
		}
		
		return oStartDate;
	}

	public boolean isFree() {
		return oData.optBoolean("bFree");
	}

	/**
	 * Uses the same status and flag test as strDownloadText, returned as a boolean.
	 */
	public boolean isReDownloadedLaunchedCompleted() {
		int status = intStatus();
		if ( (status == Consts.ExamStatus.Completed.value())
				|| (status == Consts.ExamStatus.Launched.value())
				|| (status == Consts.ExamStatus.Available.value())
				)
		{
			boolean bReDownload = oData.optBoolean("bReDownload");
			if (bReDownload) {
				return true;
			}
		}

		return false;
	}

	public boolean isBought() {
		return oData.optBoolean("bPurchased");
	}

	public String getExamName() {
		return oData.optString("strExamName");
	}

	public String getVariantGUID() {
		return oData.optString("strVariantGUID");
	}

	public int getID() {
		return oData.optInt("intID");
	}

	public int getTotalExamQuestions() {
		return oData.optInt("intTotalExamQuestions");
	}

	public int getDuration() {
		return oData.optInt("intDuration");
	}

	public void setExamDownloaded() {
		try {
			oData.put("bDownloaded", true);
			oData.put("bReDownload", true);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void updateStaus(JSONObject examListingData) {
		if (examListingData != null) {
			try {
				// A missing strTimeRemaining keeps the current value. intStatus is always
				// overwritten, and becomes 0 when the new data lacks it; a null argument changes
				// nothing.
				oData.put("strTimeRemaining", examListingData.optString("strTimeRemaining", oData.optString("strTimeRemaining")));
				oData.put("intStatus", examListingData.optInt("intStatus"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getExamSchedGUID() {
		return oData.optString("strScheduleGUID");
	}
}
