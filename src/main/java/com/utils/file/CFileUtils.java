/*
 * Static helpers for the app's file storage. They write, append and read files, copy app assets or
 * other files into folders, extract zip archives into a directory, measure free internal space,
 * and pipe data through gzip combined with a Triple DES cipher. The copy and unzip paths funnel
 * into writeStream, which pumps 2048-byte chunks and closes both streams, while the cipher helpers
 * use writeStream16. The write, read, copy and unzip entry points report outcome as integer codes
 * (0/-1 or CError Success/Fail); unzipEntry, createDir and the cipher helpers throw instead.
 */
package com.utils.file;

import android.content.Context;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.jallatro.common.CError;
import com.utils.CTripleDESEncryption;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

public class CFileUtils
{
    /**
     * Log tag used by every log call in this class except the directory-creation message in copy.
     */
    public static String tag = "CFileUtils";

    /**
     * Deletes depth-first so each directory is already empty when its own delete runs; a plain
     * file passed in skips the loop and is deleted directly.
     */
    public static void DeleteDirectoriesRecursively(File oDirectory)
    {
        if (oDirectory.isDirectory())
        {
            String[] children = oDirectory.list();
            for (int i = 0; i < children.length; i++)
            {
                File oTemp = new File(oDirectory, children[i]);
                if(oTemp.isDirectory()){
                    DeleteDirectoriesRecursively(oTemp);
                }
                else{
                    oTemp.delete();
                }
            }
        }

        // Runs in both cases, removing the now-empty directory or the single file passed in.
        oDirectory.delete();
    }

    /**
     * Overwrites oFile with the string's bytes in the platform default charset; returns 0 on
     * success and -1 if the file cannot be opened or written, logging which.
     */
    public static int WriteFileToDisk(String strData, File oFile)
    {
        int iReturnValue = -1;
        try
        {
            FileOutputStream fos = new FileOutputStream(oFile);
            try
            {
                fos.write(strData.getBytes());
            }
            finally
            {
                // Closing in finally releases the file even when write throws; that exception then
                // reaches the IOException catch below.
                fos.close();
            }
            Log.i(tag, "FIle " + oFile.getAbsolutePath()+ " written successfully");
            iReturnValue = 0;
        }
        catch(FileNotFoundException ex)
        {
            Log.e(tag , "File not found " +oFile.getAbsolutePath());
        }
        catch(IOException ex)
        {
            Log.e(tag , "Error writing file "+oFile.getAbsolutePath());
        }

        return iReturnValue;
    }

    /**
     * Same contract as the String overload, but the bytes are written unchanged.
     */
    public static int WriteFileToDisk(byte[] strData, File oFile)
    {
        int iReturnValue = -1;
        try
        {
            FileOutputStream fos = new FileOutputStream(oFile);
            try
            {
                fos.write(strData);
            }
            finally
            {
                fos.close();
            }
            Log.i(tag, "FIle " + oFile.getAbsolutePath()+ " written successfully");
            iReturnValue = 0;
        }
        catch(FileNotFoundException ex)
        {
            Log.e(tag , "File not found " +oFile.getAbsolutePath());
        }
        catch(IOException ex)
        {
            Log.e(tag , "Error writing file "+oFile.getAbsolutePath());
        }

        return iReturnValue;
    }

    /**
     * Appends the file's whole text, decoded with the default charset and trimmed of leading and
     * trailing whitespace, to strData; returns 0 on success, -1 if opening or reading fails.
     */
    public static int ReadFileFromDisk(File oFile, StringBuffer strData)
    {
        int iReturnValue = -1;
        try
        {
            FileInputStream fos = new FileInputStream(oFile);
            try
            {
            byte arrData[] = new byte[1024];
            // The whole file is decoded at once, so no character or space at a chunk's edge is lost.
            ByteArrayOutputStream oBytes = new ByteArrayOutputStream();
            int iRead;
            // read returns -1 at end of file, which ends the loop; each pass refills the same
            // 1024-byte buffer.
            while((iRead = fos.read(arrData)) > 0)
            {
                oBytes.write(arrData, 0, iRead);
            }
            // Example: file bytes "  abc\n" append "abc" to strData.
            strData.append(new String(oBytes.toByteArray()).trim());
            }
            finally
            {
                fos.close();
            }
            Log.i(tag, "FIle " + oFile.getAbsolutePath()+ " read successfully");
            iReturnValue = 0;
        }
        catch(FileNotFoundException ex)
        {
            Log.e(tag , "File not found " +oFile.getAbsolutePath());
        }
        catch(IOException ex)
        {
            Log.e(tag , "Error writing file "+oFile.getAbsolutePath());
        }

        return iReturnValue;
    }

