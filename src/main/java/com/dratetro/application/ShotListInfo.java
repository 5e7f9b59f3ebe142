/*
 * Holds one shotlist being assembled in memory, together with its annotation model and a playback
 * player, and stores that shotlist in the database on request. It is constructed on the GUI
 * thread; then init, run off the GUI thread, installs an offline placeholder player and subscribes
 * to shotlist add and remove events. Each such event updates the modified flag and starts a worker
 * that waits briefly, builds a player for the current clips and swaps it in, closing the old one,
 * and then notifies the PlayerUpdateObserver. discard closes the player, disposes the model and
 * unsubscribes.
 */
package com.dratetro.application;

import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.application.model.MediaAnnotationModel;
import com.dratetro.application.model.ShotlistAnnotationModel;
import com.dratetro.editor.model.Clip;
import com.dratetro.editor.model.DbCreatePlayerCommand;
import com.dratetro.editor.model.DbStoreShotlistCommand;
import com.dratetro.editor.model.DefaultMediaVisitor;
import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.model.MediaEventModel;
import com.dratetro.editor.model.MediaFactory;
import com.dratetro.editor.model.MediaHandle;
import com.dratetro.editor.model.MediaVisitor;
import com.dratetro.editor.model.Shotlist;
import com.dratetro.editor.model.ShotlistEvent;
import com.dratetro.editor.model.ShotlistListener;
import com.dratetro.editor.model.SubClip;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.PlayerUtils;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.media.NoPlayerException;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.proxy.AlreadyDisposedException;
import net.lorrerel.platform.PlatformManager;

class ShotListInfo {

    /**
     * Delay in milliseconds before each player rebuild, read from configuration with a default of
     * 100.
     */
    private static final long SLEEP_TIME = Configuration.getInstance().getLong("ShotListInfo.recreatePlayer.sleepTime", 100L);
    
    private static final Logger LOG = Logger.getLogger(ShotListInfo.class.getName());
    private final ShotlistAnnotationModel model;
    /**
     * Holds the offline player after init and the recreated player after each
     * shotlist change.
     */
    private AtomicReference<ExtendedPlayer> player = new AtomicReference<ExtendedPlayer>();
    /**
     * True once the model has at least one segment; recomputed on every clip add or remove.
     */
    private boolean modified = false;
    private final ShotListInfo.PlayerUpdateObserver playerObserver;
    /**
     * Created with the instance; the annotation model is built over this shotlist.
     */
    private Shotlist shotlist = MediaFactory.createMemoryShotlist();
    /**
     * Set by init and removed again in discard; while it is registered, shotlist changes trigger
     * player rebuilds.
     */
    public ShotListInfo.ShotlistUpdateHandler shotlistListener;

    ShotListInfo(ShotListInfo.PlayerUpdateObserver playerObserver) {
        DebugUtilities.assertIsGuiThread();
        if (playerObserver == null) {
            throw new NullPointerException("playerObserver");
        }
        this.playerObserver = playerObserver;

        model = new ShotlistAnnotationModel(shotlist);
        model.start();

    }

    public Shotlist getShotlist() {
        return shotlist;
    }

    void init() throws IOException, NoPlayerException {
        DebugUtilities.assertIsNotGuiThread();
        ExtendedPlayer offline = PlayerUtils.createOfflinePlayer(GuiLocalization.getInstance().getString("ShotListInfo.noClipsInShotlist.message"), null);
        // getAndSet both installs the placeholder and detects a second call, which fails with
        // AssertionError after the player has already been replaced.
        ExtendedPlayer alreadySet = player.getAndSet(offline);
        if (alreadySet != null) {
            throw new AssertionError("init called twice");
        }
        shotlistListener = new ShotlistUpdateHandler();
        // Subscribes to the global MediaEventModel; discard removes this listener.
        MediaEventModel.getInstance().addShotlistListener(shotlistListener);
    }

