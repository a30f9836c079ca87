// Stand-in for the app's backend server: the calls posted to R.string.strDefaultHandler (form
// field iFunctionID, or iFunctionId, = Consts.HandlerFunctions), the cut-off call posted to
// strRemoteServerAddress + "/ExamPrep/.Assess" and the push acknowledgement, answered as the
// app parses them: {"iReturnValue","ErrorDescription","oResponseData"} with the last two
// URL-encoded.
package server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class HandlerCalls {

    // Error codes the app itself tells apart
    private static final int USER_NAME_TAKEN = 31;
    private static final int EMAIL_TAKEN = 32;
    private static final int NOT_REGISTERED = 33;
    private static final int FAILED = 1;

    // Consts.ExamSyncType
    private static final int SYNC_UP = 1;
    private static final int SYNC_DOWN = 2;
    private static final int SYNC_NONE = 3;
    private static final int SYNC_CONFLICT = 4;

    private static final DateTimeFormatter SERVER_DATE = DateTimeFormatter.ofPattern("M-dd-yyyy");

    private final Store oStore;
    private final ContentFiles oContent;
    private final Settings oSettings;

    HandlerCalls(Store oStore, ContentFiles oContent, Settings oSettings) {
        this.oStore = oStore;
        this.oContent = oContent;
        this.oSettings = oSettings;
    }

    String handle(Map<String, String> oForm) throws IOException {
        String strFunction = oForm.containsKey("iFunctionID") ? oForm.get("iFunctionID") : oForm.get("iFunctionId");
        int iFunction;
        try {
            iFunction = Integer.parseInt(String.valueOf(strFunction).trim());
        } catch (NumberFormatException e) {
            return fail(FAILED, "Missing iFunctionID", "");
        }
        switch (iFunction) {
            case 4:
                return dailyItem(oForm, "daily/questions.json", "Questions", "strQuestionGUID", false);
            case 5:
                return dailyItem(oForm, "daily/tips.json", "Tips", "intTODId", false);
            case 6:
                return dailyItem(oForm, "daily/puzzles.json", "Puzzles", "strPuzzleGUID", true);
            case 7:
                return news(oForm);
            case 8:
                return announcements(oForm);
            case 10:
                return article(oForm);
            case 20:
                return login(oForm);
            case 21:
                return purchases(oForm);
            case 27:
                return validateUserName(oForm);
            case 28:
                return validateEmail(oForm);
            case 29:
                return register(oForm, true);
            case 104:
                return register(oForm, false);
            case 30:
                return fail(FAILED, "Store purchases cannot be verified by this server", "");
            case 32:
                return syncAttempt(oForm);
            case 33:
                return cancelCourse(oForm);
            case 34:
                return percentile(oForm);
            case 101:
                return ok(Json.write(oSettings.updateStatus()));
            case 102:
                return fraudStatus(oForm);
            case 103:
                return socialLogin(oForm);
            case 105:
                return dailyItem(oForm, "daily/passages.json", "Passages", "strGUID", false);
            case 106:
                return gateData(oForm);
            case 110:
                return ok(Json.write(Json.obj(oContent.json("daily/calendar.json"))));
            case 111:
                return userInfo(oForm);
            case 359:
                return dailyWords(oForm);
            default:
                return fail(FAILED, "Unknown function " + iFunction, "");
        }
    }

    static String ok(String strData) {
        return envelope(0, "Success", strData);
    }

    static String fail(int iCode, String strDescription, String strData) {
        return envelope(iCode, strDescription, strData);
    }

    private static String envelope(int iCode, String strDescription, String strData) {
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        oOut.put("iReturnValue", String.valueOf(iCode));
        oOut.put("ErrorDescription", Codec.url(strDescription));
        oOut.put("oResponseData", Codec.url(strData));
        return Json.write(oOut);
    }

    /** The fields of a strData form field: Base64 TripleDES XML, as the app sends it. */
    private static Map<String, String> secureData(Map<String, String> oForm) {
        return Codec.xmlFields(Codec.decryptMode3(String.valueOf(oForm.get("strData"))));
    }

    private static String field(Map<String, String> oFields, String strKey) {
        String strValue = oFields.get(strKey);
        return strValue == null ? "" : strValue;
    }

    private static Map<String, Object> userData(Store.User u) {
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        oOut.put("intUserID", String.valueOf(u.lUserID));
        oOut.put("strUName", u.strUName);
        oOut.put("strUserGUID", u.strUserGUID);
        return oOut;
    }

    // ---------------------------------------------------------------------------------------
    // users
    // ---------------------------------------------------------------------------------------

    /** 20: <data><userid/><password/>...</data>; answers {intUserID,strUName,strUserGUID}. */
    private String login(Map<String, String> oForm) {
        Map<String, String> oData = secureData(oForm);
        String strUser = field(oData, "userid");
        Store.User u = oStore.findByName(strUser);
        if (u == null) {
            u = oStore.findByEmail(strUser);
        }
        // a social user (no password) signs in only through its provider
        if (u == null || u.strPassword.isEmpty() || !u.strPassword.equals(field(oData, "password"))) {
            return fail(FAILED, "Invalid user name or password", "");
        }
        return ok(Json.write(userData(u)));
    }

    /** 27: strUserName; a taken name is refused. */
    private String validateUserName(Map<String, String> oForm) {
        String strName = field(oForm, "strUserName").trim();
        if (strName.isEmpty()) {
            return fail(FAILED, "User name is blank", "User name is blank");
        }
        if (oStore.findByName(strName) != null) {
            return fail(USER_NAME_TAKEN, "User name already in use", "User name already in use");
        }
        return ok("");
    }

    /** 28: strEmail; a taken e-mail is refused. */
    private String validateEmail(Map<String, String> oForm) {
        String strEmail = field(oForm, "strEmail").trim();
        if (strEmail.isEmpty()) {
            return fail(FAILED, "E-mail is blank", "E-mail is blank");
        }
        if (oStore.findByEmail(strEmail) != null) {
            return fail(EMAIL_TAKEN, "E-mail already in use", "E-mail already in use");
        }
        return ok("");
    }

    /**
     * 29 and 104: strUserData = <user><un/><pass/><mail/><fname/><lname/><mobileno/>[<pid/>]</user>.
     * A social user (104) signs in through the provider and has no password.
     */
    private String register(Map<String, String> oForm, boolean bNeedsPassword) {
        Map<String, String> oUser = Codec.xmlFields(field(oForm, "strUserData"));
        String strName = field(oUser, "un").trim();
        String strEmail = field(oUser, "mail").trim();
        if (strName.isEmpty() || (bNeedsPassword && field(oUser, "pass").isEmpty()) || strEmail.isEmpty()) {
            return fail(FAILED, "User name, password and e-mail are needed", "");
        }
        if (oStore.findByName(strName) != null) {
            return fail(USER_NAME_TAKEN, "User name already in use", "");
        }
        if (oStore.findByEmail(strEmail) != null) {
            return fail(EMAIL_TAKEN, "E-mail already in use", "");
        }
        Store.User u = oStore.addUser(strName, field(oUser, "pass"), strEmail, field(oUser, "fname"),
                field(oUser, "lname"), field(oUser, "mobileno"));
        if (u == null) {
            return fail(USER_NAME_TAKEN, "User name already in use", "");
        }
        return ok("");
    }

    /**
     * 103: <data><userid/> (the account's e-mail) <strProviderID/><strProviderUserID/>...</data>.
     * A linked account, or a user with that e-mail (then linked), logs in; otherwise 33.
     */
    private String socialLogin(Map<String, String> oForm) {
        Map<String, String> oData = secureData(oForm);
        String strLink = field(oData, "strProviderID") + ":" + field(oData, "strProviderUserID");
        Store.User u = oStore.findBySocial(strLink);
        if (u == null && !field(oData, "userid").trim().isEmpty()) {
            u = oStore.findByEmail(field(oData, "userid"));
        }
        if (u == null) {
            return fail(NOT_REGISTERED, "User is not registered", "");
        }
        oStore.linkSocial(u, strLink);
        return ok(Json.write(userData(u)));
    }

    /** 111: strUserGUID; answers [{..., "bGateForumUser"}]. */
    private String userInfo(Map<String, String> oForm) {
        Store.User u = oStore.findByGUID(field(oForm, "strUserGUID"));
        if (u == null) {
            return fail(FAILED, "Unknown user", "");
        }
        Map<String, Object> oInfo = userData(u);
        oInfo.put("bGateForumUser", u.bGateForumUser);
        return ok(Json.write(Collections.singletonList((Object) oInfo)));
    }

    /** 102: strData = <data><userid/><userguid/>...</data>; answers {"blockApp","logOut"} from the settings. */
    private String fraudStatus(Map<String, String> oForm) {
        secureData(oForm);
        return ok(Json.write(oSettings.fraudStatus()));
    }

    // ---------------------------------------------------------------------------------------
    // purchases
    // ---------------------------------------------------------------------------------------

    /**
     * 21: strUserGUID, strDeviceID. Answered without the envelope (CCommon.CallRequestHandler
     * hands the body to CPurchaseManager.InsertTFPurchaseDataToDBFromJOSN). The order id "oi" is
     * left blank: the app cancels every web purchase that carries one (CSyncCoursesThread).
     */
    private String purchases(Map<String, String> oForm) {
        Store.User u = oStore.findByGUID(field(oForm, "strUserGUID"));
        if (u == null) {
            return fail(FAILED, "Unknown user", "");
        }
        SimpleDateFormat oFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        List<Object> arrPurchases = new ArrayList<Object>();
        for (Store.Purchase p : oStore.purchasesOf(u)) {
            Map<String, Object> oPurchase = new LinkedHashMap<String, Object>();
            oPurchase.put("ProductID", p.strProductID);
            // Consts.PurchasePaymentModeEnum.Online
            oPurchase.put("pm", "5");
            oPurchase.put("oi", "");
            oPurchase.put("dateExpiredOn", oFormat.format(p.oExpiresOn));
            arrPurchases.add(oPurchase);
        }
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        oOut.put("Purchases", arrPurchases);
        return Json.write(oOut);
    }

    /** 33: strData = <data><userid/><orderid/>...</data>; removes that order. */
    private String cancelCourse(Map<String, String> oForm) {
        Map<String, String> oData = secureData(oForm);
        Store.User u;
        try {
            u = oStore.findByID(Long.parseLong(field(oData, "userid").trim()));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null || !oStore.cancelPurchase(u, field(oData, "orderid"))) {
            return fail(FAILED, "Order not found", "");
        }
        return ok("");
    }

    // ---------------------------------------------------------------------------------------
    // exam attempts, percentiles and cut-offs
    // ---------------------------------------------------------------------------------------

    /**
     * 32: strData = <data><UserGUID/><ExamVarGUID/><ExamSchedGUID/><ExamID/><ExamSyncType/>
     * [<attempt/>]</data>. Up-sync stores the attempt (or answers a conflict with the stored attempt
     * when that one has another start time); down-sync returns the stored one. The answer
     * is Base64 TripleDES JSON {iSyncStatus, strPercentile, datePercentileLastUpdate, ExamAttemptData}.
     */
    private String syncAttempt(Map<String, String> oForm) {
        Map<String, String> oData = secureData(oForm);
        String strUserGUID = field(oData, "UserGUID");
        if (oStore.findByGUID(strUserGUID) == null) {
            return fail(FAILED, "Unknown user", "");
        }
        String strVariant = field(oData, "ExamVarGUID");
        int iSyncType;
        try {
            iSyncType = Integer.parseInt(field(oData, "ExamSyncType").trim());
        } catch (NumberFormatException e) {
            return fail(FAILED, "Bad ExamSyncType", "");
        }
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        if (iSyncType == SYNC_UP) {
            List<Object> arrItems = Json.arr(Json.parse(field(oData, "attempt")));
            Store.Attempt a = new Store.Attempt();
            a.strUserGUID = strUserGUID;
            a.strVariantGUID = strVariant;
            a.strSchedGUID = field(oData, "ExamSchedGUID");
            a.strExamID = field(oData, "ExamID");
            a.oSyncItem = Json.obj(arrItems.get(0));
            a.oAttempt = Json.obj(a.oSyncItem.get("attempt"));
            // Another attempt of this exam (another start time) is kept and sent back for the user to choose.
            Store.Attempt oStored = oStore.getAttempt(strUserGUID, strVariant);
            if (oStored != null && !Json.str(oStored.oSyncItem, "dtAttemptStartTime").equals(Json.str(a.oSyncItem, "dtAttemptStartTime"))) {
                oOut.put("iSyncStatus", SYNC_CONFLICT);
                oOut.put("strPercentile", percentileOf(oStored));
                oOut.put("datePercentileLastUpdate", jsDateNow());
                oOut.put("ExamAttemptData", Json.write(attemptData(oStored)));
                return ok(Codec.mode3(Json.write(oOut)));
            }
            oStore.putAttempt(a);
            oOut.put("iSyncStatus", SYNC_UP);
            oOut.put("strPercentile", percentileOf(a));
            oOut.put("datePercentileLastUpdate", jsDateNow());
        } else if (iSyncType == SYNC_DOWN) {
            Store.Attempt a = oStore.getAttempt(strUserGUID, strVariant);
            if (a == null) {
                oOut.put("iSyncStatus", SYNC_NONE);
                oOut.put("strPercentile", "");
                oOut.put("datePercentileLastUpdate", "");
            } else {
                oOut.put("iSyncStatus", SYNC_DOWN);
                oOut.put("strPercentile", percentileOf(a));
                oOut.put("datePercentileLastUpdate", jsDateNow());
                oOut.put("ExamAttemptData", Json.write(attemptData(a)));
            }
        } else {
            return fail(FAILED, "Bad ExamSyncType", "");
        }
        return ok(Codec.mode3(Json.write(oOut)));
    }

    /** {"attemptData":{dtStartDate, dtEndDate, attempts, ExamListData}} as RestoreAttemptData reads it. */
    private static Map<String, Object> attemptData(Store.Attempt a) {
        Map<String, Object> oListing = new LinkedHashMap<String, Object>();
        oListing.put("strVariantGUID", a.strVariantGUID.toUpperCase());
        oListing.put("intStatus", (long) Json.num(a.oAttempt, "intStatusID"));
        oListing.put("dtLaunchDate", Json.str(a.oSyncItem, "dtAttemptStartTime"));
        oListing.put("dtCompletedDate", Json.str(a.oSyncItem, "dtAttemptEndTime"));
        oListing.put("dtLastModified", Json.str(a.oSyncItem, "dtLastModified"));
        oListing.put("strTotalQuestions", Json.str(a.oAttempt, "intTotalQuest"));
        oListing.put("strScore", Json.str(a.oAttempt, "intScore") + "/" + Json.str(a.oAttempt, "intTotalMarks"));
        oListing.put("strAttemptedQuestions", Json.str(a.oAttempt, "intAttempted"));
        Map<String, Object> oInner = new LinkedHashMap<String, Object>();
        oInner.put("dtStartDate", Json.str(a.oSyncItem, "dtAttemptStartTime"));
        oInner.put("dtEndDate", Json.str(a.oSyncItem, "dtAttemptEndTime"));
        oInner.put("attempts", a.oAttempt);
        oInner.put("ExamListData", oListing);
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        oOut.put("attemptData", oInner);
        return oOut;
    }

    /** 34: UserGUID, ExamSchedGUID; {strPercentile, datePercentileLastUpdate} among all stored attempts. */
    private String percentile(Map<String, String> oForm) {
        Store.Attempt a = oStore.attemptForSchedule(field(oForm, "UserGUID"), field(oForm, "ExamSchedGUID"));
        if (a == null) {
            return fail(FAILED, "No synced attempt for this exam", "");
        }
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        oOut.put("strPercentile", percentileOf(a));
        oOut.put("datePercentileLastUpdate", jsDateNow());
        return ok(Json.write(oOut));
    }

    /** Percentile rank: (attempts scoring below + half of those scoring the same) / all, in %. */
    private String percentileOf(Store.Attempt a) {
        List<Store.Attempt> arrAll = oStore.attemptsForSchedule(a.strSchedGUID);
        double dBelow = 0;
        for (Store.Attempt o : arrAll) {
            if (o.score() < a.score()) {
                dBelow += 1;
            } else if (o.score() == a.score()) {
                dBelow += 0.5;
            }
        }
        return String.format(Locale.US, "%.2f", 100 * dBelow / arrAll.size());
    }

    /** Stored scores of the schedule, highest first. */
    private List<Double> scores(String strSchedGUID) {
        List<Double> arrScores = new ArrayList<Double>();
        for (Store.Attempt o : oStore.attemptsForSchedule(strSchedGUID)) {
            arrScores.add(o.score());
        }
        Collections.sort(arrScores, Collections.<Double>reverseOrder());
        return arrScores;
    }

    /** The score at or above which the given share (0-1) of the stored attempts lie. */
    private static double scoreAtShare(List<Double> arrScoresDescending, double dShare) {
        int iIndex = (int) Math.ceil(arrScoresDescending.size() * dShare) - 1;
        return arrScoresDescending.get(Math.max(0, Math.min(iIndex, arrScoresDescending.size() - 1)));
    }

    /**
     * 198 (remote /ExamPrep/.Assess): strUserGuid, ExamScheduleGuid; URL-encoded XML whose first
     * <exam> has topperscore (99th percentile score) and topperscore2 (95th).
     */
    String cutOffs(Map<String, String> oForm) {
        List<Double> arrScores = scores(field(oForm, "ExamScheduleGuid"));
        if (arrScores.isEmpty()) {
            return fail(FAILED, "No synced attempts for this exam", "");
        }
        String strXml = "<exams><exam topperscore=\"" + Json.write(scoreAtShare(arrScores, 0.01))
                + "\" topperscore2=\"" + Json.write(scoreAtShare(arrScores, 0.05)) + "\"/></exams>";
        return ok(strXml);
    }

    /**
     * 106: UserGUID, ExamSchedGUID; GATE-style figures from the stored attempts: qualifying marks
     * = mean + standard deviation, top-10 mean, score 350 + 650 (M - Mq) / (Mt - Mq), rank, and
     * the ten best attempts.
     */
    private String gateData(Map<String, String> oForm) {
        String strSched = field(oForm, "ExamSchedGUID");
        Store.Attempt a = oStore.attemptForSchedule(field(oForm, "UserGUID"), strSched);
        if (a == null) {
            return fail(FAILED, "No synced attempt for this exam", "");
        }
        List<Double> arrScores = scores(strSched);
        double dMean = 0;
        for (double d : arrScores) {
            dMean += d;
        }
        dMean /= arrScores.size();
        double dVariance = 0;
        for (double d : arrScores) {
            dVariance += (d - dMean) * (d - dMean);
        }
        double dQualifying = dMean + Math.sqrt(dVariance / arrScores.size());
        double dTop10Mean = 0;
        int iTop = Math.min(10, arrScores.size());
        for (int i = 0; i < iTop; i++) {
            dTop10Mean += arrScores.get(i);
        }
        dTop10Mean /= iTop;

        List<Store.Attempt> arrAttempts = new ArrayList<Store.Attempt>(oStore.attemptsForSchedule(strSched));
        Collections.sort(arrAttempts, (o1, o2) -> Double.compare(o2.score(), o1.score()));
        List<Object> arrToppers = new ArrayList<Object>();
        for (int i = 0; i < iTop; i++) {
            Store.Attempt o = arrAttempts.get(i);
            Map<String, Object> oTopper = new LinkedHashMap<String, Object>();
            oTopper.put("fGateScore", gateScore(o.score(), dQualifying, dTop10Mean));
            oTopper.put("iAllIndiaRank", (long) rank(arrScores, o.score()));
            oTopper.put("iTotalQuestionsAttempted", (long) Json.num(o.oAttempt, "intAttempted"));
            oTopper.put("iAnswersCorrect", (long) Json.num(o.oAttempt, "intCorrect"));
            arrToppers.add(oTopper);
        }
        SimpleDateFormat oFormat = new SimpleDateFormat("dd-MMM-yyyy, hh:mm:ss a", Locale.US);
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        oOut.put("fGateScore", gateScore(a.score(), dQualifying, dTop10Mean));
        oOut.put("iAllIndiaRank", (long) rank(arrScores, a.score()));
        oOut.put("fQualifyingMarks", dQualifying);
        oOut.put("fTop10Mean", dTop10Mean);
        oOut.put("strNextServiceDateExecution", oFormat.format(new Date()));
        oOut.put("strTopUserRank", Json.write(arrToppers));
        return ok(Json.write(oOut));
    }

    private static double gateScore(double dMarks, double dQualifying, double dTop10Mean) {
        if (dTop10Mean <= dQualifying) {
            return dMarks >= dQualifying ? 1000 : 350;
        }
        return Math.max(0, Math.min(1000, 350 + 650 * (dMarks - dQualifying) / (dTop10Mean - dQualifying)));
    }

    /** 1 + the number of higher scores. */
    private static int rank(List<Double> arrScores, double dScore) {
        int iHigher = 0;
        for (double d : arrScores) {
            if (d > dScore) {
                iHigher++;
            }
        }
        return iHigher + 1;
    }

    /** The JavaScript date format (ParseJSDateFormat) that the report turns into its own. */
    private static String jsDateNow() {
        SimpleDateFormat oFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        oFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return oFormat.format(new Date());
    }

    // ---------------------------------------------------------------------------------------
    // daily features
    // ---------------------------------------------------------------------------------------

    /** strDate (M-dd-yyyy) that is not in the future, or null. */
    private static LocalDate requestDate(Map<String, String> oForm) {
        try {
            LocalDate oDate = LocalDate.parse(field(oForm, "strDate").trim(), SERVER_DATE);
            return oDate.isAfter(LocalDate.now()) ? null : oDate;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * 4 (QOD), 5 (TOD), 6 (puzzle), 105 (RC passage): strDate; answers the id of that date's item
     * (the app then fetches the item's file; for 105 it lower-cases the GUID for the file name).
     */
    private String dailyItem(Map<String, String> oForm, String strFile, String strList, String strIdKey, boolean bWeekly)
            throws IOException {
        LocalDate oDate = requestDate(oForm);
        if (oDate == null) {
            return fail(FAILED, "No item for this date", "");
        }
        List<Object> arrItems = oContent.list(strFile, strList);
        Map<String, Object> oItem = bWeekly ? ContentFiles.pickForWeek(arrItems, oDate) : ContentFiles.pickForDay(arrItems, oDate);
        return ok(Json.str(oItem, strIdKey));
    }

    /** 359: strDate; [{"strDate":"M/d/yyyy","strWords":"id,id,id"}], three words a day. */
    private String dailyWords(Map<String, String> oForm) throws IOException {
        LocalDate oDate = requestDate(oForm);
        if (oDate == null) {
            return fail(FAILED, "No words for this date", "");
        }
        List<Object> arrWords = oContent.list("wordlist/words.json", "Words");
        StringBuilder oIDs = new StringBuilder();
        int iCount = Math.min(3, arrWords.size());
        int iStart = (int) Math.floorMod(oDate.toEpochDay() * iCount, (long) arrWords.size());
        for (int i = 0; i < iCount; i++) {
            Map<String, Object> oWord = Json.obj(arrWords.get((iStart + i) % arrWords.size()));
            oIDs.append(i == 0 ? "" : ",").append(Json.str(oWord, "iWordId"));
        }
        Map<String, Object> oDay = new LinkedHashMap<String, Object>();
        oDay.put("strDate", oDate.format(DateTimeFormatter.ofPattern("M/d/yyyy")));
        oDay.put("strWords", oIDs.toString());
        return ok(Json.write(Collections.singletonList((Object) oDay)));
    }

    /** 8: iCount; [{"strGUID","strTitle","Status","strURL"}], title and URL URL-encoded. */
    private String announcements(Map<String, String> oForm) throws IOException {
        List<Object> arrOut = new ArrayList<Object>();
        for (Object oItem : first(oContent.list("daily/announcements.json", "Announcements"), oForm)) {
            Map<String, Object> oIn = Json.obj(oItem);
            Map<String, Object> oOut = new LinkedHashMap<String, Object>();
            oOut.put("strGUID", Json.str(oIn, "strGUID"));
            oOut.put("strTitle", Codec.url(Json.str(oIn, "strTitle")));
            oOut.put("Status", (long) Json.num(oIn, "Status"));
            oOut.put("strURL", Codec.url(Json.str(oIn, "strURL")));
            arrOut.add(oOut);
        }
        return ok(Json.write(arrOut));
    }

    /** 7: iCount; [{"strGUID","strTitle","Status","strDesc","strShortTitle","dtModifiedDate"}]. */
    private String news(Map<String, String> oForm) throws IOException {
        List<Object> arrOut = new ArrayList<Object>();
        for (Object oItem : first(oContent.list("daily/news.json", "News"), oForm)) {
            Map<String, Object> oIn = Json.obj(oItem);
            Map<String, Object> oOut = new LinkedHashMap<String, Object>();
            oOut.put("strGUID", Json.str(oIn, "strGUID"));
            oOut.put("strTitle", Codec.url(Json.str(oIn, "strTitle")));
            oOut.put("Status", (long) Json.num(oIn, "Status"));
            oOut.put("strDesc", Codec.url(Json.str(oIn, "strDesc")));
            oOut.put("strShortTitle", Json.str(oIn, "strShortTitle"));
            oOut.put("dtModifiedDate", Json.str(oIn, "dtModifiedDate"));
            arrOut.add(oOut);
        }
        return ok(Json.write(arrOut));
    }

    private static List<Object> first(List<Object> arrItems, Map<String, String> oForm) {
        int iCount = arrItems.size();
        try {
            iCount = Math.min(iCount, Integer.parseInt(field(oForm, "iCount").trim()));
        } catch (NumberFormatException e) {
            // all of them
        }
        return arrItems.subList(0, Math.max(0, iCount));
    }

    /** 10: strGUID; the article's HTML. */
    private String article(Map<String, String> oForm) throws IOException {
        Map<String, Object> oArticle = ContentFiles.find(oContent.list("daily/articles.json", "Articles"), "strGUID", field(oForm, "strGUID"));
        if (oArticle == null) {
            return fail(FAILED, "No such article", "");
        }
        return ok(Json.str(oArticle, "strHtml"));
    }

    // ---------------------------------------------------------------------------------------

    /** /gcmack: ackPOSTDATA [+ strData]; the acknowledgement is recorded. */
    String pushAck(Map<String, String> oForm) {
        String strUser = "";
        if (oForm.containsKey("strData")) {
            strUser = field(secureData(oForm), "userguid");
        }
        oStore.addAck(field(oForm, "ackPOSTDATA") + (strUser.isEmpty() ? "" : " " + strUser));
        return ok("");
    }
}
