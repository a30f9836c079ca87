/*
 * Holds app-wide constants: lazily cached storage paths and a set of enums that pair each constant
 * with an explicit int or String code returned by value(). The path getters compute their string
 * on the first call and return the cached static afterwards, so each path is fixed for the life of
 * the process. getStrBasePath and the no-argument getStrAppsFileDirectoryPath both depend on
 * JallatroApp.oContext and build the same path, but cache it in separate fields. Several enum
 * codes start at 1 or skip numbers, so code that stores or sends them should use value(), not
 * ordinal().
 */
package com.jallatro.common;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jallatro.integratedtfmobileapp.JallatroApp;

import java.io.File;

public class Consts {
    /**
     * Keeps the first Consts ever constructed; later constructions leave it unchanged.
     */
    private static Consts oInsatnce;

    public Consts() {
        if (oInsatnce == null)
            oInsatnce = this;
    }

    /**
     * Returns "" while JallatroApp.oContext is null. That result is not cached, so a later call
     * computes the real path.
     */
    public static String getStrAppsFileDirectoryPath() {
        if (JallatroApp.oContext != null) return getStrAppsFileDirectoryPath(JallatroApp.oContext);
        return "";
    }

    private static String strAppsFileDirectoryPath;

    public static String getStrAppsFileDirectoryPath(final Context oContext) {
        String strPath;
        // The cache is tested with isEmpty rather than null; once set it is never cleared, so the
        // Context passed on later calls is ignored.
        if (!TextUtils.isEmpty(strAppsFileDirectoryPath)) return strAppsFileDirectoryPath;
        // The trailing separator lets callers append a file name directly to the internal files
        // directory path.
        strAppsFileDirectoryPath = oContext.getFilesDir().getAbsolutePath() + File.separator;
        strPath = strAppsFileDirectoryPath;
        return strPath;
    }

    private static String strSDcardPath;

    public static String getStrSDcardPath() {
        String strPath;
        if (strSDcardPath != null) return strSDcardPath;
        // The File from getExternalStorageDirectory becomes its path string through concatenation,
        // giving a path that ends in /jallatro/; it is read only once per process.
        strSDcardPath = Environment.getExternalStorageDirectory() + "/jallatro/";
        strPath = strSDcardPath;
        return strPath;
    }

    private static String m_strBasePath;

    /**
     * Requires JallatroApp.oContext to be set. It is cached apart from strAppsFileDirectoryPath,
     * though both build the same string.
     */
    public static String getStrBasePath() {
        String strPath;
        if (m_strBasePath != null) return m_strBasePath;
        // If the context is null this throws before anything is cached, so a later call tries
        // again; after one success the context is no longer read.
        m_strBasePath = JallatroApp.oContext.getFilesDir().getAbsolutePath() + File.separator;
        strPath = m_strBasePath;
        return strPath;
    }


    /**
     * value() returns the numbers written beside each constant, here 1 to 14 in declaration order.
     */
    public enum ActivityNames {
        DTP(1),
        TC(2),
        SBHome(3),
        SBModuleList(4),
        SBTopicList(5),
        SBConceptList(6),
        SBExamLEssonList(7),
        SBLessonPlayer(8),
        About(9),
        Help(10),
        ShareApp(11),
        Login(12),
        Register(13),
        RB(14)
        ;
        int iValue;
        private ActivityNames(int i) {
            this.iValue = i;
        }
        public int value() {
            return iValue;
        }
    }
    public enum ExamStatus {
        Available(1), Launched(2), Completed(3), Synched(4), Downloaded(5),NotAvailable(6);
        int iValue;

        private ExamStatus(int i) {
            this.iValue = i;
        }

        public int value() {
            return iValue;
        }
    }

    public enum ExamSyncStatus {

        NotSynced(1), Synced(2), Conflict(3), NoChange(4);
        int iValue;

        private ExamSyncStatus(int i) {
            this.iValue = i;
        }

        public int value() {
            return iValue;
        }
    }

    public enum ExamSyncType {
        UpsyncToServer(1), DownSyncToMobileApp(2), None(3), Conflict(4), NotPossible(5), Fail(6);
        int iValue;

        private ExamSyncType(int i) {
            this.iValue = i;
        }

        public int value() {
            return iValue;
        }
    }
    public enum FreeStatus {
        /**
         * Unlike the enums above, these codes start at 0.
         */
        NoFreeContent(0),FewFreeContent(1),TotallyFreeContent(2);
        int iValue;

        private FreeStatus(int i) {
            this.iValue = i;
        }

        public int value() {
            return iValue;
        }
    }
    public enum AppData {
        /**
         * Each string equals the constant's own name, so value() returns the same text as name().
         */
        DBVersion("DBVersion"), PageTabs("PageTabs"), TCTabs("TCTabs"),TestSeriesTabs("TestSeriesTabs"),CourseGroupIDs("CourseGroupIDs");
        String strValue;

