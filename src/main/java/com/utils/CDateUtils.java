/*
 * Converts between Date values and the many string layouts the app exchanges, each held as a
 * SimpleDateFormat pattern constant, and computes local day boundaries. Every method builds its
 * own SimpleDateFormat, so no formatter instance is shared between calls or threads. Most parsers
 * log and return the current time when input fails, while ConvertTimestampToDate and
 * GetDateFromTimestamp return null instead. Formatters given Locale.US keep month names and am/pm
 * text fixed; those without a locale follow the device default.
 */
package com.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CDateUtils {

	public static String tag = "DateUtils";
	private static final String SQLLite_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	/**
	 * Unlike SB_TIMESTAMP_FORMAT_12hrs, this pattern uses HH (0–23) together with the a marker.
	 */
	private static final String SB_TIMESTAMP_FORMAT = "dd-MMM-yyyy', 'HH:mm:ss' 'a";
	/**
	 * The trailing Z is quoted, so it is matched as a literal letter and carries no zone; callers
	 * must set UTC themselves.
	 */
	private static final String JAVA_SCRIPT_FORMAT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final String SERVER_PURCHASE_DATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";
	private static final String DTP_TIMESTAMP = "d/MM/yyyy HH:mm:ss a";
	private static final String TOD_DD_MMM_YYYY_Format = "dd-MMM-yyyy";
	private static final String TOD_SERVER_FORMAT = "M-dd-yyyy";
	private static final String SB_TIMESTAMP_FORMAT_12hrs = "dd-MMM-yyyy', 'hh:mm:ss' 'a";
	private static final String HH_MM_SS = "HH:mm:ss";
	private static final String TIMESTAMP_M_dd_YYY = "M/dd/yyyy hh:mm:ss a";
	private static final String DTP_DATESTAMP = "M/d/yyyy";
	private static final String ISO_8601_DATE_Format = "yyyy-MM-dd";

	public static String StringfyISO_8601_DATE_Format( Date objDate) {
		SimpleDateFormat oFormat = new SimpleDateFormat(ISO_8601_DATE_Format, Locale.US);
		return oFormat.format(objDate);
	}

	public static Date ParseISO_8601_DATE_Format( String strDate) {
		SimpleDateFormat oFormat = new SimpleDateFormat(ISO_8601_DATE_Format, Locale.US);
		Date date;
		try {
			// Everything from the first T onward is dropped, so a full ISO timestamp parses by its
			// date part only. A null string throws here, which the catch turns into the current
			// time.
			if ( strDate.contains("T")) {
				strDate = strDate.split("T")[0].trim();
			}

			Calendar objCal = Calendar.getInstance();
			Date oDate = oFormat.parse(strDate);
			objCal.setTime(oDate);
			// Clearing the time fields pins the result to local midnight of the parsed day.
			objCal.set(Calendar.MILLISECOND, 0);
			objCal.set(Calendar.SECOND, 0);
			objCal.set(Calendar.HOUR_OF_DAY, 0);
			objCal.set(Calendar.MINUTE, 0);
			date = objCal.getTime();
		} catch (Exception e) {
			Log.e(tag, "Parse exception while parsing timestamp " + strDate);

			// The fallback is the current instant with its time of day intact, not midnight.
			date = new Date();
		}

		return date;
	}

	public static Date ParseDTP_DATESTAMP( String strDate) {
		// M and d accept one or two digits, so both 3/7/yyyy and 03/07/yyyy parse.
		SimpleDateFormat oFormat = new SimpleDateFormat(DTP_DATESTAMP, Locale.US);
		Date date;
		try {
			Calendar objCal = Calendar.getInstance();
			Date oDate = oFormat.parse(strDate);
			objCal.setTime(oDate);
			objCal.set(Calendar.MILLISECOND, 0);
			objCal.set(Calendar.SECOND, 0);
			objCal.set(Calendar.HOUR_OF_DAY, 0);
			objCal.set(Calendar.MINUTE, 0);
			date = objCal.getTime();
		} catch (Exception e) {
			Log.e(tag, "Parse exception while parsing timestamp " + strDate);

			date = new Date();
		}

		return date;
	}

	public static String StringfyTOD_DDMMMYYYY_FORMAT( Date objDate) {
		SimpleDateFormat oFormat = new SimpleDateFormat(TOD_DD_MMM_YYYY_Format, Locale.US);
		return oFormat.format(objDate);
	}

	public static String StringfyTOD_SERVER_FORMAT( Date objDate) {

		SimpleDateFormat oFormat = new SimpleDateFormat(TOD_SERVER_FORMAT, Locale.US);
		return oFormat.format(objDate);
	}

	public static Date ParseSBTimeStamp( String strDate) {
		SimpleDateFormat oFormat = new SimpleDateFormat(SB_TIMESTAMP_FORMAT, Locale.US);
		Date date;
		try {
			date = oFormat.parse(strDate);
		} catch (Exception e) {
			Log.e(tag, "Parse exception while parsing timestamp " + strDate);
			date = new Date();
		}
		return date;
	}

	public static Date ParseJSDateFormat( String strDate) {
		SimpleDateFormat oFormat = new SimpleDateFormat(JAVA_SCRIPT_FORMAT_DATE_FORMAT, Locale.US);
		Date date;
		try {
			// The literal Z gives no zone, so UTC is set explicitly to read the input as UTC
			// rather than device time.
			oFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			date = oFormat.parse(strDate);
		} catch (Exception e) {
			Log.e(tag, "Parse exception while parsing timestamp " + strDate);
			date = new Date();
		}
		return date;
	}

	public static String StringfySBTimeStamp( Date objDate) {
		SimpleDateFormat oFormat = new SimpleDateFormat(SB_TIMESTAMP_FORMAT, Locale.US);
		return oFormat.format(objDate);
	}

	public static String StringfySBTimeStamp12hrs( Date objDate) {
		SimpleDateFormat oFormat = new SimpleDateFormat(SB_TIMESTAMP_FORMAT_12hrs, Locale.US);
		return oFormat.format(objDate);
	}

	public static Date getToday() {
		Calendar objCalendarStart = Calendar.getInstance();
		// Zeroing the time fields gives the start of the current day in the device time zone.
		objCalendarStart.set(Calendar.MILLISECOND, 0);
		objCalendarStart.set(Calendar.SECOND, 0);
		objCalendarStart.set(Calendar.HOUR_OF_DAY, 0);
		objCalendarStart.set(Calendar.MINUTE, 0);
		return objCalendarStart.getTime();
	}

	public static Date getTomorrow() {
		Calendar objCalendarStart = Calendar.getInstance();
		objCalendarStart.set(Calendar.MILLISECOND, 0);
		objCalendarStart.set(Calendar.SECOND, 0);
		objCalendarStart.set(Calendar.HOUR_OF_DAY, 0);
		objCalendarStart.set(Calendar.MINUTE, 0);
		// Adding to DAY_OF_YEAR rolls the month and year over, so the last day of a year yields
		// the first day of the next.
		objCalendarStart.add(Calendar.DAY_OF_YEAR, 1);
		return objCalendarStart.getTime();
	}

	public static Date ConvertPurchaseDate( String strDate) {
		SimpleDateFormat oFormat = new SimpleDateFormat(SERVER_PURCHASE_DATE_FORMAT, Locale.US);
		Date date;
		try {
			date = oFormat.parse(strDate);
		} catch (Exception e) {
			Log.e(tag, "Parse exception while parsing timestamp " + strDate);
			date = new Date();
		}
		return date;
	}

	public static String ConvertDateToTimeStampForInsertDB( Date date) {
		String strOutput = null;
		try {
			// No locale or zone is given, so device defaults apply. A failure is swallowed and
			// null is returned.
			SimpleDateFormat oFormat = new SimpleDateFormat(SQLLite_TIMESTAMP_FORMAT);
			strOutput = oFormat.format(date);
		} catch (Exception e) {
		}
		return strOutput;
	}

	public static String GenerateTimeStamp() {
		// Z renders the numeric zone offset, such as +0530, after the local time.
		SimpleDateFormat oFormat = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
		Date date = new Date();
		String strTime = oFormat.format(date);
		Log.d(tag, "Timestamp is " + strTime);
		return strTime;
	}

	public static Date ConvertTimestampToDate( String strTimeStamp) {
		SimpleDateFormat oFormat = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
		Date date;
		try {
			date = oFormat.parse(strTimeStamp);
		} catch (Exception e) {
			Log.e(tag, "Parse exception while parsing timestamp " + strTimeStamp);
			// Unlike most parsers here, a failure yields null, so callers must check for it.
			date = null;
		}

		return date;
	}

	public static Date ConvertTIMESTAMP_D_MM_YYY( String strTimeStamp, String strOffset) {
		SimpleDateFormat oFormat = new SimpleDateFormat(TIMESTAMP_M_dd_YYY , Locale.US);
		Date date;
		try {
			// strOffset is a TimeZone ID; an unrecognised ID makes getTimeZone fall back to GMT,
			// and null keeps the device zone.
			if ( strOffset != null)
				oFormat.setTimeZone(TimeZone.getTimeZone(strOffset));

			date = oFormat.parse(strTimeStamp);
		} catch (Exception e) {
			Log.e(tag, "Parse exception while parsing timestamp " + strTimeStamp);
			date = new Date();
		}
		return date;
	}

	public static Date ConvertDTPDate( String strTimeStamp) {
		SimpleDateFormat oFormat = new SimpleDateFormat(DTP_TIMESTAMP, Locale.US);
		Date date;
		try {
			date = oFormat.parse(strTimeStamp);
		} catch (Exception e) {
			Log.e(tag, "Parse exception while parsing timestamp " + strTimeStamp);
			date = new Date();
		}
		return date;
	}

	public static Date GetDateFromTimestamp(String strISOTimestamp) {
		Date objDate = null;
		try {
			objDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(strISOTimestamp);
		} catch (Exception e) {
		}
		return objDate;
	}

	public static String GetSmartDate(Long date) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		// A null Long throws on unboxing. Otherwise the millis pass through the string overload,
		// which drops sub-second precision.
		return GetSmartDate(df.format(new Date(date)));
	}

	public static String GetSmartDate( Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		// Formatting and reparsing at second precision lets all overloads share the string
		// version's logic.
		return GetSmartDate(df.format(date));
	}

	public static String GetSmartDate(String date) {
		String res = null;
		if (date != null) {
			try {
				Date dtDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date);
				Calendar calReceived = Calendar.getInstance();
				calReceived.setTime(dtDate);

				// Get calendar set to current date and time
				Calendar now = Calendar.getInstance();

				// Set the calendar to yesterday's date
				Calendar calendar2 = Calendar.getInstance();
				// Stepping the calendar back one DATE from now gives yesterday across month and
				// year boundaries.
				calendar2.add(Calendar.DATE, -1);
				SimpleDateFormat formatTime = new SimpleDateFormat("hh:mma");
				// LL is the numeric stand-alone month, so the date reads day-month-year with
				// hyphens.
				SimpleDateFormat formatDate = new SimpleDateFormat("dd-LL-yyyy");

				// Year, month and day are compared in the device zone; for example, an instant at
				// 23:30 the day before gives "Yesterday 11:30" followed by the am/pm marker.
				if ((calReceived.get(Calendar.YEAR) == now.get(Calendar.YEAR))
						&& (calReceived.get(Calendar.MONTH) == now.get(Calendar.MONTH))
						&& (calReceived.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH))) {
					// The dates are equal.
					res = "Today " + formatTime.format(dtDate);

				} else if ((calReceived.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR))
						&& (calReceived.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH))
						&& (calReceived.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH))) {

					res = "Yesterday " + formatTime.format(dtDate);
				} else {
					// Any other day, including a future one, gets the full date followed by the
					// time.
					res = formatDate.format(dtDate) + " " + formatTime.format(dtDate);
				}
			} catch (Exception exParse) {
				// A parse failure leaves res null, the same result as a null input.
				Log.e(tag, "parse exception while parsing TS " + date + " >> " + exParse.getMessage());
			}
		}

		return res;
	}

	public static String fncGetLeadingTimeFormat( Long lMilliSeconds) {
		Date d = new Date(lMilliSeconds);
		SimpleDateFormat df = new SimpleDateFormat(HH_MM_SS);
		// GMT keeps the zone offset out, so the millis read as a duration: 3725000 gives
		// "01:02:05", while 25 hours wraps to "01:00:00".
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(d);
	}
	public  static String fncGetLeadingTimeFormatMM_SS(Long lMilliSeconds){
		Date d = new Date(lMilliSeconds);
		// Hours are dropped, so 3725000 ms gives "02:05".
		SimpleDateFormat df = new SimpleDateFormat("mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(d);

	}
	public static String fncGetTimeFormat( Integer intSeconds) {
		StringBuilder strTime = new StringBuilder();
		int intMinutes = 0, intHours = 0;
		// Seconds carry into minutes and minutes into hours; 3725 becomes 62m 5s, then 1h 2m 5s,
		// returned as "1h 2m 5s". A null argument throws on unboxing.
		if ( intSeconds > 59) {
			intMinutes = intSeconds / 60;
			intSeconds = intSeconds % 60;
		}

		if ( intMinutes > 59) {
			intHours = intMinutes / 60;
			intMinutes = intMinutes % 60;
		}

		if ( intHours > 0)
			strTime = strTime.append(intHours).append("h ");

		if ( intMinutes > 0)
			strTime = strTime.append(intMinutes).append("m ");

		if ( intSeconds > 0)
			strTime = strTime.append(intSeconds).append("s ");

		// Zero or negative input skips every unit and returns "0s".
		if ( strTime.length() == 0)
			strTime = strTime.append("0s");

		return strTime.toString().trim();
	}

	public static Date getNearFriday() {
		Calendar objCalendarStart = Calendar.getInstance();
		objCalendarStart.set(Calendar.MILLISECOND, 0);
		objCalendarStart.set(Calendar.SECOND, 0);
		objCalendarStart.set(Calendar.HOUR_OF_DAY, 0);
		objCalendarStart.set(Calendar.MINUTE, 0);
		// Walks back to the latest Friday at local midnight and returns today's midnight if today
		// is Friday; from a Wednesday it steps back five days.
		while (objCalendarStart.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
			objCalendarStart.add(Calendar.DATE, -1);
		}
		return objCalendarStart.getTime();
	}
}