    /**
     * Opens in append mode, so repeated calls add to the end instead of replacing the file; unlike
     * WriteFileToDisk it logs nothing on success. Returns 0 or -1.
     */
    public static int WriteFileToDiskNoLog(String strData, File oFile)
    {
        int iReturnValue = -1;
        try
        {
            FileOutputStream fos = new FileOutputStream(oFile, true);
            fos.write(strData.getBytes());
            fos.close();
            iReturnValue = 0;
        }
        catch(FileNotFoundException ex)
        {
            Log.e(tag , "File not found " +oFile.getAbsolutePath());
        }
        catch(IOException ex)
        {
            Log.e(tag , "Error writing file " +oFile.getAbsolutePath());
        }

        return iReturnValue;
    }
    /**
     * Reports free space on the filesystem holding the app's internal files directory, in whole
     * mebibytes rounded down; any failure is sent to Crashlytics and yields 0.
     */
    public static long GetFreeSpaceInMeg(@NonNull Context oContext)
    {
        long lFreeSpace = 0;
        try
        {
            StatFs stat = new StatFs(oContext.getFilesDir().getPath());
            // Both factors are cast to long before multiplying so the product cannot overflow int;
            // example: 4096-byte blocks times 262144 free blocks is 1073741824 bytes, which the
            // next line turns into 1024.
            long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getFreeBlocks();
            lFreeSpace = bytesAvailable / (1024 * 1024);
        }
        catch (Exception ef)
        {
            Crashlytics.logException(ef);
        }

        return lFreeSpace;
    }

    /**
     * Copies all bytes from input to output in 2048-byte chunks, then closes the input and, even
     * if that close throws, the output; callers hand over both streams and must not reuse them.
     */
    private static void writeStream(InputStream objInputStream, OutputStream objOutputStream) throws IOException
    {
        byte[] buf = new byte[2048];
        int len;
        try
        {
            while ((len = objInputStream.read(buf)) > 0)
            {
                objOutputStream.write(buf, 0, len);
            }
        }
        finally
        {
            try
            {
                objInputStream.close();
            }
            finally
            {
                objOutputStream.close();
            }
        }
    }


    /**
     * Copies an app asset into folder, creating folder first if needed. The target path is folder
     * + file with no separator added, so folder must end with one. Returns CError Success, or Fail
     * after printing the exception.
     */
    public static int copy(String file, String folder, Context oContext) {
        Log.i(tag, "From " +file + " to folder " + folder);
        File CheckDirectory = new File(folder);
        if (!CheckDirectory.exists()) {
            boolean bResult = CheckDirectory.mkdirs();
            Log.d("MBATEstPrep", "created dir" + bResult);
        }


        int iReturnValue;
        try
        {
            InputStream in = oContext.getAssets().open(file);

            // assets containing "mpeg" in their name are stored gzipped
            if (file.contains("mpeg"))
            {
                in = new GZIPInputStream(in);
            }

            // The asset name is reused as-is, so any subdirectories in it must already exist under
            // folder.
            OutputStream out = new FileOutputStream(folder + file);

            writeStream(in, out);
            iReturnValue = CError.Error.Success.value();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            iReturnValue = CError.Error.Fail.value();
        }

        return iReturnValue;
    }

    /**
     * Copies one file to another path, creating the destination's parent directories first;
     * returns CError Success or Fail.
     */
    public static int CopyFileToNewFile(File oFileToCopy, File oFileTobeWritten)
    {
        int iReturnValue;
        File CheckDirectory = new File(oFileTobeWritten.getParent());
        if (!CheckDirectory.exists())
        {
            CheckDirectory.mkdirs();
        }

        try
        {
            InputStream in = new FileInputStream(oFileToCopy);


            OutputStream out = new FileOutputStream(oFileTobeWritten);

            writeStream(in, out);

            iReturnValue = CError.Error.Success.value();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            iReturnValue = CError.Error.Fail.value();
        }

        return iReturnValue;
    }

    /**
     * Like copy, but the asset is saved as strFileName and never gunzipped. mkdir creates only the
     * last directory level, so folder's parent must already exist, and folder again needs a
     * trailing separator.
     */
    public static int CopyFileWithNewName(String file, String folder, String strFileName, Context oContext) {
        int iReturnValue;
        File CheckDirectory = new File(folder);
        if (!CheckDirectory.exists()) {
            CheckDirectory.mkdir();
        }


        try {
            InputStream in = oContext.getAssets().open(file);
            OutputStream out = new FileOutputStream(folder + strFileName);

            writeStream(in, out);
            iReturnValue = CError.Error.Success.value();
        } catch (Exception e) {
            e.printStackTrace();
            iReturnValue = CError.Error.Fail.value();
        }

        return iReturnValue;
    }

