/*
 * Holds a converter's frame rate and drop-frame flag and rejects a negative rate. Compatibility
 * with a time code is decided by equals against that time code's converter, so the subclass's
 * equality rules apply.
 */
package net.lorrerel.wghelpers.timecode;

public abstract class AbstractFrameConverter implements FrameConverter {

    final boolean dropFrame;
    final float fps;

    public AbstractFrameConverter(float fps, boolean dropFrame) {
        if (fps < 0) {
            throw new IllegalArgumentException("fps must be > 0");
        }

        this.dropFrame = dropFrame;
        this.fps = fps;
    }

    public boolean isDropFrame() {
        return dropFrame;
    }

    public float getFps() {
        return fps;
    }


    public boolean isCompatible(TimeCode timeCode) {
        return equals(timeCode.getFrameConverter());
    }

}
