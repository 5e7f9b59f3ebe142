/*
 * Compares clips by frame rate alone: a DefaultClipCompatibility with exactly the same rate under
 * Float.compare is compatible, and any other gives TIMEBASE_ERROR, including a different
 * ClipCompatibility class. For example, 25.0 against 29.97 fails.
 */
package com.dratetro.editor.model;

/**
 * Default impl of ClipCompatibility
 */
final class DefaultClipCompatibility implements ClipCompatibility {

    private final float frameRate;

    /**
     * Create the object with the given values.
     *
     * @param frameRate the frame rate of the ShotList.
     */
    public DefaultClipCompatibility(float frameRate) {
        this.frameRate = frameRate;
    }

    public ClipCompatible compatible(ClipCompatibility compatibility) {
        if (compatibility == null) throw new NullPointerException("compatibility");
        if (!equals(compatibility)) {
            return ClipCompatible.valueOf(ClipCompatible.Type.TIMEBASE_ERROR);
        }
        return ClipCompatible.compatible();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DefaultClipCompatibility that = (DefaultClipCompatibility) o;
        if (Float.compare(that.frameRate, frameRate) != 0) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Both 0.0f and -0.0f hash to 0 because != treats them as equal; this stays consistent
        // with equals, which tells them apart.
        return (frameRate != +0.0f ? Float.floatToIntBits(frameRate) : 0);
    }
}
