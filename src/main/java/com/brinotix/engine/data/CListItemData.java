/*
 * Carries one list row's display and purchase data: a decoded label, an indent, an opaque payload,
 * buy flags, an identifier and an exam kind.
 */
package com.brinotix.engine.data;

import android.net.Uri;

import com.jallatro.common.Consts;

/*
 * Class that holds the data attached to an item of a list
 */
public class CListItemData {
		
	public enum EXAM_TYPE {
		NO_EXAM,
		MODULE_TEST,
		TOPIC_TEST
	};
		
	public String strLabel;
		
	/**
	 * Rows are non-exam unless a caller reassigns this public field.
	 */
	public EXAM_TYPE iExamFlag = EXAM_TYPE.NO_EXAM;
	private int iItemType;
	public int nIndent;
	public Object oData;
	/**
	 * Boxed flags are returned unchanged by IsBought and IsBuyable, so a null passed in comes back
	 * null.
	 */
	private Boolean _bIsBought;
	private Boolean _bCanBuy;
	private String _strGUID;
	private com.jallatro.common.Consts.FreeStatus _oFreeStatus;
	public String strIndexText;

			
	public CListItemData(String title, int indent, Object data, Boolean bCanBuy, Boolean bBought, String strGUID) 
	{	
		// Percent-decodes the title, so "Intro%20Lesson" becomes "Intro Lesson".
		strLabel = Uri.decode(title);
		_strGUID = strGUID;
		oData = data;
		_bCanBuy = bCanBuy;
		_bIsBought = bBought;
		nIndent=indent;
		// The item type starts equal to the indent until SetItemType overrides it.
		iItemType = indent;
	}
			
	public Boolean IsBuyable()
	{
		return _bCanBuy;
	}
	
	public Boolean IsBought()
	{
		return _bIsBought;
	}
	
	public String GetGUID()
	{
		return _strGUID;
	}
	 
	public com.jallatro.common.Consts.FreeStatus GetFreeStatus(){
		return this._oFreeStatus;
	}

	public void SetItemType(Integer iType)
	{
		// Unboxes the Integer, so a null argument throws NullPointerException.
		iItemType = iType;
	}
	
	public void SetFreeStatus(Consts.FreeStatus oStatus){
		this._oFreeStatus = oStatus;
	}

	public int GetItemType()
	{
		return iItemType;
	}
}
