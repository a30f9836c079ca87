package com.jallatro.dailytestprep.Controller;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads downloaded XML into a DOM document and gives the text of its elements.
 */
public class XMLParser {

    public XMLParser() {
    }

    /**
     * Parses the XML text. Returns null when the text is not well-formed XML.
     */
    public Document getDomElement(String xml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setCoalescing(true);
            InputSource is = new InputSource(new StringReader(xml));
            return dbf.newDocumentBuilder().parse(is);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Text of the first element named tagName inside item (CDATA included, so escaped markup comes
     * back as text), or null when there is no such element.
     */
    public String getValue(Element item, String tagName) {
        NodeList nl = item.getElementsByTagName(tagName);
        if (nl.getLength() == 0) {
            return null;
        }
        return nl.item(0).getTextContent();
    }
}
