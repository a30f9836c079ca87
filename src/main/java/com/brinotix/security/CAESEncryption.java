/*
 * Encrypts and decrypts data with AES in ECB mode with PKCS7 padding through the Bouncy Castle
 * provider, keyed by a string fitted to 32 bytes. Each public instance method reports through a
 * com.jallatro.common.CError whose iReturnValue holds a code from this package's CError.Error and
 * whose oReturnData holds either the result or an exception message. File encryption reads a file
 * relative to external storage, passes its bytes to the byte-array Encrypt, and on success hands
 * the ciphertext to WriteBytesToFile. Reading goes through GetFileDataFromExternalStorage, which
 * calls Decrypt for encrypted files and returns the content as text.
 */
package com.brinotix.security;

import android.os.Environment;
import android.util.Log;

import com.jallatro.common.Consts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CAESEncryption {

	/**
	 * Both paths are taken relative to the external storage root, so "a/b.txt" becomes that root,
	 * a separator, then a/b.txt. The destination is written only if encryption succeeded; an
	 * IOException while reading the source sets Fail with its message instead of propagating.
	 */
	public com.jallatro.common.CError Encrypt(final String strSourceFilePath, final String strDestinationFilePath, String strKey){

		com.jallatro.common.CError oError = new com.jallatro.common.CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		final String strFilePath = Environment.getExternalStorageDirectory() + File.separator + strSourceFilePath;
        final String strDestinationFullPath = Environment.getExternalStorageDirectory() + File.separator + strDestinationFilePath;

        File oFile = new File(strFilePath);
        try {
        	byte[] SourceData = getBytesFromFile(oFile);
        	oError = Encrypt(SourceData, strKey);
        	if(oError.iReturnValue == CError.Error.Success.value()){
        		// oReturnData holds the ciphertext byte array only when the code is Success, which
        		// is why the cast is guarded by the check above.
        		oError = WriteBytesToFile(strDestinationFullPath, (byte[])oError.oReturnData);
        	}

		} catch (IOException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}
       
		return oError;
	}

	/**
	 * The string is converted with the platform default charset, so the same text can give
	 * different bytes on platforms with different defaults; the CError built here is discarded and
	 * the byte-array overload's result is returned.
	 */
	public com.jallatro.common.CError Encrypt(String strSourceDataToEncrypt, String strKey) {

		com.jallatro.common.CError oError = new com.jallatro.common.CError();
		oError.iReturnValue = CError.Error.Success.value();

		byte[] input = strSourceDataToEncrypt.getBytes();
		return Encrypt(input, strKey);
	}

	/**
	 * Encrypts in one update plus doFinal pass; on success oReturnData is the ciphertext byte
	 * array, otherwise it holds the message of the last exception caught and iReturnValue is Fail.
	 */
	public com.jallatro.common.CError Encrypt(byte[] input, String strKey) {
		com.jallatro.common.CError oError = new com.jallatro.common.CError();
		oError.iReturnValue = CError.Error.Success.value();

		int iFinalKeyLength = 32;

		// Registers Bouncy Castle so the "BC" name in getInstance below resolves; adding a
		// provider that is already installed leaves the provider list unchanged.
		java.security.Security.addProvider(new BouncyCastleProvider());
		Security oSecurity = new Security();
		byte[] keyFinalKeyBytes = new byte[iFinalKeyLength];
		// placeholder key, unused
		byte[] keyBytes = new byte[24];

		byte[] keyKeyBytes = strKey.getBytes();
		int i;
		int iCounter = 0;
		// Fits the key to 32 bytes, the AES-256 length: a 40-byte key keeps its first 32 bytes, a
		// 32-byte key is used directly, and a shorter one is copied to the front of the fresh
		// 32-byte array.
		if (keyKeyBytes.length < iFinalKeyLength) {
			int iPaddingCount = iFinalKeyLength - keyKeyBytes.length;

			try {

				System.arraycopy(keyKeyBytes, 0, keyFinalKeyBytes, 0, keyKeyBytes.length);
			} catch (IndexOutOfBoundsException e) {
				throw new ArrayIndexOutOfBoundsException(e.getMessage());
			}

			for (i = 0; i < iPaddingCount; i++) {
				keyFinalKeyBytes[iCounter++] = (byte) 0x00;
			}
		} else if (keyKeyBytes.length > iFinalKeyLength) {
			try {
				System.arraycopy(keyKeyBytes, 0, keyFinalKeyBytes, 0, iFinalKeyLength);
			} catch (IndexOutOfBoundsException e) {
				throw new ArrayIndexOutOfBoundsException(e.getMessage());
			}
		} else {
			keyFinalKeyBytes = keyKeyBytes;
		}

		// SecretKeySpec does not check the length; cipher.init accepts the key because every
		// branch above leaves a 32-byte array.
		SecretKeySpec key = new SecretKeySpec(keyFinalKeyBytes, "AES");

		Cipher cipher = null;

		try {
			// ECB with PKCS7 padding takes no IV, so Decrypt can rebuild the same cipher from the
			// key alone.
			cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
		} catch (NoSuchAlgorithmException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}

		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}

		// getOutputSize leaves room for the padded result, e.g. 20 input bytes round up to 32, and
		// 16 bytes gain a full padding block to make 32.
		byte[] cipherText = new byte[cipher.getOutputSize(input.length)];
		int ctLength = 0;
		try {
			ctLength += cipher.update(input, 0, input.length, cipherText, 0);
		} catch (ShortBufferException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}
		try {
			// doFinal writes the padded last block after the bytes update already produced, so
			// ctLength is the running total of ciphertext bytes.
			ctLength += cipher.doFinal(cipherText, ctLength);
			byte[] arrByteDataToEncrypt = cipherText;
			oError.oReturnData = arrByteDataToEncrypt;
		} catch (IllegalBlockSizeException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (ShortBufferException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (BadPaddingException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}
		return oError;
	}

	/**
	 * Reads a file under external storage and returns its content as a String in oReturnData; when
	 * oFileType carries the Encrypted value the bytes are first decrypted with strKey, and a
	 * decryption failure is passed back with its message. A missing file yields Fail with "File
	 * not Found".
	 */
	public com.jallatro.common.CError GetFileDataFromExternalStorage(String strSourceFilePath, Consts.FileType oFileType, String strKey) {
		com.jallatro.common.CError oError = new com.jallatro.common.CError();
		oError.iReturnValue = CError.Error.Success.value();
		String strFilePath = Environment.getExternalStorageDirectory() + File.separator + strSourceFilePath;
		FileInputStream oFileInputStream;
		try {
			oFileInputStream = new FileInputStream(strFilePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = "File not Found";
			return oError;
		}

		try {
			InputStream oInputStream = (InputStream) oFileInputStream;
			byte[] SourceData = getBytesFromInputStream(oInputStream);

			byte[] FileData;
			if (Consts.FileType.Encrypted.value() == oFileType.iValue) {
				oError = Decrypt(SourceData, strKey);
				if (oError.iReturnValue == CError.Error.Success.value()) {
					FileData = (byte[]) oError.oReturnData;
					// Bytes become text with the platform default charset, the same charset the
					// string Encrypt overload uses to produce them.
					oError.oReturnData = new String(FileData);
				}
			} else {
				FileData = SourceData;
				oError.oReturnData = new String(FileData);
			}

		} catch (IOException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			e.printStackTrace();
		}
		return oError;
	}

	/**
	 * Mirrors Encrypt in DECRYPT_MODE with the same key fitting, so only a key string that yields
	 * the same 32 bytes recovers the data; a wrong key or an input length that is not a multiple
	 * of 16 typically ends in BadPaddingException or IllegalBlockSizeException and a Fail result.
	 */
	public com.jallatro.common.CError Decrypt(byte[] input, String strKey) {
		com.jallatro.common.CError oError = new com.jallatro.common.CError();
		oError.iReturnValue = CError.Error.Success.value();

		int iFinalKeyLength = 32;

		java.security.Security.addProvider(new BouncyCastleProvider());
		Security oSecurity = new Security();
		byte[] keyFinalKeyBytes = new byte[iFinalKeyLength];
		// placeholder key, unused
		byte[] keyBytes = new byte[24];

		byte[] keyKeyBytes = strKey.getBytes();
		int i;
		int iCounter = 0;
		// This fitting must stay identical to the one in Encrypt, or data encrypted there cannot
		// be decrypted here.
		if (keyKeyBytes.length < keyFinalKeyBytes.length) {

			int ipaddingCount = keyFinalKeyBytes.length - keyKeyBytes.length;

			try {
				System.arraycopy(keyKeyBytes, 0, keyFinalKeyBytes, 0, keyKeyBytes.length);
			} catch (IndexOutOfBoundsException e) {
				throw new ArrayIndexOutOfBoundsException(e.getMessage());
			}

			for (i = 0; i < ipaddingCount; i++) {
				keyFinalKeyBytes[iCounter++] = (byte) 0x00;
			}
		} else if (keyKeyBytes.length > iFinalKeyLength) {
			try {

				System.arraycopy(keyKeyBytes, 0, keyFinalKeyBytes, 0, iFinalKeyLength);

			} catch (IndexOutOfBoundsException e) {
				throw new ArrayIndexOutOfBoundsException(e.getMessage());
			}
		} else {
			keyFinalKeyBytes = keyKeyBytes;
		}

		SecretKeySpec key = new SecretKeySpec(keyFinalKeyBytes, "AES");

		Cipher cipher = null;

		try {
			cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
		} catch (NoSuchAlgorithmException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}

		try {
			cipher.init(Cipher.DECRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}

		// getOutputSize is an upper bound here because the padding length is known only after the
		// last block, e.g. 32 ciphertext bytes give a 32-byte buffer that may hold just 20
		// plaintext bytes.
		byte[] plainText = new byte[cipher.getOutputSize(input.length)];
		int ptLength = 0;
		try {
			ptLength += cipher.update(input, 0, input.length, plainText, 0);
		} catch (ShortBufferException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}
		try {
			ptLength += cipher.doFinal(plainText, ptLength);
			// Trims the buffer to ptLength so the slack left by the removed padding is not
			// returned with the plaintext.
			oError.oReturnData = Arrays.copyOf(plainText, ptLength);
		} catch (IllegalBlockSizeException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (ShortBufferException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		} catch (BadPaddingException e) {
			oError.iReturnValue = CError.Error.Fail.value();
			oError.oReturnData = e.getMessage();
			e.printStackTrace();
		}
		return oError;
	}

	/**
	 * Sizes the array from file.length() and loops because read may return fewer bytes than asked;
	 * if read returns -1 before the array is full, the loop ends and an IOException is thrown. An
	 * empty file gives an empty array.
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file " + file.getName());
		}

		// Close the input stream and return bytes
		is.close();

		return bytes;
	}

	/**
	 * Sizes the array from available(), the byte count the stream reports as readable without
	 * blocking, then fills it with the same partial-read loop as getBytesFromFile and closes the
	 * stream; a stream reporting zero gives an empty array.
	 */
	public static byte[] getBytesFromInputStream(InputStream is) throws IOException {
		// Get the number of bytes available in the stream
		long length = is.available();

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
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
	 * This method writes data (byte array) to a file
	 * 
	 * @param strFilePath
	 *            is a String type data, path of the file to write
	 * @param arrByteData
	 *            is a byte array data
	 */
	public com.jallatro.common.CError WriteBytesToFile(String strFilePath, byte[] arrByteData) {
		com.jallatro.common.CError oError = new com.jallatro.common.CError();
		oError.iReturnValue = CError.Error.Success.value();
		try {

			File oFile = new File(strFilePath);
			// FileOutputStream truncates any existing content, so after the write the file holds
			// exactly arrByteData.
			if (!oFile.exists()) {
				oFile.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(strFilePath);
			// write this bytearray to a file
			fos.write(arrByteData);
			fos.close();
			// On success oReturnData is this fixed text, not the data; on failure it is the
			// exception message with Fail set.
			oError.oReturnData = "sucess";

		} catch (FileNotFoundException ex) {
			oError.iReturnValue = CError.Error.Fail.value();
			Log.e("Encrypt", "FileNotFoundException : " + ex);
			oError.oReturnData = ex.getMessage();
		} catch (IOException ioe) {
			oError.iReturnValue = CError.Error.Fail.value();
			Log.e("Encrypt", "IOException : " + ioe);
			oError.oReturnData = ioe.getMessage();
		}

		return oError;

	}

}
