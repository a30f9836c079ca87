package com.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Utility functions related to Strings
 */


public class CStringUtils {

    final static String[] _arrIndent0 = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X",
            "XI", "XII", "XIII", "XIV", "XV", "XVI", "XVII", "XVIII", "XIX", "XX",
            "XXI", "XXII", "XXIII", "XXIV", "XXV"};

    private static final String[] _arrShortMonths = {"Jan", "Feb", "Mar", "Apr",
            "May", "Jun", "Jul", "Aug",
            "Sep", "Oct", "Nov", "Dec"};

    private final static String TAG = "StringUtils";

    private static String tag = "CUtils";

    /**
     * Replace the HTML escape characters to normal equivalent text
     *
     * @param s Source String
     * @return Cleaned String
     */
    public static String unescapeHTML(String s) {

        s = s.replace("&quot;", "\"");
        s = s.replace("&lt;", "<");
        s = s.replace("&gt;", ">");
        // &amp; is replaced last so that "&amp;lt;" becomes "&lt;" rather than "<". Null input
        // throws.
        s = s.replace("&amp;", "&");
        return s;
    }

    /**
     * Replace all the unicode issue inducing characters in string with empty string
     *
     * @param str Source String
     * @return Clean String
     */
    public static String ReplaceDecoderExceptionCharacters(String str) {
        if (str != null)
            str = str.replace("\uFFFD", "");
        return str;
    }

    /**
     * Returns true if the string is blank,includes linefeed etc
     *
     * @param strString String to be checked
     * @return true if blank, else, false
     */

    public static Boolean IsBlank(String strString) {
        // Only space, line feed, carriage return and tab count as blank. Null and empty strings
        // are blank too.
        int uiCode;
        if (strString == null || strString.length() == 0)
            return true;

        for (int i = 0; i < strString.length(); i++) {
            uiCode = (int) strString.charAt(i);
            if ((strString.charAt(i) != " ".charAt(0)) &&
                    (uiCode != 0x0a && uiCode != 0x0d && uiCode != 0x09))
                return false;
        }

        return true;
    }

    /**
     * Converts the first char of string to upper case
     *
     * @param string
     * @return sb.toString()
     */
    public static String ToTitleCase(String string) {
        if (string == null) return null;


        StringBuilder sb = new StringBuilder();
        if (string.length() != 0) {
            // toUpperCase uses the default locale. An empty string comes back empty.
            sb.append(string.substring(0, 1).toUpperCase())
                    .append(string.substring(1));
        }

        return sb.toString();
    }

    public static Date ParseTFDateFormat2(String strDate) {
        if (!IsBlank(strDate)) {
            try {
                String DATE_FORMAT = "dd-LLL-yyyy,' 'hh:mm:ss'  'a";
                DateTimeFormatter utcFormatter = DateTimeFormatter.ofPattern(DATE_FORMAT)
                        .withLocale(Locale.US)
                        .withZone(ZoneId.of("UTC"));
                ZoneId indianZone = ZoneId.of("Asia/Kolkata");
                ZonedDateTime parsedDateTime = ZonedDateTime.from(utcFormatter.parse(strDate));

                System.out.println("Date (GMT) : " + parsedDateTime);

                ZonedDateTime asiaZonedDateTime = parsedDateTime.withZoneSameInstant(indianZone);
                System.out.println(asiaZonedDateTime);


            } catch (Exception e) {
                Log.e(TAG, "Exception parsing the date " + strDate + " " + e.getMessage());
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Transform the TF string date format to java date format
     *
     * @param strDate TF format date
     * @return Java formatted date
     */
    public static Date ParseTFDateFormat(String strDate) {

        Date date = null;

        if (!IsBlank(strDate)) {
            try {
                // The string is read as GMT. Returns null for blank or unparsable input.
                SimpleDateFormat oFormat = new SimpleDateFormat("dd-MMM-yyyy', 'hh:mm:ss' 'a", Locale.US);
                TimeZone objTmz = TimeZone.getTimeZone("GMT");
                oFormat.setTimeZone(objTmz);
                date = oFormat.parse(strDate);
                Log.d(TAG, strDate + " proper date Time  is " + date.toString());
                return date;
            } catch (ParseException e) {
                Log.e(TAG, "Exception parsing the date " + strDate + " " + e.getMessage());
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Returns the TF string date in long format
     *
     * @param strDate TF date
     * @return Long format of TF date
     */
    public static long ParseTFDateFormatLong(String strDate) {
        // 0 stands for both a failed parse and the epoch itself.
        Date objDate = ParseTFDateFormat(strDate);
        return objDate == null ? 0 : (objDate.getTime());
    }

    /**
     * returns Assignment or Exercise level text for the given numeric Value
     * e.g. for 0 value this function will return 'I','II', etc
     * level = 0 to X
     * iIndex= 0 to 24
     */
    public static String GetLevelText(int iLevel, int iIndex) {

        // For now we support only Roman , alphabets levels
        String strText = "";
        Log.i(tag, "getting level text for " + iLevel + " >> " + iIndex);

        // Level 0 gives Roman numerals, limited by the 25-entry array length, with index 0 as "I".
        // Level 1 gives "A" to "Z" and level 2 gives "a" to "z", so level 1, index 2 gives "C". An
        // index past the range or an unknown level gives "-".
        switch (iLevel) {
            case 0:
                if (iIndex >= _arrIndent0.length)
                    return "-";

                CRomanNumeral oNumber = new CRomanNumeral(iIndex + 1);
                strText = oNumber.toString();
                break;
            case 1:
                if (iIndex >= 26)
                    return "-";

                strText = "" + (char) ('A' + iIndex);
                break;
            case 2:
                if (iIndex >= 26)
                    return "-";

                strText = "" + (char) ('a' + iIndex);
                break;
            default:
                strText = "-";
        }

        return strText;
    }

    public static boolean parseBool(String bString) {
        boolean bVal = false;
        if (bString == null || bString.length() == 0)
            return bVal;
        try {
            // Only "true", in any case, yields true. Null, empty and anything else give false.
            bVal = Boolean.parseBoolean(bString.toLowerCase());

        } catch (Exception ex) {
        }

        return bVal;
    }

    public static String changeStringCase(String s) {
        StringBuilder sb = new StringBuilder();

        boolean capNext = true;

        for (char c : s.toCharArray()) {
            c = capNext ? Character.toUpperCase(c) : Character.toLowerCase(c);
            sb.append(c);
            // Capitalises the character after a space, apostrophe, hyphen or slash and lowercases
            // all others, so "rock-and ROLL" gives "Rock-And Roll".
            capNext = (" '-/".indexOf(c) >= 0);
        }
        return sb.toString();
    }

}
