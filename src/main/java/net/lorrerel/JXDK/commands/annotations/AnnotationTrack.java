package net.lorrerel.JXDK.commands.annotations;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NonNls;

/**
 * <p>
 * The AnnotationTrack that tells what audio/video track the annotation is 
 * associated with. This class is immutable. For example, ONE "video" track 
 * would be represented by V1, or the first audio track by A1.
 * </p>
 *
 *
 */
public final
class AnnotationTrack implements Serializable
{
	
	/**
	 * Changing this breaks reading of previously serialized tracks.
	 */
	private static final long serialVersionUID = -6928390407322784556L;
	
   /**
    * Used to store AnnotationTracks as they are created.
    */
   static private ConcurrentMap<String, AnnotationTrack> cache =
      new ConcurrentHashMap<String, AnnotationTrack>();
   
   /**
    * Defined AnnotationTracks for simplicity and convenience.
    */
   public static final AnnotationTrack VIDEO1 = AnnotationTrack.get("V", "1");
   /**
    * These constants must be declared after cache, or get would run against a null map during
    * class initialisation.
    */
   public static final AnnotationTrack AUDIO1 = AnnotationTrack.get("A", "1");
   public static final AnnotationTrack AUDIO2 = AnnotationTrack.get("A", "2");
   public static final AnnotationTrack AUDIO3 = AnnotationTrack.get("A", "3");
   public static final AnnotationTrack AUDIO4 = AnnotationTrack.get("A", "4");
   public static final AnnotationTrack AUDIO5 = AnnotationTrack.get("A", "5");
   public static final AnnotationTrack AUDIO6 = AnnotationTrack.get("A", "6");
   public static final AnnotationTrack AUDIO7 = AnnotationTrack.get("A", "7");
   public static final AnnotationTrack AUDIO8 = AnnotationTrack.get("A", "8");
   /**
    * 999 is just a number to get; it yields "A999" with no special parsing.
    */
   public static final AnnotationTrack UNKNOWN_AUDIO = AnnotationTrack.get("A", "999");

   /**
    * Special identifier to track the track type of video
    */
   static final String VIDEO_IDENTIFIER = "V";
   
   /**
    * Special identifier to track the track type of audio
    */   
   static final String AUDIO_IDENTIFIER = "A";
   
   /**
    * Option to not set the track
    */
   public static final AnnotationTrack UNSPECIFIED =
      AnnotationTrack.get("", "");
   

   /**
    * Both fields are never null, because get replaces null input with "".
    */
   private final String nativeTrackType;
   private final String nativeTrackNum;

   /**
    * Creates a new track with the track information. Private constructor
    * and use of the get methods ensures that there is only one instance 
    * of an {@link AnnotationTrack} object for a particular setting of fields.
    * @param nativeTrackType track type: "" for unknown, "V" for video, "A" for 
    * audio
    * @param nativeTrackNum number of the media track
    */
   private AnnotationTrack(@NonNls String nativeTrackType, @NonNls String nativeTrackNum)
   {
      this.nativeTrackType = nativeTrackType;
      this.nativeTrackNum = nativeTrackNum;
   }
   
   /**
    * Used to generate an AnnotationTrack from a given trackType and 
    * trackNumber. If the track type is not "A" or "V" then an
    * AnnotationTrack of UNSPECIFIED will be returned.
    * @param trackType track type, compared case-insensitively.
    * @param trackNumber trackNumber should be an integer value as a
    * String; if it cannot be parsed as an Integer, the track number
    * becomes "".
    * @return AnnotationTrack
    */
   public static AnnotationTrack get(String trackType, String trackNumber)
   {
      // Upper-casing makes "a1" and "A1" share one cached instance.
      String uTrackType = (null == trackType) ? "" : trackType.toUpperCase();
      String uTrackNumber = (null == trackNumber) ? "" : trackNumber;
      
      // Any type other than A or V collapses to UNSPECIFIED, and its number is dropped too. For
      // example, ("X", "3") gives the "" track.
      if (!AUDIO_IDENTIFIER.equals(uTrackType) && 
          !VIDEO_IDENTIFIER.equals(uTrackType))
      {
         uTrackType = "";
         uTrackNumber = "";
      }
      else
      {
         // The number is kept as the original text once it parses, so "01" and "1" give different
         // keys and different instances.
         if (!"".equals(uTrackNumber))
         {
            try
            {
               // parse and throw away the result. If we fail to parse
               // then the catch block will set uTrackNumber to "".
               Integer.parseInt(uTrackNumber);
            }
            catch (NumberFormatException e)
            {
               uTrackNumber = "";
            }
         }
      }
      
      // The key is type plus number, for example "A" and "2" give "A2". It is the same text
      // toString returns.
      String key = new StringBuilder(uTrackType).append(uTrackNumber).toString();
      // putIfAbsent keeps only the first instance when two threads race, so every caller gets the
      // one stored object for a key.
      if ( cache.containsKey(key) )
         return cache.get(key);
      else
         cache.putIfAbsent(key, new AnnotationTrack(uTrackType, uTrackNumber));
      return cache.get(key);
   }
   
   public static AnnotationTrack get(AnnotationTrack t)
   {
      return get(t.getNativeTrackType(), t.getNativeTrackNum());
   }
   
   /**
    * The first character is the type and the rest is the number, so "A12" gives type "A" and
    * number "12". A single character gives an empty number.
    */
   public static AnnotationTrack get(String s)
   {
      if ( (null == s) || "".equals(s) )
         return UNSPECIFIED;
      String type = s.substring(0,1);
      String num = s.substring(1);
      return get(type, num);
   }

   /**
    * Gets track type
    * @return Track type: "" for unknown, "V" for video, "A" for audio. This 
    * value is never <code>null</code>.
    */
   String getNativeTrackType()
   {
      return nativeTrackType;
   }
   
   /**
    * Gets track number
    * @return Track number associated with the track. This value will never be 
    * <code>null</code>, but it may be the empty string "".
    * 
    */
   String getNativeTrackNum()
   {
      return nativeTrackNum;
   }

   /**
    * Formats the track into the string form "A1" or "V1". If the track was
    * constructed with an invalid {@link #getNativeTrackType() trackType},
    * both the track type and the trackNumber are "". If the track was
    * constructed with an invalid trackNumber only the trackNumber's value
    * will be "" while the trackType maintains its value. A track constructed
    * as UNSPECIFIED will give an empty string. The unknown audio track gives
    * A999.
    */
   public final String toString()
   {
      return new StringBuilder(nativeTrackType).append(nativeTrackNum).toString();
   }

   /**
    * Checks if two tracks are equal. Tracks are deemed equal if their
    * {@link #getNativeTrackType() trackType} and 
    * {@link #getNativeTrackNum() trackNumber} fields are equal.
    * @param o Object tested against for equality.
    * @return True if the objects are interally the same.
    */
   public boolean  equals(Object o)
   {
      if ( o == this )
         return true;
      if ( o instanceof AnnotationTrack )
      {
         AnnotationTrack other = (AnnotationTrack) o;
         // The type is compared ignoring case to match hashCode, which upper-cases it.
         return other.nativeTrackType.equalsIgnoreCase(nativeTrackType) &&
            other.nativeTrackNum.equals(nativeTrackNum);
      }
      return false;
   }

   public int hashCode()
   {
      // Upper-casing keeps the hash consistent with the case-insensitive type comparison in
      // equals.
      int result = nativeTrackType.toUpperCase().hashCode();
      result = 31 * result + nativeTrackNum.hashCode();
      return result;
   }
}
