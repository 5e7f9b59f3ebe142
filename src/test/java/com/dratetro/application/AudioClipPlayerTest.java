package com.dratetro.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;

import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.PlayerUtils;
import com.dratetro.streaming.media.content.audio.ClientMixer;
import com.dratetro.workgroup.abplugins.interfaces.AvCheckinFolderCmd;
import com.dratetro.workgroup.media.util.UMID;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateFolderCommand;

import org.junit.Test;

/**
 * A clip of audio only, imported into the server stand-in and streamed by it, gets a player with a
 * picture component (empty), which the player view lays out as it does a video's.
 */
public class AudioClipPlayerTest {

    @Test
    public void audioOnlyClipHasAnEmptyPicture() throws Exception {
        assumeTrue("no audio output", ClientMixer.getInstance().isAudioAvailable());
        ProjectNode project = StandIn.project();
        FolderNode folder = (FolderNode) CreateFolderCommand.create("Audio").executeCreateFolder(new ResponseHandler(), project);
        File dir = Files.createTempDirectory("media").toFile();
        File wav = new File(dir, "tone.wav");
        byte[] silence = new byte[8000 * 2 * 4];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), new AudioFormat(8000f, 16, 1, true, false), silence.length / 2),
                AudioFileFormat.Type.WAVE, wav);
        // as the editor's import checks in an XML mob description: one mono audio file mob
        long n = System.nanoTime();
        String xml = "<moblist><mob id=\"" + new UMID(n, 1) + "\" name=\"tone\" type=\"clip\" tracks=\"A1\" duration=\"100\"><attributes>"
                + "<attr name=\"name\" type=\"U\">tone</attr><attr name=\"FPS\" type=\"S\">25</attr><attr name=\"Start\" type=\"S\">00:00:00:00</attr>"
                + "</attributes><locators><locator id=\"" + new UMID(n, 2) + "\" path=\"" + wav.getPath() + "\" name=\"tone.A1\" type=\"A1\" resolution=\"1509\""
                + " format=\"VC1509\" size=\"" + wav.length() / 1024 + "\" samplerate=\"8000\" samplesize=\"16\" channels=\"1\"/></locators></mob></moblist>";
        File description = new File(dir, "tone.xml");
        Files.write(description.toPath(), xml.getBytes("UTF-8"));
        AvCheckinFolderCmd checkin = AvCheckinFolderCmd.create();
        checkin.setBinaryFile(description.getPath());
        DbNode link = (DbNode) checkin.execute(new ResponseHandler(), folder);

        // as the selection job resolves the selected node and the player view builds the player
        final Clip clip = (Clip) DbCreateMediaCommand.create().execute(new ResponseHandler(), link);
        ClipMediaSelection selection = SwingTask.invokeAndWait(new Callable<ClipMediaSelection>() {
            public ClipMediaSelection call() throws Exception {
                StandIn.editor();
                ClipMediaSelection selection = new ClipMediaSelection(clip);
                selection.createModel();
                return selection;
            }
        });
        ExtendedPlayer player = selection.getPlayerFactory().createPlayer();
        try {
            assertFalse(PlayerUtils.getOfflineMessage(player), PlayerUtils.isOfflinePlayer(player));
            assertNotNull(player.getVisualComponent());
        } finally {
            player.close();
        }
    }
}
