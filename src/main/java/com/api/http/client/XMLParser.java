/*
 * Wraps the platform DOM parser. getDomElement turns reply text into a Document and maps each
 * checked parser failure to a RestParseException with a prefix that names the cause. getValue
 * reads the text of one element from that Document.
 */
package com.api.http.client;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>Description: Reads the XML replies of the Rest API into a DOM.</p>
 */
public class XMLParser
{

	/**
	 * Parses the XML text. Elements are found by their plain tag name.
	 */
	public Document getDomElement(String xml) throws RestParseException
	{
		try {
			// A new builder on every call, from a factory that is not namespace-aware. A null
			// string fails with an unchecked exception before parsing starts.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			throw new RestParseException("XML parser unavailable: " + e.getMessage());
		} catch (SAXException e) {
			throw new RestParseException("Invalid XML reply: " + e.getMessage());
		} catch (IOException e) {
			throw new RestParseException("Unreadable XML reply: " + e.getMessage());
		}
	}

	/**
	 * The text of the first element named tagName inside item, or "" when there is none.
	 */
	public String getValue(Element item, String tagName)
	{
		// Searches all descendants in document order, not only the direct children, so a nested
		// element with the same name can be the one found.
		NodeList n = item.getElementsByTagName(tagName);
		if (n.getLength() == 0) {
			return "";
		}
		// getTextContent joins the text of all nodes inside the element, and an empty element also
		// gives "".
		return n.item(0).getTextContent();
	}

}
