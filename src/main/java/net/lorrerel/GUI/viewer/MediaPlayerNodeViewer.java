/*
 * Shows a Node's media in a JMF MediaPlayer bean, with subclasses supplying the Player through
 * createPlayer and the playback controls through createControls. When the viewer is added to a
 * parent, addNotify registers the node listeners and calls setupMediaPlayer. A background job then
 * finds the node's local file or a server preview path, creates the Player on the EDT, attaches it
 * to the bean and realizes it. The resulting RealizeCompleteEvent reaches controllerUpdate, which
 * lays out the video and controls; on failure, a message label or a DefaultNodeViewer is shown
 * instead. Before the shown node is moved, renamed or has its local copy deleted, and when the
 * viewer is removed from its parent, disposeMediaPlayer closes the players. The
 * isMediaPlayerDisposed flag is shared by these paths and by the setup job's finished step.
 */
package net.lorrerel.GUI.viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DeallocateEvent;
import javax.media.InternalErrorEvent;
import javax.media.MediaException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.bean.playerbean.MediaPlayer;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.jcifs.JCifsFileSystemView;
import net.lorrerel.GUI.media.components.ProgressIndicator;
import net.lorrerel.GUI.media.controller.ControllerComponent;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.events.DeleteLocalCopyEvent;
import net.lorrerel.JXDK.events.DeleteLocalCopyListener;
import net.lorrerel.JXDK.events.HighLevelOperationEventObject;
import net.lorrerel.JXDK.events.MoveEvent;
import net.lorrerel.JXDK.events.MoveListener;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.RenameEvent;
import net.lorrerel.JXDK.events.RenameListener;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ExceptionUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.common.proxy.AlreadyDisposedException;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * A NodeViewer that uses a JMF MediaPlayer to display the Node
 * The underlying JMF Player must be created by a subclass of this class.
 * <p>
 * The class handles resource locking, falling back to the default node viewer if the
 * player can not be created.
 */
public abstract class MediaPlayerNodeViewer extends AbstractNodeViewer implements ControllerListener {
    private static final Logger LOG = Logger.getLogger(MediaPlayerNodeViewer.class.getName());
    /**
     * Queue used for the player setup jobs
     */
    protected static final ExecutorService PLAYER_JOB_QUEUE = Dispatchers.createQueue();

    static {
        // Runs once, when the class is first loaded, before any instance is constructed.
        QuickTimeInitializer.init();
    }

    /**
     * One bean per viewer, reused across every setup and disposal. Its listeners are this viewer
     * and at most one controller component, the one held in currentListener.
     */
    private final MediaPlayer mediaPlayer;
    /**
     * Reset to false by each setupMediaPlayer and set to true by the first disposeMediaPlayer
     * after it. This makes disposal run once per setup, and tells the setup job's finished step to
     * close a player created after the viewer was disposed.
     */
    private boolean isMediaPlayerDisposed;
    /**
     * Assigned on the EDT by the setup job and set back to null on the EDT at the end of disposal.
     */
    private Player player;
    /**
     * Compared by identity (==) with the node carried by move, rename and delete events.
     */
    private Node node;
    private final JPanel videoPanel;
    private final JPanel overlayPanel;
    private final JPanel controllerPanel;
    /**
     * The media player controller panel.
     */
    private ControllerComponent videoControls;
    /**
     * The currently registered ControllerListener
     */
    private ControllerListener currentListener;

    private final FileLockListener fileLockListener;
    private final ProgressIndicator progressIndicator;
    /**
     * Read once per instance, with a key built from DefaultNodeViewer's class name rather than
     * this class's; true when the key is not configured.
     */
    private boolean scaleUp = Configuration.getInstance().getBoolean(DefaultNodeViewer.class.getName() + ".scaleUpAllowed", true);

