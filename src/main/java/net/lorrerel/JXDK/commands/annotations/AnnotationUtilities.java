package net.lorrerel.JXDK.commands.annotations;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.PropertyException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyTypeException;
import net.lorrerel.JXDK.Track;
import net.lorrerel.JXDK.cache.DiskCache;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ImageUtilities;

/**
 * Converts frame annotations to and from the frame locators (XML strings of
 * {@code <p n="key">value</p>} entries) the server stores, and keeps their thumbnails.
 */
public final class AnnotationUtilities
{
    /**
     * The property names become the n attributes of the locator XML. Changing one changes what is
     * written and read on the server.
     */
    public static final PropertyKey FRAMELOCATOR_UID = PropertyKey.get("UID", 0);
    public static final PropertyKey FRAMELOCATOR_FRAME_NUMBER = PropertyKey.get("FrameNumber", 0);
    public static final PropertyKey FRAMELOCATOR_COLOR = PropertyKey.get("Color", 0);
    public static final PropertyKey FRAMELOCATOR_USERNAME = PropertyKey.get("Username", 0);
    public static final PropertyKey FRAMELOCATOR_COMMENT = PropertyKey.get("Comment", 0);
    public static final PropertyKey FRAMELOCATOR_TRACK = PropertyKey.get("Track", 0);
    /** the annotation strings, separated by '|' */
    public static final PropertyKey FRAMELOCATOR_ANNOTATIONS = PropertyKey.get("Annotations", 0);
    public static final PropertyKey FRAMELOCATOR_TIMECODE = PropertyKey.get("Timecode", 0);

    /**
     * Word characters in groups of 26, 6, 16, 12 and 4, joined by '-'. matches() requires the
     * whole string to fit.
     */
    private static final Pattern UMID_PATTERN = Pattern.compile("\\w{26}-\\w{6}-\\w{16}-\\w{12}-\\w{4}");

    /** Thumbnails are scaled to fit into this size. */
    private static final int THUMBNAIL_WIDTH = Configuration.getInstance().getInt(
            "net.lorrerel.JXDK.commands.annotations.AnnotationUtilities.thumbnailWidth", 160);
    private static final int THUMBNAIL_HEIGHT = Configuration.getInstance().getInt(
            "net.lorrerel.JXDK.commands.annotations.AnnotationUtilities.thumbnailHeight", 120);

    /**
     * Created lazily inside the synchronized getDiskCache.
     */
    private static AnnotationDiskCache diskCache;

    private AnnotationUtilities()
    {
    }

    /**
     * @return whether the text has the form of a UMID
     */
    public static boolean isValidUMID(String uid)
    {
        return uid != null && UMID_PATTERN.matcher(uid).matches();
    }

    /**
     * Builds an annotation from the properties of a frame locator. The frame number is required;
     * a missing or invalid uid gets a fresh one.
     *
     * @throws PropertyException if the frame number is missing or a value is invalid
     */
    public static FrameAnnotation mapToAnnotation(PropertyMap properties) throws PropertyException
    {
        // Missing text values default to "". The frame number has no default, so a missing one
        // throws.
        String uid = properties.getString(FRAMELOCATOR_UID, "");
        String annotations = properties.getString(FRAMELOCATOR_ANNOTATIONS, "");
        FrameAnnotation.Builder builder = new FrameAnnotation.Builder(properties.getLong(FRAMELOCATOR_FRAME_NUMBER),
                properties.getString(FRAMELOCATOR_USERNAME, ""))
            .uid(isValidUMID(uid) ? new UMID(uid) : null)
            .color(AnnotationColor.fromNativeName(properties.getString(FRAMELOCATOR_COLOR, "")))
            .comment(properties.getString(FRAMELOCATOR_COMMENT, ""))
            .annotations(annotations.length() == 0 ? new HashSet<String>()
                    : new HashSet<String>(Arrays.asList(annotations.split("\\|"))));
        String track = properties.getString(FRAMELOCATOR_TRACK, "");
        // An empty track leaves the builder's default track.
        if (track.length() > 0)
        {
            builder.track(AnnotationTrack.get(track));
        }
        try
        {
            return builder.create();
        }
        catch (IllegalArgumentException e)
        {
            // The builder's rejection is reported as a type error of the frame number key.
            throw new PropertyTypeException(FRAMELOCATOR_FRAME_NUMBER, e);
        }
    }

    /**
     * @return the frame locator describing the annotation
     */
    public static FrameLocator toFrameLocator(FrameAnnotation annotation)
    {
        return new FrameLocator(toXml(annotation, null));
    }

    /**
     * @return the frame locator describing the annotation, with the time code of its frame
     */
    public static FrameLocator toFrameLocatorWithTimecode(FrameAnnotation annotation, String timecode)
    {
        return new FrameLocator(toXml(annotation, timecode));
    }

