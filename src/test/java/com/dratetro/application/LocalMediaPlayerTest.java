package com.dratetro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.dratetro.application.action.ReloadMonitorAction;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.PlayerControl;
import com.dratetro.player.ui.media.PlayerNodeViewer;
import com.dratetro.streaming.media.content.audio.ClientMixer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.Callable;

import javax.media.control.FramePositioningControl;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Configuration;

import org.junit.Test;

/**
 * The player that the viewer of a media file that is not streamed builds: it loads the media, plays,
 * stops and seeks through its player controls. Needs an audio output (CI: an ALSA null
 * device).
 */
public class LocalMediaPlayerTest {

    /** A 4 s mono WAV tone. */
    private static File wav() throws Exception {
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        byte[] data = new byte[8000 * 2 * 4];
        for (int i = 0; i < data.length / 2; i++) {
            short v = (short) (Math.sin(i * 2 * Math.PI * 440 / 8000) * 8000);
            data[2 * i] = (byte) v;
            data[2 * i + 1] = (byte) (v >> 8);
        }
        File file = File.createTempFile("tone", ".wav");
        file.deleteOnExit();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / 2), AudioFileFormat.Type.WAVE, file);
        return file;
    }

    @Test
    public void mediaFilePlaysStopsAndSeeks() throws Exception {
        System.setProperty("net.lorrerel.platform.PlatformManager.allowNative", "false");
        assumeTrue("no audio output", ClientMixer.getInstance().isAudioAvailable());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // the editor's menus have made the player's actions by the time a player is built
                ActionManager.getActionFactory().getAction(ReloadMonitorAction.class);
            }
        });
        // QuickTime is not here: its missing-component hint is switched off, as configuration.xml can do
        Configuration.getInstance().put("QuickTimeInitializer.showWarning", Boolean.FALSE);
        PlayerNodeViewer viewer = SwingTask.invokeAndWait(new Callable<PlayerNodeViewer>() {
            public PlayerNodeViewer call() {
                return new PlayerNodeViewer();
            }
        });
        ExtendedPlayer player = (ExtendedPlayer) viewer.createPlayer(wav().toURI());
        try {
            // the viewer gives the timeline the clip's length on the event thread once realized
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            assertEquals(4.0, player.getDuration().getSeconds(), 0.05);
            FramePositioningControl frames = (FramePositioningControl) player.getControl(FramePositioningControl.class.getName());
            PlayerControl control = player.getControl(PlayerControl.class);

            control.play();
            Thread.sleep(600);
            control.stop();
            Thread.sleep(200);
            int stopped = frames.mapTimeToFrame(player.getMediaTime());
            assertTrue("position after playing: " + stopped, stopped > 0);
            Thread.sleep(300);
            assertEquals(stopped, frames.mapTimeToFrame(player.getMediaTime()));

            frames.seek(75);
            assertEquals(3.0, player.getMediaTime().getSeconds(), 0.05);
        } finally {
            player.close();
        }
    }
}