    /**
     * Create a new viewer object.
     */
    public MediaPlayerNodeViewer() {
        setBackground(Color.BLACK);
        setLayout(new BorderLayout());
        videoPanel = new JPanel(new BorderLayout());
        videoPanel.setBackground(Color.BLACK);
        controllerPanel = new JPanel(new BorderLayout());
        controllerPanel.setBackground(Color.black);

        progressIndicator = new ProgressIndicator();

        // The progress indicator is added before videoPanel, so under OverlayLayout it is painted
        // on top of the video while a loading message is visible.
        overlayPanel = new JPanel();
        overlayPanel.setLayout(new OverlayLayout(overlayPanel));
        overlayPanel.add(progressIndicator);
        overlayPanel.add(videoPanel);

        mediaPlayer = new MediaPlayer();
        // Routes the bean's own controller events to controllerUpdate, including the
        // realize-complete event that triggers the layout.
        mediaPlayer.addControllerListener(this);

        // The bean's built-in control panel, location field and popup are switched off, because
        // controls come from createControls and the layout is built by this class.
        mediaPlayer.setFixedAspectRatio(true);
        mediaPlayer.setCachingControlVisible(false);
        mediaPlayer.setControlPanelVisible(false);
        mediaPlayer.setMediaLocationVisible(false);
        mediaPlayer.setPopupActive(false);
        mediaPlayer.setPlaybackLoop(false);

        // Register as a Node event listener to remove the player if file is moved/renamed/deleted
        fileLockListener = new FileLockListener() {

            /**
             * Shared implementation of pre Move, Rename or DeleteLocalCopy.
             */
            private void handlePreOperation(HighLevelOperationEventObject e) throws CommandFailedException, OperationVetoException {
                // Events for any other node return at once and never block the operation.
                if (e.getNode() != node) return;

                try {
                    // Blocks the thread running the operation until the viewer has switched to the
                    // default viewer. disposeMediaPlayer only posts the actual player close with
                    // invokeLater, so that close runs on the EDT after this call returns.
                    SwingTask.invokeAndWait(new Runnable() {

                        public void run() {
                            disposeMediaPlayer();
                            setDefaultViewerComponent(null);
                        }
                    });
                    // Clean up garbage to ensure that locked file is freed
                    System.gc();
                    // Pauses one second after the GC request, giving the queued close and the
                    // collector time to act before the operation goes ahead. An interrupt during
                    // the wait is rethrown as InterruptedCommandException.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    throw new InterruptedCommandException(ex);
                } catch (InvocationTargetException ex) {
                    // If forwardUncheckedCause returns without throwing, the failure still
                    // surfaces, as an AssertionError wrapping the InvocationTargetException.
                    ExceptionUtilities.forwardUncheckedCause(ex);
                    throw new AssertionError(ex);
                }
            }

            public void preDeleteLocalCopy(DeleteLocalCopyEvent e) throws CommandFailedException, OperationVetoException {
                handlePreOperation(e);
            }

            // The post and failed hooks do nothing, so after any of these operations the viewer
            // stays on the default viewer until setupMediaPlayer runs again through addNotify.
            public void postDeleteLocalCopy(DeleteLocalCopyEvent e) throws CommandFailedException {
            }

            public void failedDeleteLocalCopy(DeleteLocalCopyEvent e) throws CommandFailedException {
            }

            public void preMove(MoveEvent e) throws CommandFailedException, OperationVetoException {
                handlePreOperation(e);
            }

            public void postMove(MoveEvent e) throws CommandFailedException, OperationVetoException {
            }

            public void failedMove(MoveEvent e) throws CommandFailedException, OperationVetoException {
            }

            public void preRename(RenameEvent e) throws CommandFailedException, OperationVetoException {
                handlePreOperation(e);
            }

            public void postRename(RenameEvent e) throws CommandFailedException, OperationVetoException {
            }

            public void failedRename(RenameEvent e) throws CommandFailedException, OperationVetoException {
            }
        };

        // Registered here at construction. addNotify removes and re-adds these so that each
        // registration exists only once.
        NodeEventModel.getInstance().addRenameListener(fileLockListener);
        NodeEventModel.getInstance().addDeleteLocalCopyListener(fileLockListener);
        NodeEventModel.getInstance().addMoveListener(fileLockListener);
    }

    @Override
    public void setNode(Node node) {
        if (node == this.node) {
            return;
        }
        this.node = node;
    }

    /**
     * always scale image up to fill the max available space.... unless the
     * user changes this prefence
     */
    public boolean getAutoZoomUpScaleAllowed() {
        return scaleUp;
    }

