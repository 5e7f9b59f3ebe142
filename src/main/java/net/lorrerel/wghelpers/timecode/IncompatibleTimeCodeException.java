/*
 * Exception for combining time codes whose converters differ; its message shows each time code
 * with its rate and drop-frame flag.
 */
package net.lorrerel.wghelpers.timecode;

public class IncompatibleTimeCodeException extends IllegalArgumentException {

    public IncompatibleTimeCodeException(TimeCode timecode, TimeCode tc) {
        // TimeCode.checkCompatibility passes the argument first and itself second.
        super("timecode " + toString(timecode) + " is not compatable to " + toString(tc));
    }

    private static String toString(TimeCode tc) {
        StringBuffer buffer = new StringBuffer();
        buffer.
                append(tc.toString()).
                append(" (fps:").
                append(tc.getFps()).
                append(" dropFrame: ").
                append(tc.isDropFrame()).
                append(")");
        return buffer.toString();
    }
}
