package com.jallatro.util;

public class Security {

	/**
	 * Nonce of the last billing request, compared with BillingService.NONCE.
	 */
	public static long m_Nonce;

	private String strEncryptionKey = "ENCRYPTION_KEY_32_BYTES_FOR_AES_";
	private String strSimpleKey = "SIMPLE_KEY_32_BYTES_FOR_AES_FILE";

	public Security() {
	}

	/**
	 * AES key of the purchase files (CAESEncryption pads or cuts it to 32 bytes).
	 */
	public String getEncryptionKey() {
		return strEncryptionKey;
	}

	/**
	 * AES key of the data files read and written by Downloader.
	 */
	public String GetSimpleKey() {
		return strSimpleKey;
	}
}
