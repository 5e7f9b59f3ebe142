/*
 * Converts between frame counts and time-code fields by passing its rate and drop-frame flag to
 * TimeCodeCalc. Equality on both values is what TimeCode uses to decide compatibility.
 */
package net.lorrerel.wghelpers.timecode;

final class DefaultFrameConverter extends AbstractFrameConverter {


    public DefaultFrameConverter(float fps, boolean dropFrame) {
        super(fps, dropFrame);
    }

    public int toFrames(TimeCodeDetails values) {
        return TimeCodeCalc.toFrames(getFps(), isDropFrame(), values);
    }

    public TimeCodeDetails fromFrames(int frames) {
        // Wraps the count into one day first; % keeps the sign, so negative counts stay negative
        // and come back as negative fields.
        frames = frames % framesPerDay();
        return TimeCodeCalc.fromFrameNumber(getFps(), isDropFrame(), frames);
    }


    public int framesPerDay() {
        return TimeCodeCalc.framesPerDay(getFps(), isDropFrame());
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultFrameConverter that = (DefaultFrameConverter) o;

        return dropFrame == that.dropFrame && Float.compare(that.fps, fps) == 0;
    }

    @Override
    public int hashCode() {
        int result = (fps != +0.0f ? Float.floatToIntBits(fps) : 0);
        result = 31 * result + (dropFrame ? 1 : 0);
        return result;
    }
}
