package com.dratetro.application.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.dratetro.application.StandIn;
import com.dratetro.application.TestMovie;
import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.util.BarcodeImageUtil;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCommitAnnotationsCommand;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.ui.event.HeadFrameServiceEvent;
import com.dratetro.editor.ui.event.HeadFrameServiceListener;
import com.dratetro.editor.ui.model.AnnotationValueMap;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.HeadFrameService;
import com.dratetro.streaming.media.content.audio.ClientMixer;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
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
        assumeTrue("no audio output", ClientMixer.getInstance().isAudioAvailable());
        ProjectNode project = StandIn.project();
        // as the advanced debug tools are turned on in the configuration
        Configuration.getInstance().put("com.dratetro.application.debug.Actions", true);
        FolderNode folder = (FolderNode) CreateFolderCommand.create("Locators").executeCreateFolder(new ResponseHandler(), project);
        File movie = new File(Files.createTempDirectory("media").toFile(), "count.mov");
        TestMovie.write(movie, 250);
        DbNode link = StandIn.importClip(folder, "count", movie, "V1", 1509, 250);
        final Clip clip = (Clip) DbCreateMediaCommand.create().execute(new ResponseHandler(), link);

        // a locator at frame 150, shown with its thumbnail
        final BlockingQueue<HeadFrameServiceEvent> resolved = new LinkedBlockingQueue<HeadFrameServiceEvent>();
        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    StandIn.editor();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                MediaAnnotationModel model = new ClipMediaSelection(clip).createModel();
                AnnotationValueMap values = new AnnotationValueMap();
                values.setComment("goal");
                model.getService(Capability.CREATE_ANNOTATION).createAnnotationAt(150L, values, null);
                HeadFrameService service = model.getService(Capability.HEAD_FRAME);
                service.addHeadFrameListener(new HeadFrameServiceListener() {
                    public void headFrameResolved(HeadFrameServiceEvent event) {
                        resolved.add(event);
                    }
                });
                service.requestHeadFrame(model.getAnnotationAt(model.getSegment(0), 0), new Dimension(160, 120));
            }
        });
        assertNotNull("thumbnail shown", resolved.poll(30, TimeUnit.SECONDS));
        // saved as the clip selection saves its locators, once the thumbnail is in place
        long end = System.currentTimeMillis() + 30000;
        while (clip.annotations().getAll().getAllVisible().get(0).getThumbnailURL() == null) {
            assertTrue("thumbnail kept with the locator", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        DbCommitAnnotationsCommand.create().execute(new ResponseHandler(), clip);

        File target = Files.createTempDirectory("thumbnails").toFile();
        DownloadLocatorsZipAction action = (DownloadLocatorsZipAction) SwingTask.invokeAndWait(new java.util.concurrent.Callable<DownloadLocatorsZipAction>() {
            public DownloadLocatorsZipAction call() {
                return new DownloadLocatorsZipAction();
            }
        });
        assertTrue(action.createEnableChecker().acceptNode(link));
        // the folder chosen in the tool's dialog
        Field file = DownloadLocatorsZipAction.class.getDeclaredField("file");
        file.setAccessible(true);
        file.set(action, target);
        AsynchronousExecutor executor = action.createAsynchronousExecutor(new ActionEvent(action, ActionEvent.ACTION_PERFORMED, "Download"));
        Method perform = AsynchronousExecutor.class.getDeclaredMethod("performAction", Node.class, ResponseHandler.class);
        perform.setAccessible(true);
        perform.invoke(executor, link, new ResponseHandler());

        File[] thumbnails = target.listFiles();
        assertEquals(1, thumbnails.length);
        assertTrue(thumbnails[0].getName(), thumbnails[0].getName().endsWith(".jpg"));
        // a frame near the locator's
        int frame = BarcodeImageUtil.fromImage(ImageIO.read(thumbnails[0]));
        assertTrue("thumbnail of frame " + frame, frame >= 150 && frame < 200);
    }
}
