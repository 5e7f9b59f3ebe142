package com.dratetro.application.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.dratetro.application.StandIn;
import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.util.BarcodeImageUtil;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCommitAnnotationsCommand;
import com.dratetro.editor.ui.model.Annotation;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.streaming.media.content.audio.ClientMixer;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Configuration;

import org.junit.Test;

/**
 * Download Locator Images of the debug menu on a streamed clip: a locator set in the player shows
 * a thumbnail grabbed from the stream, saving the locators stores it on the server, and the tool
 * extracts it into the chosen folder.
 */
public class DownloadLocatorsZipActionTest {

    @Test
    public void extractsTheThumbnailOfASavedLocator() throws Exception {
        // Streaming playback needs audio output, so without it the test is skipped.
        assumeTrue("no audio output", ClientMixer.getInstance().isAudioAvailable());
        Clip clip = StandIn.movieClip("Locators", "count");
        // as the advanced debug tools are turned on in the configuration
        Configuration.getInstance().put("com.dratetro.application.debug.Actions", true);
        DbNode link = clip.getMediaHandle().getNode();
        final ClipMediaSelection selection = StandIn.selection(clip);

        // a locator at frame 150, shown with its thumbnail
        StandIn.headFrame(selection, new Callable<Annotation>() {
            public Annotation call() {
                MediaAnnotationModel model = selection.createModel();
                AnnotationValueMap values = new AnnotationValueMap();
                values.setComment("goal");
                // The locator is created at frame 150, which the final range check depends on.
                model.getService(Capability.CREATE_ANNOTATION).createAnnotationAt(150L, values, null);
                return model.getAnnotationAt(model.getSegment(0), 0);
            }
        });
        // saved as the clip selection saves its locators, once the thumbnail is in place
        long end = System.currentTimeMillis() + 30000;
        // Polls every 20 ms for up to 30 s. Committing earlier would save the locator without its
        // thumbnail.
        while (clip.annotations().getAll().getAllVisible().get(0).getThumbnailURL() == null) {
            assertTrue("thumbnail kept with the locator", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        DbCommitAnnotationsCommand.create().execute(new ResponseHandler(), clip);

        File target = Files.createTempDirectory("thumbnails").toFile();
        DownloadLocatorsZipAction action = SwingTask.invokeAndWait(new Callable<DownloadLocatorsZipAction>() {
            public DownloadLocatorsZipAction call() {
                return new DownloadLocatorsZipAction();
            }
        });
        // The action must be enabled for the clip's media node.
        assertTrue(action.createEnableChecker().acceptNode(link));
        // the folder chosen in the tool's dialog
        Field file = DownloadLocatorsZipAction.class.getDeclaredField("file");
        file.setAccessible(true);
        file.set(action, target);
        StandIn.perform(action.createAsynchronousExecutor(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, "Download")), link);

        File[] thumbnails = target.listFiles();
        // One saved locator gives exactly one thumbnail.
        assertEquals(1, thumbnails.length);
        assertTrue(thumbnails[0].getName(), thumbnails[0].getName().endsWith(".jpg"));
        // a frame near the locator's
        int frame = BarcodeImageUtil.fromImage(ImageIO.read(thumbnails[0]));
        // The frame number is read from the image's bar code. The grabbed frame may come a little
        // after 150, so 150-199 is accepted.
        assertTrue("thumbnail of frame " + frame, frame >= 150 && frame < 200);
    }
}
