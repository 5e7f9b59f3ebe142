package net.lorrerel.JXDK.connection.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.AbTypeConverter;
import net.lorrerel.JXDK.connection.CommandInfo;
import net.lorrerel.JXDK.connection.CommandList;
import net.lorrerel.JXDK.connection.CommandListWriter;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ParamObject;
import net.lorrerel.JXDK.connection.ParamObjectList;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.XMLHelper;
import net.lorrerel.platform.PlatformFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * {@link net.lorrerel.JXDK.connection.xml.XMLCommandListWriter} creates an XML document from a {@link net.lorrerel.JXDK.connection.CommandList} object. The document is later writte to the given output stream.
 * <p/>
 */
public class XMLCommandListWriter extends OutputStreamWriter implements CommandListWriter {
	/**
	 * Creates a XML document writer object. Data is written to the given output stream object.
	 *
	 * @param osout the output stream object to write the XML data to.
	 */
	public XMLCommandListWriter(OutputStream osout) {
		super(osout);
	}

	/**
	 * Creates a XML document writer object. Data is written to the given output stream object.
	 *
	 * @param osout    the output stream object to write the XML data to.
	 * @param charset  the name of a supported {@link java.nio.charset.Charset </code>charset<code>}
	 * @throws java.io.UnsupportedEncodingException     If the named encoding is not supported
	 */
	public XMLCommandListWriter(OutputStream osout, String charset) throws UnsupportedEncodingException {
		super(osout, charset);
	}


	/**
	 * Looked up reflectively by name and signature (URLConnection, String) from the protocol, so
	 * renaming it or changing its parameters breaks request writing at runtime. Headers must be
	 * set before getOutputStream, which commits the request.
	 */
	public static CommandListWriter createWriter(URLConnection uc, String charset) throws IOException {
		uc.setRequestProperty("ProtocolVersion", "1");
		// The declared charset must match the one given to the writer below, or the server decodes
		// the body with the wrong encoding.
		uc.setRequestProperty("Content-Type", "text/xml; charset=" + charset);
		return new XMLCommandListWriter(uc.getOutputStream(), charset);
	}

	/**
	 * The whole document is built in memory before anything is written, so a failure while
	 * building (such as binary data) leaves the stream untouched.
	 */
	public void write(net.lorrerel.JXDK.connection.CommandList commandList) throws IOException {
		Document xml = createXML(commandList);
		XMLHelper.writeDocument(xml, this);
	}

	/**
	 * Adds the XML data required to the given description of a single command to the give node object. This method should be used for <code>XML</code> version 1.0
	 *
	 * @param commandInfo the command description
	 * @param xmldoc   the document to add the nodes to
	 * @param nodeRes  the node to add the vertex XML data to
	 */
	protected static void addXML(CommandInfo commandInfo, Document xmldoc, Element nodeRes) {
		// Emits one command element with an opcode attribute and an in child holding the
		// parameters.
		String commandCode = commandInfo.getOpCode();
		ParamList params = commandInfo.getParams();

		Element nodeCommand = xmldoc.createElement(XMLTokens.XML_ELEMENT_COMMAND);

		Element nodeIn = xmldoc.createElement(XMLTokens.XML_ELEMENT_IN);

		nodeCommand.setAttribute(XMLTokens.XML_ATTR_OPCODE, commandCode);

		// The in node is attached before it is filled; DOM order is preserved either way, so this
		// order is not significant.
		nodeCommand.appendChild(nodeIn);
		addXML(params, xmldoc, nodeIn);

		nodeRes.appendChild(nodeCommand);
	}

