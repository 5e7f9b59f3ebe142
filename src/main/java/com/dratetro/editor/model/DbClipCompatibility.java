/*
 * Describes what two database clips must share to be compatible: the same project GUID, the same
 * frame rate and the same drop-frame flag. compatible reports the first mismatch in a fixed order:
 * project, then frame rate, then drop frame. equals and hashCode use the same three fields, so
 * equal instances are always reported as compatible.
 */
package com.dratetro.editor.model;

import net.lorrerel.JXDK.ProjectGUID;

final class DbClipCompatibility implements ClipCompatibility{

    private final float fps;
    private final boolean dropFrame;

    private final ProjectGUID projectGUID;

    DbClipCompatibility(final float fps, final boolean dropFrame, final ProjectGUID projectGUID) {

        if (projectGUID == null) throw new NullPointerException("projectGUID");

        this.fps = fps;
        this.dropFrame = dropFrame;
        this.projectGUID = projectGUID;

    }

    @Override
    public ClipCompatible compatible(final ClipCompatibility compatibility) {

        if (compatibility == null) throw new NullPointerException("compatibility");

        // Equal instances go straight to compatible. Otherwise the argument must be a
        // DbClipCompatibility, because it is cast. Example: same project, both 25 fps, different
        // drop-frame flags gives DROPFRAME_ERROR, while a different project gives DATABASE_ERROR
        // even if the frame rates also differ.
        if (!equals(compatibility)) {

            final DbClipCompatibility comp = (DbClipCompatibility) compatibility;

            if (!isSameProject(comp)) {
                return ClipCompatible.valueOf(ClipCompatible.Type.DATABASE_ERROR);
            }
            if (!isFrameRateCompatible(comp)) {
                return ClipCompatible.valueOf(ClipCompatible.Type.TIMEBASE_ERROR);
            }
            if (!isDropFrameCompatible(comp)) {
                return ClipCompatible.valueOf(ClipCompatible.Type.DROPFRAME_ERROR);
            }

        }

        return ClipCompatible.compatible();

    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final DbClipCompatibility that = (DbClipCompatibility) o;

        if (!isFrameRateCompatible(that)) {
            return false;
        }

        if (!isDropFrameCompatible(that)) {
            return false;
        }

        if (!isSameProject(that)) {
            return false;
        }

        return true;
    }

    private boolean isSameProject(final DbClipCompatibility that) {
        return projectGUID.equals(that.projectGUID);
    }

    private boolean isFrameRateCompatible(final DbClipCompatibility that) {
        // Float.compare treats NaN as equal to itself and 0.0 and -0.0 as different, unlike ==.
        return (Float.compare(that.fps, fps) == 0);
    }

    private boolean isDropFrameCompatible(final DbClipCompatibility that) {
        return dropFrame == that.dropFrame;
    }

    @Override
    public int hashCode() {
        // Both zeros hash to 0, because the != test treats -0.0 and +0.0 as equal.
        int result = (fps != +0.0f ? Float.floatToIntBits(fps) : 0);
        result = 31 * result + (dropFrame ? 1 : 0);
        result = 31 * result + projectGUID.hashCode();
        return result;
    }

}
