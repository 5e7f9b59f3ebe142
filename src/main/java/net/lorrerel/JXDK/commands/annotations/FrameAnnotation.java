package net.lorrerel.JXDK.commands.annotations;

import com.dratetro.workgroup.media.util.UMID;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.common.ToStringHelper;

/**
 * An annotation on a movie.
 * <p>
 * Frame annotations contain frame accurate comments associated with a movie.
 * </p>
 *
 *
 */
public class FrameAnnotation implements Comparable<FrameAnnotation>
{
    /**
     * The builder applies no checks; every argument is validated only when create builds the
     * annotation.
     */
    static public class Builder
    {
        /**
         * This copies all fields, including the UID. Call uid(...) afterwards to give the copy a
         * distinct identity.
         */
        public Builder(FrameAnnotation an)
        {
            this(an.getFrameNumber(), an.getUserName());
            annotations(an.getAnnotations());
            comment(an.getComment());
            track(an.getTrack());
            uid(an.getUid());
            color(an.getColor());
        }
        
        /**
         * Defaults are a red color, an unspecified track, an empty comment and no annotation
         * strings. The null UID makes create generate a fresh one.
         */
        public Builder(long frameNumber, String userName)
        {
            this.frameNumber = frameNumber;
            this.userName = userName;
            this.color = AnnotationColor.RED;
            this.track = AnnotationTrack.UNSPECIFIED;
            this.comment = "";
            this.annotations = Collections.emptySet();
            this.uid = null;
        }
        
        public Builder frameNumber(long frameNumber)
        {
            this.frameNumber = frameNumber;
            return this;
        }
        public long frameNumber() { return frameNumber; }
        private long frameNumber;
        
        public Builder userName(String userName)
        {
            this.userName = userName;
            return this;
        }
        public String userName() { return userName; }
        private String userName;
        
        public Builder color(AnnotationColor color)
        {
            this.color = color;
            return this;
        }
        public AnnotationColor color() { return color; }
        private AnnotationColor color;
        
        public Builder comment(String comment)
        {
            this.comment = comment;
            return this;
        }
        public String comment() { return comment; }
        private String comment;
        
        public Builder track(AnnotationTrack track)
        {
            this.track = track;
            return this;
        }
        public AnnotationTrack track() { return track; }
        private AnnotationTrack track;
        
        /**
         * The set is stored as given; the annotation copies it when built.
         */
        public Builder annotations(Set<String> annotations)
        {
            this.annotations = annotations;
            return this;
        }
        public Set<String> annotations() { return annotations; }
        private Set<String> annotations;
        
        public Builder uid(UMID uid)
        {
            this.uid = uid;
            return this;
        }
        public UMID uid() { return uid; }
        private UMID uid;
        
        /**
         * Each call with a null UID produces an annotation with a different random UID.
         */
        public FrameAnnotation create()
        {
            return new FrameAnnotation(frameNumber, color, userName, track,
                    comment, annotations, uid);
        }
    }
    
    /** 
     * Maximum comment length accepted by an annotation.
     */
    public static final int COMMENT_MAX_LENGTH = 32000;
    
    /**
     * Maximum comment length that should be displayed in the user interface;
     * strings longer than this should be truncated.
     */
    public static final int COMMENT_TRUNCATE_LENGTH = 1024;
    
