/*
 * Checked exception that carries the message of a failed Base64 decode.
 */
package com.jallatro.util;

public class Base64DecoderException extends Exception {

	public Base64DecoderException(String strMessage) {
		super(strMessage);
	}
}
