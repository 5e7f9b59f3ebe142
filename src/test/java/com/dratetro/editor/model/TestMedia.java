package com.dratetro.editor.model;

import net.lorrerel.GUI.media.VideoInfo;

/**
 * Memory clips for tests: 25 fps, no drop frame, timecode 00:00:00:00 at frame 0.
 */
public final class TestMedia {

    private TestMedia() {
    }

    public static MasterClip clip(String name, long duration) {
        // 25 fps, no drop frame, timecode starting at frame 0; the duration is in frames, so
        // clip("a", 100) is 100 frames long.
        MasterClip clip = MediaFactory.createMemoryMasterClip(duration, new VideoInfo(0, 25f, false), 0);
        DefaultProperties properties = MediaFunctions.castToDefaultProperties(clip.properties());
        properties.setName(name);
        properties.setUserName("tester");
        return clip;
    }
}
