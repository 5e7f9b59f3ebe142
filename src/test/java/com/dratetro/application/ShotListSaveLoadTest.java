/*
 * Two tests of the shot list against server clips. The first drops two master clips, then one of
 * them again, through the timeline model's transfer import service. It removes the first segment
 * and saves the list to a folder. It finds the saved node by display name after refreshing the
 * folder, reopens it and compares clip names and durations. The second calls createNewShotList
 * twice and expects the view's selection to be replaced while the pending list is still empty.
 * Both tests wait with 50 ms poll loops of at most 200 rounds.
 */
package com.dratetro.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.dratetro.application.action.ReloadMonitorAction;
import com.dratetro.application.event.MediaSelection;
import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.model.MediaUtils;
import com.dratetro.application.view.ShotListView;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCreateMediaCommand;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.ui.EditorUtils;
import com.dratetro.editor.ui.model.service.Capability;
import com.dratetro.editor.ui.model.service.ImportParam;
import com.dratetro.editor.ui.model.service.TransferImportService;
import com.dratetro.player.ui.media.ExtendedPlayer;

import java.awt.dnd.DnDConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.CreateFolderCommand;

import org.junit.Test;

/**
 * The shot list job against the server stand-in: master clips of the server are dropped into the
 * pending shot list as the shot list view does, the shot list is saved to a folder the way
 * ShotListController saves it, and opened again as selecting it in the editor does.
 */
public class ShotListSaveLoadTest {

    /**
     * Each entry is name/duration. A 00:00:04:00 clip gives a/100, i.e. frames at 25 per second.
     */
    private static List<String> names(Shotlist shotlist) {
        List<String> names = new ArrayList<String>();
        for (Clip clip : shotlist.clips().getAll()) {
            names.add(clip.properties().getName() + "/" + clip.getDuration());
        }
        return names;
    }

    /** Drops the nodes into the shot list as the content view's drag and ShotListController.transferToShotlist do. */
    private static void addClips(ShotListInfo info, List<DbNode> nodes) throws Exception {
        // Asks the shot list for its clips on each check, so the loop below sees clips added
        // meanwhile.
        Shotlist shotlist = info.getShotlist();
        // The target count is taken before the import and is the current size plus one per node,
        // so a node already in the list still raises it. For example, 2 clips plus [a] gives 3.
        int expected = shotlist.clips().getAll().size() + nodes.size();
        TransferImportService service = info.getTimelineModel().getService(Capability.TRANSFER_IMPORT);
        // The nodes are wrapped with ACTION_COPY by the same clip factory the drag uses.
        service.importData(ImportParam.valueOf(MediaUtils.createClipTransferableFactory().createTransferable(nodes, DnDConstants.ACTION_COPY)));
        // Waits at most about 10 s and asserts nothing itself. The caller's equality check reports
        // a shortfall.
        for (int i = 0; i < 200 && shotlist.clips().getAll().size() < expected; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void savedShotListOpensWithItsClips() throws Exception {
        ProjectNode project = StandIn.project();
        FolderNode folder = CreateFolderCommand.create("Shots").executeCreateFolder(new ResponseHandler(), project);
        DbNode a = StandIn.masterClip(folder, "a", "00:00:04:00");
        DbNode b = StandIn.masterClip(folder, "b", "00:00:02:00");

        // ShotListInfo is constructed on the Swing thread, while init below runs on the test
        // thread.
        final ShotListInfo info = SwingTask.invokeAndWait(new Callable<ShotListInfo>() {
            public ShotListInfo call() {
                // the editor's menus have made the player's actions by the time a shot list starts
                ActionManager.getActionFactory().getAction(ReloadMonitorAction.class);
                return new ShotListInfo(new ShotListInfo.PlayerUpdateObserver() {
                    public void updatePlayer(ShotListInfo source, ExtendedPlayer player) {
                    }
                });
            }
        });
        info.init();
        final MediaAnnotationModel model = info.getTimelineModel();
        addClips(info, Arrays.asList(a, b));
        // Dropping a again appends a second segment instead of being ignored, giving a, b, a.
        addClips(info, Arrays.asList(a));
        // 100 and 50 are the frame counts of the 4 s and 2 s clips at 25 per second.
        assertEquals(Arrays.asList("a/100", "b/50", "a/100"), names(info.getShotlist()));
        // as the shot list view's remove entry does
        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                // Only segment 0, the first a, is removed, and the later a stays.
                model.getService(Capability.REMOVE_SEGMENT).removeSegments(Collections.singleton(model.getSegment(0)));
            }
        });
        assertEquals(Arrays.asList("b/50", "a/100"), names(info.getShotlist()));

        info.save(new ShotListInfo.SaveData("My shots", folder), new ResponseHandler());
        // After the save, the shot list's media handle reports it is stored.
        assertTrue(info.getShotlist().getMediaHandle().isStored());

        // The folder's children are refreshed so the newly saved node is listed.
        folder.children().update();
        Node saved = null;
        for (Node n : Algorithms.toCollection(folder.children())) {
            // Matches on the display name, using null when the property is absent. If several
            // match, the last wins. If none match, saved stays null for the next call.
            if (n instanceof DbNode && "My shots".equals(n.properties().getString(PropertyKey.DISPLAY_NAME_FORWARD, null))) {
                saved = n;
            }
        }
        // Opening the saved node builds a Media that must be a Shotlist with the clips in their
        // saved order.
        Media opened = DbCreateMediaCommand.create().execute(new ResponseHandler(), saved);
        assertTrue(opened instanceof Shotlist);
        assertEquals(Arrays.asList("b/50", "a/100"), names((Shotlist) opened));
    }

    @Test
    public void newShotListReplacesAnEmptyPendingShotList() throws Exception {
        StandIn.project();
        // The view is built on the Swing thread after the look and feel is installed.
        final ShotListView view = SwingTask.invokeAndWait(new Callable<ShotListView>() {
            public ShotListView call() throws Exception {
                EditorUtils.installLookAndFeel();
                StandIn.editor();
                return new ShotListView();
            }
        });
        // The controller is constructed on the test thread, while createNewShotList always runs on
        // the Swing thread.
        final ShotListController controller = new ShotListController(view);
        Callable<MediaSelection> shown = new Callable<MediaSelection>() {
            public MediaSelection call() {
                return view.getMediaSelection();
            }
        };
        Runnable newShotList = new Runnable() {
            public void run() {
                controller.createNewShotList();
            }
        };
        SwingTask.invokeAndWait(newShotList);
        // Selections are compared by identity, and the loop waits until the view stops showing
        // EMPTY_SELECTION.
        for (int i = 0; i < 200 && SwingTask.invokeAndWait(shown) == MediaSelection.EMPTY_SELECTION; i++) {
            Thread.sleep(50);
        }
        MediaSelection first = SwingTask.invokeAndWait(shown);
        assertNotSame(MediaSelection.EMPTY_SELECTION, first);

        // the New shot list action again while the pending shot list holds no clips
        SwingTask.invokeAndWait(newShotList);
        // Waits until the shown selection is no longer the same object as first.
        for (int i = 0; i < 200 && SwingTask.invokeAndWait(shown) == first; i++) {
            Thread.sleep(50);
        }
        // A fresh selection object proves the empty pending shot list was replaced, not kept.
        assertNotSame(first, SwingTask.invokeAndWait(shown));
    }
}
