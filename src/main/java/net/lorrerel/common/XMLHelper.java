package net.lorrerel.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jetbrains.annotations.NonNls;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A helper to simplify handling of XML tree.
 * <br>
 */
public class XMLHelper {

    /**
     * Cached document builder factories to create a DocumentBuilder. Index 0
     * holds the non-validating factory, index 1 the validating one.
     */
    private static final List<Reference<DocumentBuilderFactory>> docBuilderFactoryRef = Arrays.<Reference<DocumentBuilderFactory>>asList(null, null);

    private final Element element;

    /**
     * Creates a helper for the given element.
     */
    public XMLHelper(Element element) {
        if (element == null) {
            throw new NullPointerException("element");
        }
        this.element = element;
    }

    /**
     * Returns name of this element as String.
     */
    public String getTagName() {
        return element.getTagName();
    }

    /**
     * Returns the element this instance wraps.
     */
    public Element getElement() {
        return element;
    }

    /**
     * Checks whether the element has the named attribute.
     */
    public boolean hasAttribute(@NonNls String name) {
        // The attribute node is used because DOM getAttribute returns "" for a missing attribute,
        // which cannot be told apart from an empty value.
        return element.getAttributeNode(name) != null;
    }

    /**
     * Gets an attribute from this element.
     *
     * @throws AttributeMissingException
     *             if the attribute is missing
     */
    public String getAttribute(@NonNls String name) throws AttributeMissingException {
        Attr attrNode = element.getAttributeNode(name);
        if (attrNode == null) {
            throw new AttributeMissingException(name);
        }
        return attrNode.getValue();
    }

    /**
     * Gets an attribute from this element, substituting another value if it is missing.
     */
    public String getAttribute(@NonNls String name, @NonNls String defaultValue) {
        try {
            return getAttribute(name);
        } catch (AttributeMissingException ex) {
            return defaultValue;
        }
    }

    /**
     * Get an int value of this attribute.
     *
     * @throws AttributeMissingException
     *             if the attribute is missing
     * @throws NumberFormatException
     *             if the value does not represent an int value
     * @see #getAttributeInt(String,int)
     */
    public int getAttributeInt(@NonNls String name) throws AttributeMissingException {
        // NumberFormatException is unchecked. The defaulting overloads use their default only for
        // a missing attribute, not for a malformed one.
        return Integer.parseInt(getAttribute(name));
    }

    /**
     * Gets a long value of this attribute.
     */
    public long getAttributeLong(@NonNls String name) throws AttributeMissingException {
        return Long.parseLong(getAttribute(name));
    }

    /**
     * Gets an attribute as a long value. If the attribute is missing, it
     * returns a default value.
     */
    public long getAttributeLong(@NonNls String name, long defaultValue) {
        try {
            return getAttributeLong(name);
        } catch (AttributeMissingException ex) {
            return defaultValue;
        }
    }

    /**
     * Get an int value of this attribute.
     *
     * @param name
     *            name of the attribute
     * @param defaultValue
     *            default value which is used if this attribute is not specified
     * @throws NumberFormatException
     *             if the value does not represent an int value
     */
    public int getAttributeInt(@NonNls String name, int defaultValue) {
        try {
            return getAttributeInt(name);
        } catch (AttributeMissingException ex) {
            return defaultValue;
        }
    }

    /**
     * Get a boolean value of this attribute.
     *
     * @throws AttributeMissingException
     *             if the attribute is missing
     */
    public boolean getAttributeBoolean(@NonNls String name) throws AttributeMissingException {
        String value = getAttribute(name);
        // Only exact, case-sensitive "true" and "false" are recognised. Any other value except "0"
        // is true, including "TRUE", "no" and "".
        if (value.equals("true")) { // NOI18N
            return true;
        }
        if (value.equals("false")) { // NOI18N
            return false;
        }
        return (!(value.equals("0"))); // NOI18N
    }

    /**
     * Get a boolean value of this attribute.
     *
     * @param name
     *            name of the attribute
     * @param defaultValue
     *            default value which is used if this attribute is not specified
     */
    public boolean getAttributeBoolean(@NonNls String name, boolean defaultValue) {
        try {
            return getAttributeBoolean(name);
        } catch (AttributeMissingException ex) {
            return defaultValue;
        }
    }