        private AppData(String i) {
            strValue = i;
        }

        public String value() {
            return strValue;
        }
    }
    public enum AppMode {
        TC(1), SB(2),SBExamPlayer(3),SBReportPlayer(4),MBATestPrep(5);
        int iValue;

        private AppMode(int i) {
            this.iValue = i;
        }

        public int value() {
            return iValue;
        }
    }

    public enum PurchasePaymentModeEnum {
        Unknown(0), Cash(1), Cheque(2), DD(3), BankersCheque(4),
        Online(5), ThirdParty(6), DepositInBank(7),GooglePlayStore(8),AppleAppStore(9);
        int iValue = 0;

        private PurchasePaymentModeEnum(int i) {
            this.iValue = i;
        }

        public int value() {
            return iValue;
        }
    }

    public enum PurchaseCategory {
        /**
         * iOS is 4 rather than 3, so the codes are not contiguous and differ from ordinal():
         * iOS.ordinal() is 3.
         */
        Free(0), TFPurchase(1), Android(2), iOS(4);

        int iValue;

        private PurchaseCategory(int i) {
            this.iValue = i;
        }

        public int value() {
            return iValue;
        }
    }
    public enum SocalProvider{
        Google(1),Facebook(2);
        int iValue;

        private SocalProvider( int i) {
            iValue=i;
        }

        public int value() {
            return iValue;
        }
    }



    public enum HandlerFunctions {
        /**
         * Codes are explicit and scattered, for example ValidatePassword is 1331 and
         * DownloadWordListData is 359, so declaration order says nothing about the numbers;
         * compare constants by value().
         */
        getAdvertiseMentData(3),  getQOD(4),    getTOD(5),  getPuzzle(6), getNews(7), getAnnouncements(8), getAssetsHtml(10),
        getRCPassage(105), Login(20), GetPurchaseData(21),
        DownloadExam(22), CheckTCContentUpdate(23), ValidateUserName(27),ValidatePassword(1331),ValidatePhone(1332), ValidateEMail(28),
        RegisterUser(29), SyncCourses(30), SyncAttempts(32),
        CancelCourse(33), GetPercentile(34), GetUpdateStatus(101), GetFraudStaus(102), GetSocialLogin(103),RegisterSocialUserFromMobile(104),
        GetUserGateScoreAIRAndTopuUserRankData(106),
        GetExamCalendarData(110),
        GetUserInfo(111),
        DownloadWordListData(359);

        int iValue;

        private HandlerFunctions(final int i) {
            iValue = i;
        }

        public int value() {
            return iValue;
        }
    }

    public enum FileType {
        Simple(1), Compressed(2), Encrypted(3), CompressedAndEncrypted(4);
        /**
         * iValue is public here, so it can be read directly as well as through value().
         */
        public int iValue;

        private FileType(int i) {
            iValue = i;
        }

        public int value() {
            return iValue;
        }
    }

    public enum PurchaseState {
        PURCHASED(0), CANCELED(1), REFUNDED(2);
        int iValue = 0;

        /**
         * Looks up by position in values(), which matches the codes because PURCHASED, CANCELED
         * and REFUNDED are 0, 1 and 2 in that order; valueOf(2) gives REFUNDED, and any number
         * outside 0 to 2, such as -1 or 3, gives CANCELED.
         */
        public static PurchaseState valueOf(int iValue) {
            PurchaseState[] values = PurchaseState.values();
            if (iValue < 0 || iValue >= values.length) {
                return CANCELED;
            }
            return values[iValue];
        }


        private PurchaseState(int i) {
            this.iValue = i;
        }

        public int value() {
            return iValue;
        }
    }

    public enum ResponseCode {
        RESULT_OK(0),
        RESULT_USER_CANCELED(1),
        RESULT_SERVICE_UNAVAILABLE(2),
        RESULT_BILLING_UNAVAILABLE(3),
        RESULT_ITEM_UNAVAILABLE(4),
        RESULT_DEVELOPER_ERROR(5),
        RESULT_ERROR(6),
        RESULT_NAVIGATE_HOME(100);

        int iValue;

        /**
         * Indexes values() by position and returns RESULT_ERROR for any index below 0 or at or
         * past the eight constants; valueOf(2) gives RESULT_SERVICE_UNAVAILABLE and valueOf(8)
         * gives RESULT_ERROR.
         */
        public static ResponseCode valueOf(int iValue) {
            ResponseCode[] values = ResponseCode.values();
            if (iValue < 0 || iValue >= values.length) {
                return RESULT_ERROR;
            }
            return values[iValue];
        }

        private ResponseCode(int i) {
            this.iValue = i;
        }

        public int value() {
            return iValue;
        }
    }

}