	/**
	 * Adds the XML data required to the given <code>net.lorrerel.JXDK.ParamList</code> object to the give node object. This method should be used for XML version 1.0
	 *
	 * @param params  the list of T-Object's command parameters
	 * @param xmldoc  the document to add the nodes to
	 * @param nodeRes the node to add the XML data to
	 */
	protected static void addXML(ParamList params, Document xmldoc, Element nodeRes) {
		Enumeration keys = params.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// One param element per key; every value stored under that key is appended as a child
			// of the same element, so several values end up as sibling nodes under it.
			Element nodeParam = xmldoc.createElement(XMLTokens.XML_ELEMENT_PARAM);

			for (int i = 0; i < params.getCount(key); i++) {
				Object param = params.get(key, i);

				if (param instanceof ParamList) {
					// Nested lists recurse into the same param element rather than creating a new
					// one.
					addXML((ParamList) param, xmldoc, nodeParam);
				} else if (param instanceof ParamObjectList) {
					addXML((ParamObjectList) param, xmldoc, nodeParam);
				} else if (param instanceof PropertyList) {
					addXML((PropertyList) param, xmldoc, nodeParam);
				} else if (param instanceof PlatformFile) {
					nodeParam.appendChild(xmldoc.createCDATASection(((PlatformFile) param).toServerPath()));
				} else if (param instanceof byte[]) {
					// Any byte array aborts the whole document with an unchecked exception, since
					// XML encoding has no binary form here.
					throw new UnsupportedOperationException("Binary data not supported using XML encoding");
				} else {
					String value = AbTypeConverter.getInstance().toString(param, null);
					nodeParam.appendChild(xmldoc.createCDATASection(value));
				}
			}

			// The name attribute is set after the children; a key with zero values still yields an
			// empty param element.
			nodeParam.setAttribute(XMLTokens.XML_ATTR_NAME, key);
			nodeRes.appendChild(nodeParam);
		}
	}

	/**
	 * Adds the XML data required to the given <code>net.lorrerel.JXDK.PropertyList</code> object to the give node object. This method should be used for XML version 1.0
	 *
	 * @param params  the T-Object properties
	 * @param xmldoc  the document to add the nodes to
	 * @param nodeRes the node to add the XML data to
	 */
	protected static void addXML(PropertyList params, Document xmldoc, Element nodeRes) {
		// Each entry must have a PropertyKey key, or the cast below throws ClassCastException.
		Iterator kvit = params.entrySet().iterator();

		while (kvit.hasNext()) {
			Map.Entry kvm = (Map.Entry) kvit.next();
			PropertyKey key = (PropertyKey) kvm.getKey();
			Object value = kvm.getValue();

			Element nodeProperty = xmldoc.createElement(XMLTokens.XML_ELEMENT_PROPERTY);

			nodeProperty.setAttribute(XMLTokens.XML_ATTR_NAME, key.getPropertyName());
			// Flags are encoded as letters, see convertFlags; a key with neither bit yields an
			// empty flags attribute.
			nodeProperty.setAttribute(XMLTokens.XML_ATTR_FLAGS, convertFlags(key.getFlags()));

			// A null value produces a property element with no text child, which is distinct from
			// an empty CDATA section.
			if (value != null) {
				String valueString = AbTypeConverter.getInstance().toString(value, null);

				nodeProperty.appendChild(xmldoc.createCDATASection(valueString));
			}

			nodeRes.appendChild(nodeProperty);
		}
	}

	/**
	 * Adds the XML data required to the given <code>net.lorrerel.JXDK.ParamObjectList</code> object to the give node object. This method should be used for XML version 1.0
	 *
	 * @param res     the T-Objects
	 * @param xmldoc  the document to add the nodes to
	 * @param nodeRes the node to add the T-Objects XML data to
	 */
	protected static void addXML(ParamObjectList res, Document xmldoc, Element nodeRes) {
		Enumeration e = res.elements();

		while (e.hasMoreElements()) {
			ParamObject obj = (net.lorrerel.JXDK.connection.ParamObject) e.nextElement();
			Element nodeObject = xmldoc.createElement(XMLTokens.XML_ELEMENT_OBJECT);
			// The handle must be non-null, or toString throws NullPointerException.
			nodeObject.setAttribute(XMLTokens.XML_ATTR_HANDLE, obj.getHandle().toString());

			if (obj.getPropertyList() != null) {
				addXML(obj.getPropertyList(), xmldoc, nodeObject);
			}

			nodeRes.appendChild(nodeObject);
		}

		// The type attribute is set even for an empty list, so the receiver can still tell it is
		// an object list.
		nodeRes.setAttribute(XMLTokens.XML_ATTR_TYPE, XMLValues.XML_VAL_OBJECT_LIST);
	}

	/**
	 * Converts the commandlist object into a XML document instance.
	 *
	 * @param commandList the desired command list.
	 * @return an instance of the XML <code>Document</code> object
	 * @throws java.io.IOException if something goes wrong while converting the command list object to a <code>Document</code> object
	 */
	protected static Document createXML(CommandList commandList) throws IOException {
		Document xmldoc;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			xmldoc = db.newDocument();

			// The version child is always the first child of the root, ahead of every command.
			Element nodeRes = xmldoc.createElement(XMLTokens.XML_ELEMENT_XML);
			Element nodeVersion = xmldoc.createElement(XMLTokens.XML_ELEMENT_VERSION);
			nodeVersion.setAttribute(XMLTokens.XML_ATTR_NUMBER, XMLValues.XML_VAL_VERSION_1_0);
			nodeRes.appendChild(nodeVersion);

			Enumeration e = commandList.elements();

			while (e.hasMoreElements()) {
				CommandInfo commandInfo = (CommandInfo) e.nextElement();
				addXML(commandInfo, xmldoc, nodeRes);
			}

			xmldoc.appendChild(nodeRes);
		}
		catch (ParserConfigurationException pce) {
			// Wrapped so callers only handle IOException, with the original kept as the cause.
			IOException ioe = new IOException(pce.getMessage());
			ioe.initCause(pce);
			throw ioe;
		}

		return xmldoc;
	}

	/**
	 * Only bits 0x01 and 0x10 are mapped, other bits are dropped. Example: 0x11 gives "if", 0x10
	 * gives "f", 0 gives "".
	 */
	private static String convertFlags(int flags) {
		String result = "";

		if ((flags & 1) != 0)
			result += "i";

		if ((flags & 0x10) != 0)
			result += "f";

		return result;
	}
}
