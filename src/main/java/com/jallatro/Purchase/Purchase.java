/*
 * Keeps a user's purchases as XML in an app-private file and turns that file back into Purchase
 * objects, each holding a product ID, store type, purchase date and order ID.
 * WritePurchaseXMLToFile builds the XML, passes it to CAESEncryption.Encrypt with the Security key
 * and writes the bytes into the app's files directory. getPurchases reads the same file name back
 * through CAESEncryption, strips trailing NUL characters and parses it with DOM. The
 * UpdatePurchaseInXML overloads either replace the whole file or merge one purchase into it,
 * matching entries by product ID through equals. getTFPurchases parses a second file in the same
 * layout.
 */
package com.jallatro.Purchase;

import com.jallatro.common.CCommon;
import com.jallatro.common.CError;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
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

public class Purchase {

    // <editor-fold defaultstate="collapsed" desc="Variable Declaration">
    public int intPurchaseStatusID;
    public int intQuantity;
    /**
     * The product's strProductID alone decides equality, and oProduct must be non-null for equals,
     * for saving and for matching during updates.
     */
    public Product oProduct;
    /**
     * Written and parsed with the pattern yyyy-MM-dd HH:mm:ss in the default time zone; it stays
     * null when a stored date fails to parse.
     */
    public Date dtPurchasedOn;
    /**
     * Stored in and read from the transactionID element.
     */
    public String strOrderID;

