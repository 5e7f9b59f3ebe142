package net.lorrerel.JXDK.commands;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.ToStringHelper;

/**
 * Get image information for a given Proxy URL.
 *
 */
public class GetProxyImageInfoCommand implements Command<Map<String,Object>>, Param {
    /**
     * String keys under which the result map of execute is expected to hold the image attributes;
     * the values here are the wire names, so some differ from the constant name (FORMAT is
     * "FormatDesc", IMAGE_TYPE is "PreviewType").
     */
    public static final String URL = "URL";
    public static final String CURRENT_FRAME = "CurrentFrame";
    public static final String WIDTH = "Width";
    public static final String HEIGHT = "Height";
    public static final String DIMENSION = "Dimension";
    public static final String FORMAT = "FormatDesc";
    public static final String BITS_PER_PIXEL = "BitsPerPixel";
    public static final String BYTES_PER_LINE = "BytesPerLine";
    public static final String BITMAP_SIZE = "BitmapSize";
    public static final String COMPRESSION = "Compression";
    public static final String PALETTE_SIZE = "PaletteSize";
    public static final String FRAME_COUNT = "FrameCount";
    public static final String IMAGE_TYPE = "PreviewType";
    public static final String SERVER_MODIFICATION_TIME = "ServerModificationTime";
    public static final String TRANSPARENCY_INDEX = "TransparencyIndex";

    /**
     * The type of image returned by the GetProxyImageInfoCommand command.
     *
     */
    public static final class ImageType implements Serializable {
        private static final long serialVersionUID = 885738421631484176L;
        /**
         * Registry of every ImageType by lower-cased name; filled by the constructor, so it must
         * be declared before the IMAGE_TYPE_ICON and IMAGE_TYPE_IMAGE constants are built.
         */
        private static final Map<String,ImageType> privateValues =
                new HashMap<String,ImageType>();

        /**
         * Lookup is case-insensitive: "ICON" and "icon" both yield IMAGE_TYPE_ICON. An unknown
         * name returns null, and a null argument throws NullPointerException.
         */
        public static ImageType valueOf( final String imageType ) {
            return privateValues.get( imageType.toLowerCase( Locale.ENGLISH ) );
        }

        private final String imageType;

        private ImageType( final String imageType ) {
            // Locale.ENGLISH keeps lower-casing stable regardless of the default locale, so a name
            // stored here always matches the key valueOf computes.
            this.imageType = imageType.toLowerCase(Locale.ENGLISH);
            privateValues.put(this.imageType, this);
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return imageType;
        }

        // make sure only singletons get deserialized
        private Object readResolve() {
            // Replaces a deserialized copy with the registered instance so identity comparison
            // against IMAGE_TYPE_ICON and IMAGE_TYPE_IMAGE keeps working.
            return privateValues.get(imageType);
        }
    }

    /** Indicates that the image returned is an icon. */
    public static final ImageType IMAGE_TYPE_ICON = new ImageType( "icon" );

    /** Indicates that the image returned is a full-size image thumbnail. */
    public static final ImageType IMAGE_TYPE_IMAGE = new ImageType( "image" );

    /** A DR image that will always be an icon since either the image was a managed type that
     * is supposed to be an icon, or JXD could not handle it as an image.
     */
    public static final String FORCED_ICON = "forcedIcon";

    /**
     * utility method, given a URL of a proxy or thumbnail that you want to
     * check if it's a local image.
     */
    public static boolean isLocalImage( final URL url ) {
        // Only the protocol is checked; "FILE:" and "jar:" both count as local, while any other
        // scheme such as http is treated as remote.
        String protocol = url.getProtocol();
        return protocol.equalsIgnoreCase("file") || protocol.equalsIgnoreCase("jar");
    }

    /**
     * Obtain an instance of GetProxyImageInfoCommand
     */
    public static GetProxyImageInfoCommand create() {
        return CommandFactory.getInstance().createParam(GetProxyImageInfoCommand.class);
    }

    protected GetProxyImageInfoCommand() { /* nothing to do*/ }

    /**
     * Shallow copy; the class holds no instance fields, so the copy shares nothing mutable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public Map<String,Object> executeGetInfo( final ResponseHandler responseHandler, final Node node )
      throws CommandFailedException, OperationVetoException {
      return execute( responseHandler, node );
    }

    public Map<String,Object> execute( final ResponseHandler responseHandler, final Node node )
            throws CommandFailedException, OperationVetoException {
        // The result is whatever the visitor returns, cast unchecked to a map keyed by the
        // constants above.
        return CommandVisitorAccessor.instance()
                                       .createGetProxyImageInfoVisitor()
                                       .execute( responseHandler, node);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return new ToStringHelper(this).toString();
    }
}
