package net.lorrerel.JXDK;

import java.text.ParseException;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A Track
 *
 *
 */
public final class Track implements Comparable<Track> {
    // ========== Constants ==========

    /**
     * The comparator used to compare 2 Tracks.
     */
    private static final Comparator<Track> COMPARATOR = new TrackSourceComparator();

    /**
     * A cache to maintain a map of all Tracks.
     */
    private static final ConcurrentMap<String, Track> CACHE =
            new ConcurrentHashMap<String, Track>();

    // ========== Instances Fields ==========

    private final Type type;
    /**
     * Valid values are -1 and up; valueOf(Type, int) rejects anything lower.
     */
    private final int trackNum;

    /**
     * An enumeration of the different Track types.
     *
     */
    public enum Type {

        /**
         * The Track containing the picture thumbnail
         */
        PICTURE("V"),

        /**
         * An Audio track
         */
        AUDIO("A"),

        /**
         * A Data track
         */
        DATA("D");

        /**
         * character which is prepended to the track number
         * when serialized.
         */
        private final String displayChar;

        /**
         * Constructor.
         *
         * @param displayChar the character to prepend to the track num when serialized.
         */
        Type(final String displayChar) {
            // The length must be one because parseAndCreate strips exactly one leading character
            // with substring(1) to reach the number.
            assert displayChar.length() == 1;

            this.displayChar = displayChar;
        }

        /**
         * Returns the character for this type used when serializing a object.
         *
         * @return the serializer character.
         */
        String getDisplayChar() {
            return displayChar;
        }
    }

    /**
     * Converts a serialized Track back into a object.
     *
     * @param id the serialized Track form.
     * @return the converted Track
     * @throws NullPointerException if the id is null
     * @throws ParseException if the id cannot be parsed into a Track
     */
    public static Track valueOf(final String id) throws ParseException {
        if (id == null) {
            throw new NullPointerException("str");
        }

        // The cache is keyed by the serialized form, so "A3" is found directly. A form like "A03"
        // misses here, is parsed, and yields the Track cached under "A3".
        final Track track = CACHE.get(id);
        return track != null ? track : parseAndCreate(id);
    }

    /**
     * Parses a listed serialized source into a Track.
     *
     * @param id the serialized source
     * @return the parsed Track
     */
    private static Track parseAndCreate(final String id)
            throws ParseException {
        final Type type;
        // Each type has a distinct one-character prefix, so the order of these checks does not
        // change the result.
        if (id.startsWith(Type.AUDIO.getDisplayChar())) {
            type = Type.AUDIO;
        } else if (id.startsWith(Type.PICTURE.getDisplayChar())) {
            type = Type.PICTURE;
        } else if (id.startsWith(Type.DATA.getDisplayChar())) {
            type = Type.DATA;
        } else {
            throw new ParseException("TypeTrack connot be parsed.", 0);
        }

        try {
            // Integer.parseInt accepts a sign, so "A+5" parses to 5 and "A-1" to -1. A number
            // below -1 fails in valueOf with IllegalArgumentException, not ParseException. A bare
            // "A" leaves nothing to parse and ends in ParseException.
            final int trackNum = Integer.parseInt(id.substring(1));
            return Track.valueOf(type, trackNum);
        } catch (NumberFormatException ex) {
            throw new ParseException("Invalid track id: " + id, 1);
        }
    }

    /**
     * Returns the Track with the specific type and track number.
     *
     * @param type     the type of the Track
     * @param trackNum the track number.
     * @return the Track
     */
    public static Track valueOf(final Type type, final int trackNum) {
        if (type == null) {
            throw new NullPointerException("type");
        }

        if (trackNum < -1) {
            throw new IllegalArgumentException("trackNum<-1: " + trackNum);
        }

        // For AUDIO and 3 this builds "A3", the same text toString() returns, so cache keys and
        // the serialized form always match.
        final String id = type.getDisplayChar() + trackNum;
        Track track = CACHE.get(id);
        if (track == null) {
            track = new Track(type, trackNum);
            // If another thread stored an instance for this id first, the local instance is still
            // returned. Two instances can then exist for one id, so callers compare with equals(),
            // not ==.
            CACHE.putIfAbsent(id, track);
        }
        return track;
    }