    private void updateModelState() {
        modified = model.getSegmentCount() > 0;
    }

    boolean isModified() {
        return modified;
    }

    ExtendedPlayer getPlayer() {
        ExtendedPlayer thePlayer = player.get();
        // Null until init has run.
        if (thePlayer == null) {
            throw new IllegalStateException("ShotListInfo is not fully initialized");
        }
        return thePlayer;
    }

    MediaAnnotationModel getTimelineModel() {
        return model;
    }

    /**
     * Closes the player, disposes the model and stops listening for shotlist
     * changes.
     */
    void discard() {
        // Requires init to have run, since getPlayer throws IllegalStateException otherwise; an
        // already disposed player is ignored, so the model and listener are still released.
        try {
            ExtendedPlayer player = getPlayer();
            player.stop();
            player.close();
        } catch (AlreadyDisposedException ex) {
        }
        try {
            // The selection slot switch and the model disposal run on the GUI thread while this
            // thread waits; a failure there is logged, an interrupt is swallowed, and the listener
            // is removed either way.
            SwingTask.invokeAndWait(new Runnable() {

                public void run() {
                    MediaSelectionMgr.getInstance().setSlot(MediaSelectionMgr.Slot.LOGGING);
                    model.dispose();
                }
            });
        } catch (InvocationTargetException ex) {
            LOG.log(Level.SEVERE, "", ex);
        } catch (InterruptedException ex) {
        }
        MediaEventModel.getInstance().removeShotlistListener(shotlistListener);

    }

    /**
     * Determines the parent node: the project of the first clip's node, else
     * the project of the first selected database node, else the workspace.
     */
    Node determineParent() throws CommandFailedException {
        DebugUtilities.assertIsNotGuiThread();
        // Clips are searched in order, and the first one with a database node decides.
        DbNode clipNode = findFirstNode();
        if (clipNode != null) {
            ProjectNode project = JXDKUtilities.getProjectNode(clipNode);
            if (project != null) {
                return project;
            }
        }
        List<Node> nodes;
        try {
            // The current selection is read on the GUI thread; the wrapper exceptions become
            // command failures.
            nodes = SwingTask.invokeAndWait(new Callable<List<Node>>() {

                public List<Node> call() throws Exception {
                    return SelectionManager.getInstance().getSelectedNodes();
                }
            });
        } catch (InvocationTargetException ex) {
            throw new CommandFailedException(ex);
        } catch (InterruptedException ex) {
            throw new InterruptedCommandException(ex);
        }
        if (!nodes.isEmpty()) {
            // Non-database nodes and nodes outside any project are skipped, and the first hit in
            // selection order wins.
            for (Node n : nodes) {
                if (n instanceof DbNode) {
                    ProjectNode p = JXDKUtilities.getProjectNode(n);
                    if (p != null) {
                        return p;
                    }
                }
            }
        }
        return WorkspaceNode.getInstance();
    }

