/*
 * Converts between signed frame counts and hour, minute, second and frame fields by building a
 * Timecode from the rounded frame rate and the drop-frame flag held by the base converter.
 * Negative times are represented by offsetting one day's worth of frames.
 */
package net.lorrerel.wghelpers.timecode;

import com.dratetro.workgroup.media.timecode.Timecode;

class WGFrameConverter extends AbstractFrameConverter {

    public WGFrameConverter(float fps, boolean dropFrame) {
        super(fps, dropFrame);
    }

    public int toNonDropFrames(int frames) {
        Timecode code = createTimecode(frames);
        return code.getNonDrop().getOffset();
    }

    /**
     * Negative details are mapped below zero by subtracting one day's frames from the offset of
     * the unsigned fields.
     */
    public int toFrames(TimeCodeDetails values) {
        Timecode code = new Timecode(Math.round(fps), isDropFrame(),
                values.getHours(), values.getMinutes(), values.getSeconds(),
                values.getFrames());
        if (values.isNegative()) {
            return code.getOffset() - framesPerDay();
        }
        return code.getOffset();
    }

    public TimeCodeDetails fromFrames(int frames) {
        Timecode code = createTimecode(frames);
        // The sign comes only from frames < 0; the fields are whatever Timecode reports for that
        // count.
        return new TimeCodeDetails(code.getHours(), code.getMinutes(),
                code.getSeconds(), code.getFrames(), frames < 0);
    }

    public int framesPerDay() {
        return createTimecode(0).framesPerDay();
    }

    private Timecode createTimecode(int frames) {
        // Math.round turns a rate such as 29.97 into 30.
        return new Timecode(Math.round(fps), isDropFrame(), frames);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality needs the exact same class and depends only on frame rate and drop-frame flag.
        if (o == null || getClass() != o.getClass()) return false;

        WGFrameConverter that = (WGFrameConverter) o;

        return dropFrame == that.dropFrame
                && Float.compare(that.fps, fps) == 0;

    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Both +0.0f and -0.0f hash to 0, while equals uses Float.compare, which tells them apart;
        // unequal objects may share a hash, so the contract holds.
        int result = fps != +0.0f ? Float.floatToIntBits(fps) : 0;
        result = 31 * result + (dropFrame ? 1 : 0);
        return result;
    }
}
