package net.lorrerel.GUI.media;

/**
 * A range of frames: offset and duration (the frames offset .. offset + duration - 1).
 */
public final class Span {

    /**
     * Maps the frames of one span onto another, keeping their distance from the start.
     */
    public final class Translater {

        private final Span target;

        private Translater(Span target) {
            this.target = target;
        }

        /** Whether the frame lies in the source span and its translation in the target span. */
        public boolean contains(int frame) {
            // Both checks are needed: if the target is shorter, a frame near the source's end
            // translates past the target's end.
            return Span.this.contains(frame) && target.contains(translate(frame));
        }

        public int translate(int frame) {
            // Keeps the distance from the start: with the source at 100 and the target at 0, frame
            // 105 maps to 5.
            return frame - offset + target.offset;
        }
    }

    private final int offset;

    private final int duration;

    public Span(int offset, int duration) {
        this.offset = offset;
        this.duration = duration;
    }

    public int getOffset() {
        return offset;
    }

    public int getDuration() {
        return duration;
    }

    public boolean contains(int frame) {
        // The end is excluded: offset 10 with duration 5 holds frames 10 to 14. A duration of 0 or
        // less holds none.
        return frame >= offset && frame < offset + duration;
    }

    public Translater translater(Span target) {
        return new Translater(target);
    }

    public boolean equals(Object o) {
        return o instanceof Span && ((Span) o).offset == offset && ((Span) o).duration == duration;
    }

    public int hashCode() {
        return 31 * offset + duration;
    }

    public String toString() {
        // Printed half open, for example [10, 15).
        return "[" + offset + ", " + (offset + duration) + ")";
    }
}
