package com.dratetro.workgroup.abplugins.metadata;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML document and finds its elements by tag name.
 */
public class xmlReader
{
	private final Reader reader;
	private Document document;

	public xmlReader(Reader reader)
	{
		this.reader = reader;
	}

	public void parse() throws SAXException, ParserConfigurationException, IOException
	{
		// Default factory settings, so the parser is not namespace aware. The reader is left open
		// for the caller to close.
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader));
	}

	/**
	 * Null until parse has run.
	 */
	Document getDocument()
	{
		return document;
	}

	/** All elements of the document with the given tag name. */
	public NodeList selectNodes(String tagName)
	{
		return document.getElementsByTagName(tagName);
	}

	/** All elements below the node with the given tag name. */
	public static NodeList selectNodes1(Node node, String tagName)
	{
		// Searches all descendants, not only children; a node that isn't an Element throws
		// ClassCastException.
		return ((Element) node).getElementsByTagName(tagName);
	}

	/** The first element below the node with the given tag name, or null. */
	public static Node selectSingleNode1(Node node, String tagName)
	{
		NodeList list = selectNodes1(node, tagName);
		// The first match in document order among all descendants.
		return list.getLength() == 0 ? null : list.item(0);
	}

	/** The text of the node. */
	public static String extractNodeValue(Node node)
	{
		return node.getTextContent();
	}
}
