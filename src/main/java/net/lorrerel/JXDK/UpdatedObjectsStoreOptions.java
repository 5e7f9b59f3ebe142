package net.lorrerel.JXDK;

import java.io.StringReader;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * The server's options for storing the list of updated objects, kept in the XML form the server
 * exchanges them in.
 */
public class UpdatedObjectsStoreOptions {
    private final String xml;

    private UpdatedObjectsStoreOptions(String xml) {
        this.xml = xml;
    }

    /**
     * @throws JAXBException if the text is no well-formed XML
     */
    public static UpdatedObjectsStoreOptions fromXml(String xml) throws JAXBException {
        // Null is rejected the same way as malformed text.
        if (xml == null) {
            throw new JAXBException("no options");
        }
        try {
            // Parsed only to check that the text is well-formed. The document is thrown away and
            // the text is kept as given.
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new JAXBException("malformed options: " + e.getMessage(), e);
        }
        return new UpdatedObjectsStoreOptions(xml);
    }

    /**
     * Returns the text exactly as passed to fromXml; nothing is serialized here.
     */
    public String toXml() throws JAXBException {
        return xml;
    }

    public String toString() {
        return xml;
    }
}
