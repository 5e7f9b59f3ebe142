/*
 * Drops a server clip onto a JAnnotationPane and drags a row back out of it. The clip node is
 * turned into a transferable by DefaultNodeTransferableFactory once the clip factory is
 * registered. The transferable is imported into a pane over an in-memory shot list model. The test
 * polls until a segment appears, then selects row 0 and exports it to a private clipboard. The
 * model and pane are fields because the anonymous Runnables assign them and later blocks read
 * them.
 */
package com.dratetro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.model.MediaUtils;
import com.dratetro.editor.model.MediaFactory;
import com.dratetro.editor.ui.EditorUtils;
import com.dratetro.editor.ui.JAnnotationPane;
import com.dratetro.editor.ui.dnd.EditorDataFlavors;
import com.dratetro.editor.ui.model.AnnotationTreeModel;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.TransferHandler;
import javax.swing.TransferHandler.TransferSupport;

import net.lorrerel.GUI.datatransfer.DefaultNodeTransferableFactory;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateFolderCommand;

import org.junit.Test;

/**
 * The shot list pane against the server stand-in: a clip node dropped on it, carried as the
 * Content view's drag carries it, lands in the shot list, and a row dragged out of it carries its
 * segment.
 */
public class ShotListDropTest {

    /**
     * These are fields rather than locals because an anonymous class cannot assign a captured
     * local variable.
     */
    private MediaAnnotationModel model;
    private JAnnotationPane pane;

    @Test
    public void droppedClipLandsInTheShotListAndItsRowDragsOut() throws Exception {
        ProjectNode project = StandIn.project();
        FolderNode folder = CreateFolderCommand.create("Drops").executeCreateFolder(new ResponseHandler(), project);
        DbNode clip = StandIn.masterClip(folder, "a", "00:00:04:00");
        // as the editor's start registers it, and as the Content view's drag makes its transferable
        DefaultNodeTransferableFactory.addFactory(MediaUtils.createClipTransferableFactory());
        // The transferable is built on the test thread before any pane exists, using the factory
        // registered just above.
        final Transferable dragged = DefaultNodeTransferableFactory.getInstance().createTransferable(Arrays.asList(clip), DnDConstants.ACTION_COPY_OR_MOVE);

        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                // The look and feel is installed before the pane is constructed so the pane picks
                // it up.
                EditorUtils.installLookAndFeel();
                model = MediaUtils.createModel(MediaFactory.createMemoryShotlist());
                model.start();
                pane = new JAnnotationPane(new AnnotationTreeModel(model));
                // true only means the drop was accepted. The loop below waits for the segment, so
                // the test does not assume it exists once importData returns.
                assertTrue(pane.getTransferHandler().importData(new TransferSupport(pane, dragged)));
            }
        });
        // The segment count is read through invokeAndWait so the model is queried on the Swing
        // thread.
        Callable<Integer> segments = new Callable<Integer>() {
            public Integer call() {
                return model.getSegmentCount();
            }
        };
        // Polls at most 200 times, 50 ms apart (about 10 s), and stops as soon as the count is
        // nonzero. On timeout, the assertEquals below reports the count.
        for (int i = 0; i < 200 && SwingTask.invokeAndWait(segments) == 0; i++) {
            Thread.sleep(50);
        }
        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                assertEquals(1, model.getSegmentCount());
                assertEquals("a", model.getClip(model.getSegment(0)).properties().getName());
                // A row must be selected, or exportToClipboard has nothing to carry.
                pane.setSelectionRow(0);
                // A named Clipboard instance is local, so the desktop clipboard is left untouched.
                Clipboard clipboard = new Clipboard("drag");
                pane.getTransferHandler().exportToClipboard(pane, clipboard, TransferHandler.MOVE);
                try {
                    // assertSame requires the exported data to be the model's own Segment object,
                    // not an equal copy.
                    assertSame(model.getSegment(0), clipboard.getContents(null).getTransferData(EditorDataFlavors.MOVE_SEGMENT_DATA_FLAVOR));
                } catch (Exception e) {
                    // Runnable.run cannot throw checked exceptions, so transfer failures are
                    // rethrown as AssertionError.
                    throw new AssertionError(e);
                }
            }
        });
    }
}
