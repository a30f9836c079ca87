// Stand-in for the app's backend server: builds, at request time, the files the app downloads
// (bucket, remote and YouTube paths) from the plain sample content in content/, in the formats
// the app's readers expect.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class ContentFiles {

    /** Fields the app URL-decodes when it reads each kind of file. */
    private static final Set<String> COURSE_GROUP_ENCODED = keys("dtAvailabilityStart", "dtAvailabilityEnd", "CourseIDs", "TabName", "TopMsg");
    private static final Set<String> PRODUCT_ENCODED = keys("strDisplayName");
    private static final Set<String> MODULE_ENCODED = keys("ExamTypeName", "Courses", "dtVisibilityStart", "dtVisibilityEnd", "dtAvailabilityStart", "dtAvailabilityEnd");
    // ExamTypeName and strExamName stay plain: the listing reads them undecoded.
    private static final Set<String> TEST_CENTRE_ENCODED = keys("Courses", "dtVisibilityStart", "dtVisibilityEnd", "dtAvailableDate", "dtAvailabilityEnd", "dtProctorEndDate", "Name");

    private static final DateTimeFormatter PATH_DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("dd-MMM-yyyy").toFormatter(Locale.US);

    private final File oContentDir;

    ContentFiles(File oContentDir) {
        this.oContentDir = oContentDir;
    }

    // ---------------------------------------------------------------------------------------
    // content access
    // ---------------------------------------------------------------------------------------

    File file(String strRelativePath) {
        return new File(oContentDir, strRelativePath);
    }

    String text(String strRelativePath) throws IOException {
        return new String(Files.readAllBytes(file(strRelativePath).toPath()), StandardCharsets.UTF_8);
    }

    Object json(String strRelativePath) throws IOException {
        return Json.parse(text(strRelativePath));
    }

    List<Object> list(String strRelativePath, String strKey) throws IOException {
        return Json.arr(Json.obj(json(strRelativePath)).get(strKey));
    }

    /** The item of a daily list for the date: the list is walked one item a day. */
    static Map<String, Object> pickForDay(List<Object> arrItems, LocalDate oDate) {
        return Json.obj(arrItems.get((int) Math.floorMod(oDate.toEpochDay(), (long) arrItems.size())));
    }

    /** The item of a weekly list (puzzles): one item a week, weeks ending on Friday. */
    static Map<String, Object> pickForWeek(List<Object> arrItems, LocalDate oDate) {
        LocalDate oFriday = oDate;
        while (oFriday.getDayOfWeek() != DayOfWeek.FRIDAY) {
            oFriday = oFriday.plusDays(1);
        }
        return Json.obj(arrItems.get((int) Math.floorMod(oFriday.toEpochDay() / 7, (long) arrItems.size())));
    }

    /** Finds the item whose field equals the value, ignoring case; null if none. */
    static Map<String, Object> find(List<Object> arrItems, String strKey, String strValue) {
        for (Object oItem : arrItems) {
            if (Json.str(Json.obj(oItem), strKey).equalsIgnoreCase(strValue)) {
                return Json.obj(oItem);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // bucket (R.string.strS3BucketURL) and remote (R.string.strRemoteServerAddress) files
    // ---------------------------------------------------------------------------------------

    /** The file at the lower-cased bucket path, or null when there is none. */
    byte[] bucket(String strPath) throws IOException {
        String strCommon = "content/mobileapp/courseware/commondata/";
        if (strPath.equals("content/mobileapp/adds/advertisement.xml")) {
            return Files.readAllBytes(file("advertisement.xml").toPath());
        } else if (strPath.equals(strCommon + "coursegroupmodulesyearwise.json")) {
            Object oGroups = json("courseware/coursegroups.json");
            encodeFields(oGroups, COURSE_GROUP_ENCODED);
            return Codec.utf8(Codec.mode2(Json.write(oGroups)));
        } else if (strPath.equals(strCommon + "epx.json")) {
            Object oProducts = json("courseware/products.json");
            encodeFields(oProducts, PRODUCT_ENCODED);
            return Codec.utf8(Codec.mode4(Json.write(oProducts)));
        } else if (strPath.equals(strCommon + "mtc.zip")) {
            return mtcZip();
        } else if (strPath.equals("content/mobileapp/courseware/brinotix.zip")) {
            return skillBuilderZip();
        } else if (strPath.equals("content/mobileapp/courseware/testcentre.zip")) {
            return testCentreZip();
        } else if (strPath.startsWith("content/mobileapp/lessons/") && strPath.endsWith(".zip")) {
            return lessonZip(name(strPath, "content/mobileapp/lessons/", ".zip"));
        } else if (strPath.startsWith("content/mobileapp/exams/6/") && strPath.endsWith(".zip")) {
            return examZip(name(strPath, "content/mobileapp/exams/6/", ".zip"));
        } else if (strPath.equals("content/mobileapp/wordlist/wordlist.json")) {
            return wordListDatabase();
        } else if (strPath.startsWith("content/mobileapp/tod/") && strPath.endsWith(".txt")) {
            return tipOfTheDay(strPath.substring("content/mobileapp/tod/".length()));
        } else if (strPath.startsWith("content/mobileapp/qod/") && strPath.endsWith(".zip")) {
            return questionOfTheDay(name(strPath, "content/mobileapp/qod/", ".zip"));
        } else if (strPath.startsWith("content/mobileapp/puzzle/") && strPath.endsWith(".zip")) {
            return puzzle(name(strPath, "content/mobileapp/puzzle/", ".zip"));
        } else if (strPath.startsWith("content/zeustoolsassets/content/assets/") && strPath.endsWith(".xml")) {
            return readingPassage(name(strPath, "content/zeustoolsassets/content/assets/", ".xml"));
        } else if (strPath.equals("r/content/examinfo/examinfo.json")) {
            return Files.readAllBytes(file("examinfo/examinfo.json").toPath());
        } else if (strPath.equals("r/content/examinfo/youtubeplaylist.json")) {
            return playlists();
        } else if (strPath.startsWith("content/mobileapp/dailygames/")) {
            return dailyGame(strPath.substring("content/mobileapp/dailygames/".length()));
        }
        return null;
    }

    /** The file at the lower-cased remote path (other than the cut-off call), or null. */
    byte[] remote(String strPath) throws IOException {
        if (strPath.startsWith("content/mobileapp/exams/6/") && strPath.endsWith(".zip")) {
            return examZip(name(strPath, "content/mobileapp/exams/6/", ".zip"));
        } else if (strPath.startsWith("examdetails/institutexmls/")) {
            String strName = strPath.substring("examdetails/institutexmls/".length());
            File[] arrFiles = file("examinfo").listFiles();
            for (File oFile : arrFiles == null ? new File[0] : arrFiles) {
                if (oFile.getName().equalsIgnoreCase(strName) && oFile.getName().endsWith(".xml")) {
                    return Files.readAllBytes(oFile.toPath());
                }
            }
        } else if (strPath.equals("mobileapp/termsofuse")) {
            return Files.readAllBytes(file("terms.html").toPath());
        }
        return null;
    }

    private static String name(String strPath, String strPrefix, String strSuffix) {
        return strPath.substring(strPrefix.length(), strPath.length() - strSuffix.length());
    }

    // ---------------------------------------------------------------------------------------
    // course content (sync)
    // ---------------------------------------------------------------------------------------

    private Map<String, Object> courseGroupsRoot() throws IOException {
        return Json.obj(Json.obj(json("courseware/coursegroups.json")).get("CourseGroupModulesYearwise"));
    }

    private List<Object> courseGroups() throws IOException {
        return Json.arr(Json.obj(Json.arr(courseGroupsRoot().get("CourseGroups")).get(0)).get("CourseGroup"));
    }

    private static List<Object> moduleIDs(Map<String, Object> oCourseGroup) {
        return Json.arr(Json.obj(Json.arr(oCourseGroup.get("Modules")).get(0)).get("Module"));
    }

    private List<Object> tabs(String strTabList) throws IOException {
        Map<String, Object> oPageTabs = Json.obj(Json.arr(courseGroupsRoot().get("PageTabs")).get(0));
        Object oTabs = oPageTabs.get(strTabList);
        if (oTabs == null) {
            return new ArrayList<Object>();
        }
        return Json.arr(Json.obj(Json.arr(oTabs).get(0)).get("CourseGrp"));
    }

    /** brinotix/<Year>/6/mastermoduledata_<cg>_<module>.json (mode 4) and MasterTimeStamp.json per year. */
    private byte[] skillBuilderZip() throws IOException {
        Map<String, byte[]> oEntries = new LinkedHashMap<String, byte[]>();
        Map<String, List<File>> oFilesByYear = new LinkedHashMap<String, List<File>>();
        for (Object oItem : courseGroups()) {
            Map<String, Object> oGroup = Json.obj(oItem);
            String strYear = Json.str(oGroup, "Year");
            for (Object oModule : moduleIDs(oGroup)) {
                String strName = "mastermoduledata_" + Json.str(oGroup, "ID") + "_" + Json.str(Json.obj(oModule), "ID");
                File oFile = file("courseware/modules/" + strName + ".json");
                if (!oFile.exists()) {
                    continue;
                }
                Object oModuleData = json("courseware/modules/" + strName + ".json");
                encodeFields(oModuleData, MODULE_ENCODED);
                oEntries.put("brinotix/" + strYear + "/6/" + strName + ".json", Codec.utf8(Codec.mode4(Json.write(oModuleData))));
                addToYear(oFilesByYear, strYear, oFile);
            }
        }
        addTimeStamps(oEntries, "brinotix/", oFilesByYear);
        return Codec.zip(oEntries);
    }

    /** testcentre/<year>/6/mastertestcentredata_<cg>.json (mode 4) for each Test Centre tab. */
    private byte[] testCentreZip() throws IOException {
        Map<String, byte[]> oEntries = new LinkedHashMap<String, byte[]>();
        Map<String, List<File>> oFilesByYear = new LinkedHashMap<String, List<File>>();
        for (Object oItem : tabs("TCTabs")) {
            Map<String, Object> oTab = Json.obj(oItem);
            String strYear = String.valueOf(2007 + (long) Json.num(oTab, "iYearID"));
            String strName = "mastertestcentredata_" + Json.str(oTab, "ID");
            File oFile = file("courseware/testcentre/" + strName + ".json");
            if (!oFile.exists()) {
                continue;
            }
            Object oMaster = json("courseware/testcentre/" + strName + ".json");
            encodeFields(oMaster, TEST_CENTRE_ENCODED);
            oEntries.put("testcentre/" + strYear + "/6/" + strName + ".json", Codec.utf8(Codec.mode4(Json.write(oMaster))));
            addToYear(oFilesByYear, strYear, oFile);
        }
        addTimeStamps(oEntries, "testcentre/", oFilesByYear);
        return Codec.zip(oEntries);
    }

    private static void addToYear(Map<String, List<File>> oFilesByYear, String strYear, File oFile) {
        if (!oFilesByYear.containsKey(strYear)) {
            oFilesByYear.put(strYear, new ArrayList<File>());
        }
        oFilesByYear.get(strYear).add(oFile);
    }

    /** {"ModifiedFiles":[{"File":[{"Name","dtLastModified"}]}]} from the content files' times (mode 1). */
    private static void addTimeStamps(Map<String, byte[]> oEntries, String strRoot, Map<String, List<File>> oFilesByYear) {
        SimpleDateFormat oFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        oFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Map.Entry<String, List<File>> oYear : oFilesByYear.entrySet()) {
            List<Object> arrModified = new ArrayList<Object>();
            for (File oFile : oYear.getValue()) {
                Map<String, Object> oEntry = new LinkedHashMap<String, Object>();
                oEntry.put("Name", oFile.getName().replace(".json", ""));
                oEntry.put("dtLastModified", oFormat.format(new Date(oFile.lastModified())));
                Map<String, Object> oFileWrapper = new LinkedHashMap<String, Object>();
                oFileWrapper.put("File", new ArrayList<Object>(Arrays.asList((Object) oEntry)));
                arrModified.add(oFileWrapper);
            }
            Map<String, Object> oRoot = new LinkedHashMap<String, Object>();
            oRoot.put("ModifiedFiles", arrModified);
            oEntries.put(strRoot + oYear.getKey() + "/6/MasterTimeStamp.json", Codec.utf8(Json.write(oRoot)));
        }
    }

    /** <Year>/modulestopicsconcepts_<cg>.json (mode 4), built from the course groups' module files. */
    private byte[] mtcZip() throws IOException {
        Map<String, byte[]> oEntries = new LinkedHashMap<String, byte[]>();
        for (Object oItem : courseGroups()) {
            Map<String, Object> oGroup = Json.obj(oItem);
            List<Object> arrModules = new ArrayList<Object>();
            for (Object oModuleID : moduleIDs(oGroup)) {
                String strName = "courseware/modules/mastermoduledata_" + Json.str(oGroup, "ID") + "_" + Json.str(Json.obj(oModuleID), "ID") + ".json";
                if (!file(strName).exists()) {
                    continue;
                }
                Map<String, Object> oModuleData = Json.obj(json(strName));
                Object oWrapper = oModuleData.containsKey("ModuleData") ? oModuleData.get("ModuleData") : oModuleData.get("RankBoosterModuleData");
                Map<String, Object> oModule = Json.obj(Json.arr(Json.obj(oWrapper).get("Module")).get(0));
                Map<String, Object> oMtcModule = mtcNode(oModule, Json.str(Json.obj(oModuleID), "ID"));
                List<Object> arrTopics = new ArrayList<Object>();
                for (Object oTopic : children(oModule, "Topics", "Topic")) {
                    Map<String, Object> oMtcTopic = mtcNode(Json.obj(oTopic), Json.str(Json.obj(oTopic), "ID"));
                    List<Object> arrConcepts = new ArrayList<Object>();
                    for (Object oConcept : children(Json.obj(oTopic), "Concepts", "Concept")) {
                        Map<String, Object> oMtcConcept = mtcNode(Json.obj(oConcept), Json.str(Json.obj(oConcept), "ID"));
                        List<Object> arrLessons = new ArrayList<Object>();
                        for (Object oLesson : children(Json.obj(oConcept), "Lessons", "Lesson")) {
                            arrLessons.add(Json.str(Json.obj(oLesson), "GUID"));
                        }
                        // The app reads the first lesson of a "Lesson" array, so a concept without lessons has none.
                        if (!arrLessons.isEmpty()) {
                            oMtcConcept.put("Lesson", arrLessons);
                        }
                        arrConcepts.add(oMtcConcept);
                    }
                    oMtcTopic.put("Concepts", wrap("Concept", arrConcepts));
                    arrTopics.add(oMtcTopic);
                }
                oMtcModule.put("Topics", wrap("Topic", arrTopics));
                arrModules.add(oMtcModule);
            }
            Map<String, Object> oMtc = new LinkedHashMap<String, Object>();
            oMtc.put("Modules", wrap("Module", arrModules));
            Map<String, Object> oRoot = new LinkedHashMap<String, Object>();
            oRoot.put("ModulesTopicsConcepts", oMtc);
            oEntries.put(Json.str(oGroup, "Year") + "/modulestopicsconcepts_" + Json.str(oGroup, "ID") + ".json",
                    Codec.utf8(Codec.mode4(Json.write(oRoot))));
        }
        return Codec.zip(oEntries);
    }

    private static Map<String, Object> mtcNode(Map<String, Object> oSource, String strID) {
        Map<String, Object> oNode = new LinkedHashMap<String, Object>();
        oNode.put("strTabName", Codec.url(Json.str(oSource, "Name")));
        oNode.put("GUID", Json.str(oSource, "GUID"));
        oNode.put("Code", Json.str(oSource, "Code"));
        oNode.put("ID", Long.parseLong(strID));
        return oNode;
    }

    /** [{"<strKey>":[...]}], the wrapper every level of these files uses. */
    private static List<Object> wrap(String strKey, List<Object> arrItems) {
        Map<String, Object> oWrapper = new LinkedHashMap<String, Object>();
        oWrapper.put(strKey, arrItems);
        return new ArrayList<Object>(Arrays.asList((Object) oWrapper));
    }

    private static List<Object> children(Map<String, Object> oNode, String strWrapper, String strKey) {
        Object oWrapper = oNode.get(strWrapper);
        if (oWrapper == null || Json.arr(oWrapper).isEmpty()) {
            return new ArrayList<Object>();
        }
        Object oItems = Json.obj(Json.arr(oWrapper).get(0)).get(strKey);
        return oItems == null ? new ArrayList<Object>() : Json.arr(oItems);
    }

    /** <guid>.htm (mode 4), lessonindex.json whose strOuterDivHtml values are mode 4, and the images. */
    private byte[] lessonZip(String strGUID) throws IOException {
        File oDir = file("lessons/" + strGUID);
        if (!file("lessons/" + strGUID + "/lesson.htm").exists()) {
            return null;
        }
        Map<String, byte[]> oEntries = new LinkedHashMap<String, byte[]>();
        oEntries.put(strGUID + ".htm", Codec.utf8(Codec.mode4(text("lessons/" + strGUID + "/lesson.htm"))));
        if (new File(oDir, "lessonindex.json").exists()) {
            Map<String, Object> oIndex = Json.obj(json("lessons/" + strGUID + "/lessonindex.json"));
            for (Object oDiv : Json.arr(oIndex.get("ItemDivs"))) {
                Map<String, Object> oDivMap = Json.obj(oDiv);
                oDivMap.put("strOuterDivHtml", Codec.mode4(Json.str(oDivMap, "strOuterDivHtml")));
            }
            // The app reads this file in 1 KB chunks and trims each one, so no plain spaces.
            oEntries.put("lessonindex.json", Codec.utf8(Json.write(oIndex, true)));
        }
        // The lesson's images, as they are.
        for (File oFile : oDir.listFiles()) {
            if (!oFile.getName().equals("lesson.htm") && !oFile.getName().equals("lessonindex.json")) {
                oEntries.put(oFile.getName(), Files.readAllBytes(oFile.toPath()));
            }
        }
        return Codec.zip(oEntries);
    }

    /** content/exam_<guid>.json (mode 4). */
    private byte[] examZip(String strGUID) throws IOException {
        if (!file("exams/" + strGUID + ".json").exists()) {
            return null;
        }
        Map<String, byte[]> oEntries = new LinkedHashMap<String, byte[]>();
        oEntries.put("content/exam_" + strGUID + ".json", Codec.utf8(Codec.mode4(Json.write(json("exams/" + strGUID + ".json")))));
        return Codec.zip(oEntries);
    }

    // ---------------------------------------------------------------------------------------
    // daily features
    // ---------------------------------------------------------------------------------------

    /** A dd-mmm-yyyy path date that is not in the future, or null. */
    static LocalDate pathDate(String strDate) {
        try {
            LocalDate oDate = LocalDate.parse(strDate, PATH_DATE);
            return oDate.isAfter(LocalDate.now()) ? null : oDate;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The SQLite word database: gzip, then AES/CFB8 (WordListBL / CFileUtils.copyGZIPDecryptStream). */
    private byte[] wordListDatabase() throws IOException {
        String[] arrColumns = {"id INTEGER", "iWordId INTEGER", "strWord TEXT", "strTypeOfWord TEXT", "strMeaning TEXT",
                "strPronunciation TEXT", "alphabetid TEXT", "strUsage1 TEXT", "strUsage2 TEXT", "strNote TEXT", "strUsageDesc TEXT"};
        List<Object[]> arrRows = new ArrayList<Object[]>();
        long lRow = 0;
        for (Object oItem : list("wordlist/words.json", "Words")) {
            Map<String, Object> w = Json.obj(oItem);
            String strWord = Json.str(w, "strWord");
            // 1 for a word starting with A ... 26 for Z
            String strAlphabet = String.valueOf(Character.toUpperCase(strWord.charAt(0)) - 'A' + 1);
            arrRows.add(new Object[]{++lRow, (long) Json.num(w, "iWordId"), strWord, Json.str(w, "strTypeOfWord"),
                    Json.str(w, "strMeaning"), Json.str(w, "strPronunciation"), strAlphabet, Json.str(w, "strUsage1"),
                    Json.str(w, "strUsage2"), null, Json.str(w, "strUsageDesc")});
        }
        return Codec.gzipAes(SqliteFile.build("words", arrColumns, arrRows));
    }

    /** tod/<d>/<d>.txt: {"strTODText" (URL-encoded HTML),"intTODId","strScheduleDate"}. */
    private byte[] tipOfTheDay(String strRest) throws IOException {
        String[] arrParts = strRest.split("/");
        if (arrParts.length != 2 || !arrParts[1].equals(arrParts[0] + ".txt")) {
            return null;
        }
        LocalDate oDate = pathDate(arrParts[0]);
        if (oDate == null) {
            return null;
        }
        Map<String, Object> oTip = pickForDay(list("daily/tips.json", "Tips"), oDate);
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        oOut.put("strTODText", Codec.url(Json.str(oTip, "strTODText")));
        oOut.put("intTODId", (long) Json.num(oTip, "intTODId"));
        oOut.put("strScheduleDate", oDate.format(DateTimeFormatter.ofPattern("M-dd-yyyy")));
        return Codec.utf8(Json.write(oOut));
    }

    /** qod/<d>.zip holding <d>/<d>.txt with URL-encoded question, options and solution. */
    private byte[] questionOfTheDay(String strDate) throws IOException {
        LocalDate oDate = pathDate(strDate);
        if (oDate == null) {
            return null;
        }
        Map<String, Object> oQuestion = pickForDay(list("daily/questions.json", "Questions"), oDate);
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        oOut.put("strQuestionGUID", Json.str(oQuestion, "strQuestionGUID"));
        oOut.put("strQuestionText", Codec.url(Json.str(oQuestion, "strQuestionText")));
        List<Object> arrOptions = new ArrayList<Object>();
        for (Object oOption : Json.arr(oQuestion.get("arrOptions"))) {
            Map<String, Object> oOptionOut = new LinkedHashMap<String, Object>(Json.obj(oOption));
            oOptionOut.put("strOptionText", Codec.url(Json.str(Json.obj(oOption), "strOptionText")));
            arrOptions.add(oOptionOut);
        }
        oOut.put("arrOptions", arrOptions);
        oOut.put("strSolutionText", Codec.url(Json.str(oQuestion, "strSolutionText")));
        return dailyZip(strDate, oOut);
    }

    /**
     * puzzle/<d>.zip holding <d>/<d>.txt. The solution is given once the puzzle is a week old
     * (bShowAnswer "1"); before that it is withheld, and the app downloads the puzzle again later.
     */
    private byte[] puzzle(String strDate) throws IOException {
        LocalDate oDate = pathDate(strDate);
        if (oDate == null) {
            return null;
        }
        Map<String, Object> oPuzzle = pickForWeek(list("daily/puzzles.json", "Puzzles"), oDate);
        boolean bShowAnswer = !oDate.plusDays(7).isAfter(LocalDate.now());
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        oOut.put("strPODText", Codec.url(Json.str(oPuzzle, "strPODText")));
        oOut.put("bShowAnswer", bShowAnswer ? "1" : "0");
        oOut.put("strPODSolution", bShowAnswer ? Codec.url(Json.str(oPuzzle, "strPODSolution")) : "");
        return dailyZip(strDate, oOut);
    }

    private static byte[] dailyZip(String strDate, Map<String, Object> oContent) {
        Map<String, byte[]> oEntries = new LinkedHashMap<String, byte[]>();
        oEntries.put(strDate + "/" + strDate + ".txt", Codec.utf8(Json.write(oContent)));
        return Codec.zip(oEntries);
    }

    /** <guid>.xml: <Passage> with PassageTitle, PassageText, PassageURL, then <Word> items. */
    private byte[] readingPassage(String strGUID) throws IOException {
        Map<String, Object> oPassage = find(list("daily/passages.json", "Passages"), "strGUID", strGUID);
        if (oPassage == null) {
            return null;
        }
        StringBuilder oXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><RCPassage><Passage>");
        oXml.append("<PassageTitle>").append(Codec.xmlEscape(Json.str(oPassage, "strTitle"))).append("</PassageTitle>");
        oXml.append("<PassageText>").append(Codec.cdata(Json.str(oPassage, "strText"))).append("</PassageText>");
        oXml.append("<PassageURL>").append(Codec.xmlEscape(Json.str(oPassage, "strSource"))).append("</PassageURL>");
        oXml.append("</Passage><Words>");
        for (Object oItem : Json.arr(oPassage.get("Words"))) {
            Map<String, Object> oWord = Json.obj(oItem);
            oXml.append("<Word><Spelling>").append(Codec.xmlEscape(Json.str(oWord, "strWord")))
                    .append("</Spelling><Meaning>").append(Codec.xmlEscape(Json.str(oWord, "strMeaning")))
                    .append("</Meaning></Word>");
        }
        oXml.append("</Words></RCPassage>");
        return Codec.utf8(oXml.toString());
    }

    /** <d>/misspell.xml and <d>/speedmathexpression.xml: today's items, in a daily order. */
    private byte[] dailyGame(String strRest) throws IOException {
        String[] arrParts = strRest.split("/");
        if (arrParts.length != 2) {
            return null;
        }
        LocalDate oDate = pathDate(arrParts[0]);
        if (oDate == null) {
            return null;
        }
        StringBuilder oXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        if (arrParts[1].equals("misspell.xml")) {
            oXml.append("<Spellings>");
            for (Object oItem : rotate(list("daily/games.json", "Spellings"), oDate)) {
                Map<String, Object> oSpelling = Json.obj(oItem);
                boolean bCorrect = Json.str(oSpelling, "word").equals(Json.str(oSpelling, "correctSpelling"));
                oXml.append("<Spelling word=\"").append(Codec.xmlEscape(Json.str(oSpelling, "word")))
                        .append("\" isCorrectSpelling=\"").append(bCorrect ? "Correct" : "Incorrect")
                        .append("\" correctSpelling=\"").append(Codec.xmlEscape(Json.str(oSpelling, "correctSpelling")))
                        .append("\"/>");
            }
            oXml.append("</Spellings>");
        } else if (arrParts[1].equals("speedmathexpression.xml")) {
            oXml.append("<Expressions>");
            for (Object oItem : rotate(list("daily/games.json", "Expressions"), oDate)) {
                Map<String, Object> oExpression = Json.obj(oItem);
                oXml.append("<Expression><EXP>").append(Codec.cdata(Json.str(oExpression, "EXP")))
                        .append("</EXP><ANS>").append(Codec.xmlEscape(Json.str(oExpression, "ANS"))).append("</ANS></Expression>");
            }
            oXml.append("</Expressions>");
        } else {
            return null;
        }
        return Codec.utf8(oXml.toString());
    }

    /** The list started at the day's item, so each day begins with another one. */
    private static List<Object> rotate(List<Object> arrItems, LocalDate oDate) {
        int iStart = (int) Math.floorMod(oDate.toEpochDay(), (long) arrItems.size());
        List<Object> arrOut = new ArrayList<Object>(arrItems.subList(iStart, arrItems.size()));
        arrOut.addAll(arrItems.subList(0, iStart));
        return arrOut;
    }

    /** [{"strName","strPlayListID","iOrderID"}] of content/youtube/playlists.json. */
    private byte[] playlists() throws IOException {
        List<Object> arrOut = new ArrayList<Object>();
        for (Object oItem : list("youtube/playlists.json", "Playlists")) {
            Map<String, Object> oPlaylist = Json.obj(oItem);
            Map<String, Object> oEntry = new LinkedHashMap<String, Object>();
            oEntry.put("strName", Json.str(oPlaylist, "strName"));
            oEntry.put("strPlayListID", Json.str(oPlaylist, "strPlayListID"));
            oEntry.put("iOrderID", (long) Json.num(oPlaylist, "iOrderID"));
            arrOut.add(oEntry);
        }
        return Codec.utf8(Json.write(arrOut));
    }

    /** YouTube Data API playlistItems: {"items":[{"snippet":{title,description,resourceId.videoId}}]}, or null. */
    byte[] youtubePlaylistItems(Map<String, String> oQuery) throws IOException {
        Map<String, Object> oPlaylist = find(list("youtube/playlists.json", "Playlists"), "strPlayListID", String.valueOf(oQuery.get("playlistId")));
        if (oPlaylist == null) {
            return null;
        }
        int iMax = 5;
        try {
            // The YouTube Data API accepts maxResults only from 0 to 50 and pages longer playlists
            // with nextPageToken. This stub takes any number, sends no nextPageToken or pageInfo,
            // and ignores pageToken, part and key, so every request gets just the first iMax
            // videos of the playlist.
            iMax = Integer.parseInt(oQuery.get("maxResults"));
        } catch (NumberFormatException e) {
            // the API's default page size
        }
        List<Object> arrItems = new ArrayList<Object>();
        for (Object oItem : Json.arr(oPlaylist.get("Videos"))) {
            if (arrItems.size() >= iMax) {
                break;
            }
            Map<String, Object> oVideo = Json.obj(oItem);
            Map<String, Object> oResource = new LinkedHashMap<String, Object>();
            oResource.put("kind", "youtube#video");
            oResource.put("videoId", Json.str(oVideo, "videoId"));
            // The API's snippet also carries fields such as publishedAt, channelId, channelTitle
            // and thumbnails, and each item its own etag and id; this stub fills in only title,
            // description, playlistId, position and resourceId.
            Map<String, Object> oSnippet = new LinkedHashMap<String, Object>();
            oSnippet.put("title", Json.str(oVideo, "title"));
            oSnippet.put("description", Json.str(oVideo, "description"));
            oSnippet.put("playlistId", Json.str(oPlaylist, "strPlayListID"));
            oSnippet.put("position", (long) arrItems.size());
            oSnippet.put("resourceId", oResource);
            Map<String, Object> oEntry = new LinkedHashMap<String, Object>();
            oEntry.put("kind", "youtube#playlistItem");
            oEntry.put("snippet", oSnippet);
            arrItems.add(oEntry);
        }
        Map<String, Object> oOut = new LinkedHashMap<String, Object>();
        oOut.put("kind", "youtube#playlistItemListResponse");
        oOut.put("items", arrItems);
        return Codec.utf8(Json.write(oOut));
    }

    // ---------------------------------------------------------------------------------------

    /** URL-encodes, in place, the string values of the given keys anywhere in the JSON tree. */
    static void encodeFields(Object oNode, Set<String> oKeys) {
        if (oNode instanceof Map) {
            Map<String, Object> oMap = Json.obj(oNode);
            for (Map.Entry<String, Object> oEntry : oMap.entrySet()) {
                if (oKeys.contains(oEntry.getKey()) && oEntry.getValue() instanceof String) {
                    oEntry.setValue(Codec.url((String) oEntry.getValue()));
                } else {
                    encodeFields(oEntry.getValue(), oKeys);
                }
            }
        } else if (oNode instanceof List) {
            for (Object oItem : Json.arr(oNode)) {
                encodeFields(oItem, oKeys);
            }
        }
    }

    private static Set<String> keys(String... arrKeys) {
        return new HashSet<String>(Arrays.asList(arrKeys));
    }
}
