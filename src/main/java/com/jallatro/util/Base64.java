package com.jallatro.util;

public class Base64 {

	/**
	 * Decodes Base64 text (standard alphabet, padding and line breaks allowed) to bytes.
	 */
	public static byte[] decode(String strData) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(strData, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
