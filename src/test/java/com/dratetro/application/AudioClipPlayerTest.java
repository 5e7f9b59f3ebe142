package com.dratetro.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;

import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.PlayerUtils;
import com.dratetro.streaming.media.content.audio.ClientMixer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;

import org.junit.Test;

/**
 * A clip of audio only, imported into the server stand-in and streamed by it, gets a player with a
 * picture component (empty), which the player view lays out as it does a video's.
 */
public class AudioClipPlayerTest {

    @Test
    public void audioOnlyClipHasAnEmptyPicture() throws Exception {
        // Skipped, not failed, where the machine has no audio output.
        assumeTrue("no audio output", ClientMixer.getInstance().isAudioAvailable());
        FolderNode folder = StandIn.folder("Audio");
        File wav = new File(Files.createTempDirectory("media").toFile(), "tone.wav");
        // Four seconds of silence: 8000 samples/s × 2 bytes × 4 s = 64000 zero bytes, i.e. 32000
        // mono 16-bit frames.
        byte[] silence = new byte[8000 * 2 * 4];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), new AudioFormat(8000f, 16, 1, true, false), silence.length / 2),
                AudioFileFormat.Type.WAVE, wav);
        // as the editor's import checks in an XML mob description: one mono audio file mob
        DbNode link = StandIn.importClip(folder, "tone", wav, "A1", 1509, 100, " samplerate=\"8000\" samplesize=\"16\" channels=\"1\"");

        // as the selection job resolves the selected node and the player view builds the player
        ClipMediaSelection selection = StandIn.selection(StandIn.open(link));
        ExtendedPlayer player = selection.getPlayerFactory().createPlayer();
        try {
            assertFalse(PlayerUtils.getOfflineMessage(player), PlayerUtils.isOfflinePlayer(player));
            // An audio-only player still has a non-null visual component; that is the point of the
            // test.
            assertNotNull(player.getVisualComponent());
        } finally {
            // Closed in finally so a failed assertion does not leave the audio output held.
            player.close();
        }
    }
}
