/*
 * Carries the number of the track whose pan changed and its new pan, with the gain control that
 * changed it as the event source.
 */
package net.lorrerel.GUI.media;

import java.util.EventObject;

import net.lorrerel.JXDK.commands.audio.AudioTrackSetting.Pan;

/**
 * The pan of a track (numbered from 1) changed.
 */
public class PanChangeEvent extends EventObject {

    private final int track;

    private final Pan pan;

    public PanChangeEvent(MultiTrackGainControl source, int track, Pan pan) {
        super(source);
        this.track = track;
        this.pan = pan;
    }

    public int getTrack() {
        return track;
    }

    public Pan getPan() {
        return pan;
    }
}
