/*
 * Carries both the level and the mute flag of one track in a single event, so a listener gets the
 * track's whole gain state whichever of the two changed, with the gain control as the source.
 */
package net.lorrerel.GUI.media;

import java.util.EventObject;

/**
 * The level (0..1) or mute state of a track (numbered from 1) changed.
 */
public class TrackGainChangeEvent extends EventObject {

    private final int track;

    private final float level;

    private final boolean mute;

    public TrackGainChangeEvent(MultiTrackGainControl source, int track, float level, boolean mute) {
        super(source);
        this.track = track;
        this.level = level;
        this.mute = mute;
    }

    public int getTrack() {
        return track;
    }

    public float getLevel() {
        return level;
    }

    public boolean getMute() {
        return mute;
    }
}