    /**
     * Setup the Media Player so that it can be added to the display.
     */
    protected void setupMediaPlayer() {
        LOG.fine("SETUP Media Player");
        // The loading message stays up until the job's finished step calls showLoadingLabel(null).
        showLoadingLabel(GuiLocalization.getInstance().getString("net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.message.loading"));
        // Cleared before the job starts so that a disposal during this setup is noticed again,
        // both by disposeMediaPlayer and by finished.
        isMediaPlayerDisposed = false;
        // construct runs on a PLAYER_JOB_QUEUE thread, off the EDT. Its return value is either a
        // localized message to display or null for success, and finished reads it back through
        // get().
        new AvidSwingWorker(PLAYER_JOB_QUEUE) {
            @Override
            public Object construct() throws Exception {
                // Only picks which error message is returned. It becomes true only when a server
                // preview file was found and exists.
                boolean playingFromRemoteHost = false;
                try {
                    PlatformFile file = null;
                    boolean exists = false;
                    // For any other node type, exists stays false and the job returns the
                    // no_local_file message.
                    if (node instanceof VersionControlFileNode) {
                        try {
                            file = ((VersionControlFileNode) node).getLocalFile();
                            exists = file.exists();

                            if (!exists) {
                                // If there is no file, check to see if a server preview exists
                                SwingTask.invokeLater(new Runnable() {

                                    public void run() {
                                        showLoadingLabel(GuiLocalization.getInstance().getString(
                                                "net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.message.loading.remotely"));
                                    }
                                });
                                // A missing property (null) leaves exists false, which leads to
                                // the no_local_file message.
                                String serverPath = node.properties()
                                        .getString(PropertyKey.SERVERPREVIEWPATH_DIRECT, null);
                                if (serverPath != null) {
                                    URL url = new URL(serverPath);
                                    String newFilePath = "//" + url.getHost() + url.getFile();
                                    File jcifsFile =
                                            new JCifsFileSystemView().createFileObject(newFilePath);
                                    file = PlatformManager.fileFromLocalPath(jcifsFile);
                                    file = PlatformManager.fileFromLocalPath(newFilePath);
                                    exists = file.exists();
                                    playingFromRemoteHost = exists;
                                }
                            }
                        } catch (CommandFailedException ex) {
                            // A failure to obtain the local file is treated the same as a missing
                            // file.
                            exists = false;
                        }

                    }
                    try {
                        if (!(node instanceof VersionControlFileNode) || !exists) {
                            // Stops playback only if the player is running (rate not zero), then
                            // deallocates the bean, so a previously loaded movie is released
                            // before the message is shown.
                            if (mediaPlayer.getRate() != 0.0f) {
                                mediaPlayer.stopAndDeallocate();
                            }
                            mediaPlayer.deallocate();
                            return GuiLocalization.getInstance().getString(
                                    "net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.message.no_local_file");
                        }
                    } catch (AlreadyDisposedException x) {
                        // ignore
                    }

                    final URI mediaUrl = file.toFile().toURI();

                    // A Runnable cannot throw checked exceptions, so failures are collected here.
                    // The first one is rethrown on the worker thread, where the outer catch turns
                    // it into a message.
                    final List<Exception> runnerExceptions = new LinkedList<>();
                    SwingTask.invokeAndWait(new Runnable() {
                        public void run() {
                            try {
                                // createPlayer runs on the EDT. If it returns null or throws, the
                                // bean keeps whatever player it had.
                                player = createPlayer(mediaUrl);
                            } catch (Exception e) {
                                runnerExceptions.add(e);
                            }
                            try {
                                if (player != null) {
                                    Log.writeDebug("JMF: Player created: " + player.getClass().getName());
                                    mediaPlayer.setPlayer(player);
                                }
                            } catch (AlreadyDisposedException x) {
                            }
                        }
                    });

                    if (!runnerExceptions.isEmpty()) {
                        throw runnerExceptions.get(0);
                    }
                    // If the bean still has no player, setup ends with the no_player message and
                    // no realize is attempted.
                    if (mediaPlayer.getPlayer() == null) {
                        return GuiLocalization.getInstance()
                                .getString("net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.message.no_player");
                    }
                    // Completion of realization arrives as a RealizeCompleteEvent in
                    // controllerUpdate, which builds the video layout.
                    realizePlayerLater();
                } catch (AlreadyDisposedException x) {
                    // its ok to ignore this exception...the player was shut down
                } catch (Exception e) {
                    // Every other failure, including one from createPlayer or the URL parsing,
                    // becomes one of two localized messages, chosen by whether a remote preview
                    // file had been found.
                    if (playingFromRemoteHost) {
                        return GuiLocalization.getInstance().getString(
                                "net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.message.cannot.play.remotely");
                    } else {
                        return GuiLocalization.getInstance().getString(
                                "net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.message.no_player");
                    }
                }
                return null;
            }

            @Override
            public void finished() {
                try {
                    showLoadingLabel(null);
                    // A null result means success: only the loading indicator is hidden, and the
                    // layout comes later from the realize event.
                    if (get() != null) {
                        showCenterLabel(get() + "");
                    }
                } finally {
                    // If dispose ran while the job was still working, the close that disposal
                    // posted may have run before player was assigned. The player is closed here so
                    // that it does not keep the file open.
                    if (isMediaPlayerDisposed) {
                        Log.writeDebug("MediaPlayerNodeViewer already disposed....");
                        // the viewer was disposed while the player was being set up,
                        // so close the player here if we can
                        try {
                            if (player != null) {
                                player.close();
                            }
                        } catch (NullPointerException npe) {
                            Log.writeDebug("JMF: Disposing MediaPlayer; couldn't be closed. "
                                                           + mediaPlayer + " NPE: " + npe);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Realizes the MediaPlayer on the Swing EDT and waits for it.
     */
    protected void realizePlayerLater() throws InterruptedException, InvocationTargetException {
        // Blocks the setup worker until the realize call itself has returned on the EDT.
        SwingTask.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // Realize the MediaPlayer, this is run in the Swing EDT
                    mediaPlayer.realize();
                } catch (AlreadyDisposedException x) {
                }
            }
        });
    }

    /**
     * Abstract method to be implemented in SubClass.
     * Create a new Player with the given URI.
     *
     * @param mediaUrl the URI to of the movie that should be played
     * @return the created Player
     */
    public abstract Player createPlayer(URI mediaUrl) throws IOException, MediaException;

    @Override
    public void dispose() {
        LOG.fine("Dispose Media player");
        try {
            // The finally block removes the node listeners and calls super.dispose even if the
            // player teardown throws.
            disposeMediaPlayer();
        } finally {
            NodeEventModel.getInstance().removeMoveListener(fileLockListener);
            NodeEventModel.getInstance().removeDeleteLocalCopyListener(fileLockListener);
            NodeEventModel.getInstance().removeRenameListener(fileLockListener);
            super.dispose();
        }
    }

    /**
     * Make sure to close everything so that no locks are held
     */
    private void disposeMediaPlayer() {
        LOG.fine("DISPOSE MediaPlayer");
        if (isMediaPlayerDisposed) {
            return;
        }
        isMediaPlayerDisposed = true;

        if (controllerPanel != null) {
            controllerPanel.removeAll();
        }
        if (videoPanel != null) {
            videoPanel.removeAll();
        }

        SwingTask.invokeLater(new Runnable() {
            public void run() {
                try {
                    if (player != null) {
                        player.close();
                    }
                    // The bean may hold a different Player from the one created by createPlayer,
                    // so that one is closed as well.
                    if (player != mediaPlayer.getPlayer() && mediaPlayer.getPlayer() != null) {
                        mediaPlayer.getPlayer().close();
                    }
                    mediaPlayer.stopAndDeallocate();
                    mediaPlayer.close();
                } catch (NullPointerException npe) {
                    Log.writeDebug("JMF: Disposing MediaPlayer; couldn't be closed. "
                                    + mediaPlayer + " NPE: " + npe);
                } catch (AlreadyDisposedException x) {
                    Log.writeDebug("JMF: Disposing MediaPlayer; Already disposed.  Exception: " + x);
                    // ignore
                }
                // Runs after the try/catch, so the controller listener is dropped and player
                // cleared even when closing failed.
                deregisterCurrentControllerListener();
                player = null;
            }
        });

        try {
            mediaPlayer.removeAll();
        } catch (AlreadyDisposedException x) {
        }
    }

    @Override
    public void addNotify() {
        LOG.fine("Add notify MediaPlayer");
        super.addNotify();
        // The constructor and an earlier addNotify may already have registered the listener.
        // Removing it first keeps a single registration, and each addNotify then starts a fresh
        // setup.
        NodeEventModel.getInstance().removeRenameListener(fileLockListener);
        NodeEventModel.getInstance().removeDeleteLocalCopyListener(fileLockListener);
        NodeEventModel.getInstance().removeMoveListener(fileLockListener);
        NodeEventModel.getInstance().addRenameListener(fileLockListener);
        NodeEventModel.getInstance().addDeleteLocalCopyListener(fileLockListener);
        NodeEventModel.getInstance().addMoveListener(fileLockListener);
        setupMediaPlayer();
    }

    @Override
    public void removeNotify() {
        LOG.fine("Remove Notify MediaPlayer");
        try {
            // Removing the viewer from its parent fully disposes it, including the node listeners;
            // addNotify sets the player and the node listeners up again.
            dispose();
        } finally {
            super.removeNotify();
        }
    }

    /**
     * Called when the media Player is updated
     */
    public void controllerUpdate(ControllerEvent ce) {
        try {
            if (ce instanceof DeallocateEvent) {
                // the Player was deallocated; release it so that no file stays locked
                disposeMediaPlayer();
                setDefaultViewerComponent(null);
            }
            if (ce instanceof RealizeCompleteEvent) {
                setComponenents();
            } else if (ce instanceof InternalErrorEvent) {
                showCenterLabel(GuiLocalization.getInstance().getString(
                        "net.lorrerel.GUI.viewer.controllerUpdate.label.errorInPlayer"));
            } else if (ce instanceof ResourceUnavailableEvent) {
                // A resource-unavailable event replaces the whole viewer content with the event's
                // message.
                showCenterLabel(((ResourceUnavailableEvent) ce).getMessage());
            } else if (ce instanceof ControllerClosedEvent) {
                Log.writeDebug("JMF ControllerClosedEvent:" + ((ControllerClosedEvent) ce).getMessage());
            }
        } catch (AlreadyDisposedException x) {
        }
    }

    /**
     * Switches to the EDT when called from elsewhere. The old content is removed and validated
     * before the new layout is built, and the controls come from the cached getControlsLarge
     * result.
     */
    protected void setComponenents() {
        if (SwingUtilities.isEventDispatchThread()) {
            removeAll();
            validate();
            setControllerAndVideoComponent(getControlsLarge(), getVideoComponent());
            validate();
            repaint();
        } else {
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    setComponenents();
                }
            });
        }
    }

    /**
     * Replaces all children with a single white, centered label. A null or empty message gives an
     * empty label, and the call switches to the EDT when needed.
     */
    private void showCenterLabel(final String message) {
        if (SwingUtilities.isEventDispatchThread()) {
            JLabel label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            removeAll();
            if (message != null && !message.equals("")) {
                label.setText(message);
            } else {
                label.setText("");
            }
            label.setForeground(Color.white);
            add(label, BorderLayout.CENTER);

            validate();
            repaint();
        } else {
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    showCenterLabel(message);
                }
            });
        }
    }

    /**
     * Enables and disables the progressIndicator, which displays the given loading message.
     */
    protected void showLoadingLabel(final String message) {
        // Unlike showCenterLabel, this method does not switch to the EDT itself. In this class it
        // is called from setupMediaPlayer and from runnables posted to the EDT.
        if (message != null && !message.equals("")) {
            // enable
            progressIndicator.setVisible(true);
            progressIndicator.setText(message);
        } else {
            // disable
            progressIndicator.setVisible(false);
        }

        overlayPanel.revalidate();
        validate();
        repaint();
    }

    /**
     * A null video component, for example from a disposed bean, gives the default viewer with the
     * controls only.
     */
    private void setControllerAndVideoComponent(ControllerComponent controllerComponent, Component videoComponent) {
        if (videoComponent == null) {
            // for some reason the video component doesn't exist
            setDefaultViewerComponent(controllerComponent);
            return;
        }

        deregisterCurrentControllerListener();
        removeAll();
        controllerPanel.removeAll();
        videoPanel.removeAll();

        controllerPanel.add(controllerComponent.getComponent());
        add(controllerPanel, BorderLayout.SOUTH);

        // A maximum height of 0 or less is treated as audio-only. The default viewer is shown with
        // the controls, and the visual component is then placed at the top of videoPanel, which
        // setDefaultViewerComponent has just given a BorderLayout.
        if (videoComponent.getMaximumSize().getHeight() <= 0) {
            // likely its an audio file use default viewer
            setDefaultViewerComponent(controllerComponent);
            videoPanel.add(videoComponent, BorderLayout.NORTH);
        } else {
            Dimension dim = videoComponent.getPreferredSize();
            if (null != dim) {
                // The ratio comes from the preferred size: a 640 by 360 component gives 640 / 360
                // ≈ 1.78, which AspectRatioLayoutManager uses to size the video inside videoPanel.
                float aspectRatio = (float) (dim.getWidth() / dim.getHeight());
                videoPanel.setBackground(Color.black);
                videoPanel.setLayout(new AspectRatioLayoutManager(aspectRatio));
                videoPanel.add(videoComponent);
            } else {
                double aspectRatio = dim.getWidth() / dim.getHeight();
                videoPanel.setBackground(Color.black);
                videoPanel.setLayout(new AspectRatioLayoutManager());
                videoPanel.add(videoComponent);
            }
        }
        // Placed in the center with the controls to the south, so the loading indicator can
        // overlay the video.
        add(overlayPanel, BorderLayout.CENTER);
        overlayPanel.revalidate();

        // Registered only after the layout is complete. Registration replaces any earlier
        // controller listener, so at most one is attached to the bean.
        registerCurrentControllerListener(controllerComponent);
        validate();
        repaint();
    }

    /**
     * With a null controller, as on disposal, only the default viewer for the current node is
     * shown, without controls.
     */
    private void setDefaultViewerComponent(ControllerComponent controllerComponent) {
        deregisterCurrentControllerListener();
        removeAll();
        controllerPanel.removeAll();
        videoPanel.removeAll();

        if (controllerComponent != null) {
            // in the case of a dispose we likely do not want to add the Controller panel
            controllerPanel.add(controllerComponent.getComponent());
            add(controllerPanel, BorderLayout.SOUTH);
            registerCurrentControllerListener(controllerComponent);
        }
        DefaultNodeViewer defaultViewer = new DefaultNodeViewer();
        defaultViewer.setBackground(Color.black);
        defaultViewer.setNode(this.node);

        // videoPanel is switched from its earlier black, aspect-ratio layout back to a non-opaque
        // BorderLayout that holds the default viewer.
        videoPanel.setOpaque(false);
        videoPanel.setLayout(new BorderLayout());
        videoPanel.add(defaultViewer);

        add(overlayPanel, BorderLayout.CENTER);
        overlayPanel.revalidate();
        validate();
        repaint();
    }

    /**
     * Register the controllerListener specified to listen for events from
     * the MediaPlayer. Remove the current registered listener if necessary.
     *
     * @param controllerComponent
     */
    private synchronized void registerCurrentControllerListener(final ControllerComponent controllerComponent) {
        // remove the previous controllerListener if it has been set.
        if (currentListener != null) {
            deregisterCurrentControllerListener();
        }
        currentListener = controllerComponent;
        try {
            mediaPlayer.addControllerListener(currentListener);
        } catch (AlreadyDisposedException x) {
        }
    }

    /**
     * Deregister the currently registered ControllerListener
     */
    private void deregisterCurrentControllerListener() {
        // Does nothing when no listener is set. The field is cleared even when the bean is already
        // disposed and removal fails.
        if (currentListener != null) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.removeControllerListener(currentListener);
                } catch (AlreadyDisposedException x) {
                }
            }
            currentListener = null;
        }
    }

    /**
     * Returns null when the bean is already disposed, which makes setControllerAndVideoComponent
     * fall back to the default viewer.
     */
    private Component getVideoComponent() {
        try {
            return mediaPlayer.getVisualComponent();
        } catch (AlreadyDisposedException x) {
            return null;
        }
    }

    /**
     * Called only through getControlsLarge, so at most once per viewer instance, inside
     * setComponenents on the EDT. The result is also registered as a controller listener on the
     * bean.
     */
    public abstract ControllerComponent createControls(MediaPlayer mediaPlayer);

    private ControllerComponent getControlsLarge() {
        // The cache is not cleared by dispose, so a viewer that is added to a parent again reuses
        // the same controls, bound to the same bean.
        if (videoControls == null) {
            videoControls = createControls(mediaPlayer);
        }
        return videoControls;
    }

    /**
     * Combines the three node-event listener interfaces so that one anonymous object can implement
     * all the pre, post and failed hooks.
     */
    private interface FileLockListener extends MoveListener, DeleteLocalCopyListener, RenameListener {
    }
}
