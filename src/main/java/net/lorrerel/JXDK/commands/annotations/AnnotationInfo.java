package net.lorrerel.JXDK.commands.annotations;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.imageio.ImageIO;

import net.lorrerel.common.ToStringHelper;

/**
 * Contains an annotation and a URL to a thumbnail representing the annotation.
 *
 */
public class AnnotationInfo implements Comparable<AnnotationInfo>
{
    /**
     * Creates a new instance with a new UMID.
     */
    static public AnnotationInfo newInstance(AnnotationInfo original)
    {
        // The copy keeps every field of the original and differs only in its UID, so it is not
        // equal to the original.
        final FrameAnnotation.Builder builder = new FrameAnnotation.Builder(original.getAnnotation());
        builder.uid(FrameAnnotation.randomUmid());
        // The thumbnail URL is shared with the original, not re-fetched.
        return new AnnotationInfo(builder.create(), original.getThumbnailURL());
    }
    
    /**
     * A null thumbnail URL is allowed and means there is no thumbnail; a null annotation is
     * rejected at once.
     */
    public AnnotationInfo(FrameAnnotation annotation, URL thumbnailURL)
    {
        if(annotation==null)
            throw new NullPointerException("annotation");
        this.annotation = annotation;
        this.thumbnailURL = thumbnailURL;
    }
    
    private final FrameAnnotation annotation;
    /**
     * Gets the annotation.
     * @return The annotation. Not null.
     */
    public FrameAnnotation getAnnotation()
    {
        return annotation;
    }
    
    /**
     * Gets the thumbnail.
     * @return The thumbnail if found, null otherwise.
     * @throws IOException if there was an error reading the image from the URL.
     * @see #getThumbnailURL()
     */
    public RenderedImage getThumbnail() throws IOException
    {
        // Each call reads the image from the URL again; nothing is cached here.
        return thumbnailURL!=null ? ImageIO.read(thumbnailURL) : null;
    }
    private final URL thumbnailURL;
    
    /**
     * Gets the URL to the thumbnail. 
     * @return The URL to the thumbnail if any. May be null.
     * @see #getThumbnail() 
     */
    public URL getThumbnailURL()
    {
        return thumbnailURL;
    }
    
    /**
     * Converts a collection of annotations to annotation information objects.
     * @param annotations The annotations to convert.
     * @return A list of annotation information objects. Not null.
     */
    static public List<AnnotationInfo> toAnnotationInfo(
            Collection<? extends FrameAnnotation> annotations)
    {
        // Presizing to the input size avoids regrowth. An empty collection yields an empty list,
        // and a null collection fails here.
        List<AnnotationInfo> ai = new ArrayList<AnnotationInfo>(annotations.size());
        for(FrameAnnotation a : annotations)
            ai.add(new AnnotationInfo(a, null));
        return ai;
    }

    @Override
    public String toString()
    {
        return new ToStringHelper(this).appendProperties(this).toString();
    }

    /**
     * Ordering is that of the annotations (frame number, then comment). The thumbnail URL is
     * ignored, so two infos that are not equal can compare as 0.
     */
    public int compareTo(AnnotationInfo other)
    {
        return getAnnotation().compareTo(other.getAnnotation());
    }

    @Override
    public boolean equals(Object o)
    {
        if ( this == o ) return true;
        if ( !(o instanceof AnnotationInfo) ) return false;

        AnnotationInfo that = (AnnotationInfo) o;

        // The annotation is never null after construction, so the null branch only mirrors the URL
        // check.
        if ( annotation != null ? !annotation.equals(that.annotation)
                : that.annotation != null ) return false;
        if ( thumbnailURL != null ? !thumbnailURL.equals(that.thumbnailURL)
                : that.thumbnailURL != null ) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // This combines the same two fields as equals, so equal infos hash alike.
        int result = annotation != null ? annotation.hashCode() : 0;
        result = 31 * result + (thumbnailURL != null ? thumbnailURL.hashCode()
                : 0);
        return result;
    }
}