    /**
     * Extracts every entry of the zip at src beneath dest. The first failing entry stops
     * extraction and makes the result Fail, leaving files already written in place; the archive is
     * closed either way.
     */
    public static int StartUnzip(String src, String dest) {
        int iReturnValue = CError.Error.Success.value();
        File archive = new File(src);
        try {
            ZipFile zipfile = new ZipFile(archive);
            try {
                Enumeration<? extends ZipEntry> e = zipfile.entries();
                while (e.hasMoreElements()) {
                    ZipEntry entry = e.nextElement();
                    unzipEntry(zipfile, entry, dest);
                }
            } finally {
                zipfile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("File Extraction Error Check Code");
            Crashlytics.logException(e);
            iReturnValue = CError.Error.Fail.value();
        }
        return iReturnValue;
    }

    /**
     * Writes one entry to outputDir under its lowercased name, creating directories as needed;
     * throws IOException for an entry that would resolve outside outputDir.
     */
    public static void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {

        // refuse entries that would end up outside the output directory
        String strBasePath = new File(outputDir).getCanonicalPath();
        String strTargetPath = new File(outputDir, entry.getName().toLowerCase()).getCanonicalPath();
        // Example: with outputDir /data/out, entry ../x resolves to /data/x and is rejected;
        // appending the separator also stops a sibling such as /data/outer from passing the prefix
        // test.
        if (!strTargetPath.equals(strBasePath) && !strTargetPath.startsWith(strBasePath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + entry.getName());
        }

        // Directory entries only create their folder; archives that list no directory entries
        // still work because the parent is created below.
        if (entry.isDirectory()) {
            createDir(new File(outputDir, entry.getName().toLowerCase()));
            return;
        }

        File outputFile = new File(outputDir, entry.getName().toLowerCase());
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        // writeStream closes both the entry stream and the output file.
        writeStream(inputStream, outputStream);
    }

    /**
     * Creates dir and any missing parents, doing nothing if it already exists; throws
     * RuntimeException when mkdirs fails.
     */
    public static void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Always returns true; failure surfaces as createDir's RuntimeException instead.
     */
    public static boolean CreateDirectory(String strFilePath)
    {
        File file = new File(strFilePath);

        createDir(file);
        return true;
    }

    /**
     * Reads the input as ciphertext, decrypts it with the cipher from CTripleDESEncryption, then
     * gunzips it into outputStream, reversing copyGZIPEncryptStream; any checked failure is
     * rethrown as RuntimeException.
     */
    public static void copyGZIPDecryptStream(InputStream inputStream, OutputStream outputStream) {
        try {

            Cipher cipher = new CTripleDESEncryption().getDecryptionCipher();
            // Wrapping order matters: decryption must happen before decompression, because the
            // stored bytes are the encrypted form of gzip data.
            inputStream = new GZIPInputStream(new CipherInputStream(inputStream, cipher));

            writeStream16(inputStream, outputStream);
        } catch (InvalidKeyException | NoSuchAlgorithmException | IOException | NoSuchPaddingException  | InvalidKeySpecException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            throw new RuntimeException("Error in File copyGZIPDecryptStream");
        }
    }

    /**
     * Gzips the input, then encrypts the compressed bytes into outputStream, producing what
     * copyGZIPDecryptStream reads back.
     */
    public static void copyGZIPEncryptStream(InputStream inputStream, OutputStream outputStream) {
        try {

            Cipher cipher = new CTripleDESEncryption().getEncryptionCipher();
            // Reassigning the parameter makes writeStream16 close the gzip wrapper, which writes
            // the gzip trailer and lets the cipher stream emit its final block before the
            // underlying stream closes.
            outputStream = new GZIPOutputStream(new CipherOutputStream(outputStream, cipher));

            writeStream16(inputStream, outputStream);
        } catch (InvalidKeyException | NoSuchAlgorithmException | IOException | NoSuchPaddingException  | InvalidKeySpecException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            throw new RuntimeException("Error in File copyGZIPEncryptStream");
        }
    }

    /**
     * Same chunked copy as writeStream but with a 32-byte buffer; both streams are closed only
     * after a complete copy.
     */
    private static void writeStream16(InputStream objInputStream, OutputStream objOutputStream) throws IOException
    {
        byte[] buf = new byte[32];
        int len;
        while ((len = objInputStream.read(buf)) > 0)
        {
            objOutputStream.write(buf, 0, len);
        }

        objInputStream.close();
        objOutputStream.close();
    }
}
