/*
 * Plain holder for a store product: its id, display text, price as text, free flag and mapped exam
 * GUIDs.
 */
package com.jallatro.testcentermobileapp.Purchase;

public class Product {
	public String strProductID;
	public String strDisplayName;
	public int intStoreType;
	public String strPrice;
	public String strDescription;
	public boolean blnIsFree;
	public String[] arrMappedExamGUIDs;
}
