package com.dratetro.jxdk;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;
import net.lorrerel.wghelpers.timecode.TimeCode;

import org.junit.Test;

/**
 * Locators exported as plain text: one line per locator with its display timecode and its comment
 * on a single line.
 */
public class PlainTextExportTest {

    private static AnnotationInfo locator(long frame, String comment) {
        return new AnnotationInfo(new FrameAnnotation.Builder(frame, "user").color(AnnotationColor.RED).comment(comment)
                .uid(FrameAnnotation.randomUmid()).create(), null);
    }

    @Test
    public void oneLinePerLocatorWithDisplayTimecode() throws Exception {
        // the media starts at 01:00:00:00 (90000 frames at 25 fps)
        VideoInfo video = new VideoInfo(90000, 25f, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PlainTextExportType(false).getFormat().format(out, new ExportParams(
                Arrays.asList(locator(25, "first line\r\nsecond\nthird"), locator(60, "end")), video, null, 0));

        // String.format("%n") is the platform's line separator, so the expected text matches the
        // export on any OS.
        String nl = String.format("%n");
        // Frame 25 at 25 fps is one second past the 90000-frame start (01:00:01:00), and frame 60
        // is two seconds and ten frames (01:00:02:10). The CR LF and the LF inside the first
        // comment each become one space.
        assertEquals("01:00:01:00\tfirst line second third" + nl + "01:00:02:10\tend" + nl, out.toString());
    }

    @Test
    public void displayTimecodesRunPastMidnightAtNtscRate() throws Exception {
        // media at 29.97 fps that starts on the last frame of the day: its frame 31 is one second past midnight
        String nl = String.format("%n");
        // One frame takes 23:59:59:29 to midnight and thirty more reach one second past it. The
        // hours wrap to 00 and never read 24.
        assertEquals("23:59:59:29\tlast" + nl + "00:00:01:00\tnext" + nl, exportFromStart("23:59:59:29"));
        // This start differs only in its last separator. The expected export then uses semicolons
        // between every field, not just before the frames.
        assertEquals("23;59;59;29\tlast" + nl + "00;00;01;00\tnext" + nl, exportFromStart("23:59:59;29"));
    }

    /** Locators at frames 0 and 31 of media at 29.97 fps with the start timecode, read as VideoInfoNodeAttribute reads it. */
    private static String exportFromStart(String start) throws Exception {
        // The start is parsed at the same 29.97 rate the VideoInfo gets, so toFrames and
        // isDropFrame agree with the media.
        TimeCode code = TimeCode.valueOf(29.97f, start);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PlainTextExportType(false).getFormat().format(out, new ExportParams(Arrays.asList(locator(0, "last"), locator(31, "next")),
                new VideoInfo(code.toFrames(), 29.97f, code.isDropFrame()), null, 0));
        return out.toString();
    }
}
