package com.dratetro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.util.TimeCodeImageProducer;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.PlayerControl;
import com.dratetro.streaming.media.content.audio.ClientMixer;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import net.lorrerel.wghelpers.timecode.TimeCode;

import org.junit.Test;

/**
 * Locators > Create locator on a streamed clip that is open in the player but has not played yet:
 * the locator is made at the playhead (the clip's first frame until it moves) and its thumbnail is
 * the frame there.
 */
public class LocatorOnOpenedClipTest {

    /** The frame of the test movie that the picture (scaled, so not exact) is closest to. */
    private static int closestFrame(BufferedImage picture, int frames) {
        // Renders timecode images at the picture's own size, so pixels compare one to one.
        TimeCodeImageProducer producer = new TimeCodeImageProducer(picture.getWidth(), picture.getHeight(), true);
        BufferedImage image = null;
        int closest = -1;
        long smallest = Long.MAX_VALUE;
        for (int i = 0; i < frames; i++) {
            // The previous image is passed back in to be reused for each frame.
            image = producer.createImage(TimeCode.valueOf(25f, false, i), image);
            long distance = 0;
            // Only every second pixel in each direction is compared, a quarter of the picture.
            for (int y = 0; y < picture.getHeight(); y += 2) {
                for (int x = 0; x < picture.getWidth(); x += 2) {
                    int a = picture.getRGB(x, y);
                    int b = image.getRGB(x, y);
                    // Sum of the absolute red, green and blue differences; alpha is ignored. At
                    // most 765 per pixel, so a long cannot overflow.
                    distance += Math.abs((a >> 16 & 0xFF) - (b >> 16 & 0xFF)) + Math.abs((a >> 8 & 0xFF) - (b >> 8 & 0xFF)) + Math.abs((a & 0xFF) - (b & 0xFF));
                }
            }
            // Strict less-than, so a tie keeps the lower frame. The answer is -1 only when frames
            // is 0.
            if (distance < smallest) {
                smallest = distance;
                closest = i;
            }
        }
        return closest;
    }

    @Test
    public void locatorOfAClipNotPlayedYetIsMadeWithItsThumbnail() throws Exception {
        // Skips rather than fails on machines without audio output.
        assumeTrue("no audio output", ClientMixer.getInstance().isAudioAvailable());
        final ClipMediaSelection selection = StandIn.selection(StandIn.movieClip("Opened", "bars"));
        final ExtendedPlayer player = selection.getPlayerFactory().createPlayer();
        try {
            BufferedImage image = StandIn.headFrame(selection, new Callable<Annotation>() {
                public Annotation call() {
                    MediaAnnotationModel model = selection.createModel();
                    // at the opened clip's first position, before the playhead moved
                    player.getControl(PlayerControl.class).createLocator();
                    assertEquals("locators", 1, model.getAnnotationCount(model.getSegment(0)));
                    assertEquals(0, model.getAnnotationPosition(model.getAnnotationAt(model.getSegment(0), 0)));
                    // the playhead moved on the opened clip, which has not played
                    selection.getPositionModel().setPosition(100);
                    player.getControl(PlayerControl.class).createLocator();
                    assertEquals("locators", 2, model.getAnnotationCount(model.getSegment(0)));
                    Annotation locator = model.getAnnotationAt(model.getSegment(0), 1);
                    assertEquals(100, model.getAnnotationPosition(locator));
                    return locator;
                }
            });
            // the stream's grabbed frames come one to three frames late
            int frame = closestFrame(image, 250);
            assertTrue("thumbnail frame " + frame, frame >= 100 && frame < 104);
        } finally {
            // Closes the player even when an assertion fails.
            player.close();
        }
    }
}
