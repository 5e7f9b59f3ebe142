package com.dratetro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.application.model.PositionModel;
import com.dratetro.application.util.BarcodeImageUtil;
import com.dratetro.editor.ui.model.Segment;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.PlayerControl;
import com.dratetro.player.ui.media.PlayerUtils;
import com.dratetro.streaming.media.content.audio.ClientMixer;

import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.media.Controller;

import net.lorrerel.GUI.util.SwingTask;

import org.junit.Test;

/**
 * A clip imported into the server stand-in, published there and streamed by its RTSP server, plays
 * in the player the editor builds when the clip is selected: play and stop move its position, a
 * seek of the position moves the player, and its head frame is a frame of the stream.
 */
public class ServerClipPlayerTest {

    /**
     * Limit in milliseconds for each waitFor.
     */
    private static final long TIMEOUT = 20000;

    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Polls every 20 ms and fails with the message once TIMEOUT has passed. A condition that
     * already holds returns at once.
     */
    private static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.holds()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void importedClipPlaysSeeksAndShowsItsHeadFrame() throws Exception {
        assumeTrue("no audio output", ClientMixer.getInstance().isAudioAvailable());
        // as the selection job resolves the selected node and the player view builds the player
        final ClipMediaSelection selection = StandIn.selection(StandIn.movieClip("Imports", "bars"));
        final ExtendedPlayer player = selection.getPlayerFactory().createPlayer();
        try {
            assertFalse(PlayerUtils.getOfflineMessage(player), PlayerUtils.isOfflinePlayer(player));
            // 250 frames at 25 fps is 10 seconds.
            assertEquals(10.0, player.getDuration().getSeconds(), 0.1);
            final PositionModel position = selection.getPositionModel();
            final PlayerControl control = player.getControl(PlayerControl.class);

            // Play and stop are issued on the EDT and waited for.
            SwingTask.invokeAndWait(new Runnable() {
                public void run() {
                    control.play();
                }
            });
            waitFor("position moves while playing", new Condition() {
                public boolean holds() {
                    // 25 frames is one second of play.
                    return position.getPosition() >= 25;
                }
            });
            SwingTask.invokeAndWait(new Runnable() {
                public void run() {
                    control.stop();
                }
            });
            waitFor("player stops", new Condition() {
                public boolean holds() {
                    return player.getState() != Controller.Started;
                }
            });
            // Lets the stop settle, then the position must not change over a further 500 ms.
            Thread.sleep(300);
            long stopped = position.getPosition();
            Thread.sleep(500);
            assertEquals(stopped, position.getPosition());

            SwingTask.invokeAndWait(new Runnable() {
                public void run() {
                    // Frame 200 is 8.0 s at 25 fps, which the media time must reach within 0.05 s.
                    position.setPosition(200);
                }
            });
            waitFor("player follows the position", new Condition() {
                public boolean holds() {
                    return Math.abs(player.getMediaTime().getSeconds() - 8.0) < 0.05;
                }
            });

            // the head frame of the clip's segment: a frame from the start of the stream
            BufferedImage image = StandIn.headFrame(selection, new Callable<Segment>() {
                public Segment call() {
                    return selection.createModel().getSegment(0);
                }
            });
            int frame = BarcodeImageUtil.fromImage(image);
            // The first 50 frames are the first two seconds of the stream.
            assertTrue("head frame " + frame, frame >= 0 && frame < 50);
        } finally {
            player.close();
        }
    }
}
