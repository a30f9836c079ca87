package com.jallatro.Purchase;

/**
 * Plain public-field record for one purchasable product and the exam GUIDs it maps to.
 */
public class Product
{
	public String strProductID;
	public String strDisplayName;
	public String strPrice;
	public boolean blnIsFree;
	public String strDescription;
	public int intStoreType;
	public String[] arrMappedExamGUIDs;

}
