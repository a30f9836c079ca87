/*
 * Exposes Android file work to Cordova JavaScript: downloading a URL into the app's files
 * directory, extracting zips, decoding payloads, reading and writing stored data, and checking
 * whether files exist. The Cordova entry point routes each action name to one worker method, and
 * that method's PluginResult goes back to the calling script. Downloads run on Cordova's thread
 * pool and reply later through a captured callback. The other actions reply at once. Read results
 * and existence checks are returned as hand-built JSON strings, so a non-JSON reply on success is
 * a bug.
 */
package com.jallatro.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.jallatro.common.CError;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.util.CAESEncryption;
import com.jallatro.util.CZlibCompress;
import com.jallatro.util.Security;
import com.utils.CTripleDESEncryption;
import com.utils.file.CFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance serves all calls, so the callback and context fields hold whatever the latest
 * execute call set.
 */
public class Downloader extends CordovaPlugin {

    private static String tag = "Downloader";//Plugin tag for logging purpose
    private CallbackContext browserCallbackId;//CalbackContext is the global context needed to send the response back to the js code on success response
    private Context ctx;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackId) {
        // Stored before dispatch because downloadUrl reads this field to find where its later,
        // asynchronous reply must go.
        browserCallbackId = callbackId;
        ctx = cordova.getActivity();
        PluginResult oresult = null;
        oresult = execute(action, args);
        if (oresult != null) {
            callbackId.sendPluginResult(oresult);
            // getStatus returns the status as an int, so it is compared with the enum's ordinal;
            // any non-OK result, such as ERROR or INVALID_ACTION, makes Cordova see false.
            return oresult.getStatus() == PluginResult.Status.OK.ordinal();
        }
        // A null result means the action replies later from a background thread, so true is
        // returned and no result is sent yet.
        return true;
    }

    /**
     * Each branch reads its arguments by position; a missing or non-string index throws
     * JSONException, which becomes a generic ERROR reply instead of reaching Cordova.
     */
    private PluginResult execute(String action, JSONArray args) {
        PluginResult result = null;

        Log.i(tag, "Execute Fn called with action " + action);

        if ("downloadFile".equals(action)) {
            try {
                result = downloadUrl(args.getString(0), args.getString(1), args.getString(2), args.getString(3));
            } catch (JSONException e) {
                result = new PluginResult(PluginResult.Status.ERROR, "Param errrors");
            }
        } else if ("UnzipFile".equals(action)) {
            try {
                result = UnZip(args.getString(0), args.getString(1));
            } catch (JSONException e) {
                result = new PluginResult(PluginResult.Status.ERROR, "Param errrors");
            }
        } else if ("ConvertData".equals(action)) {
            try {
                result = ConvertData(args.getString(0), args.getString(1));
            } catch (JSONException e) {
                result = new PluginResult(PluginResult.Status.ERROR, "Param errrors");
            }
        } else if ("GetDataFromFile".equals(action)) {
            try {
                result = GetDataFromFile(args.getString(0), args.getString(1), args.getString(2));
            } catch (JSONException e) {
                result = new PluginResult(PluginResult.Status.ERROR, "Param errrors");
            }
        } else if ("writeDataToFile".equals(action)) {
            try {

                result = writeDataToFile(args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4));
            } catch (JSONException e) {
                result = new PluginResult(PluginResult.Status.ERROR, "Param errrors");
            }
        } else if ("CheckFileExist".equals(action)) {
            try {
                result = CheckFileExist(args.getString(0), args.getString(1));
            } catch (JSONException e) {
                result = new PluginResult(PluginResult.Status.ERROR, "Param errrors");
            }
        } else {
            // An unknown action name gets INVALID_ACTION, which makes the public execute return
            // false.
            result = new PluginResult(PluginResult.Status.INVALID_ACTION);
        }
        return result;
    }

    /**
     * Downloads url and converts into a file at the specified directory and filename
     *
     * @param fileUrl:    url of file to download
     * @param dirName:    name of directory under the apps file directory
     * @param fileName:   name of the file that will be saved
     * @param overwrite:  whether to overwrite the file
     * @return PluginResult object
     */
    public PluginResult downloadUrl(final String fileUrl, final String dirName, final String fileName, final String overwrite) {
        // The callback is copied into a final local before the task starts, so a later execute
        // call that overwrites browserCallbackId cannot redirect this download's reply.
        final CallbackContext oCallbackId = browserCallbackId;
        // The blocking network and file I/O runs off the WebView thread; the Runnable sends
        // whatever result downloadUrlNonThread produces.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                PluginResult oPluginRes = downloadUrlNonThread(fileUrl, dirName, fileName, overwrite);
                if (oPluginRes != null)
                    oCallbackId.sendPluginResult(oPluginRes);
            }
        });

        // Returning null tells execute that no immediate result exists; the real reply comes from
        // the thread-pool task.
        return null;
    }

    /**
     * Does the synchronous download: makes sure the directory exists, honours the overwrite flag,
     * streams the HTTP body to disk, and reports fileName on success.
     */
    private PluginResult downloadUrlNonThread(String fileUrl, String dirName, String fileName, String overwrite) {
        try {
            // Paths are built by plain string joining with no separator added, so dirName must end
            // with one; for example base + "maps/" + "a.zip" lands inside maps, while "maps" +
            // "a.zip" would give a file named "mapsa.zip".
            File direct = new File(Consts.getStrAppsFileDirectoryPath() + dirName);


            if (!direct.exists()) {
                Log.e("DownloaderPlugin","directory /sdcard/" + dirName + " created");
                direct.mkdirs();
            }

            File file = new File(Consts.getStrAppsFileDirectoryPath() + dirName + fileName);

            // Only the exact string "false" keeps an existing file; any other value, including
            // "False" or "", downloads again and truncates the old file.
            if ("false".equals(overwrite) && file.exists()) {
                Log.d("DownloaderPlugin", "File already exist");
                return new PluginResult(PluginResult.Status.OK, "exist");
            }
            URL url = new URL(fileUrl);
            HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestMethod("GET");
            // A timeout of zero means the connect may wait without limit.
            ucon.setConnectTimeout(0);
            ucon.setDoOutput(true);
            ucon.setRequestProperty("content-type", "binary/data");
            ucon.connect();
            InputStream is = null;
            // If reading the connection's stream fails, url.openStream opens a second, fresh
            // connection to the same URL as a fallback.
            try {
                is = ucon.getInputStream();
            } catch (Exception e) {
                is = url.openStream();
            }

            byte[] buffer = new byte[1024];
            int len1 = 0;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // Copies in 1 KB chunks until read returns -1 at end of stream; the loop also
                // stops if a read returns 0.
                while ((len1 = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                }
            } finally {
                // The nested finally makes sure the input stream is closed and the connection is
                // dropped even when closing the file stream throws.
                try {
                    if (fos != null)
                        fos.close();
                } finally {
                    is.close();
                    ucon.disconnect();
                }
            }
        } catch (IOException e) {


            // Any IOException, including a malformed URL, a failed connect or a write error,
            // becomes an ERROR reply; a partly written file may be left on disk.
            return new PluginResult(PluginResult.Status.ERROR, "Error: " + e);
        }

        return new PluginResult(PluginResult.Status.OK, fileName);
    }

    /**
     * Extracts every entry of the zip at src into dest, which must end with a separator because
     * names are joined by concatenation. It returns Success or Fail as a CError value, and it
     * deletes the source zip afterwards whether or not extraction worked.
     */
    private int unzipNew(String src, String dest) throws Exception {
        int iReturnValue = CError.Error.Success.value();

        try {

            FileInputStream fileInputStream = new FileInputStream(src);
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(
                    fileInputStream));
            ZipEntry zipEntry = null;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                String zipEntryName = zipEntry.getName();

                // Each entry's path comes from its stored name, so a name such as "../x" would
                // point outside dest before the check below.
                File file = new File(dest + zipEntryName);
                // An entry that resolves outside dest raises an IOException, which the catch below
                // turns into Fail; entries already written stay on disk.
                if (!isWithinDirectory(new File(dest), file)) {
                    throw new IOException("Zip entry is outside of the target directory: " + zipEntryName);
                }
                CFileUtils.CreateDirectory(file.getAbsolutePath());

                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {


                    byte[] buffer = new byte[4096];
                    int count = 0;
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream,
                            4096);
                    // Reading from the ZipInputStream returns -1 at the end of the current entry,
                    // not of the whole archive, so each file gets exactly its own bytes.
                    while ((count = zipInputStream.read(buffer, 0, 4096)) != -1) {
                        bufferedOutputStream.write(buffer, 0, count);
                    }

                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                }

            }
            zipInputStream.close();
        } catch (FileNotFoundException e) {
            iReturnValue = CError.Error.Fail.value();
            e.printStackTrace();
        } catch (IOException e) {
            iReturnValue = CError.Error.Fail.value();
            e.printStackTrace();
        }

        //deleting zip file...just to save space!!
        File file = new File(src);

        // Deletion failures are ignored so that the extraction result is still returned.
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }

        return iReturnValue;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so the check compares real locations rather
     * than spelling.
     */
    private static boolean isWithinDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // A trailing separator on the prefix stops sibling names from matching; for example base
        // "/a/b" gives prefix "/a/b/", so "/a/bc/x" is rejected while "/a/b/x" is accepted.
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(basePrefix);
    }


    /**
     * Unzip the specific file and create the folder in the specified directory
     *
     * @param strFilePath
     * @param strDestinationPath
     */
    public PluginResult UnZip(String strFilePath, String strDestinationPath) {
        int iReturnValue = CError.Error.Success.value();
        String strDestinationFolderPath = "";
        try {

            // Both paths are relative to the app files directory and are joined without an added
            // separator.
            String strSourceFilePath = Consts.getStrAppsFileDirectoryPath() + strFilePath;
            strDestinationFolderPath = Consts.getStrAppsFileDirectoryPath() + strDestinationPath;


            // Any failure while preparing the ".nomedia" path is only logged, so extraction still
            // goes ahead.
            try {
            /*
	         * Add .nomedia entry to the destination folder
	         */
                CFileUtils.CreateDirectory(strDestinationFolderPath + ".nomedia");

            } catch (Exception e) {
                e.printStackTrace();
            }

            CFileUtils.CreateDirectory(strDestinationFolderPath);

            // Extraction is delegated to CFileUtils.StartUnzip; its CError-style code decides
            // success.
            iReturnValue = CFileUtils.StartUnzip(strSourceFilePath, strDestinationFolderPath);


            // The zip is deleted here only when extraction failed; on success this method leaves
            // the source file to StartUnzip.
            if (iReturnValue != CError.Error.Success.value()) {
                // Deleting zip file, to save space
                File file = new File(strSourceFilePath);
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return new PluginResult(PluginResult.Status.ERROR, "Error: iReturnValue = " + iReturnValue);
            }

        } catch (Exception e) {
            iReturnValue = CError.Error.Fail.value();
            return new PluginResult(PluginResult.Status.ERROR, "Error: " + e);
        }

        // On success the script receives the full destination folder path, not the relative one it
        // passed.
        return new PluginResult(PluginResult.Status.OK, strDestinationFolderPath);
    }


    /**
     * Convert the data for particular file save type
     * <p>
     * strFileSaveType – application defined filetype
     * 1 => Simple or plaintext type
     * 2 => Compressed
     * 3 => Encrypted
     * 4 => Compressed + Encrypted
     *
     * @param strData         - data to convert
     * @param strFileSaveType - file save type
     * @return PlugnResult
     */
    public PluginResult ConvertData(String strData, String strFileSaveType) {
        // Turns a stored payload back into plain text according to the save type; the
        // CZlibCompress and CTripleDESEncryption helpers do the real work, and any exception,
        // including a non-numeric type, becomes an ERROR reply.
        String strReturnData = "";
        int iFileSaveType;
        try {
            iFileSaveType = Integer.parseInt(strFileSaveType);
            CZlibCompress oZlibCompress = new CZlibCompress();
            CTripleDESEncryption oTripleDESEncryption = new CTripleDESEncryption();

            byte[] byteOutput;

            // Type 1 passes the data through, 2 decompresses from Base64, 3 decrypts, and 4
            // decrypts first and then decompresses, so the order is the reverse of
            // compress-then-encrypt.
            switch (iFileSaveType) {
                case 1:
                    strReturnData = strData;
                    break;
                case 2:
                    strReturnData = oZlibCompress.DeCompressStringFromBase64String(strData);
                    break;
                case 3:
                    strReturnData = oTripleDESEncryption.DecryptToBase64String(strData);
                    break;
                // The decompressed bytes are decoded as UTF-8 into the returned string.
                case 4:
                    try {
                        byteOutput = oZlibCompress.DecompressStream(oTripleDESEncryption.Decrypt(strData));
                        strReturnData = new String(byteOutput, "UTF8");
                    } catch (Exception e) {
                        return new PluginResult(PluginResult.Status.ERROR, "Error: " + e);
                    }
                    break;
                // Any other type leaves strReturnData empty, so the script gets OK with an empty
                // string rather than an error.
                default:
                    break;
            }

        } catch (Exception e) {

            return new PluginResult(PluginResult.Status.ERROR, "Error: " + e);
        }

        return new PluginResult(PluginResult.Status.OK, strReturnData);
    }

    /**
     * Reads the data from the specified file path and storage type, as well as specified filesavetype(encrypted or simple)
     * <p>
     * strFilePath – name of file path you want to read
     * <p>
     * strFileSaveType – application defined filetype
     * 1 => Simple or plaintext type
     * 2 => Compressed
     * 3 => Encrypted
     * 4 => Compressed + Encrypted
     * <p>
     * iStorageType – application defined storage type
     * 1 => assets folder
     * 2 => mobile's SDCard
     * 3 => journal or internal memory
     *
     * @param strFilePath     - file path to read
     * @param strFileSaveType - file save type
     * @param strStorageType  - file storage type
     * @return PlugnResult
     */
    public PluginResult GetDataFromFile(String strFilePath, String strFileSaveType, String strStorageType) {

        Log.i(tag, "in fn GetDataFromFile strFilePath" + strFilePath + " strStorageType=" + strStorageType);

        String strReturnData = "";
        // This parse sits outside any try block, so a non-numeric save type throws
        // NumberFormatException out of the method instead of producing an ERROR reply.
        int iFileSaveType = Integer.parseInt(strFileSaveType);

        CAESEncryption oAESEncryption = new CAESEncryption();

        // A blank storage type is rejected before parsing; a non-blank, non-numeric one throws
        // from the parse below.
        if (strStorageType.trim().length() == 0) {
            strReturnData = "Storage Type not matching";
            return new PluginResult(PluginResult.Status.ERROR, strReturnData);
        } else {
            int iStorageType = Integer.parseInt(strStorageType);
            Security oSecurity = new Security();
            // The key from Security is passed to every CAESEncryption read below.
            String strKey = oSecurity.GetSimpleKey();
            String strBasePath;
            int iReadFromStorageType;

            CError oError = new CError();

            if (JallatroApp.getSDCardAvailable()) {

            }
            String apkPath = Consts.getStrAppsFileDirectoryPath();

            // Each case records which location actually supplied the data, both as a base path and
            // as a storage type number, because fallbacks can change them.
            switch (iStorageType) {

                // case for loading JSONs from assets folder
                case 1:
                    oError = oAESEncryption.GetFileDataFromInternalStorage(strFilePath, iFileSaveType, strKey);
                    strBasePath = "../www/";
                    iReadFromStorageType = 1;
                    break;

                // case for loading JSONs from SD Card storage
                case 2:

                    oError = oAESEncryption.GetFileDataFromExternalStorage(strFilePath, iFileSaveType, strKey);
                    strBasePath = "/sdcard/jallatro/";
                    iReadFromStorageType = 2;

                    // If not found on SD Card, fall back to the application's files dir, then to the assets folder
                    if (oError.iReturnValue != CError.Error.Success.value()) {
                        // Second attempt is the app's files directory, reported as storage type 3.
                        oError = oAESEncryption.GetFileDataFromInternalStorageFilesDir(strFilePath, iFileSaveType, strKey);
                        strBasePath = apkPath + "jallatro/";
                        iReadFromStorageType = 3;
                    }
                    // Last resort is the bundled assets, reported as type 1; if this also fails,
                    // the error from this final attempt is what the script receives.
                    if (oError.iReturnValue != CError.Error.Success.value()) {
                        oError = oAESEncryption.GetFileDataFromInternalStorage(strFilePath, iFileSaveType, strKey);
                        strBasePath = "../www/";
                        iReadFromStorageType = 1;
                    }
                    break;

                // case for loading JSONs from Application's root folder
                case 3:
                    oError = oAESEncryption.GetFileDataFromInternalStorageFilesDir(strFilePath, iFileSaveType, strKey);
                    strBasePath = Consts.getStrAppsFileDirectoryPath();
                    iReadFromStorageType = 3;
                    // Type 3 skips the SD card and falls back straight to the assets.
                    if (oError.iReturnValue != CError.Error.Success.value()) {
                        oError = oAESEncryption.GetFileDataFromInternalStorage(strFilePath, iFileSaveType, strKey);
                        strBasePath = "../www/";
                        iReadFromStorageType = 1;
                    }
                    break;

                default:
                    strReturnData = "Storage Type not matching";
                    return new PluginResult(PluginResult.Status.ERROR, strReturnData);


            }

            Log.i(tag, "fn GetDataFromFile Result " + oError.iReturnValue);

            // strReturnData is still empty at this point, so this log always shows length 0.
            Log.i(tag, "STR ret data= " + strReturnData.length() + " value " + strReturnData);

            if (oError.iReturnValue == CError.Error.Success.value()) {
                // The data and base path are URI-encoded so quotes, braces or backslashes in them
                // cannot break the hand-built JSON; for example {"a":1} becomes %7B%22a%22%3A1%7D
                // and "../www/" becomes ..%2Fwww%2F, so the script must decode both fields.
                String strEncoded = Uri.encode((String) oError.oReturnData);
                strBasePath = Uri.encode(strBasePath);
                // Both numbers are sent as JSON strings, for example "iStorageType" : "3", not as
                // JSON numbers.
                strReturnData = "{ \"iReturnValue\" : \"" + oError.iReturnValue + "\",\"iStorageType\" : \"" + iReadFromStorageType + "\", \"strReturnData\" : \"" + strEncoded + "\", \"strBasePath\" : \"" + strBasePath + "\" }";
                return new PluginResult(PluginResult.Status.OK, strReturnData);
            } else {
                // On failure the reply carries the CError's oReturnData as the message, cast to
                // String.
                strReturnData = (String) oError.oReturnData;

                return new PluginResult(PluginResult.Status.ERROR, strReturnData);
            }
        }
    }

    /**
     * Writes data to specified file path
     * <p>
     * strFileData  – data to write
     * strFileName  – file in which data needs to be saved
     * strDirPath   – directory in which file needs to be saved
     * strStorageType – storage type defined for the application
     * 1, 2 => nothing is written
     * 3 => application's internal files dir
     * strFileSaveType- file save type defined for the application
     * 1 => Simple or plaintext type
     * 2 => Compressed
     * 3 => Encrypted
     *
     * @return PluginResult
     */
    public PluginResult writeDataToFile(String strFileData, String strFileName, String strDirPath, String strFileSaveType, String strStorageType) {
        // With an empty directory, as WriteDataToAppsFileDir passes, this gives a separator
        // followed by the file name, for example "/a.json".
        String strFilePath = strDirPath + File.separator + strFileName;


        // Like GetDataFromFile, this parse is outside any try, so a non-numeric save type throws
        // out of the method.
        int iFileSaveType = Integer.parseInt(strFileSaveType);

        // Only the Encrypted and Compressed values are recognised; any other number, including 4,
        // is written as Simple.
        Consts.FileType oFileType = Consts.FileType.Simple;
        if (iFileSaveType == Consts.FileType.Encrypted.value())
            oFileType = Consts.FileType.Encrypted;
        else if (iFileSaveType == Consts.FileType.Compressed.value())
            oFileType = Consts.FileType.Compressed;


        CAESEncryption oAESEncryption = new CAESEncryption();


        if (strStorageType.trim().length() == 0) {
            String strReturnData = "Storage Type not matching";
            return new PluginResult(PluginResult.Status.ERROR, strReturnData);
        } else {
            int iStorageType = Integer.parseInt(strStorageType);
            Security oSecurity = new Security();
            String strKey = oSecurity.GetSimpleKey();


            // The directory is created under Consts.getStrBasePath() before the storage type is
            // checked, so it is made even when nothing is then written or the type is rejected.
            String strFullPath = Consts.getStrBasePath() + strDirPath;
            Log.e("1: strDirPath", strFullPath);
            CFileUtils.CreateDirectory(strFullPath);

            CError oError = new CError();

            switch (iStorageType) {

                // Types 1 and 2 write nothing; the reply comes from the unchanged CError created
                // above.
                case 1:
                case 2:

                    break;


                // case for saving JSONs to Application's root folder
                case 3:
                    Log.e("3: msg", "Case 3 - from internal files dir");
                    oError = oAESEncryption.WriteDataFromInternalStorageFilesDir(strFileData, strFilePath, oFileType, strKey);
                    break;


                default:
                    String strReturnData = "Storage Type not matching";
                    return new PluginResult(PluginResult.Status.ERROR, strReturnData);

            }

            // The CError's oReturnData is sent both as the success payload and as the error
            // message.
            String strReturnData = (String) oError.oReturnData;

            if (oError.iReturnValue != CError.Error.Success.value())
                return new PluginResult(PluginResult.Status.ERROR, strReturnData);
            else
                return new PluginResult(PluginResult.Status.OK, strReturnData);
        }
    }

    /**
     * Writes data to a file directly in the application's internal files dir
     * (storage type 3 of writeDataToFile, with no sub directory)
     * <p>
     * strFileData  – data to write
     * strFileName  – file in which data needs to be saved
     * strFileSaveType- file save type defined for the application, as in writeDataToFile
     *
     * @return PluginResult
     */
    public PluginResult WriteDataToAppsFileDir(String strFileData, String strFileName, String strFileSaveType) {
        // Always uses storage type 3 with an empty directory, so the file sits straight under the
        // files directory.
        return writeDataToFile(strFileData, strFileName, "", strFileSaveType, "3");
    }

    /**
     * Check specified file exist or not
     * <p>
     * <p>
     * strStorageType – storage type defined for the application
     * 1 => assets folder
     * 2 => external storage
     * 3 => external storage
     *
     * @return PluginResult
     */
    public PluginResult CheckFileExist(String strFilePath, String strStorageType) {


        // Storage types 1 to 3 each set both the flag and the reported type; the status is OK even
        // when the check itself fails, and only the JSON text tells the cases apart.
        if (strStorageType.trim().length() == 0) {
            String strReturnData = "Storage Type not matching";
            return new PluginResult(PluginResult.Status.ERROR, strReturnData);

        } else {
            int iStorageType = Integer.parseInt(strStorageType);

            boolean bFileExist = false;

            CError oError = new CError();
            int iReadFromStorageType;
            String strReturnData;

            switch (iStorageType) {

                // case for checking in assets folder
                case 1:

                    try {
                        try {
                            // Opening the asset is the existence test; the stream is closed
                            // straight away because only the lookup matters.
                            JallatroApp.oContext.getAssets().open(strFilePath).close();
                            bFileExist = true;
                        } catch (FileNotFoundException eNotFound) {
                            bFileExist = false;
                        }
                    } catch (Exception e) {
                        oError.iReturnValue = CError.Error.Fail.value();
                        oError.oReturnData = "File not Found";

                        e.printStackTrace();
                    }

                    iReadFromStorageType = 1;
                    break;


                // case for checking in SD Card storage
                case 2:

                    try {
                        String strSourceFilePath = Environment.getExternalStorageDirectory() + File.separator + strFilePath;
                        File oFile = new File(strSourceFilePath);
                        bFileExist = oFile.exists();
                    } catch (Exception e) {
                        e.printStackTrace();
                        oError.iReturnValue = CError.Error.Fail.value();
                        oError.oReturnData = "File not Found";
                    }

                    iReadFromStorageType = 2;
                    break;


                // case for checking in external storage, reported as storage type 3
                case 3:

                    // Same external-storage check as type 2; only the storage type reported back
                    // differs.
                    String strSourceFilePath = Environment.getExternalStorageDirectory() + File.separator + strFilePath;
                    try {
                        File oFile = new File(strSourceFilePath);
                        bFileExist = oFile.exists();
                    } catch (Exception e) {
                        e.printStackTrace();
                        oError.iReturnValue = CError.Error.Fail.value();
                        oError.oReturnData = "File not Found";
                    }

                    iReadFromStorageType = 3;
                    break;

                default:
                    strReturnData = "Storage Type not matching";
                    return new PluginResult(PluginResult.Status.ERROR, strReturnData);


            }

            // bFileExist is a JSON boolean while iStorageType is a quoted string, for example {
            // "bFileExist" : true, "iStorageType" : "1" }.
            if (oError.iReturnValue == CError.Error.Success.value()) {
                strReturnData = "{ \"bFileExist\" : " + bFileExist + ", \"iStorageType\" : \"" + iReadFromStorageType + "\" }";
            } else {
                strReturnData = "{ \"bFileExist\" : " + bFileExist + ",, \"iStorageType\" : \"" + iReadFromStorageType + "\" }";
            }


            // A missing file is reported through bFileExist being false, never through an ERROR
            // status.
            return new PluginResult(PluginResult.Status.OK, strReturnData);
        }
    }
}