    /**
     * Returns the node of the first clip that has one, or null for an empty shotlist or one whose
     * clips have no node.
     */
    private DbNode findFirstNode() {
        MediaVisitor<DbNode> getNodeVisitor = new GetNodeVisitor();
        for (Clip clip : shotlist.clips().getAll()) {
            DbNode node = clip.accept(getNodeVisitor);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    void save(ShotListInfo.SaveData data, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
        DebugUtilities.assertIsNotGuiThread();
        if (responseHandler == null) {
            throw new NullPointerException("responseHandler");
        }

        // Stores the in-memory shotlist under the chosen name in the chosen folder, passing the
        // response handler on to the command.
        DbStoreShotlistCommand cmd = DbStoreShotlistCommand.create(data.getParent(), data.getName());

        cmd.execute(responseHandler, shotlist);
    }

    /**
     * Writes the image to a new temporary PNG file and returns that file's URI; write failures
     * become command failures.
     */
    private URI toURI(RenderedImage image) throws CommandFailedException {
        if (image == null) {
            throw new NullPointerException("image");
        }

        try {
            File file = PlatformManager.createTempFile("headframe", "png").toFile();
            ImageIO.write(image, "png", file);
            return file.toURI();
        } catch (IOException ex) {
            throw new CommandFailedException(ex);
        }
    }

    /**
     * The name and target folder chosen in the save dialog; both are required to be non-null.
     */
    static class SaveData {

        final private String name;
        final private FolderNode parent;

        public SaveData(String name, FolderNode parent) {
            if (name == null) {
                throw new NullPointerException("name");
            }

            if (parent == null) {
                throw new NullPointerException("parent");
            }
            this.name = name;
            this.parent = parent;
        }

        public String getName() {
            return name;
        }

        public FolderNode getParent() {
            return parent;
        }
    }
    /**
     * The most recently started rebuild job, kept so that the next change can interrupt it.
     */
    private AtomicReference<AvidSwingWorker<ExtendedPlayer>> recreatePlayer = new AtomicReference<AvidSwingWorker<ExtendedPlayer>>(null);

    private void recreatePlayer() {
        // Every shotlist change starts a new job; createJob interrupts the previous one first.
        AvidSwingWorker<ExtendedPlayer> worker = createJob();
        worker.start();
    }

    private AvidSwingWorker<ExtendedPlayer> createJob() {

        AvidSwingWorker<ExtendedPlayer> worker = new AvidSwingWorker<ExtendedPlayer>() {

            @Override
            public ExtendedPlayer construct() throws Exception {

                // Waits before doing any work, so a job superseded by a newer change within this
                // window can be interrupted before it builds a player.
                Thread.sleep(SLEEP_TIME);

                DbCreatePlayerCommand cmd = DbCreatePlayerCommand.create(model);
                // Builds a player for the current shotlist contents through the annotation model.
                return cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, shotlist);
            }

            @Override
            public void finished() {
                // Swaps in the new player atomically, then stops and closes the old one; the
                // observer is notified in finally, even if closing fails.
                ExtendedPlayer oldPlayer = ShotListInfo.this.player.getAndSet(get());
                try {
                    if (oldPlayer != null) {
                        oldPlayer.stop();
                        oldPlayer.close();
                    }
                } finally {
                    ShotListInfo.this.playerObserver.updatePlayer(ShotListInfo.this, get());
                }
            }
        };
        // a newer change supersedes a player creation still in progress
        AvidSwingWorker<ExtendedPlayer> oldJob = recreatePlayer.getAndSet(worker);
        if (oldJob != null) {
            // The superseded job may still be sleeping in construct when it is interrupted.
            oldJob.interrupt();
        }
        return worker;
    }

    /**
     * Notified when each rebuild finishes, with the new player.
     */
    interface PlayerUpdateObserver {

        void updatePlayer(ShotListInfo source, ExtendedPlayer player);
    }

    /**
     * Additions and removals are handled alike: the modified flag is refreshed and the player is
     * rebuilt.
     */
    private class ShotlistUpdateHandler implements ShotlistListener {

        public void clipAdded(ShotlistEvent o) {
            updateModelState();
            recreatePlayer();
        }

        public void clipRemoved(ShotlistEvent e) {
            updateModelState();
            recreatePlayer();
        }
    }

    /**
     * Finds the database node behind a clip.
     */
    private static class GetNodeVisitor extends DefaultMediaVisitor<DbNode> {

        @Override
        public DbNode visitSubClip(SubClip media) {
            MediaHandle mediasource = media.getMediaHandle();
            DbNode dbNode = mediasource.getNode();
            // A subclip without its own node falls back to its parent clip, recursively.
            if (dbNode == null) {
                return media.getParent().accept(this);
            }
            return mediasource.getNode();
        }

        @Override
        public DbNode visitMasterClip(MasterClip media) {
            return media.getMediaHandle().getNode();
        }
    }
}