    /**
     * Gets the content of this element. Looks for child node containing CDATA
     * or text and returns its value.
     */
    public String getContent() throws ElementMissingException {
        final NodeList children = getElement().getChildNodes();
        // An element with no children yields "". An element whose children hold neither CDATA nor
        // text, such as only elements, throws instead.
        if ((children == null) || (children.getLength() == 0)) {
            return ""; // NOI18N
        }
        // CDATA wins over text even if text comes first. Only one node is returned, so for
        // text-CDATA-text only the CDATA part is returned, untrimmed.
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
                return child.getNodeValue();
            }
        }
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE) {
                return child.getNodeValue();
            }
        }
        throw new ElementMissingException("#text"); // NOI18N
    }

    /**
     * Gets the content of this element, and parses it to int.
     */
    public int getContentInt() throws ElementMissingException {
        // The content is not trimmed, so whitespace around the number makes parseInt throw.
        return Integer.parseInt(getContent());
    }

    /**
     * Checks whether this element has the named child element.
     */
    public boolean hasChild(@NonNls String tagName) {
        try {
            getChildByTagName(tagName);
            return true;
        } catch (ElementMissingException e) {
            return false;
        }
    }

    /**
     * Gets the first child element with the given name that is a child of this
     * element.
     */
    public XMLHelper getChildByTagName(@NonNls String tagName)
            throws ElementMissingException {
        final NodeList children = getElement().getChildNodes();
        final int length = children.getLength();
        for (int i = 0; i < length; i++) {
            Node child = children.item(i);
            // Only direct children are matched. The tag name is compared against getNodeName,
            // which includes any namespace prefix.
            if ((child.getNodeType() == Node.ELEMENT_NODE)
                    && child.getNodeName().equals(tagName)) {
                return new XMLHelper((Element) child);
            }
        }
        throw new ElementMissingException(tagName);
    }

    /**
     * Gets all children this element with the given name.
     */
    public XMLHelper[] getChildrenByTagName(@NonNls String tagName) {
        final NodeList children = getElement().getChildNodes();
        final int length = children.getLength();
        List<XMLHelper> v = new ArrayList<XMLHelper>(length);
        for (int i = 0; i < length; i++) {
            Node child = children.item(i);
            if ((child.getNodeType() == Node.ELEMENT_NODE)
                    && child.getNodeName().equals(tagName)) {
                v.add(new XMLHelper((Element) child));
            }
        }
        return ArrayUtilities.createArray(v, XMLHelper.class);
    }

    /**
     * Gets the children of this element, but only Elements. White space is
     * skipped.
     */
    public XMLHelper[] getChildren() {
        final NodeList children = getElement().getChildNodes();
        final int length = children.getLength();
        List<XMLHelper> v = new ArrayList<XMLHelper>(length);
        for (int i = 0; i < length; i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                v.add(new XMLHelper((Element) child));
            }
        }
        return ArrayUtilities.createArray(v, XMLHelper.class);
    }

    /**
     * Gets descendant element with the given name.
     */
    public XMLHelper getElementByTagName(@NonNls String tagName)
            throws ElementMissingException {
        // This searches all descendants in document order, not just direct children. item(0) is
        // null when nothing matches.
        final Element result = (Element) getElement().getElementsByTagName(
                tagName).item(0);
        if (result == null) {
            throw new ElementMissingException(tagName);
        }
        return new XMLHelper(result);
    }

    /**
     * Gets all descendants of the element with the given name.
     */
    public XMLHelper[] getElementsByTagName(@NonNls String tagName) {
        return convert(getElement().getElementsByTagName(tagName));
    }

    /**
     * Gets a desendant element to a path. The path is a list of tags, separated
     * with a '/' character, like "a/b/c". This describes a descendant "c" of "b"
     * of "a". If there are more than one element in any level, only the first
     * element is returned.
     */
    public XMLHelper getElementByPath(@NonNls String path) throws ElementMissingException {
        // StringTokenizer skips empty segments, so "a//b" equals "a/b" and an empty path returns
        // this. Each step looks only at direct children.
        StringTokenizer t = new StringTokenizer(path, "/"); // NOI18N
        XMLHelper result = this;
        while (t.hasMoreTokens()) {
            result = result.getChildByTagName(t.nextToken());
        }
        return result;
    }

    /**
     * Returns the result of a XPath query. The path is written in XPath
     * notation.
     *
     * @param xPathQuery the query string.
     * @return an array of <code>XMLHelper</code>s - empty array if nothing matched.
     */
    public XMLHelper[] getChildrenByQuery(@NonNls String xPathQuery) {
        try {
            // The query must select only elements, because convert casts every node to Element. An
            // invalid expression surfaces as IllegalArgumentException.
            XPathFactory factory = XPathFactory.newInstance();
            XPath xpath = factory.newXPath();
            XPathExpression expr = xpath.compile(xPathQuery);
            Object result = expr.evaluate(getElement(), XPathConstants.NODESET);
            return convert((NodeList) result);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Creates a new document, parses the input stream into the document, and
     * returns the root of the document.
     */
    public static XMLHelper getDocumentRoot(InputStream documentData) throws SAXException, IOException {
        if (documentData == null) {
            throw new IllegalArgumentException("documentData == null");
        }
        return getDocumentRoot(new InputSource(documentData));
    }

    /**
     * Creates a new document, parses the input stream into the document, using
     * a local DTD and returns the root of the document.
     */
    public static XMLHelper getDocumentRoot(InputStream documentData, final URL dtd) throws SAXException, IOException {
        try {
            // The validating factory is used. The handler below turns warnings as well as errors
            // into exceptions, so any validation issue aborts the parse.
            DocumentBuilderFactory builderFactory = getDocumentBuilderFactory(true);
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            builder.setErrorHandler(new ErrorHandler() {

                public void error(SAXParseException exception) throws SAXException {
                    throw exception;
                }

                public void fatalError(SAXParseException exception) throws SAXException {
                    throw exception;
                }

                public void warning(SAXParseException exception) throws SAXException {
                    throw exception;
                }
            });
            builder.setEntityResolver(new EntityResolver() {

                public InputSource resolveEntity(String publicId, String systemId) throws IOException {
                    // Every external entity resolves to the given DTD, whatever its public or
                    // system id; a new stream is opened per request.
                    return new InputSource(dtd.openStream());
                }
            });
            InputSource source = new InputSource(documentData);
            // The DTD URL serves as the system id so that relative references resolve against it.
            source.setSystemId(dtd.toString());
            Document document = builder.parse(source);
            return new XMLHelper(document.getDocumentElement());
        } catch (ParserConfigurationException parserConfigException) {
            // A configuration failure here is treated as an unrecoverable setup error, not a parse
            // error.
            throw new AssertionError(parserConfigException);
        }
    }

    /**
     * Creates a new document, parses the input into the document, and returns
     * the root of the document.
     */
    public static XMLHelper getDocumentRoot(Reader documentData) throws SAXException, IOException {
        if (documentData == null) {
            throw new IllegalArgumentException("documentData == null");
        }
        return getDocumentRoot(new InputSource(documentData));
    }

    /**
     * Creates a new document, parses the String into the document, and returns
     * the root of the document.
     */
    public static XMLHelper getDocumentRoot(@NonNls String documentData) throws SAXException, IOException {
        if (documentData == null) {
            throw new IllegalArgumentException("documentData == null");
        }
        return getDocumentRoot(new InputSource(new StringReader(documentData)));
    }

    @SuppressWarnings("unchecked")
    private static DocumentBuilderFactory getDocumentBuilderFactory(boolean validating) throws ParserConfigurationException {
        DocumentBuilderFactory factory;
        final int index = validating ? 1 : 0;
        // The soft reference may have been cleared by GC, in which case the factory is rebuilt and
        // cached again.
        factory = docBuilderFactoryRef.get(index) != null ? docBuilderFactoryRef.get(index).get() : null;
        if (factory == null) {
            // Create and cache a new factory
            factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validating);
            if (!validating) {
                // Do not resolve external entities of unvalidated documents
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            // Use soft reference to let the factory go gc
            docBuilderFactoryRef.set(index, new SoftReference<DocumentBuilderFactory>(factory));
        }
        return factory;
    }

    /**
     * Creates a new document, parses the data to it, and returns the root of the document.
     *
     * @param source to create the document from.
     * @return the root of the document.
     */
    protected static XMLHelper getDocumentRoot(InputSource source) throws SAXException, IOException {
        try {
            DocumentBuilderFactory docBuilderFactory = getDocumentBuilderFactory(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document document = docBuilder.parse(source);
            return new XMLHelper(document.getDocumentElement());
        } catch (ParserConfigurationException parserConfigException) {
            throw new AssertionError(parserConfigException);
        }
    }

    /**
     * Creates a new document, parses the data to it, and returns the root of the document.
     */
    public static XMLHelper getDocumentRoot(File documentData) throws SAXException, IOException {
        if (documentData == null) {
            throw new IllegalArgumentException("documentData == null");
        }
        try {
            DocumentBuilderFactory docBuilderFactory = getDocumentBuilderFactory(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document document = docBuilder.parse(documentData);
            return new XMLHelper(document.getDocumentElement());
        } catch (ParserConfigurationException parserConfigException) {
            throw new AssertionError(parserConfigException);
        }
    }

    /**
     * Escapes characters that are illegal in XML.
     *
     * Invalid characters are represented by their decimal numeric character
     * reference, like <code>&amp;#1;</code>.
     *
     * @param xmlData the data to escape.
     * @return the escaped data.
     */
    @NonNls
    public static String escapeXMLString(@NonNls String xmlData) {
        StringBuilder escapedData = new StringBuilder(xmlData.length());
        boolean modified = false;
        for (int i = 0; i < xmlData.length(); i++) {
            final char c = xmlData.charAt(i);
            // TODO: allow/disallow surrogates?
            if (Character.isHighSurrogate(c) && i + 1 < xmlData.length() && Character.isLowSurrogate(xmlData.charAt(i + 1))) {
                escapedData.append(c).append(xmlData.charAt(++i));
            } else if (c == '\t' || c == '\n' || c == '\r' || ((c >= 0x0020) && (c <= 0xd7ff)) || ((c >= 0xe000) && (c <= 0xfffd))) {
                escapedData.append(c);
            } else {
                escapedData.append("&#").append((int) c).append(";");
                modified = true;
            }
        }
        // The original instance is returned when nothing needed escaping.
        if (modified) {
            return escapedData.toString();
        } else {
            return xmlData;
        }
    }

    /**
     * Writes a document object into an output stream.
     *
     * @param doc the document object to write.
     * @param out the stream to write the document to.
     * @throws IOException if an I/O error occurs.
     */
    public static void writeDocument(Document doc, OutputStream out) throws IOException {
        getDocWriter(doc, null).write(out);
    }

    /**
     * Writes a document object into an output stream with some additional (output-) properties.
     *
     * @param doc the document object to write.
     * @param out the stream to write the document to.
     * @param outputProperties properties used for writing the doc to the stream.
     * @throws IOException if an I/O error occurs.
     */
    public static void writeDocument(Document doc, OutputStream out, Properties outputProperties) throws IOException {
        getDocWriter(doc, outputProperties).write(out);
    }

    /**
     * Writes a document object into an writer.
     *
     * @param doc the document object to write.
     * @param writer the writer to write the document to.
     * @throws IOException if an I/O error occurs.
     */
    public static void writeDocument(Document doc, Writer writer) throws IOException {
        getDocWriter(doc, null).write(writer);
    }

    private static DocWriter getDocWriter(Document doc, Properties outputProperties) {
        return new TransformerWriter(doc, outputProperties);
    }

    /**
     * Converts a node list to a list of XMLHelpers.
     */
    private static XMLHelper[] convert(NodeList list) {
        int length = list.getLength();
        XMLHelper[] array = new XMLHelper[length];
        for (int i = 0; i < length; i++) {
            // Every node in the list must be an Element, otherwise the cast throws
            // ClassCastException.
            array[i] = new XMLHelper((Element) list.item(i));
        }
        return array;
    }
}
