/*
 * Shared label and format strings; those with %s placeholders are filled through String.format,
 * and strActionDownloadTOD needs two arguments in order.
 */
package com.jallatro.dailytestprep.Modal;

public class STRINGS {

    public static String strCategoryNetwork = "Network";
    public static String strActionDownloadSomething = "Download %s";
    public static String strDownloadObjectCount = "strDownload-ObjectCount %s";
    public static String strActionDownloadTOD = "Download %s TOD %s";
    public static String strLabelLoadTime ="Load Time";
    public static String strGenArticle ="Article";
    public static String strGenTOD ="TOD";
    public static String strObjectCount ="Object Count";
    public static String strGenWORDLISTZIP ="Word DB ZIP";
    public static String strGenDWL ="Daily Word List";

}