    private static String toXml(FrameAnnotation annotation, String timecode)
    {
        StringBuilder annotations = new StringBuilder();
        for (String a : annotation.getAnnotations())
        {
            // Joined with '|', the separator mapToAnnotation splits on. An annotation containing
            // '|' would read back as two.
            annotations.append(annotations.length() > 0 ? "|" : "").append(a);
        }
        StringBuilder xml = new StringBuilder("<FrameLocator>");
        // Every value written must be non-null, since append calls replace on it. The track must
        // be set as well.
        append(xml, FRAMELOCATOR_UID, annotation.getUid().toString());
        append(xml, FRAMELOCATOR_FRAME_NUMBER, Long.toString(annotation.getFrameNumber()));
        append(xml, FRAMELOCATOR_COLOR, annotation.getColor().getNativeName());
        append(xml, FRAMELOCATOR_USERNAME, annotation.getUserName());
        append(xml, FRAMELOCATOR_COMMENT, annotation.getComment());
        append(xml, FRAMELOCATOR_TRACK, annotation.getTrack().toString());
        append(xml, FRAMELOCATOR_ANNOTATIONS, annotations.toString());
        // Timecode is written only when one is given.
        if (timecode != null)
        {
            append(xml, FRAMELOCATOR_TIMECODE, timecode);
        }
        return xml.append("</FrameLocator>").toString();
    }

    private static void append(StringBuilder xml, PropertyKey key, String value)
    {
        xml.append("<p n=\"").append(key.getPropertyName()).append("\">")
           .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</p>");
    }

    /**
     * @return the annotation track of a media track; video tracks become V tracks, audio tracks A
     *         tracks, others the unspecified track
     */
    public static AnnotationTrack fromTrack(Track track)
    {
        // The track number is kept: picture track 2 becomes (VIDEO_IDENTIFIER, "2").
        switch (track.getType())
        {
            case PICTURE:
                return AnnotationTrack.get(AnnotationTrack.VIDEO_IDENTIFIER, Integer.toString(track.getTrackNum()));
            case AUDIO:
                return AnnotationTrack.get(AnnotationTrack.AUDIO_IDENTIFIER, Integer.toString(track.getTrackNum()));
            default:
                return AnnotationTrack.UNSPECIFIED;
        }
    }

    /**
     * @return the shared cache of annotation thumbnails
     */
    public static synchronized AnnotationDiskCache getDiskCache()
    {
        if (diskCache == null)
        {
            diskCache = new AnnotationDiskCache(DiskCache.getDefaultInstance());
        }
        return diskCache;
    }

    /**
     * @return whether at least one of the annotations has a thumbnail
     */
    public static boolean hasThumbnails(Collection<AnnotationInfo> annotations)
    {
        // Returns false for an empty collection.
        for (AnnotationInfo info : annotations)
        {
            if (info.getThumbnailURL() != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the image scaled (keeping its proportions) to fit into the thumbnail size; smaller
     *         images are returned unchanged
     */
    public static RenderedImage scaleToPreferredSize(RenderedImage image)
    {
        // The smaller ratio wins so that both sides fit. 640x480 scales by 0.25 to 160x120;
        // 320x100 scales by 0.5 to 160x50. Images already fitting, or exactly fitting, are
        // returned as is.
        double scale = Math.min((double) THUMBNAIL_WIDTH / image.getWidth(), (double) THUMBNAIL_HEIGHT / image.getHeight());
        if (scale >= 1)
        {
            return image;
        }
        // Keeps at least one pixel. A 10000x10 image scales by 0.016, and its height rounds to 0
        // without this.
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        // An RGB target, so any alpha of the source is dropped.
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        scaled.createGraphics().drawImage(ImageUtilities.convertRenderedImageToBufferedImage(image)
                .getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
        return scaled;
    }

    /**
     * @param scale whether the image is first scaled to the thumbnail size
     * @return the annotation with the image stored as its thumbnail (none if the image is null)
     * @throws CommandFailedException if the thumbnail cannot be stored
     */
    public static AnnotationInfo createAnnotationInfo(FrameAnnotation annotation, RenderedImage image, boolean scale)
            throws CommandFailedException
    {
        URL url = null;
        // Without an image, the info has a null thumbnail URL.
        if (image != null)
        {
            try
            {
                url = getDiskCache().put(annotation.getUid(), scale ? scaleToPreferredSize(image) : image);
            }
            catch (IOException e)
            {
                throw new CommandFailedException("cannot store the thumbnail of " + annotation.getUid(), e);
            }
        }
        return new AnnotationInfo(annotation, url);
    }
}
