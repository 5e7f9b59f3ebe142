package net.lorrerel.GUI.media;

import javax.media.GainControl;

import net.lorrerel.JXDK.commands.audio.AudioTrackSetting.Pan;

/**
 * Gain control of a player with several audio tracks (numbered from 1): level, mute and pan of
 * each track. A listener added here that also is a PanChangeListener hears the pan changes.
 */
public interface MultiTrackGainControl extends GainControl {

    int getNumberOfTracks();

    /**
     * Tracks run from 1 to getNumberOfTracks().
     */
    float getLevel(int track);

    void setLevel(int track, float level);

    boolean getMute(int track);

    void setMute(int track, boolean mute);

    Pan getPan(int track);

    void setPan(int track, Pan pan);

    /**
     * Listeners hear level and mute changes. One that also implements PanChangeListener hears pan
     * changes through this same method.
     */
    void addTrackGainChangeListener(TrackGainChangeListener listener);
}
