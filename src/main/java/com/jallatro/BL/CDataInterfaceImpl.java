/*
 * Maps SList keys to string resources, reading them through a Context passed in as a plain Object;
 * keys are compared by identity and newInstance returns a fresh instance.
 */
package com.jallatro.BL;

import android.content.Context;

import com.examfunda.apex.R;
import com.jallatro.notification.bl.IDataInterface;

public class CDataInterfaceImpl implements IDataInterface {

	@Override
	public IDataInterface newInstance() {
		return new CDataInterfaceImpl();
	}

	@Override
	public String getString(SList obj, Object context) {
		Context m_Context=(Context) context;
		// Keys other than the three listed yield null, and a context that is not an android
		// Context fails the cast with ClassCastException.
		return SList.BitLyAccessToken== obj?m_Context.getResources().getString(R.string.bitly_access_token):SList.BEnableAck== obj?m_Context.getResources().getString(R.string.BACK):SList.strSenderId== obj?m_Context.getResources().getString(R.string.fcm_key):null;
	}

}
