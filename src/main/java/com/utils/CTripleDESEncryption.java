/*
 * Encrypts and decrypts bytes with Triple DES in ECB mode and no cipher padding, adding its own
 * zero bytes to reach whole blocks, and converts results to and from Base64 text. The string
 * overloads encode or decode UTF-8 or Base64 and hand off to the byte-array overloads. The key
 * bytes set in the constructor also back two AES/CFB8 cipher factories that use the fixed IV.
 * Except for those factories, failures are swallowed: methods return an empty array, whatever
 * output was produced before the error, or null, rather than throwing.
 */
package com.utils;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CTripleDESEncryption {
    /**
     * UTF-8 bytes of strEnctyptionKey, used both as the DESede key and as the AES key;
     * DESedeKeySpec needs at least 24 bytes and uses the first 24.
     */
    private byte[] _arrBytePrivateKey;
    /**
     * Only the AES ciphers use this IV; the Triple DES methods run in ECB mode, which takes none.
     */
    private String iv = "fedcba9876543210";
    private String strEnctyptionKey = "ENCRYPTION_KEY_24_BYTES_";
    private IvParameterSpec ivspec;

    public CTripleDESEncryption() {
        // If anything here throws, the key stays null and every later cipher method fails inside
        // its own catch block.
        try {
            ivspec = new IvParameterSpec(iv.getBytes());
            _arrBytePrivateKey = strEnctyptionKey.getBytes("UTF8");
        } catch (Exception ignored) {
        }
    }

    public byte[] Encrypt(String strDataToEncrypt) {
        // A null input makes getBytes throw, and the empty array declared here is returned.
        byte[] arrByteDataToEncrypt = new byte[0];
        try {
            arrByteDataToEncrypt = Encrypt(strDataToEncrypt.getBytes("UTF8"));
        } catch (Exception ignored) {
        }
        return arrByteDataToEncrypt;
    }

    public byte[] Encrypt(byte[] arrByteDataToEncrypt) {
        ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();
        try {
            // With NoPadding, the cipher accepts only whole 8-byte DESede blocks, so the loop
            // below must bring the total length to a multiple of the block size.
            final Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");

            DESedeKeySpec keySpec = new DESedeKeySpec(_arrBytePrivateKey);
            SecretKeyFactory oSecretKeyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey oKey = oSecretKeyFactory.generateSecret(keySpec);
            cipher.init(Cipher.ENCRYPT_MODE, oKey);

            // Replaces the stream made above; if the key setup throws first, the earlier empty
            // stream is what gets returned.
            oOutputStream = new ByteArrayOutputStream();
            CipherOutputStream cos = new CipherOutputStream(oOutputStream, cipher);
            ByteArrayInputStream oInputStream = new ByteArrayInputStream(arrByteDataToEncrypt);
            byte[] buffer = new byte[2048];
            int iBytesRead;
            int iLastBytesRead = 0;
            while ((iBytesRead = oInputStream.read(buffer)) != -1) {
                // Only the final chunk's size is kept; since the 2048-byte buffer is a multiple of
                // 8, every earlier chunk is whole blocks and this size has the same remainder as
                // the full input.
                iLastBytesRead = iBytesRead;
                cos.write(buffer, 0, iBytesRead);
            }

            // zero-pad up to the cipher block size
            int iBlockSize = cipher.getBlockSize();
            int iPaddingLength = iLastBytesRead % iBlockSize;
            // Example with block size 8: 13 bytes gives 13 % 8 = 5, so 3 zero bytes are added for
            // 16 in total; an exact 16-byte input gives 0, so a full block of 8 zeros is added; an
            // empty input gets one block of zeros.
            iPaddingLength = iBlockSize - iPaddingLength;
            for (int iCount = 0; iCount < iPaddingLength; iCount++) {
                cos.write(0);
            }

            // Closing runs the cipher's final step, so the last block reaches oOutputStream only
            // after this call.
            cos.close();
            // Clears the plaintext left in the working buffer.
            Arrays.fill(buffer, (byte) 0);
        } catch (Exception ignored) {
        }
        return oOutputStream.toByteArray();
    }

    public String EncryptToBase64String(String strDataToEncrypt) {
        return Base64.encodeToString(Encrypt(strDataToEncrypt), Base64.DEFAULT);
    }

    /**
     * Takes Base64 text, decrypts it and returns the result as UTF-8; the zero bytes Encrypt
     * appended are not stripped, so they appear as NUL characters at the end of the string.
     */
    public String DecryptToBase64String(String strDataToDecrypt) {
        String strData = null;
        try {
            byte[] byteOutput = Decrypt(strDataToDecrypt);
            strData = new String(byteOutput, "UTF8");
        } catch (Exception ignored) {
        }

        return strData;
    }

    public byte[] Decrypt(String strDataToDecrypt) {
        byte[] arrByteDataToDecrypt = new byte[0];
        try {
            arrByteDataToDecrypt = Decrypt(Base64.decode(strDataToDecrypt, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrByteDataToDecrypt;
    }

    public byte[] Decrypt(byte[] arrByteDataToDecrypt) {
        ByteArrayOutputStream oOutputStream = new ByteArrayOutputStream();

        try {
            final Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");

            DESedeKeySpec keySpec = new DESedeKeySpec(_arrBytePrivateKey);
            SecretKeyFactory oSecretKeyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey oKey = oSecretKeyFactory.generateSecret(keySpec);
            cipher.init(Cipher.DECRYPT_MODE, oKey);
            ByteArrayInputStream oInputStream = new ByteArrayInputStream(arrByteDataToDecrypt);
            byte[] buffer = new byte[2048];
            int iBytesRead;
            int iLastBytesRead = 0;
            while ((iBytesRead = oInputStream.read(buffer)) != -1) {
                iLastBytesRead = iBytesRead;
                byte[] byteDecrypted = cipher.update(buffer, 0, iBytesRead);
                oOutputStream.write(byteDecrypted);
            }

            // padding the data
            int iBlockSize = cipher.getBlockSize();
            // For a 16-byte input, 16 % 8 = 0, so 8 zero bytes are passed to update one at a time;
            // whatever those update calls return is not written to the output.
            int iPaddingLength = iLastBytesRead % iBlockSize;
            iPaddingLength = iBlockSize - iPaddingLength;
            for (int iCount = 0; iCount < iPaddingLength; iCount++) {
                cipher.update(new byte[]{0});
            }

            // Writes any output still held by the cipher; doFinal also resets the cipher.
            oOutputStream.write(cipher.doFinal());
            oOutputStream.flush();
            oOutputStream.close();
        } catch (Exception e) {
            Log.e("Encryption", e.toString());
        }
        return oOutputStream.toByteArray();

    }


    /**
     * AES in CFB8 mode works byte by byte, so any input length is accepted without padding; unlike
     * the other methods, setup errors such as a key that is not 16, 24 or 32 bytes are thrown to
     * the caller.
     */
    public Cipher getDecryptionCipher() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {

        SecretKeySpec skeySpec = new SecretKeySpec(_arrBytePrivateKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");// throws
        // javax.crypto.NoSuchPaddingException
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);

        return cipher;
    }

    /**
     * Mirror of getDecryptionCipher with the same key and IV, so data encrypted with this cipher
     * decrypts with that one; each call builds a fresh Cipher.
     */
    public Cipher getEncryptionCipher() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {

        SecretKeySpec skeySpec = new SecretKeySpec(_arrBytePrivateKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");// throws
        // javax.crypto.NoSuchPaddingException
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);

        return cipher;
    }

}
