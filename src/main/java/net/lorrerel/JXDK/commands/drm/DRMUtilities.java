package net.lorrerel.JXDK.commands.drm;

import java.io.StringReader;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.PropertyException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.Instant;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Converts DRMs to and from the property maps and the XML strings ({@code <p n="key">value</p>}
 * entries) in which the server stores them.
 */
public final class DRMUtilities
{
    public static final PropertyKey DRM_UID = PropertyKey.get("UID", 0);
    public static final PropertyKey DRM_FRAME_NUMBER = PropertyKey.get("FrameNumber", 0);
    public static final PropertyKey DRM_LENGTH = PropertyKey.get("length", 0);
    /** modification date in seconds since 1970 */
    public static final PropertyKey DRM_MOD_DATE = PropertyKey.get("modDate", 0);
    public static final PropertyKey DRM_COLOR = PropertyKey.get("Color", 0);
    public static final PropertyKey DRM_USERNAME = PropertyKey.get("Username", 0);
    public static final PropertyKey DRM_COMMENT = PropertyKey.get("Comment", 0);
    /** "1" for deleted, "0" otherwise */
    public static final PropertyKey DRM_DELETED = PropertyKey.get("deleted", 0);

    private static final String ROOT = "Restriction";
    /**
     * Both parseUid and propertyMapToDRM test the text against this before building a UMID.
     */
    private static final Pattern UMID_PATTERN = Pattern.compile("\\w{26}-\\w{6}-\\w{16}-\\w{12}-\\w{4}");

    private DRMUtilities()
    {
    }

    /**
     * @throws IllegalArgumentException if the text is no UMID
     */
    public static UMID parseUid(String uid)
    {
        if (uid == null || !UMID_PATTERN.matcher(uid).matches())
        {
            throw new IllegalArgumentException("invalid uid: " + uid);
        }
        return new UMID(uid);
    }

    /**
     * Builds a DRM from its properties. Frame number and length are required; a missing or invalid
     * uid gets a fresh one, a missing modification date the current time.
     *
     * @throws PropertyException if a required property is missing or a value has the wrong type
     */
    public static DRM propertyMapToDRM(PropertyMap properties) throws PropertyException
    {
        String uid = properties.getString(DRM_UID, "");
        long modDate = properties.getLong(DRM_MOD_DATE, -1);
        // A uid that fails the pattern, including the empty default, is passed as null. Frame
        // number and length have no default, so a missing one throws here.
        DRM.Builder builder = new DRM.Builder(UMID_PATTERN.matcher(uid).matches() ? new UMID(uid) : null,
                properties.getLong(DRM_FRAME_NUMBER), properties.getLong(DRM_LENGTH),
                properties.getString(DRM_USERNAME, ""))
            .color(AnnotationColor.fromNativeName(properties.getString(DRM_COLOR, "")))
            .comment(properties.getString(DRM_COMMENT, ""))
            .deleted("1".equals(properties.getString(DRM_DELETED, "0")));
        // The -1 default marks a missing date. Stored dates are in seconds, so 90 becomes 90000
        // ms.
        if (modDate >= 0)
        {
            builder.modificationTime(Instant.valueOf(modDate * 1000));
        }
        try
        {
            return builder.create();
        }
        catch (IllegalArgumentException e)
        {
            // Any rejection by create is reported against the frame number key, whatever value
            // caused it.
            throw new PropertyTypeException(DRM_FRAME_NUMBER, e);
        }
    }

    public static PropertyMap drmToPropertyMap(DRM drm)
    {
        PropertyList properties = new PropertyList();
        properties.put(DRM_UID, drm.getUid().toString());
        properties.put(DRM_FRAME_NUMBER, drm.getFrameNumber());
        properties.put(DRM_LENGTH, drm.getDuration());
        // Milliseconds are truncated to whole seconds: 90999 ms is stored as 90, so a round trip
        // through propertyMapToDRM drops the sub-second part.
        properties.put(DRM_MOD_DATE, drm.getModificationTime().getMillis() / 1000);
        properties.put(DRM_COLOR, drm.getColor().getNativeName());
        properties.put(DRM_USERNAME, drm.getUserName());
        properties.put(DRM_COMMENT, drm.getComment());
        // Written as the "1"/"0" strings that propertyMapToDRM reads; any other stored value reads
        // back as not deleted.
        properties.put(DRM_DELETED, drm.isDeleted() ? "1" : "0");
        return properties;
    }

    /**
     * Writes the properties as the XML string stored on the server.
     */
    public static String drmPropertiesToString(PropertyMap properties)
    {
        // Keys and values get the same escaping. A null value is written as the text "null" by
        // String.valueOf.
        StringBuilder xml = new StringBuilder("<").append(ROOT).append(">");
        for (Map.Entry<PropertyKey, Object> entry : properties.entrySet())
        {
            xml.append("<p n=\"").append(escape(entry.getKey().getPropertyName())).append("\">")
               .append(escape(String.valueOf(entry.getValue()))).append("</p>");
        }
        return xml.append("</").append(ROOT).append(">").toString();
    }

    /**
     * Reads the properties from an XML string as stored on the server; every {@code p} element
     * gives one property named by its {@code n} attribute.
     *
     * @throws IllegalArgumentException if the text is no well-formed XML
     */
    public static PropertyMap stringToDrmProperties(String xml)
    {
        PropertyList properties = new PropertyList();
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // A document with a DOCTYPE fails to parse and ends up as the IllegalArgumentException
            // below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = factory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            // This finds p elements at any depth, in document order. A missing n attribute yields
            // an empty property name.
            NodeList entries = root.getElementsByTagName("p");
            for (int i = 0; i < entries.getLength(); i++)
            {
                Element entry = (Element) entries.item(i);
                properties.put(PropertyKey.get(entry.getAttribute("n"), 0), entry.getTextContent());
            }
        }
        catch (Exception e)
        {
            // Every failure, parser setup included, is wrapped, and the message carries the whole
            // input text.
            throw new IllegalArgumentException("malformed DRM: " + xml, e);
        }
        return properties;
    }

    private static String escape(String text)
    {
        // The & is replaced first, so the entities added by the later replacements are not escaped
        // a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