    /**
     * Constructor.
     *
     * @param type     the type of the Track
     * @param trackNum the track number.
     */
    private Track(final Type type, final int trackNum) {
        this.type = type;
        this.trackNum = trackNum;
    }

    /**
     * Returns the Type of this Track
     *
     * @return the TrackType.
     */
    public Type getType() {
        return type;
    }

    /**
     * Returns the track number of this Track.
     *
     * @return track number
     */
    public int getTrackNum() {
        return trackNum;
    }

    /**
     * Serializes this Track.
     * The serialized form will have the following format:
     *
     * <tt>&lt;type&gt;&lt;trackNum&gt;</tt>
     * Where <tt>&lt;type&gt;</tt> is one of the following:
     * <li><tt>D</tt> for <b>D</b>ata track</li>
     * <li><tt>A</tt> for <b>A</b>udio track</li>
     * <li><tt>V</tt> for the picture track holding the thumbnail</li>
     *
     * and <tt>&lt;trackNum&gt;</tt> is the track number.
     */
    public String toString() {
        return type.getDisplayChar() + trackNum;
    }

    /**
     * {@inheritDoc}
     *
     * Two Tracks are equal if both their type and trackNum are equal.
     *
     * @param o {@inheritDoc}
     * @return {@inheritDoc}
     */
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Track track = (Track) o;

        if (trackNum != track.trackNum) {
            return false;
        }

        if (type != track.type) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     *
     * @return {@inheritDoc}
     */
    public int hashCode() {
        int result;
        result = type.hashCode();
        // Consistent with equals(): it mixes exactly the two fields equals() compares. For
        // example, a Track of a given type with trackNum 2 hashes to type.hashCode() * 31 + 2.
        result = 31 * result + trackNum;
        return result;
    }

    /**
     * {@inheritDoc}
     *
     * Compares this Track with another.
     * <p/>
     * The following sort order will be enforced:
     * <li>The picture Track will always be the first.</li>
     * <li>The Audio Tracks follow, the Data Track comes last.</li>
     * <li>Tracks of the same type will be sorted by their trackNum.</li>
     *
     * @param o {@inheritDoc}
     * @return {@inheritDoc}
     */
    public int compareTo(final Track o) {
        return COMPARATOR.compare(this, o);
    }

    /**
     * A Comparator which compares 2 Track instances.
     * The order is defined in Track.compareTo(Track)
     */
    static class TrackSourceComparator implements Comparator<Track> {
        /**
         * {@inheritDoc}
         *
         * @param t1 {@inheritDoc}
         * @param t2 {@inheritDoc}
         * @return {@inheritDoc}
         */
        public int compare(final Track t1, final Track t2) {
            if (t1 == t2) {
                return 0;
            }

            // A null Track sorts before any non-null Track.
            if (t1 == null) {
                return -1;
            }

            if (t2 == null) {
                return 1;
            }

            // Resulting order example: V0, A1, A2, D0. Within a type the track number decides.
            if (t1.getType() == t2.getType()) {
                final Integer num = t1.getTrackNum();
                return num.compareTo(t2.getTrackNum());
            } else {
                switch (t1.getType()) {
                    case PICTURE:
                        return -1;
                    case DATA:
                        return 1;
                    case AUDIO:
                        // AUDIO comes after PICTURE and before DATA.
                        return t2.getType() == Type.PICTURE ? 1 : -1;
                    default:
                        // Reached only if a type is added without a case here; such a type would
                        // compare equal to every other type.
                        return 0;
                }
            }
        }
    }
}