    /**
     * Creates an annotation.
     * @param frameNumber Frame number to which the annotation applies.
     * @param color Color of the annotation. Not null.
     * @param userName User name adding the annotation. Not null.
     * @param track Track to which the annotation applies. Not null.
     * @param comment Comment. The length should be less than or equal to
     * {@link #COMMENT_MAX_LENGTH}. Not null.
     * @param annotations Set of annotation information. Not null.
     * @param uid The UID of the annotation. If null, a new one will be
     * generated.
     * @exception IllegalArgumentException Frame number is negative or comment
     * string length is too long.
     * @exception NullPointerException Null argument was passed.
     */
    private FrameAnnotation(long frameNumber, AnnotationColor color,
            String userName, AnnotationTrack track,
            String comment, Set<? extends String> annotations, UMID uid)
    {
        // Zero is a valid frame; only negative frame numbers are rejected.
        if(frameNumber<0)
            throw new IllegalArgumentException("frameNumber < 0");
        if(color==null)
            throw new NullPointerException("color");
        if(userName==null)
            throw new NullPointerException("userName");
        if(comment==null)
            throw new NullPointerException("comment");
        // The limit is inclusive, so a comment of exactly 32000 characters is accepted.
        if(comment.length()>COMMENT_MAX_LENGTH)
            throw new IllegalArgumentException("comment length exceeds "
                    + COMMENT_MAX_LENGTH);
        
        if ( track == null )
            throw new NullPointerException("track");
        if ( annotations == null )
            throw new NullPointerException("annotations");

        this.frameNumber = frameNumber;
        this.color = color;
        this.userName = userName;
        this.comment = comment;
        this.track = track;
        // The defensive copy keeps later changes to the caller's set from affecting this
        // annotation.
        this.annotations = new HashSet<String>(annotations);
        // This guarantees uid is never null, which equals and hashCode rely on.
        this.uid = uid != null ? uid : randomUmid();
    }
    
    static public UMID randomUmid()
    {
        return JXDKUtilities.randomUMID();
    }
    
    private final long frameNumber;
    /**
     * Gets the frame on the media that contains the annotation.
     * @return Frame number.
     */
    public long getFrameNumber()
    {
        return frameNumber;
    }
    
    private final AnnotationColor color;
    /**
     * Gets the annotation color.
     * @return The color.
     */
    public AnnotationColor getColor()
    {
        return color;
    }
    
    /**
     * Gets the user name.
     * @return The user name.
     */
    public String getUserName()
    {
        return userName;
    }
    private final String userName;
    
    /**
     * Gets the comment.
     * @return The comment. The length is at most {@link #COMMENT_MAX_LENGTH}.
     */
    public String getComment()
    {
        return comment;
    }
    private final String comment;
    
    private final AnnotationTrack track;
    /**
     * Gets the track.
     * @return The track. Not null.
     */
    public AnnotationTrack getTrack()
    {
        return track;
    }
    
    private final Set<String> annotations;
    /**
     * Gets the set of annotation information.
     * @return Unmodifiable set of annotation information. Not null.
     */
    public Set<String> getAnnotations()
    {
        // The view is read-only; callers cannot change the internal set through it.
        return Collections.unmodifiableSet(annotations);
    }

    private final UMID uid;
	/**
	 * Gets the UID of the annotation.
	 * @return UID.
	 */
    public UMID getUid()
    {
        return uid;
    }
    
    public boolean equals(Object o)
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        FrameAnnotation that = (FrameAnnotation) o;

        if ( frameNumber != that.frameNumber ) return false;
        // Identity comparison on color works because each value is a single shared instance.
        if ( color != that.color ) return false;
        if ( !comment.equals(that.comment) ) return false;
        // Identity comparison on track relies on AnnotationTrack.get returning one shared instance
        // per key.
        if ( track != that.track ) return false;
        if ( !userName.equals(that.userName) ) return false;
        // The UID takes part in equality, so copies made with a new UID are never equal.
        if ( !uid.equals(that.uid) ) return false;
        
        return annotations.equals(that.annotations);
    }
    
    public int hashCode()
    {
        // This folds the 64-bit frame number into 32 bits, as Long.hashCode does.
        int result = (int) (frameNumber ^ (frameNumber >>> 32));
        result = 31 * result + color.hashCode();
        result = 31 * result + userName.hashCode();
        result = 31 * result + comment.hashCode();
        result = 31 * result + track.hashCode();
        result = 31 * result + uid.hashCode();
        result = 31 * result + annotations.hashCode();
        return result;
    }
    
    public String toString()
    {
        return new ToStringHelper(this).appendProperties(this).toString();
    }

    /**
     * The order is by frame, then by comment text. Color, user, track and UID are ignored, so
     * annotations that are not equal can compare as 0.
     */
    public int compareTo(FrameAnnotation other)
    {
        return this.frameNumber < other.frameNumber ? -1
                : this.frameNumber > other.frameNumber ? 1
                : this.comment.compareTo(other.comment);
    }
}
