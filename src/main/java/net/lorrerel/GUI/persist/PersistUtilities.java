/*
 * Converts objects to and from XML with one shared XStream instance, letting strategies store
 * arbitrary objects as plain strings.
 */
package net.lorrerel.GUI.persist;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;
import com.thoughtworks.xstream.io.xml.XppDriver;

public class PersistUtilities {

    
    private static final XStream XSTREAM_1_1_COMPATIBLE = create11CompatibleInstance();

    private PersistUtilities() { /*Do nothing*/ }

    public static XStream create11CompatibleInstance() {
        final XmlFriendlyNameCoder nameCoder = new XmlFriendlyNameCoder();
        // Overriding useXStream11XmlFriendlyMapper to return true makes this instance use
        // XStream's 1.1-style XML-friendly mapping together with the given name coder.
        return new XStream(new XppDriver(nameCoder)) {
            protected boolean useXStream11XmlFriendlyMapper() {
                return true;
            }
        };
    }

    public static Object fromXml(String xmlBlob) throws IncompatibleFormatException {
        // Null passes through both ways: a missing key read as null yields a null object, and
        // toXml(null) gives null.
        if (xmlBlob == null) return null;
        try {
            return XSTREAM_1_1_COMPATIBLE.fromXML(xmlBlob);
        } catch (XStreamException e) {
            throw new IncompatibleFormatException(e);
        }
    }

    public static String toXml(Object value) {
        if (value == null) return null;
        return XSTREAM_1_1_COMPATIBLE.toXML(value);
    }

}
