package com.dratetro.jxdk;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.JXDK.commands.annotations.AnnotationColor;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.FrameAnnotation;

import org.junit.Test;

/**
 * Locators exported as plain text: one line per locator with its display timecode and its comment
 * on a single line.
 */
public class PlainTextExportTest {

    /**
     * Colour, user and the random uid never reach the expected text; only the frame and the
     * comment do.
     */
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

        // %n is the platform's line separator, so the expected text matches on any platform.
        String nl = String.format("%n");
        // 90000 + 25 = 90025 frames is 01:00:01:00, and 90060 is 01:00:02:10. A CR LF and a lone
        // LF each become one space.
        assertEquals("01:00:01:00\tfirst line second third" + nl + "01:00:02:10\tend" + nl, out.toString());
    }
}