    // </editor-fold>
    @Override
    public boolean equals(Object obj) {

        // Two purchases are equal when their products have the same strProductID; status, date and
        // order ID are ignored, so indexOf and CheckAndRemoveProduct treat any two purchases of
        // one product as the same entry. obj and both oProduct fields must be non-null, since
        // their members are read without checks, and an object of a different runtime class gives
        // false.
        boolean isEqual = false;
        if (this.getClass() == obj.getClass()) {
            Purchase myValueObject = (Purchase) obj;
            if (myValueObject.oProduct.strProductID.equals(this.oProduct.strProductID)) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    // <editor-fold defaultstate="collapsed" desc="Functions">
    public String getPurchaseXMLPath() {
        // A bare file name: the writer prefixes it with the app's files directory, and the reader
        // passes it to GetFileDataFromInternalStorageFilesDir.
        return "Purchase.xml";
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="DB Functions">
    public ArrayList<Purchase> getPurchases() {
        // Loads the purchase file and returns an empty list when the read does not report Success,
        // when the payload is empty after NUL stripping, or when parsing fails. A non-numeric
        // storeType throws NumberFormatException out of this method, and a missing element throws
        // from getTagValue.
        ArrayList<Purchase> UserPurchases = new ArrayList<Purchase>();
        CAESEncryption oAESEncryption = new CAESEncryption();
        CError oError = new CError();
        Security oSecurity = new Security();
        oError = oAESEncryption.GetFileDataFromInternalStorageFilesDir(getPurchaseXMLPath(), Consts.FileType.Encrypted.value(), oSecurity.getEncryptionKey());
        if (oError.iReturnValue == CError.Error.Success.value()) {
            String strPurchaseXml = (String) oError.oReturnData;
            // Only trailing NUL characters are cut off, for example "<UserPurchases/>\0\0\0"
            // becomes "<UserPurchases/>"; NULs elsewhere are left in place.
            Pattern p = Pattern.compile("[\0]+$");
            Matcher m = p.matcher(strPurchaseXml);
            strPurchaseXml = m.replaceAll("");
            // A payload that is empty or only whitespace after stripping yields an empty list
            // without any parsing.
            if (strPurchaseXml.trim().length() != 0) {
                DocumentBuilderFactory dbFactory
                        = DocumentBuilderFactory.newInstance();
                try {
                    // Reject DOCTYPE declarations so external entities are never resolved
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
                // normalize merges adjacent plain text nodes but keeps CDATA sections as their own
                // nodes, so getTagValue still finds the CDATA node as the first child.
                doc.getDocumentElement().normalize();
                // getElementsByTagName searches at every depth and returns matches in document
                // order, so purchases load in the order they were written.
                NodeList oPurchaseList = doc.getElementsByTagName("Purchase");
                Purchase[] oUserPurchases = new Purchase[oPurchaseList.getLength()];
                Purchase oPurchase = new Purchase();
                for (int iCounter = 0; iCounter < oPurchaseList.getLength(); iCounter++) {
                    Purchase objPurchase = new Purchase();
                    Node oPurchaseNode = oPurchaseList.item(iCounter);
                    if (oPurchaseNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) oPurchaseNode;
                        objPurchase.strOrderID = getTagValue("transactionID", eElement);
                        DateFormat oDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            // A date that fails to parse is logged and dtPurchasedOn stays null,
                            // but the purchase is still added.
                            Date oDatePurchasedOn = oDateFormat.parse(getTagValue("datePurchasedOn", eElement));
                            objPurchase.dtPurchasedOn = oDatePurchasedOn;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Only the first Product element is read. intPurchaseStatusID is not
                        // stored in the file, so loaded purchases keep its default of 0.
                        Node oProductNode = eElement.getElementsByTagName("Product").item(0);
                        Element oProductElement = (Element) oProductNode;
                        Product oProduct = new Product();
                        oProduct.strProductID = getTagValue("id", oProductElement);
                        oProduct.intStoreType = Integer.parseInt(getTagValue("storeType", oProductElement));
                        objPurchase.oProduct = oProduct;
                        UserPurchases.add(objPurchase);
                        oUserPurchases[0] = objPurchase;
                    }
                }
            }
        }
        return UserPurchases;
    }

    /**
     * Returns the value of the first child node of the first descendant named sTag. For the
     * CDATA-wrapped values that WritePurchaseXMLToFile writes, this is the text itself; for
     * example, <id><![CDATA[p1]]></id> gives "p1". A missing tag or an empty element makes item(0)
     * null and throws NullPointerException.
     */
    private static String getTagValue(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = (Node) nlList.item(0);
        return nValue.getNodeValue();
    }

    /**
     * Replaces the file's contents with the given array, keeping only PURCHASED entries and at
     * most one entry per product ID. The duplicate check runs before the status check, so entries
     * A (not purchased), A (purchased), B (purchased) become A (the second one), B. The existing
     * file is not read first.
     */
    public CError UpdatePurchaseInXML(Purchase[] arrNewPurchases) {
        CError oError = new CError();
        oError.iReturnValue = CError.Error.Success.value();
        ArrayList<Purchase> arrPurchases = new ArrayList<Purchase>();
        for (int iCounter = 0; iCounter < arrNewPurchases.length; iCounter++) {
            if (arrPurchases.indexOf(arrNewPurchases[iCounter]) == -1) {
                if (arrNewPurchases[iCounter].intPurchaseStatusID == Consts.PurchaseState.PURCHASED.value()) {
                    arrPurchases.add(arrNewPurchases[iCounter]);
                }
            }
        }
        oError = WritePurchaseXMLToFile(arrPurchases);
        return oError;
    }

    /**
     * Reads the stored list, drops every entry with the same product ID as objPurchase, and
     * appends objPurchase only if its status is PURCHASED. The file is rewritten only in that
     * case, so a non-PURCHASED purchase leaves the file untouched and the method still returns
     * Success.
     */
    public CError UpdatePurchaseInXML(Purchase objPurchase) {
        CError oError = new CError();
        oError.iReturnValue = CError.Error.Success.value();
        ArrayList<Purchase> arrPurchases = getPurchases();
        arrPurchases = CheckAndRemoveProduct(arrPurchases, objPurchase);
        if (objPurchase.intPurchaseStatusID == Consts.PurchaseState.PURCHASED.value()) {
            arrPurchases.add(objPurchase);
            oError = WritePurchaseXMLToFile(arrPurchases);
        }
        return oError;
    }

    /**
     * Builds a new list without the entries that equal objPurchase by product ID; the input list
     * is not modified and the remaining entries keep their order.
     */
    public ArrayList<Purchase> CheckAndRemoveProduct(ArrayList<Purchase> arrPurchases, Purchase objPurchase) {
        ArrayList<Purchase> arrPurchaseObjects = new ArrayList<Purchase>();

        for (int iCounter = 0; iCounter < arrPurchases.size(); iCounter++) {
            if (!objPurchase.equals(arrPurchases.get(iCounter))) {
                arrPurchaseObjects.add(arrPurchases.get(iCounter));
            }
        }
        return arrPurchaseObjects;
    }

    /**
     * Each purchase needs a non-null oProduct and dtPurchasedOn, since both are read without
     * checks, and an empty list writes a document with an empty Purchases element. Returns the
     * CError from Encrypt if it fails, otherwise the one from WriteBytesToFile.
     */
    public CError WritePurchaseXMLToFile(ArrayList<Purchase> arrPurchases) {
        CError oError = new CError();
        oError.iReturnValue = CError.Error.Success.value();
        StringBuilder oSbPurchaseXml = new StringBuilder();
        oSbPurchaseXml.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n").append("<UserPurchases>").append("<Purchases>");
        Purchase oPurchase = new Purchase();
        for (int intIndex = 0; intIndex < arrPurchases.size(); intIndex++) {
            oPurchase = arrPurchases.get(intIndex);
            // Values go into CDATA sections so characters such as < and & in IDs need no escaping;
            // storeType is appended as its decimal int, which getPurchases reads back with
            // Integer.parseInt.
            oSbPurchaseXml.append("<Purchase>").append("<Product>")
                    .append("<id>").append("<![CDATA[").append(oPurchase.oProduct.strProductID).append("]]>").append("</id>")
                    .append("<storeType>").append("<![CDATA[").append(oPurchase.oProduct.intStoreType).append("]]>").append("</storeType>")
                    .append("</Product>");
            // Uses the same pattern the readers parse, so a round trip keeps dates to the second
            // and drops milliseconds.
            DateFormat oDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strDatePurchaseOn = oDateFormat.format(oPurchase.dtPurchasedOn);
            oSbPurchaseXml.append("<datePurchasedOn>").append("<![CDATA[").append(strDatePurchaseOn).append("]]>").append("</datePurchasedOn>")
                    .append("<transactionID>").append("<![CDATA[").append(oPurchase.strOrderID).append("]]>").append("</transactionID>");
            oSbPurchaseXml.append("</Purchase>");
        }
        oSbPurchaseXml.append("</Purchases>").append("</UserPurchases>");
        CAESEncryption oAESEncryption = new CAESEncryption();
        Security oSecurity = new Security();
        oError = oAESEncryption.Encrypt(oSbPurchaseXml.toString(), oSecurity.getEncryptionKey());
        if (oError.iReturnValue == CError.Error.Success.value()) {
            // The path is built from JallatroApp.oContext, which must be set before any write.
            oError = oAESEncryption.WriteBytesToFile(JallatroApp.oContext.getFilesDir() + File.separator + getPurchaseXMLPath(), (byte[]) oError.oReturnData);
        }
        return oError;
    }

    /**
     * Loads the main purchase list and, when CCommon.checkTFPurchaseExist is true, the TF list.
     * Any exception while loading is caught and returned as Fail with its text in oReturnData;
     * otherwise the result is Success.
     */
    public CError restorePurchaseFromXML() {
        CError oError = new CError();
        oError.iReturnValue = CError.Error.Success.value();
        try {
            Purchase oPurchase = new Purchase();
            ArrayList<Purchase> arrPurchases = oPurchase.getPurchases();
            for (int iCounter = 0; iCounter < arrPurchases.size(); iCounter++) {
                Purchase objPurchase = new Purchase();
                objPurchase = arrPurchases.get(iCounter);
            }
            if (CCommon.checkTFPurchaseExist()) {
                ArrayList<Purchase> arrTFPurchases = oPurchase.getTFPurchases();
                for (int iCounter = 0; iCounter < arrTFPurchases.size(); iCounter++) {
                    Purchase objPurchase = new Purchase();
                    objPurchase = arrTFPurchases.get(iCounter);
                }
            }
        } catch (Exception e) {
            oError.oReturnData = e.toString();
            oError.iReturnValue = CError.Error.Fail.value();
        }
        return oError;
    }

    public CError SendDataToRemoteServer(String strEncyPurchaseData) {
        CError oError = new CError();
        oError.iReturnValue = CError.Error.Success.value();
        return oError;
    }

    /**
     * Parses the file at CCommon.getTFPurchaseXMLPath in the same layout as getPurchases, but
     * reads it as the Simple file type and passes the contents through
     * CTripleDESEncryption.DecryptToBase64String before stripping NULs.
     */
    public ArrayList<Purchase> getTFPurchases() {
        ArrayList<Purchase> UserPurchases = new ArrayList<Purchase>();
        CAESEncryption oAESEncryption = new CAESEncryption();
        CError oError = new CError();
        Security oSecurity = new Security();
        oError = oAESEncryption.GetFileDataFromInternalStorageFilesDir(CCommon.getTFPurchaseXMLPath(), Consts.FileType.Simple.value(), oSecurity.getEncryptionKey());
        if (oError.iReturnValue == CError.Error.Success.value()) {
            String strPurchaseXml = (String) oError.oReturnData;
            CTripleDESEncryption oDES = new CTripleDESEncryption();
            strPurchaseXml = oDES.DecryptToBase64String(strPurchaseXml);
            Pattern p = Pattern.compile("[\0]+$");
            Matcher m = p.matcher(strPurchaseXml);
            strPurchaseXml = m.replaceAll("");
            if (strPurchaseXml.trim().length() != 0) {
                DocumentBuilderFactory dbFactory
                        = DocumentBuilderFactory.newInstance();
                try {
                    // Reject DOCTYPE declarations so external entities are never resolved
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
                Purchase[] oUserPurchases = new Purchase[oPurchaseList.getLength()];
                Purchase oPurchase = new Purchase();
                for (int iCounter = 0; iCounter < oPurchaseList.getLength(); iCounter++) {
                    Purchase objPurchase = new Purchase();
                    Node oPurchaseNode = oPurchaseList.item(iCounter);
                    if (oPurchaseNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) oPurchaseNode;
                        objPurchase.strOrderID = getTagValue("transactionID", eElement);
                        DateFormat oDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date oDatePurchasedOn = oDateFormat.parse(getTagValue("datePurchasedOn", eElement));
                            objPurchase.dtPurchasedOn = oDatePurchasedOn;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Unlike getPurchases, a missing Product element or a non-numeric
                        // storeType is caught for each entry here, so that purchase is logged and
                        // skipped while the rest still load; a missing transactionID or
                        // datePurchasedOn still throws out of the method.
                        try {
                            Node oProductNode = eElement.getElementsByTagName("Product").item(0);

                            Element oProductElement = (Element) oProductNode;

                            Product oProduct = new Product();
                            oProduct.strProductID = getTagValue("id", oProductElement);
                            oProduct.intStoreType = Integer.parseInt(getTagValue("storeType", oProductElement));
                            objPurchase.oProduct = oProduct;
                            UserPurchases.add(objPurchase);
                            oUserPurchases[0] = objPurchase;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return UserPurchases;
    }
    // </editor-fold>
}
