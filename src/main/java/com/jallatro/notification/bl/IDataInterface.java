/*
 * Declares a string lookup keyed by a fixed enum, with defaults.
 */
package com.jallatro.notification.bl;

public interface IDataInterface 
{
	public enum SList
	{
		BitLyAccessToken,
		BEnableAck, strSenderId
	}
	
	String getString(SList oKey, Object oDefault);
	IDataInterface newInstance();
	
}
