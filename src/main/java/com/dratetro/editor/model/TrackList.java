package com.dratetro.editor.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import net.lorrerel.JXDK.Track;

/**
 * Holds its tracks as an unmodifiable sorted set, so iteration order follows the natural ordering
 * of Track and duplicates collapse.
 */
public final class TrackList implements Iterable<Track> {

    /**
     * Shared by every caller of empty(); it is never modified because the wrapped set is
     * unmodifiable.
     */
    private static TrackList EMPTY = new TrackList(Collections.<Track>emptyList());

    private final Set<Track> tracks;

    public static TrackList valueOf(Collection<Track> tracks) {
        return new TrackList(tracks);
    }

    public static TrackList empty() {
        return EMPTY;
    }

    private TrackList(Collection<Track> tracks) {
        if (tracks == null) {
            throw new NullPointerException("tracks");
        }
        // Copies into a TreeSet so later changes to the caller's collection do not leak in; a null
        // element or a Track that is not comparable fails here.
        this.tracks = Collections.unmodifiableSet(new TreeSet<Track>(tracks));
    }

    /**
     * @return <code>true</code> if this track list does contain tracks;
     *         otherwise <code>false</code>
     */
    public boolean hasTracks() {
        return !tracks.isEmpty();
    }

    /**
     * @return <code>true</code> if this track list does contain
     *         a video track; otherwise <code>false</code>
     */
    public boolean hasVideo() {
        for (Track track : tracks) {
            if (track.getType() == Track.Type.PICTURE) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return <code>true</code> if this track list does contain
     *         a audio track; otherwise <code>false</code>
     */
    public boolean hasAudio() {
        for (Track track : tracks) {
            if (track.getType() == Track.Type.AUDIO) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return a {@link Track}
     *         which should used for display, or <code>null</code>
     *         if there no track.
     */
    Track getPreferredTrack() {
        // The preferred track is simply the first in sort order, so changing the ordering of Track
        // changes what is displayed.
        if (!tracks.isEmpty()) {
            return tracks.iterator().next();
        }
        return null;
    }

    /**
     * The returned set is unmodifiable; callers cannot add or remove tracks through it.
     */
    public Set<Track> list() {
        return this.tracks;
    }

    @Override
    public Iterator<Track> iterator() {
        return tracks.iterator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TrackList)) {
            return false;
        }
        final TrackList trackList = (TrackList) o;

        // Equality depends only on the set contents, matching hashCode below.
        if (!tracks.equals(trackList.tracks)) {
            return false;
        }

        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return tracks.hashCode();
    }

}
