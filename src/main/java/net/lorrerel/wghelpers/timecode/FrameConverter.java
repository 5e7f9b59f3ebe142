/*
 * Maps frame counts to time-code fields and back for one fixed frame rate and drop-frame setting.
 */
package net.lorrerel.wghelpers.timecode;

interface FrameConverter {

    boolean isDropFrame();

    float getFps();

    int toFrames(TimeCodeDetails values);

    TimeCodeDetails fromFrames(int frames);

    boolean isCompatible(TimeCode timeCode);

    int framesPerDay();
}
