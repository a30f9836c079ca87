/*
 * Encrypts and decrypts data with AES in ECB mode with PKCS7 padding through the Bouncy Castle
 * provider, and moves bytes between storage and memory. Every public operation returns a CError
 * whose iReturnValue carries the status and whose oReturnData carries result bytes, a string or an
 * error message. The file Encrypt reads a file, runs the byte Encrypt and writes the ciphertext
 * with WriteBytesToFile. The GetFileData readers decode a file as UTF-8 and pass it to
 * CCommon.DecryptData with the save type as a string.
 */
package com.jallatro.util;

import android.os.Environment;
import android.util.Log;

import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class CAESEncryption {

	/**
	 * Both paths are relative to the external storage root. On success the returned CError is
	 * WriteBytesToFile's, so oReturnData holds its success string rather than the ciphertext; if
	 * encryption fails, nothing is written.
	 */
	public CError Encrypt(String strSourceFilePath,String strDestinationFilePath,String strKey)
	{
		CError oError = new CError();
		oError.iReturnValue = Error.Success.value();
		String strFilePath = Environment.getExternalStorageDirectory() +File.separator + strSourceFilePath;
		String strDestinationFullPath = Environment.getExternalStorageDirectory() +File.separator + strDestinationFilePath;
		byte[] SourceData; 
		File oFile = new File(strFilePath);
		try {

			SourceData = getBytesFromFile(oFile);
			oError = Encrypt(SourceData,strKey);
			if(oError.iReturnValue == Error.Success.value())
			{
				oError = WriteBytesToFile(strDestinationFullPath, 
						(byte[])oError.oReturnData);
			}

		} catch (IOException e1) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e1.getMessage();
			e1.printStackTrace();
		}
		
		return oError;
	}
	
	
	/**
	 * Converts with the platform default charset before delegating to the byte overload, whose
	 * result replaces the CError built here.
	 */
	public CError Encrypt(String strSourceDataToEncrypt,String strKey)
	{
		CError oError = new CError();
		oError.iReturnValue = Error.Success.value();
		byte[] input = strSourceDataToEncrypt.getBytes();
		oError = Encrypt(input,strKey);
		return oError;
	}
	/**
	 * Encrypts input with a 32-byte key derived from strKey in one update plus doFinal pass. Each
	 * stage that throws records Fail and its message, so callers should test iReturnValue rather
	 * than the type of oReturnData.
	 */
	public CError Encrypt(byte[] input,String strKey)
	{
		CError oError = new CError();
		oError.iReturnValue = Error.Success.value();
		
		// addProvider ignores a provider whose name is already registered, so repeated calls do
		// not stack and "BC" resolves to whichever provider of that name was installed first.
		java.security.Security.addProvider
		(
				new org.bouncycastle.jce.provider.BouncyCastleProvider()
		);
		
		new Security();
		
		int iFinalKeyLength = 32;
		byte[] keyFinalKeyBytes = new byte[iFinalKeyLength];
		byte[] arrDefaultBytes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
		// Key bytes use the platform default charset; Encrypt and Decrypt derive the key the same
		// way, so the same string gives the same key in both.
		byte[] keyBytes = strKey.getBytes();
		if(keyBytes.length < iFinalKeyLength )
		{
			int iPaddingCount = iFinalKeyLength-keyBytes.length;
			try{
				System.arraycopy(keyBytes, 0, keyFinalKeyBytes, 0, keyBytes.length);
			}catch (IndexOutOfBoundsException e) {
				throw new ArrayIndexOutOfBoundsException(e.getMessage());
			}
			int iCounter=0;
			for (int i = 0; i < iPaddingCount; i++) {
				keyFinalKeyBytes[iCounter++]=0;
			}
		}
		else if(keyBytes.length > iFinalKeyLength)
		{
			// A key over 32 bytes keeps only its first 32: for a 40-byte key, bytes 32 to 39 are
			// ignored.
			try{
				System.arraycopy(keyBytes, 0, keyFinalKeyBytes, 0, iFinalKeyLength);
			}catch (IndexOutOfBoundsException e) {
				throw new ArrayIndexOutOfBoundsException(e.getMessage());
			}
		}
		else
		{
			keyFinalKeyBytes = keyBytes; 
		}
		
		
		
		
		SecretKeySpec key = new SecretKeySpec(keyFinalKeyBytes, "AES");
		
		Cipher c = null;
		try {
			c = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
		} catch (NoSuchAlgorithmException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();;
		}

		try {
			c.init(Cipher.ENCRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}

		// With PKCS7 the output is the input rounded up to the next 16-byte block, plus a full
		// block when already aligned: 20 bytes give 32, 16 give 32, 0 give 16. For a fresh encrypt
		// cipher this is the exact ciphertext length, so the whole buffer is returned.
		byte[] cipherText = new byte[c.getOutputSize(input.length)];
		
		int ctLength = 0;
		try {
			// update writes only whole blocks, here 16 of 20 bytes, and doFinal pads and writes
			// the rest at offset ctLength.
			ctLength += c.update(input, 0, input.length, cipherText, 0);
		} catch (ShortBufferException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}

		try {
			int i = ctLength;
			ctLength += c.doFinal(cipherText, ctLength);
			byte[] arrByteDataToEncrypt = cipherText;
			oError.oReturnData = arrByteDataToEncrypt;
		} catch (IllegalBlockSizeException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (ShortBufferException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();;
			e.printStackTrace();
		} catch (BadPaddingException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();;
			e.printStackTrace();
		}

		return oError;
	}
	/**
	 * Reads an APK asset by its path under the assets root and returns CCommon.DecryptData's
	 * result in oReturnData. A missing asset returns CError.Error.FileNotFound, a code from
	 * CError's nested enum rather than this package's Error.
	 */
	public CError GetFileDataFromInternalStorage(String strSourceFilePath,int iFileSaveType,String strKey)
	{
		CError oError = new CError();
		oError.iReturnValue = Error.Success.value();
		InputStream oInputStream;
		try {
			oInputStream = JallatroApp.oContext.getAssets().open(strSourceFilePath);
		} catch (IOException e) {
			oError.iReturnValue = CError.Error.FileNotFound.value();
			oError.oReturnData = "File not Found";
			e.printStackTrace();
			return oError;
		}
		try
		{
			byte[] SourceData = getBytesFromInputStream(oInputStream);
			String strFileData = null;
			strFileData= new String(SourceData,"UTF-8");
			oError.oReturnData = CCommon.DecryptData(strFileData, iFileSaveType+"");

			Log.e("devuser",oError.oReturnData.toString());
		}catch (IOException e1) {
			oError.iReturnValue = Error.Fail.value();
			e1.printStackTrace();
		}
		return oError;
	}

	/**
	 * Same as the asset reader, but the path is relative to the app's private files directory from
	 * getFilesDir().
	 */
	public CError GetFileDataFromInternalStorageFilesDir(String strSourceFilePath,int iFileSaveType,String strKey)
	{
		CError oError = new CError();
		oError.iReturnValue = Error.Success.value();
		InputStream oInputStream;
		try {
			String strFilePath = JallatroApp.oContext.getFilesDir() + File.separator + strSourceFilePath;
			Log.d("FileIO", "Reading : " + strFilePath );
			FileInputStream oFileInputStream = new FileInputStream(strFilePath);
			oInputStream = oFileInputStream;
		} catch (IOException e) {
			e.printStackTrace();
			oError.iReturnValue = CError.Error.FileNotFound.value();
			oError.oReturnData = "File not Found";
			return oError;
		}
		try
		{
			byte[] SourceData = getBytesFromInputStream(oInputStream);
			String strFileData = null;
			strFileData= new String(SourceData,"UTF-8");
			oError.oReturnData = CCommon.DecryptData(strFileData, iFileSaveType+"");

			Log.e("devuser",oError.oReturnData.toString());
		}catch (IOException e1) {
			oError.iReturnValue = Error.Fail.value();
			e1.printStackTrace();
		}
		return oError;
	}

	
	/**
	 * Same as the asset reader, but the path is relative to the external storage root;
	 * FileNotFound covers any failure to open, such as a missing file or denied access.
	 */
	public CError GetFileDataFromExternalStorage(String strSourceFilePath,int iFileSaveType,String strKey)
	{
		CError oError = new CError();
		oError.iReturnValue = Error.Success.value();
		String strFilePath = Environment.getExternalStorageDirectory() +File.separator + strSourceFilePath;
		FileInputStream oFileinputStream;
		try {
			oFileinputStream = new FileInputStream(strFilePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			oError.iReturnValue = CError.Error.FileNotFound.value();
			oError.oReturnData = "File not Found";
			return oError;
		}
		try 
		{
			byte[] SourceData = getBytesFromInputStream(oFileinputStream);
			String strFileData = null;
			strFileData= new String(SourceData,"UTF-8");
			oError.oReturnData = CCommon.DecryptData(strFileData, iFileSaveType+"");
			
			Log.e("devuser",oError.oReturnData.toString());
		}catch (IOException e1) {
			oError.iReturnValue = Error.Fail.value();
			e1.printStackTrace();
		}

		return oError;
	}

	/**
	 * Mirror of the byte Encrypt, with the same key derivation and transformation in decrypt mode,
	 * returning the plaintext bytes in oReturnData on success.
	 */
	public CError Decrypt(byte[] input,String strKey)
	{
		CError oError = new CError();
		oError.iReturnValue = Error.Success.value();
		
		// add the Bouncy Castle Security Provider
		java.security.Security.addProvider
		(
				new org.bouncycastle.jce.provider.BouncyCastleProvider()
		);
		
		new Security();
		
		int iFinalKeyLength = 32;
		byte[] keyFinalKeyBytes = new byte[iFinalKeyLength];
		byte[] arrDefaultBytes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
		byte[] keyBytes = strKey.getBytes();
		if(keyBytes.length < iFinalKeyLength )
		{
			int iPaddingCount = keyFinalKeyBytes.length-keyBytes.length;
			try{

				System.arraycopy(keyBytes, 0, keyFinalKeyBytes, 0, keyBytes.length);
			}catch (IndexOutOfBoundsException e) {
				throw new ArrayIndexOutOfBoundsException(e.getMessage());
			}
			int iCounter=0;
			for (int i = 0; i < iPaddingCount; i++) {
				keyFinalKeyBytes[iCounter++]=0;
			}
		}
		else if(keyBytes.length > iFinalKeyLength)
		{
			try{
				System.arraycopy(keyBytes, 0, keyFinalKeyBytes, 0, iFinalKeyLength);
			}catch (IndexOutOfBoundsException e) {
				throw new ArrayIndexOutOfBoundsException(e.getMessage());
			}
		}
		else
		{
			keyFinalKeyBytes = keyBytes; 
		}
		
		
		
		
		SecretKeySpec key = new SecretKeySpec(keyFinalKeyBytes, "AES");
		
		Cipher c = null;
		// initialise the cipher with a SecretKeySpec made from a key
		try {
			c = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
		} catch (NoSuchAlgorithmException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}

		try {
			c.init(Cipher.DECRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}

		// In decrypt mode the pad length is unknown until doFinal, so getOutputSize
		// over-estimates. For example, a 32-byte ciphertext of 20 plaintext bytes gets a 32-byte
		// buffer, update and doFinal report 20 bytes, and copyOf trims to those 20.
		byte[] plainText = new byte[c.getOutputSize(input.length)];
		int ptLength = 0;
		try {
			ptLength += c.update(input, 0, input.length, plainText, 0);
		} catch (ShortBufferException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}

		try {
			int i = ptLength;
			// A wrong key or altered ciphertext typically fails the padding check with
			// BadPaddingException; input that is not a multiple of 16 bytes gives
			// IllegalBlockSizeException.
			ptLength += c.doFinal(plainText, ptLength);
			oError.oReturnData = java.util.Arrays.copyOf(plainText, ptLength);
		} catch (IllegalBlockSizeException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (ShortBufferException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (BadPaddingException e) {
			oError.iReturnValue = Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}
		
		
		return oError;
	}
	
	/**
	 * Reads a whole file into a new array sized from file.length(); a missing file throws from the
	 * stream constructor, and once opened the stream is closed in finally on every path.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
	    InputStream is = new FileInputStream(file);
	    try {

	    // Get the size of the file
	    long length = file.length();

	    // Create the byte array to hold the data
	    byte[] bytes = new byte[(int)length];

	    // Read in the bytes
	    int offset = 0;
	    int numRead = 0;
	    // read may return fewer bytes than requested, so offset advances until the array is full;
	    // a -1 at end of stream stops the loop and the check below turns that into an IOException.
	    // Example: a 10-byte file read as 6 then 4 bytes ends with offset 10.
	    while (offset < bytes.length
	           && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
	        offset += numRead;
	    }

	    // Ensure all the bytes have been read in
	    if (offset < bytes.length) {
	        throw new IOException("Could not completely read file "+file.getName());
	    }

	    return bytes;
	    } finally {
	    // Close the input stream and return bytes
	    is.close();
	    }
	}
	
	/**
	 * Sizes the buffer from available(), reads until it is full or the stream ends, throws
	 * IOException if it ends short, then closes the stream. A stream reporting 0 available yields
	 * an empty array without reading.
	 */
	public static byte[] getBytesFromInputStream(InputStream is) throws IOException {
		 
		 long length = is.available();

		    // Create the byte array to hold the data
		    byte[] bytes = new byte[(int)length];

		    // Read in the bytes
		    int offset = 0;
		    int numRead = 0;
		    while (offset < bytes.length
		           && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
		        offset += numRead;
		    }

		    // Ensure all the bytes have been read in
		    if (offset < bytes.length) {
		        throw new IOException("Could not completely read file ");
		    }

		    // Close the input stream and return bytes
		    is.close();
		    return bytes;
	}
	/**
	 * Writes strSourceData to Consts.getStrBasePath() + strDestFilePath as AES ciphertext bytes,
	 * Base64 of a zlib stream, or the plain string's bytes, as oFileType selects. The path is
	 * joined with no separator, so one side must supply it. oReturnData holds the written content
	 * as a String unless the write's error replaces it.
	 */
	public CError WriteDataFromInternalStorageFilesDir(String strSourceData,String strDestFilePath,Consts.FileType oFileType, String strKey)
	{
		CError oError = new CError();
		oError.iReturnValue = Error.Success.value();		
		

		try{
			byte[] FileData = null;
			if(Consts.FileType.Encrypted.value() == oFileType.iValue)
			{
				oError = Encrypt(strSourceData, strKey);

				if(oError.iReturnValue == Error.Success.value())
				{
					FileData = (byte[])oError.oReturnData;
					oError.oReturnData = new String(FileData);
				}
			}
			else if(Consts.FileType.Compressed.value() == oFileType.iValue)
			{
				// Base64 of the zlib stream, as CCommon.DecryptData reads save type 2
				FileData = new CZlibCompress().CompressStreamToBase64String(strSourceData).getBytes();
				oError.oReturnData = new String(FileData);
			}
			else
			{
				FileData = strSourceData.getBytes();
				oError.oReturnData = new String(FileData);
			}


			String strFilePath = Consts.getStrBasePath() + strDestFilePath;
			Log.e("3: strFilePath", strFilePath);
			CError oWriteError = WriteBytesToFile(strFilePath, FileData);
			if(oWriteError.iReturnValue != Error.Success.value())
			{
				oError = oWriteError;
			}

		}catch (Exception e1) {
			oError.iReturnValue = Error.Fail.value();
			e1.printStackTrace();
		}

		return oError;
	}

	/**
	 * Creates the file if it is absent, then FileOutputStream overwrites it from the start with
	 * arrByteData. Parent directories are not created, so a missing one ends in a Fail branch with
	 * the exception message.
	 */
	public CError WriteBytesToFile(String strFilePath, byte[] arrByteData)
	{
		CError oError = new CError();
		oError.iReturnValue = Error.Success.value();
		File file;
		try {
			file = new File(strFilePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(strFilePath);
			try {
			fos.write(arrByteData);
			} finally {
			fos.close();
			}
			oError.oReturnData = "sucess";
		} catch (FileNotFoundException ex) {
			oError.iReturnValue = Error.Fail.value();
			Log.e("Encrypt", "FileNotFoundException : " + ex);
			oError.oReturnData = ex.getMessage();
		} catch (IOException ioe) {
			oError.iReturnValue = Error.Fail.value();
			Log.e("Encrypt", "IOException : " + ioe);
			oError.oReturnData = ioe.getMessage();
		}
		return oError;
	}
}
