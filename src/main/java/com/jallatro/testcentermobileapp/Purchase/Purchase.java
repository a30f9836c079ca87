/*
 * Keeps the user's completed purchases in an XML file handled through CAESEncryption with the
 * Security key, and replays them into the app's web view as JavaScript calls. getPurchases decodes
 * and parses the file into Purchase objects; both UpdatePurchaseInXML overloads build a filtered
 * list that WritePurchaseXMLToFile serialises, encrypts and writes back. restorePurchaseFromXML
 * sends each stored purchase, then each one from a second Triple-DES file read by getTFPurchases,
 * to onPurchased and ends with a completion callback. A Purchase is both a record and the object
 * these operations run on, and equality compares only product IDs.
 */
package com.jallatro.testcentermobileapp.Purchase;

import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.testcentermobileapp.TestCenter;
import com.jallatro.util.CAESEncryption;
import com.jallatro.util.Security;
import com.utils.CTripleDESEncryption;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Purchase
{
	public String strOrderID;
	public Product oProduct;
	public int intQuantity;
	/**
	 * Written and parsed with the pattern yyyy-MM-dd HH:mm:ss, so a round trip through the file
	 * keeps whole seconds and drops milliseconds.
	 */
	public Date dtPurchasedOn;
	
	/**
	 * Checked against PURCHASED to decide what is saved, but never written to the XML, so
	 * purchases parsed back from either file keep the default 0.
	 */
	public int intPurchaseStatusID;

	/**
	 * Equal means same class and same product ID; order ID, date, quantity and status are ignored,
	 * which is how the update methods keep one entry per product. A null argument throws
	 * NullPointerException from obj.getClass().
	 */
	@Override
	public boolean equals(Object obj) {
		boolean bRetVal = false;
		if (getClass()==obj.getClass())
		{
			Purchase myValueObject = (Purchase)obj;
			if(myValueObject.oProduct.strProductID.equals(this.oProduct.strProductID))
				bRetVal = true;
			
		}
		return bRetVal;
	}
	
	/**
	 * Relative name shared by the read in getPurchases and the write under getFilesDir() in
	 * WritePurchaseXMLToFile.
	 */
	public String getPurchaseXMLPath()
	{
		return "Purchase.xml";
	}
	
	/**
	 * Returns an empty list when the read fails, the content is blank or parsing fails; otherwise
	 * one Purchase per Purchase element, with only order ID, date and product fields filled.
	 */
	public ArrayList<Purchase> getPurchases(){
		ArrayList<Purchase> UserPurchases = new ArrayList<Purchase>();
		
        //Get Bytes from xml file
        CAESEncryption oAESEncryption = new CAESEncryption();
        CError oTemp=new CError();
        
        //Get Encryption key
		Security oSecurity = new Security();
		
		//Get file bytes
		oTemp = oAESEncryption.GetFileDataFromInternalStorageFilesDir(getPurchaseXMLPath(),Consts.FileType.Encrypted.value(),oSecurity.getEncryptionKey());
		
		//Convert bytes to string
		if(oTemp.iReturnValue==CError.Error.Success.value()){
			String strPurchaseXml= (String)oTemp.oReturnData;
			
			//Remove trailing null characters
			Pattern p = Pattern.compile("[\0]+$");
			// Decoded content can end in a run of NUL characters, which XML does not allow, so
			// that final run is stripped before parsing.
			Matcher m = p.matcher(strPurchaseXml);
			strPurchaseXml = m.replaceAll("");
			
			if(strPurchaseXml.trim().length()!=0)
			{
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				try {
					// With DOCTYPE refused, a document containing one fails in parse and returns
					// the empty list; if the parser lacks this feature the error is only printed
					// and parsing goes on.
					dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
				DocumentBuilder dBuilder = null;
				try {
					dBuilder = dbFactory.newDocumentBuilder();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
				Document doc;
				try {
					doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(strPurchaseXml.getBytes("utf-8"))));
				} catch (SAXException e) {
					e.printStackTrace();
					return UserPurchases;
				} catch (IOException e) {
					e.printStackTrace();
					return UserPurchases;
				}
				// Merges adjacent text nodes so getTagValue, which reads only the first child,
				// sees a whole value.
				doc.getDocumentElement().normalize();
				
				NodeList oPurchaseList = doc.getElementsByTagName("Purchase");
			   	
				Purchase oUserPurchases[] = new Purchase[oPurchaseList.getLength()];
				
				Purchase oPurchaseTemp = new Purchase();
			 	
			 	for (int iCounter = 0; iCounter < oPurchaseList.getLength(); iCounter++) {
			 		
			 		Purchase oPurchase = new Purchase();
				    Node oPurchaseNode = oPurchaseList.item(iCounter);
				    
				    if (oPurchaseNode.getNodeType() == Node.ELEMENT_NODE) {
				 
				    	Element eElement = (Element) oPurchaseNode;
				    	oPurchase.strOrderID = getTagValue("transactionID", eElement);
				    	
				    	DateFormat oDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    	
				    	try {
							// If the text does not match the pattern, dtPurchasedOn stays null and
							// the purchase is still added.
							oPurchase.dtPurchasedOn = oDateFormat.parse(getTagValue("datePurchasedOn", eElement));
						} catch (ParseException e) { 
							e.printStackTrace();
						}
				    	
				    	// Each Purchase element needs a Product with an id and a numeric
				    	// storeType; nothing here catches a missing tag or a non-numeric value, so
				    	// the exception leaves getPurchases.
				    	Node oProductNode = (Node)eElement.getElementsByTagName("Product").item(0);
				    	Element oProductElement = (Element) oProductNode;
				    	
				    	oPurchase.oProduct = new Product();
				    	oPurchase.oProduct.strProductID = getTagValue("id", oProductElement);
				    	oPurchase.oProduct.intStoreType = Integer.parseInt(getTagValue("storeType", oProductElement));
				    	
				    	UserPurchases.add(oPurchase);
				    	oUserPurchases[0]=oPurchase;
				    	
				    	}
	        }//end for loop
		 }//end if not empty
	}//end if success check
return UserPurchases;
}

	/**
	 * Returns the value of the first child of the first sTag descendant. Values are written in
	 * CDATA sections, so that child is a CDATA node holding the raw text: <id><![CDATA[abc]]></id>
	 * gives abc. A missing tag or empty element throws NullPointerException.
	 */
	private static String getTagValue(String sTag, Element eElement) {
		 
	    NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
	 
	        Node nValue = (Node) nlList.item(0);
	 
		return nValue.getNodeValue();
	  }
	
	/**
	 * Builds the list only from the array, not from the file, so the file ends up holding exactly
	 * the kept entries. For each product the first PURCHASED entry wins: [A pending, A purchased
	 * #1, A purchased #2, B purchased] gives [A #1, B], since the pending A is never added and
	 * cannot block the later one.
	 */
	public CError UpdatePurchaseInXML(Purchase [] arrNewPurchases)
	{
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		ArrayList<Purchase> arrPurchases = new ArrayList<Purchase>();
		
		//Check Repetition of Products if Found Them

	    for(int iCounter=0; iCounter<arrNewPurchases.length; iCounter++)
	    {
	        if(arrPurchases.indexOf(arrNewPurchases[iCounter])==-1)
	        {
	        	//Write only verified purchase in the XML
	        	if(arrNewPurchases[iCounter].intPurchaseStatusID == Consts.PurchaseState.PURCHASED.value())
	        		arrPurchases.add(arrNewPurchases[iCounter]);
	        }
	    }
	    
	    //Reconstruct XML Again with new object associated
	    oError = WritePurchaseXMLToFile(arrPurchases);
	    
	    return oError;
	}
	
	/**
	 * Reads the file, drops entries with the same product ID, and only when objPurchase is
	 * PURCHASED appends it and rewrites the file. For any other status nothing is written and
	 * Success is returned, so an older entry for that product stays on disk.
	 */
	public CError UpdatePurchaseInXML(Purchase objPurchase)
	{
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		ArrayList<Purchase> arrPurchases = getPurchases();
		
		// Removing before appending keeps a single entry for the product.
		arrPurchases = CheckAndRemoveProduct(arrPurchases,objPurchase) ;
			
        if(objPurchase.intPurchaseStatusID == Consts.PurchaseState.PURCHASED.value())
    	{	
	        	arrPurchases.add(objPurchase);
	        	//Reconstruct XML Again with new object associated
	        	oError = WritePurchaseXMLToFile(arrPurchases);
    	}
        return oError;
	}
	
	/**
	 * Returns a new list of the entries whose product ID differs from objPurchase; the given list
	 * is not changed.
	 */
	public ArrayList<Purchase> CheckAndRemoveProduct(ArrayList<Purchase> arrPurchases, Purchase objPurchase)
	{
		ArrayList<Purchase> arrPurchaseObjects =  new ArrayList<Purchase>();
		
		for (int iCounter = 0; iCounter < arrPurchases.size(); iCounter++) {
        	if(!objPurchase.equals(arrPurchases.get(iCounter)))
        	{
        		arrPurchaseObjects.add(arrPurchases.get(iCounter));
        	}        	
	    }
		
        return arrPurchaseObjects;
	}
	
	/**
	 * Writes Purchases/Purchase elements, each with Product/id, Product/storeType, datePurchasedOn
	 * and transactionID, the shape getPurchases reads. Every value sits in a CDATA section, so
	 * characters such as < and & need no escaping. Quantity and status are not written, and an
	 * empty list writes a file with no purchases.
	 */
	public CError WritePurchaseXMLToFile(ArrayList<Purchase> arrPurchases)
	{
		CError oError = new CError();
		
    	//Create XML file using string
		oError.iReturnValue = CError.Error.Success.value();
    	
    	StringBuilder oSbPurchaseXml = new StringBuilder();
    	oSbPurchaseXml.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n").append("<UserPurchases>").append("<Purchases>");
    	
    	Purchase oPurchase = new Purchase();
    	
    	for(int intIndex=0; intIndex < arrPurchases.size(); intIndex++){
    		oPurchase = arrPurchases.get(intIndex);
    		
    		oSbPurchaseXml.append("<Purchase>")
			    		.append("<Product>")
				    		.append("<id>")
				    		.append("<![CDATA[")
				    		.append(oPurchase.oProduct.strProductID)
				    		.append("]]>")
				    		.append("</id>")
				    		.append("<storeType>")
				    		.append("<![CDATA[")
				    		.append(oPurchase.oProduct.intStoreType)
				    		.append("]]>")
				    		.append("</storeType>")
			    		.append("</Product>");
    		
    		DateFormat oDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		// Uses the same pattern as the parse in getPurchases and getTFPurchases, so the two
    		// must change together.
    		String strDatePurchaseOn = oDateFormat.format(oPurchase.dtPurchasedOn);
    		
    		oSbPurchaseXml.append("<datePurchasedOn>")
			    		.append("<![CDATA[")
			    		.append(strDatePurchaseOn)
			    		.append("]]>")
			    		.append("</datePurchasedOn>")
			    		.append("<transactionID>")
			    		.append("<![CDATA[")
			    		.append(oPurchase.strOrderID)
			    		.append("]]>")
			    		.append("</transactionID>");
    		
    		oSbPurchaseXml.append("</Purchase>");
    	}
		oSbPurchaseXml.append("</Purchases>")
						.append("</UserPurchases>");
		
		//Encrypt the string using AES Encryption
        CAESEncryption oAESEncryption = new CAESEncryption();
        
        //Get Encryption Key 
        Security oSecurity = new Security();
        oError = oAESEncryption.Encrypt(oSbPurchaseXml.toString(),oSecurity.getEncryptionKey());
        
        // When encryption fails, its error is returned and no write is attempted.
        if(oError.iReturnValue==CError.Error.Success.value())
        {
        	oError = oAESEncryption.WriteBytesToFile(JallatroApp.oContext.getFilesDir() + File.separator + getPurchaseXMLPath(), (byte[])oError.oReturnData);
        }

        return oError;
	}
	
	//Method to initialise Purchase objects from xml file
	public CError restorePurchaseFromXML()
	{
		// Sends each stored purchase, then each TF purchase, to the page as a javascript: URL
		// calling onPurchased(status, order ID, product ID, date), and last calls
		// restorePurchasesFromXMLCallback. Any exception becomes Fail with its text in
		// oReturnData; calls already loaded stay, and the final callback is skipped.
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		try{
			Purchase oPurchase = new Purchase();
			ArrayList<Purchase> arrPurchases = oPurchase.getPurchases();
			int iCounter;
			for(iCounter=0; iCounter < arrPurchases.size(); iCounter++){
				oPurchase = (Purchase)arrPurchases.get(iCounter);
		    	// Each argument sits in double quotes; the status is an int, and the rest pass
		    	// through toJavaScriptString. The date goes as Date.toString text, or as null when
		    	// it could not be parsed.
		    	String strJavaScriptToBind = "javascript:window.plugins.inAppPurchaseManager.onPurchased(\"" + oPurchase.intPurchaseStatusID + "\",\"" + toJavaScriptString(oPurchase.strOrderID) + "\",\"" +  toJavaScriptString(oPurchase.oProduct.strProductID) + "\",\"" + toJavaScriptString(oPurchase.dtPurchasedOn) + "\");";	    	
		    	TestCenter.getWebView().loadUrl(strJavaScriptToBind);
			}
			//Check TF purchase file exists or not
			if(CCommon.checkTFPurchaseExist()){
				// getTFPurchases reads no instance fields, so calling it on whichever Purchase the
				// first loop left behind gives the same result.
				ArrayList<Purchase> arrTFPurchases = oPurchase.getTFPurchases();
				for(iCounter=0; iCounter < arrTFPurchases.size(); iCounter++){
					oPurchase = new Purchase();
					oPurchase = (Purchase)arrTFPurchases.get(iCounter);
					String strJavaScriptToBind = "javascript:window.plugins.inAppPurchaseManager.onPurchased(\"" + oPurchase.intPurchaseStatusID + "\",\"" + toJavaScriptString(oPurchase.strOrderID) + "\",\"" +  toJavaScriptString(oPurchase.oProduct.strProductID) + "\",\"" + toJavaScriptString(oPurchase.dtPurchasedOn) + "\");";
					TestCenter.getWebView().loadUrl(strJavaScriptToBind);
				}
			}
			
			String strJavaScriptToBind = "javascript:UserPurchases.restorePurchasesFromXMLCallback();";	
			TestCenter.getWebView().loadUrl(strJavaScriptToBind);
			
		}catch(Exception oException){
			
			oError.oReturnData = oException.toString();
			oError.iReturnValue = CError.Error.Fail.value();
			
		}
		
		return oError;
	}
	
	//Encodes a value for use inside a double quoted JavaScript string literal
	private static String toJavaScriptString(Object oValue) {
		// Keeps ASCII letters, digits, space, hyphen, underscore and dot, and writes every other
		// char as backslash-u plus four hex digits, so quotes, backslashes and line breaks cannot
		// end the literal; a double quote (0x22) gives backslash-u0022. A null value becomes the
		// text null through String.valueOf.
		String strValue = String.valueOf(oValue);
		StringBuilder oSb = new StringBuilder(strValue.length());
		for (int i = 0; i < strValue.length(); i++) {
			char c = strValue.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '-' || c == '_' || c == '.') {
				oSb.append(c);
			} else {
				String strHex = Integer.toHexString(c);
				oSb.append("\\u");
				// toHexString gives one to four digits for a char, so zeros are prepended to reach
				// four: a tab (0x9) gives 9, padded to 0009.
				for (int j = strHex.length(); j < 4; j++) {
					oSb.append('0');
				}
				oSb.append(strHex);
			}
		}
		return oSb.toString();
	}
	
	public CError SendDataToRemoteServer(String strEncyPurchaseData){
		CError oError = new CError();
		oError.iReturnValue = CError.Error.Success.value();
		
		return oError;
	}
	
	//To get all purchase of JallaTro Apk
	public ArrayList<Purchase> getTFPurchases(){
		// Same flow as getPurchases for the file at CCommon.getTFPurchaseXMLPath, read as a simple
		// file and decoded with CTripleDESEncryption before the NUL strip. Product parsing sits in
		// a try, so a bad Product skips just that purchase, while a missing transactionID or
		// datePurchasedOn tag still throws out of the method.
		ArrayList<Purchase> UserPurchases = new ArrayList<Purchase>();
		
        //Get Bytes from xml file
        CAESEncryption oAESEncryption = new CAESEncryption();
        CError oTemp=new CError();
        
        //Get Encryption key
		Security oSecurity = new Security();
		
		//Get file bytes
		oTemp = oAESEncryption.GetFileDataFromInternalStorageFilesDir(CCommon.getTFPurchaseXMLPath(),Consts.FileType.Simple.value(),oSecurity.getEncryptionKey());
		
		//Convert bytes to string
		if(oTemp.iReturnValue==CError.Error.Success.value()){
			String strPurchaseXml= (String)oTemp.oReturnData;
			
			//Decrypt file content using Triple DES
			CTripleDESEncryption oDES = new CTripleDESEncryption();
			strPurchaseXml = oDES.DecryptToBase64String(strPurchaseXml);
			
			//Remove trailing null characters
			Pattern p = Pattern.compile("[\0]+$");
			Matcher m = p.matcher(strPurchaseXml);
			strPurchaseXml = m.replaceAll("");
			if(strPurchaseXml.trim().length()!=0)
			{
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				try {
					dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
				DocumentBuilder dBuilder = null;
				try {
					dBuilder = dbFactory.newDocumentBuilder();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
				Document doc;
				try {
					doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(strPurchaseXml.getBytes("utf-8"))));
				} catch (SAXException e) {
					e.printStackTrace();
					return UserPurchases;
				} catch (IOException e) {
					e.printStackTrace();
					return UserPurchases;
				}
				doc.getDocumentElement().normalize();
				
				NodeList oPurchaseList = doc.getElementsByTagName("Purchase");
			   	
				Purchase oUserPurchases[] = new Purchase[oPurchaseList.getLength()];
				
				Purchase oPurchaseTemp = new Purchase();
			 	
			 	for (int iCounter = 0; iCounter < oPurchaseList.getLength(); iCounter++) {
			 		
			 		Purchase oPurchase = new Purchase();
				    Node oPurchaseNode = oPurchaseList.item(iCounter);
				    
				    if (oPurchaseNode.getNodeType() == Node.ELEMENT_NODE) {
				 
				    	Element eElement = (Element) oPurchaseNode;
				    	oPurchase.strOrderID = getTagValue("transactionID", eElement);
				    	
				    	DateFormat oDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    	
				    	try {
							oPurchase.dtPurchasedOn = oDateFormat.parse(getTagValue("datePurchasedOn", eElement));
						} catch (ParseException e) { 
							e.printStackTrace();
						}
				    	 try {
				    		Node oProductNode = (Node)eElement.getElementsByTagName("Product").item(0);
					    	Element oProductElement = (Element) oProductNode;
					    	
					    	oPurchase.oProduct = new Product();
					    	oPurchase.oProduct.strProductID = getTagValue("id", oProductElement);
					    	oPurchase.oProduct.intStoreType = Integer.parseInt(getTagValue("storeType", oProductElement));
					    	
					    	UserPurchases.add(oPurchase);
					    	oUserPurchases[0]=oPurchase;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
				    	
				    	}
	        }//end for loop
		 }//end if not empty
	}//end if success check
return UserPurchases;
}
}
