/*
 * Shows whatever the application's current media selection holds: a video player for timeline
 * selections, a node preview for plugin and preview selections, or a component the selection
 * supplies. Selection changes arrive through MediaListener, registered only while the view is
 * installed, into setSelection, which calls reloadView; MediaVisitor then either returns a
 * CreatePlayerJob or schedules setContent directly. The job's construct builds and wires the
 * player, and its finished wraps it in a PlayerContent. At most one Content is shown at a time:
 * setContent disposes the old one, swaps the content pane children, binds keyboard actions and
 * starts the new one. For EWC clips an SwcHandler, EndOfMediaDetector and PlayAtEndWhileSwcTrigger
 * react to a growing proxy length and to end of media by reloading or resuming playback.
 */
package com.dratetro.application.view;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.FocusAwareTitleBar;
import com.dratetro.application.FrameSets;
import com.dratetro.application.action.PlayerActions;
import com.dratetro.application.event.AbstractMediaSelectionVisitor;
import com.dratetro.application.event.ClipMediaSelection;
import com.dratetro.application.event.ComponentMediaSelection;
import com.dratetro.application.event.MediaSelection;
import com.dratetro.application.event.MediaSelectionEvent;
import com.dratetro.application.event.MediaSelectionListener;
import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.application.event.PlayerFactory;
import com.dratetro.application.event.PluginMediaSelection;
import com.dratetro.application.event.PreviewMediaSelection;
import com.dratetro.application.event.TimelineMediaSelection;
import com.dratetro.application.model.ShotlistAnnotationModel;
import com.dratetro.editor.model.MasterClip;
import com.dratetro.editor.model.Media;
import com.dratetro.editor.model.MediaFilter;
import com.dratetro.editor.model.MediaFunctions;
import com.dratetro.editor.swc.SwcControl;
import com.dratetro.editor.swc.SwcHandler;
import com.dratetro.editor.swc.SwcListener;
import com.dratetro.editor.ui.event.PositionType;
import com.dratetro.editor.ui.event.TimelineModelEvent;
import com.dratetro.editor.ui.event.TimelineModelListener;
import com.dratetro.editor.ui.model.TimelineModel;
import com.dratetro.player.ui.media.ActionType;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.PlayerControl;
import com.dratetro.player.ui.media.PlayerUtils;
import com.dratetro.player.ui.media.TimelineControl;
import com.dratetro.player.ui.media.VideoDragControl;
import com.dratetro.streaming.media.content.engine.ProxyLengthUpdateEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Controller;
import javax.media.ControllerAdapter;
import javax.media.ControllerEvent;
import javax.media.EndOfMediaEvent;
import javax.media.MediaTimeSetEvent;
import javax.media.Time;
import javax.media.control.FramePositioningControl;
import javax.media.format.FormatChangeEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.components.ImagePainterPanel;
import net.lorrerel.GUI.media.components.ProgressIndicator;
import net.lorrerel.GUI.media.components.TimeCodeInput;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.GUI.viewer.AspectRatioLayoutManager;
import net.lorrerel.GUI.viewer.NodeViewerPanel;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.events.DeleteEvent;
import net.lorrerel.JXDK.events.DeleteListener;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Pair;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.proxy.AlreadyDisposedException;
import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * The player view renders videos and node previews of the current media
 * selection.
 */
public class PlayerView extends NodeView {

    /**
     * Shared by the nested classes; addUpdateListener and removeUpdateListener use their own
     * logger instead.
     */
    private static final Logger LOG = Logger.getLogger(PlayerView.class.getName());
    /**
     * Name given to this view in the constructor through setName.
     */
    static final String PLAYERVIEW_NAME = "access.views.player";
    /**
     * Title bar icon used by setIconAndName when the selected media passes the shotlist filter.
     */
    private static final Icon SHOTLIST_ICON = ResourceUtilities.loadIconResource("com/dratetro/workgroup/resources/images/icon_mimetype_sequence.gif");
    /**
     * Title bar icon shown by reloadView while new content is being prepared.
     */
    private static final Icon LOADING_ICON = UIManager.getIcon("LoadingNode.icon");
    /**
     * Shown as the title bar's right component from viewInstalled on, and visible only while the
     * selection passes clipOrShotlistFilter; clicking it opens timeCodeInput at the shown text.
     */
    private final JLabel timeCodeLabel;
    /**
     * Added to MediaSelectionMgr in viewInstalled and removed in viewWillUninstalled, so selection
     * changes reach the view only while it is installed.
     */
    private final MediaListener mediaListener = new MediaListener();
    /**
     * One listener instance is used for every player, so removeUpdateListener can unregister
     * exactly what was added.
     */
    private final TimeCodeUpdater timeCodeUpdater = new TimeCodeUpdater();
    /**
     * Never null: it starts as the empty selection and setSelection rejects null.
     */
    private MediaSelection selection = MediaSelection.EMPTY_SELECTION;
    /**
     * Last clip selection seen by setSelection; only clip selections replace it, so other
     * selections in between do not break the media handle comparison.
     */
    private ClipMediaSelection prevClipSelection = null;
    /**
     * Only setContent replaces this, and only after disposeContent has released the previous
     * value.
     */
    private Content content;
    /**
     * Worker returned by MediaVisitor for the latest reload; null when the latest selection needs
     * no background job.
     */
    private AvidSwingWorker<?> initJob = null;
    /**
     * One preview reused for every plugin and preview selection; its empty dispose keeps it alive
     * across content swaps, and only viewDestroyed releases it.
     */
    private DefaultContent defContent = new DefaultContent();
    /**
     * Added to the content pane by showProgressIndicator and taken away again by the removeAll in
     * setContent.
     */
    private ProgressIndicator progressIndicator = new ProgressIndicator();
    /**
     * Registered on each player's VideoDragControl in finished and removed in
     * PlayerContent.dispose.
     */
    private final SwitchToShotListViewHandler shotListViewHandler = new SwitchToShotListViewHandler();
    /**
     * Combines the clip and shotlist filters; setContent tests the selected media with it to
     * decide whether timeCodeLabel is visible.
     */
    private final MediaFilter clipOrShotlistFilter = MediaFunctions.compositeFilter(MediaFunctions.isClipFilter(),
        MediaFunctions.isShotlistFilter());
    /**
     * Created by createSwcHandler for EWC players; disposeContent and createSwcHandler dispose the
     * current one before it is replaced.
     */
    private SwcHandler swcHandler;
    /**
     * Starts at 25 fps without drop frame; attachTimeCodeInputListener adjusts its format to each
     * player and createPlayerPanel puts it on the topmost video layer.
     */
    private final TimeCodeInput timeCodeInput = new TimeCodeInput(25.0F, false);

    /**
     * Creates a new instance of PlayerView.
     */
    public PlayerView() {
        super();
        // Adds mouse and container listeners to this view and, as children are added, to every
        // descendant, so a click anywhere moves focus to the default component.
        FocusHandler fh = new FocusHandler();
        fh.install(this);
        setName(PLAYERVIEW_NAME);
        // The listener installs and removes the selection listener and title bar hooks and
        // releases content when the view is destroyed.
        addViewStateListener(new ViewListener());
        // The label has to exist before any setContent call, since setContent sets its visibility.
        timeCodeLabel = createTimeCodeLabel();
        // 384 by 288 is used both as minimum and preferred size, so the view cannot be shrunk
        // below it.
        Dimension preferredSize = new Dimension(384, 288);
        setMinimumSize(preferredSize);
        setPreferredSize(preferredSize);
        getContentPane().setBackground(Color.BLACK);
        getContentPane().setOpaque(true);
        setContent(null);
        // Binding on the content pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the player
        // shortcuts fire while any child has focus.
        registerActions(getContentPane());
        // preDelete runs for each delete NodeEventModel reports, with no check of which node is
        // deleted, and releases the shown content; the post and failed callbacks do nothing.
        NodeEventModel.getInstance().addDeleteListener(new DeleteListener() {

            @Override
            public void preDelete(DeleteEvent e) throws
                CommandFailedException, OperationVetoException {
                disposeContent();
            }

            @Override
            public void postDelete(DeleteEvent e) throws
                CommandFailedException, OperationVetoException {
            }

            @Override
            public void failedDelete(DeleteEvent e) throws
                CommandFailedException, OperationVetoException {
            }
        });
    }

    /**
     * Binds each ActionType's player accelerators, plus Enter and the delete key, in the
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT maps; a null or non-JComponent argument fails the
     * instanceof check and is skipped, which is why viewInstalled may pass a missing title bar.
     */
    private void registerActions(Component comp) {
        if (comp instanceof JComponent) {
            JComponent jcomp = (JComponent) comp;
            ActionMap actionMap = jcomp.getActionMap();
            InputMap inputMap = jcomp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            // The ActionType constant is the action map key, so an action with several
            // accelerators gets several input map entries that all lead to one action map entry.
            for (ActionType a : ActionType.values()) {
                Action action = PlayerActions.getPlayerAction(a);

                KeyStroke[] strokes = a.getPlayerAccelerators();
                for (KeyStroke accel : strokes) {
                    inputMap.put(accel, a);
                    actionMap.put(a, action);
                }
            }

            // Enter and the look and feel's delete key both lead to the shared TimeCodeInput
            // action.
            String enterId = "TimeCodeInput.enter";
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), enterId);
            actionMap.put(enterId, TimeCodeInput.getAction());

            String delId = "TimeCodeInput.delete";
            inputMap.put((KeyStroke) UIManager.get("DeleteAction.acceleratorKey"), delId);
            actionMap.put(delId, TimeCodeInput.getAction());

            String testId = "5pressed";
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_5, 0), testId);
            actionMap.put(testId, new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                }
            });

        }

    }

    /**
     * Undoes registerActions on the same component; the keys and strokes removed have to match
     * those bound there exactly, or stale bindings remain in the maps.
     */
    private void unregisterActions(Component comp) {
        if (comp instanceof JComponent) {
            JComponent jcomp = (JComponent) comp;
            ActionMap actionMap = jcomp.getActionMap();
            InputMap inputMap = jcomp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

            for (ActionType a : ActionType.values()) {
                KeyStroke[] strokes = a.getPlayerAccelerators();

                for (KeyStroke accel : strokes) {
                    inputMap.remove(accel);
                    actionMap.remove(a);
                }
            }

            // These literal ids and keystrokes mirror the ones bound in registerActions.
            inputMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            actionMap.remove("TimeCodeInput.enter");
            inputMap.remove((KeyStroke) UIManager.get("DeleteAction.acceleratorKey"));
            actionMap.remove("TimeCodeInput.delete");
            inputMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_5, 0));
            actionMap.remove("5pressed");
        }
    }

    private JLabel createTimeCodeLabel() {
        final JLabel res = new JLabel();
        res.setFont(res.getFont().deriveFont(Font.BOLD));
        res.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 4));
        res.setForeground(Color.WHITE);
        // TimeCode.valueOf takes fps, drop frame flag and a frame count, so this is frame 0 at 25
        // fps without drop frame.
        res.setText(TimeCode.valueOf(25.0F, false, 0).toString());
        // Fixing the minimum size to the width of the zero time code keeps the title bar from
        // squeezing the label.
        res.setMinimumSize(res.getPreferredSize());
        // Hidden until setContent finds that the selection is a clip or shotlist.
        res.setVisible(false);
        // A click opens timeCodeInput prefilled with the label's current text, so the user edits
        // the shown position.
        res.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                // Show input component.
                timeCodeInput.showAtTimeCode(res.getText());
            }
        });
        return res;
    }

    /**
     * Returns null when the view is not in a container yet or the container's title bar is not a
     * FocusAwareTitleBar; every caller checks for null.
     */
    private FocusAwareTitleBar getTitleBar() {
        final AbstractViewContainer vc = getViewContainer();
        FocusAwareTitleBar res = null;
        if (vc != null) {
            final JComponent tb = vc.getTitleBar();
            if (tb instanceof FocusAwareTitleBar) {
                res = (FocusAwareTitleBar) tb;
            }
        }
        return res;
    }

    /**
     * Restores frame 0 in the label and clears both icon and text in the title bar.
     */
    private void resetLabels() {
        timeCodeLabel.setText(TimeCode.valueOf(25.0F, false, 0).toString());
        final FocusAwareTitleBar tb = getTitleBar();
        if (tb != null) {
            tb.setText("");
        }
        setIcon(null, "");
    }

    /**
     * Sets icon and text together; does nothing while there is no FocusAwareTitleBar.
     */
    private void setIcon(Icon icon, String name) {
        final FocusAwareTitleBar tb = getTitleBar();
        if (tb != null) {
            tb.setIcon(icon);
            tb.setText(name);
        }
    }

    /**
     * Registers timeCodeUpdater on the player's timeline and seeds the label with the timeline's
     * initial time code so it is right before the first update; players without TimelineControl
     * only log.
     */
    private void addUpdateListener(ExtendedPlayer player) {
        if (player == null) {
            return;
        }
        if (player.isControlAvailable(TimelineControl.class)) {
            TimelineControl tlc = player.getControl(TimelineControl.class);
            tlc.addTimeCodeListener(timeCodeUpdater);
            timeCodeLabel.setText(tlc.getInitTimeCode().toString());
        } else {
            Logger.getLogger(getClass().getName()).info("Cannot install TimeCodeUpdater.");
        }
    }

    /**
     * Counterpart of addUpdateListener, called from PlayerContent.dispose; a null player or one
     * without TimelineControl leaves nothing to remove.
     */
    private void removeUpdateListener(ExtendedPlayer player) {
        if (player == null) {
            return;
        }
        if (player.isControlAvailable(TimelineControl.class)) {
            TimelineControl tlc = player.getControl(TimelineControl.class);
            tlc.removeTimecodeListener(timeCodeUpdater);
        } else {
            Logger.getLogger(getClass().getName()).info("Cannot install TimeCodeUpdater.");
        }
    }

    /**
     * Applies a new selection and reloads the view; an equal selection is ignored, so reselecting
     * the same media keeps the running player.
     */
    public void setSelection(MediaSelection mediaSelection) {
        if (mediaSelection == null) {
            throw new NullPointerException("selection");
        }
        if (selection == null || !selection.equals(mediaSelection)) {
            selection = mediaSelection;

            if (mediaSelection != null) {
                // When one clip follows another with a different media handle, the stored
                // playerKnownDuration is cleared; for example reselecting a clip with the same
                // handle keeps the stored duration, while any other clip starts without one.
                if (mediaSelection instanceof ClipMediaSelection) {
                    // SWC: Check if the last clip had a specific duration and reset the duration if
                    // the new clip has another media handle
                    if (prevClipSelection != null) {
                        if (!prevClipSelection.getMedia().getMediaHandle().equals(((ClipMediaSelection) mediaSelection).getMedia().
                            getMediaHandle())) {
                            // Reset duration in any case if we select a new clip
                            Configuration.getInstance().
                                put("com.dratetro.editor.swc.SwcHandler.playerKnownDuration", null);
                        }
                    }
                    // Only clip selections update this, so a non-clip selection between two clips
                    // does not reset the comparison.
                    prevClipSelection = (ClipMediaSelection) mediaSelection;
                }
            }
            // Reloads only when the selection really changed.
            reloadView();
        }
    }

    /**
     * Tears down the shown content and starts preparing content for the current selection; the
     * order matters because setContent reads the selection to set labels.
     */
    private void reloadView() {
        // Interrupts the previous job before a new one replaces it in initJob.
        if (initJob != null) {
            initJob.interrupt();
        }
        resetLabels();
        setIcon(LOADING_ICON, "");
        // The application loses its player control until finished supplies the new player's one.
        EditorApplication.getInstance().setPlayerControl(null);
        // Disposes the current content and leaves the content pane empty.
        setContent(null);
        // Has to follow setContent, which may just have made the label visible for a clip or
        // shotlist selection.
        timeCodeLabel.setVisible(false);
        // MediaVisitor returns a CreatePlayerJob for timeline selections and null for plugin,
        // preview and component selections, which instead schedule setContent on their own.
        initJob = selection.accept(new MediaVisitor());
        if (initJob != null) {
            initJob.start();
        }
    }

    /**
     * The only place content changes; setting the same instance again does nothing, which keeps
     * the reused DefaultContent from being rebuilt for every preview selection.
     */
    private void setContent(Content newContent) {
        // Must run on the GUI thread, since it swaps Swing children.
        DebugUtilities.assertIsGuiThread();
        if (content != newContent) {

            // The old content is released before the field changes, so its actions are unbound
            // from the old components.
            disposeContent();
            content = newContent;

            // the time code label is only visible for clips and shotlists
            boolean visible = clipOrShotlistFilter.accept(selection.getMedia());
            // Visibility follows the selection, not the content, so it is also updated when
            // newContent is null.
            timeCodeLabel.setVisible(visible);
            // Sets the title bar icon and name from the selection.
            setIconAndName(selection);

            // Also removes the progress indicator added by showProgressIndicator.
            getContentPane().removeAll();
            getContentPane().setBackground(Color.BLACK);

            // Null content leaves the black, empty content pane.
            if (newContent != null) {
                getContentPane().add(newContent.getMain());
                registerActions(newContent.getMain());
                Component control = newContent.getControl();
                if (control != null) {
                    // The control component, when present, goes to the south side below the main
                    // component, and both get the keyboard bindings.
                    getContentPane().add(control, BorderLayout.SOUTH);
                    registerActions(control);
                }
                // Started only once its components are in the pane, so PlayerContent can play and
                // focus its default component.
                newContent.start();
            }

            // Revalidate and repaint are needed after removeAll and add, or the old layout stays
            // on screen.
            getContentPane().revalidate();
            getContentPane().repaint();
        }
    }

    /**
     * If the current selection is a shotlist or has a node, its icon and
     * name will be shown in the view's title bar.
     */
    private void setIconAndName(MediaSelection sel) {
        // A shotlist first gets the shotlist icon and the localized player name.
        if (MediaFunctions.isShotlistFilter().accept(sel.getMedia())) {
            setIcon(SHOTLIST_ICON, GuiLocalization.getInstance().
                getString("com.dratetro.application.ViewDescription.Player.Name"));
        }
        // Without a node the shotlist title, or the one set earlier, stays.
        final Node node = sel.getNode();
        if (node == null) {
            return;
        }

        // The worker loads the node's icon and display name in construct and applies them in
        // finished, replacing any shotlist title set above.
        new AvidSwingWorker<Pair<Icon, String>>() {

            @Override
            public Pair<Icon, String> construct() throws Exception {
                final Icon icon = IconFactory.getInstance().getIcon(node);
                final String name = DisplayNameAttribute.getInstance().get(node);
                return new Pair<Icon, String>(icon, name);
            }

            @Override
            public void finished() {
                // A null result leaves the title bar as it is.
                final Pair<Icon, String> res = get();
                if (res != null) {
                    setIcon(res.getFirst(), res.getSecond());
                }
            }
        }.start();
    }

    /**
     * Shows the loading indicator over the current pane contents with the given message.
     */
    private void showProgressIndicator(String message) {
        // Removing first puts the indicator back as the last child, so repeated calls never leave
        // two references in the pane.
        getContentPane().remove(progressIndicator);
        getContentPane().add(progressIndicator);
        progressIndicator.show(message);
    }

    /**
     * Releases the current content: unbinds its keys, disposes the SWC handler, resets the time
     * code input, then disposes the content; the field itself is assigned afterwards by
     * setContent.
     */
    private void disposeContent() {
        if (content != null) {
            unregisterActions(content.getMain());
            Component controlComponent = content.getControl();
            if (controlComponent != null) {
                unregisterActions(controlComponent);
            }
            // The SWC handler is disposed whatever kind of content is being released.
            if (swcHandler != null) {
                swcHandler.dispose();
            }
            // The input is reset before the content is disposed; PlayerContent.dispose resets it
            // again.
            timeCodeInput.reset();
            content.dispose();
        }
    }

    /**
     * Bridges MediaSelectionMgr events to setSelection.
     */
    class MediaListener implements MediaSelectionListener {

        @Override
        public void mediaWillChange(MediaSelectionEvent event) {
            // Switching to the empty selection first tears down the current player before the new
            // selection arrives.
            setSelection(MediaSelection.EMPTY_SELECTION);
        }

        @Override
        public void mediaChanged(MediaSelectionEvent event) {
            // The new selection is applied and, when it differs, reloaded.
            setSelection(event.getSelection());
        }
    }

    /**
     * Mirrors the player's current time code in the title bar label.
     */
    private class TimeCodeUpdater implements TimelineControl.TimeCodeListener {

        @Override
        public void timecodeUpdate(TimeCode timeCode) {
            timeCodeLabel.setText(timeCode.toString());
        }
    }

    /**
     * Registers the selection listener and the title bar components when the
     * view is installed, removes them when the view is uninstalled and
     * releases the content when the view is destroyed.
     */
    private class ViewListener extends ViewStateAdapter {

        /**
         * A double click on the title bar toggles full screen, deferred through
         * SwingTask.invokeLater.
         */
        private MouseAdapter mouseAdapter = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Single clicks are ignored; for example a click count of 2 toggles, while 1 or 3
                // do nothing.
                if (e.getClickCount() == 2) {

                    SwingTask.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            final boolean wasFullscreen = EditorApplication.getInstance().isFullSceen();
                            EditorApplication.getInstance().setFullSceen(
                                !wasFullscreen);
                        }
                    });
                }
            }
        };
        /**
         * Escape leaves full screen only when the application is in full screen; otherwise the key
         * is left alone.
         */
        private KeyAdapter keyAdapter = new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE && EditorApplication.getInstance().isFullSceen()) {

                    SwingTask.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            EditorApplication.getInstance().setFullSceen(false);
                        }
                    });
                }
            }

            @Override
            public void keyReleased(KeyEvent keyEvent) {
            }
        };

        /**
         * The shared preview is released first, since its own dispose does nothing;
         * setContent(null) then disposes whatever content is shown.
         */
        @Override
        public void viewDestroyed(ViewStateEvent event) {
            defContent.destroy();
            setContent(null);
            LOG.finer("View destroyed: " + getViewName());
        }

        @Override
        public void viewInstalled(ViewStateEvent event) {
            // From here on every selection change reaches setSelection.
            MediaSelectionMgr.getInstance().addMediaSelectionListener(mediaListener);
            final FocusAwareTitleBar titleBar = getTitleBar();
            // registerActions ignores a null title bar, so this call needs no null check.
            registerActions(titleBar);
            if (titleBar != null) {
                setDefaultFocusComponent(titleBar);
                titleBar.addMouseListener(mouseAdapter);
                titleBar.addKeyListener(keyAdapter);
                // The title bar shows timeCodeLabel at its right edge.
                titleBar.setRightComponent(timeCodeLabel);
                titleBar.revalidate();
                titleBar.repaint();
            }
        }

        /**
         * Reverses viewInstalled so an uninstalled view no longer follows selections or title bar
         * input.
         */
        @Override
        public void viewWillUninstalled(ViewStateEvent event) {
            MediaSelectionMgr.getInstance().removeMediaSelectionListener(mediaListener);
            final FocusAwareTitleBar titleBar = getTitleBar();
            unregisterActions(titleBar);
            if (titleBar != null) {
                titleBar.removeMouseListener(mouseAdapter);
                titleBar.removeKeyListener(keyAdapter);
                // removeAll also drops timeCodeLabel; viewInstalled adds it back through
                // setRightComponent.
                titleBar.removeAll();
                titleBar.revalidate();
                titleBar.repaint();
            }
        }
    }

    /**
     * Wraps a NodeViewerPanel with a black background and no node name in a PreviewPanel, which
     * follows the default aspect ratio.
     */
    private PreviewPanel createPreview(String name) {
        final NodeViewerPanel res = new NodeViewerPanel();
        res.setName(name);
        res.setBackground(Color.black);
        res.setNodeNameVisible(false);
        return new PreviewPanel(res);
    }

    /**
     * Puts the player's visual component into an AspectRatioPanel laid out by the given manager;
     * the container is not opaque, so the black background shows around the video.
     */
    private Component createVideoContainer(Component visualComponent,
        AspectRatioLayoutManager aspectRatioLayoutManager) {
        JPanel videoContainer = new AspectRatioPanel(aspectRatioLayoutManager);
        videoContainer.setOpaque(false);
        videoContainer.add(visualComponent);
        return videoContainer;
    }

    /**
     * Replaces the view's SWC handler with one for the given node; the node has to be a DbNode,
     * and with assertions off any other node fails at the cast.
     */
    SwcHandler createSwcHandler(Node node) throws CommandFailedException {
        assert node instanceof DbNode : "no DbNode";
        // The previous handler is disposed before its reference is lost, so only one handler is
        // live.
        if (swcHandler != null) {
            swcHandler.dispose();
        }
        swcHandler = new SwcHandler((DbNode) node);
        return swcHandler;
    }

    /**
     * Chooses how each selection type is shown; the returned worker becomes initJob and reloadView
     * starts it, while a null result means the selection is handled by a scheduled setContent.
     */
    private class MediaVisitor extends AbstractMediaSelectionVisitor<AvidSwingWorker<?>> {

        @Override
        public AvidSwingWorker<?> visitTimelineMediaSelection(
            final TimelineMediaSelection tms) {
            // Only master clips can be EWC; any other media uses false.
            boolean ewc = false;
            Media m = tms.getMedia();
            if (m instanceof MasterClip) {
                final MasterClip mc = (MasterClip) m;
                ewc = mc.properties().isEWC();
            }

            // Show "Loading...."
            showProgressIndicator(GuiLocalization.getInstance().
                getString("net.lorrerel.GUI.viewer.MediaPlayerNodeViewer.message.loading"));
            // The job captures the factory, the node, the player state stored with the selection
            // and the EWC flag.
            return new CreatePlayerJob(tms.getPlayerFactory(),
                tms.getNode(), tms.properties().getPrevPlayerState(), ewc);
        }

        @Override
        public AvidSwingWorker<?> visitPluginMediaSelection(
            PluginMediaSelection sel) {
            // The runnable reads the node from the selection field when it runs, not from the
            // visited selection.
            SwingTask.invokeLater(new Runnable() {

                @Override
                public void run() {
                    defContent.setNode(selection.getNode());
                    setContent(defContent);
                }
            });
            return null;
        }

        @Override
        public AvidSwingWorker<?> visitPreviewMediaSelection(final PreviewMediaSelection sel) {
            // The shared defContent gets the preview node, and setContent shows it.
            SwingTask.invokeLater(new Runnable() {

                @Override
                public void run() {
                    defContent.setNode(sel.getNode());
                    setContent(defContent);
                }
            });
            return null;
        }

        @Override
        public AvidSwingWorker<?> visitComponentMediaSelection(
            final ComponentMediaSelection cms) {
            SwingTask.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // A new ComponentContent on every visit, so setContent always swaps even for
                    // the same component.
                    setContent(new ComponentContent(cms));
                }
            });
            return null;
        }
    }

    /**
     * Keeps an EWC player going at the end of its current proxy length; created only by construct
     * and kept reachable through the listeners it adds to the player.
     */
    private static final class PlayAtEndWhileSwcTrigger {

        final ExtendedPlayer player;
        final SwcHandler swcHandler;

        /**
         * The ControllerAdapter added here only forwards to the base implementations.
         */
        PlayAtEndWhileSwcTrigger(ExtendedPlayer player, SwcHandler handler) {
            this.player = player;
            player.addControllerListener(new ControllerAdapter() {

                @Override
                public void controllerUpdate(ControllerEvent e) {
                    super.controllerUpdate(e);
                }

                @Override
                public void formatChange(FormatChangeEvent e) {
                    super.formatChange(e);
                }
            });
            this.swcHandler = handler;
            init();
        }

        /**
         * Acts only when playback reached the end while running, an SWC handler exists and
         * SwcHandler.isEwcCapable is false; calls from positionHasChanged and mediaTimeSet pass
         * false and do nothing here.
         */
        private void handleReload(boolean doStart) {
            if (doStart && swcHandler != null && !SwcHandler.isEwcCapable()) {
                // With more time available the handler is disposed and the selection refreshed to
                // come back in the Started state.
                if (swcHandler.getTimeAvailable() > 0L) {
                    swcHandler.dispose();
                    // MediaSelectionMgr.refresh reloads the selection with Started as the state
                    // for the new player.
                    MediaSelectionMgr.getInstance().refresh(Controller.Started);
                } else if (player.getMediaTime().getNanoseconds() < player.getDuration().
                    getNanoseconds() - 1000000000L) {
                    // Otherwise, if more than one second (1000000000 ns) is left, the player moves
                    // 1 ms (1000000 ns) on and restarts; for example at 5 s of 10 s, 5e9 < 9e9, so
                    // it seeks to 5.001 s, while at 9.5 s nothing happens.
                    Time laterTime = new Time(player.getMediaTime().
                        getNanoseconds() + 1000000L);
                    player.setMediaTime(laterTime);
                    // The restart goes through SwingTask.invokeLater, after the seek.
                    SwingTask.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            player.start();
                        }
                    });
                }
            }
        }

        /**
         * Hooks an EndOfMediaDetector to the player when an SWC handler exists and the player has
         * both TimelineControl and FramePositioningControl; without either nothing is hooked.
         */
        private void init() {
            if (swcHandler != null) {
                if (!player.isControlAvailable(TimelineControl.class)) {
                    return;
                }
                if (!player.isControlAvailable(FramePositioningControl.class)) {
                    return;
                }
                final TimelineControl tlc = player.getControl(TimelineControl.class);
                final TimelineModel tlm = tlc.getModel();

                // The detector forwards every detected end to handleReload with its playing flag.
                EndOfMediaDetector eomDetector = new EndOfMediaDetector(tlm,
                    player) {

                    @Override
                    void eomDetected(boolean wasPlaying) {
                        handleReload(wasPlaying);
                    }
                };
                // Timeline events are watched only if the model already has a segment at this
                // point.
                if (tlm.getSegmentCount() > 0) {
                    tlm.addTimelineModelListener(eomDetector);
                }
                // The controller listener is always added, so JMF end of media and media time
                // events are seen in any case.
                player.addControllerListener(eomDetector);
            }
        }
    }

    /**
     * Reports end of media from four sources: the current position, a media time change, a length
     * change recomputing the limits, and the JMF end of media event.
     */
    private static abstract class EndOfMediaDetector extends ControllerAdapter implements
        TimelineModelListener {

        private final TimelineModel tlm;
        private final FramePositioningControl fpc;
        /**
         * Frame limit from the proxy length of segment 0, or Integer.MAX_VALUE when none is known.
         */
        private int durationFrames;
        /**
         * Nanosecond time of frame durationFrames - 2, or Long.MAX_VALUE when none is known.
         */
        private long duration;

        public EndOfMediaDetector(TimelineModel tlm, ExtendedPlayer player) {
            this.tlm = tlm;
            this.fpc = player.
                getControl(FramePositioningControl.class);
            updateDuration();
        }

        /**
         * Derives both limits from the proxy duration of segment 0; for example a proxy duration
         * of 250 gives durationFrames 250 and duration as the time of frame 248, while no segments
         * or no control give the maximum values, which no position or time can exceed.
         */
        private void updateDuration() {
            if (tlm != null && fpc != null && tlm.getSegmentCount() > 0) {
                durationFrames = (int) tlm.
                    getSegmentProxyDuration(0);
                duration = fpc.mapFrameToTime(durationFrames - 2).
                    getNanoseconds();
            } else {
                durationFrames = Integer.MAX_VALUE;
                duration = Long.MAX_VALUE;
            }
        }

        /**
         * wasPlaying is true only when the JMF end of media event reports Started as the previous
         * state.
         */
        abstract void eomDetected(boolean wasPlaying);

        @Override
        public void positionHasChanged(TimelineModelEvent e) {
            // Only the current position counts; mark and other position changes are ignored.
            if (e.getType() == PositionType.Current) {
                // With durationFrames 250, reaching frame 248 or later counts as end of media.
                if (e.getNewValue() >= durationFrames - 2) {
                    eomDetected(false);
                }
            }
        }

        @Override
        public void markInHasChanged(TimelineModelEvent e) {
        }

        @Override
        public void markOutHasChanged(TimelineModelEvent e) {
        }

        @Override
        public void lengthHasChanged(TimelineModelEvent e) {
            // A new length moves both limits.
            updateDuration();
        }

        @Override
        public void endOfMedia(EndOfMediaEvent event) {
            // The previous state tells whether playback was running when media ended.
            eomDetected(event.getPreviousState() == Controller.Started);
        }

        /*
         * (non-Javadoc)
         * @see javax.media.ControllerAdapter#mediaTimeSet(javax.media.MediaTimeSetEvent)
         */
        @Override
        public void mediaTimeSet(MediaTimeSetEvent event) {
            // A media time set past the limit, such as a seek beyond frame durationFrames - 2,
            // counts as end of media without playback.
            long evtDuration = event.getMediaTime().getNanoseconds();
            if (evtDuration > duration) {
                eomDetected(false);
            }
        }
    }

    /**
     * Builds the player for a timeline selection in construct and turns it into a PlayerContent in
     * finished.
     */
    private class CreatePlayerJob extends AvidSwingWorker<ExtendedPlayer> {

        private final PlayerFactory factory;
        private final Node node;
        private final int prevPlayerState;
        private final boolean ewc;
        /**
         * Value of playerKnownDuration at the time the job is created, read only for EWC;
         * construct and the proxy length listener write it back.
         */
        private String lastKnownMediaDuration;

        public CreatePlayerJob(PlayerFactory factory,
            Node node, int prevPlayerState, boolean ewc) {
            this.factory = factory;
            this.node = node;
            this.prevPlayerState = prevPlayerState;
            this.ewc = ewc;
            // Read here, after setSelection may already have cleared the entry for a new clip.
            if (ewc) {
                lastKnownMediaDuration = Configuration.getInstance().
                    getString("com.dratetro.editor.swc.SwcHandler.playerKnownDuration", null);
            }
        }

        /**
         * Reloads the selection so a new player is built in the current player's state; SwcControl
         * gets it as its action, and the availability listener runs it.
         */
        private class ReloadAction extends AbstractGUIAction {

            private final ExtendedPlayer player;

            private ReloadAction(ExtendedPlayer player) {
                this.player = player;
                setEnabled(true);
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // The state is read before refresh, so the reloaded player starts, for example,
                // Started if this one was playing.
                int playerStateBeforeReload = player.getState();
                LOG.fine("PlayerView: Reload action triggered. State before reload " +
                    playerStateBeforeReload);
                MediaSelectionMgr.getInstance().refresh(playerStateBeforeReload);
                // Disposes the handler held in the view field, which construct set to the one this
                // action belongs to.
                swcHandler.dispose();
            }
        }

        /**
         * Creates the player and, for node selections, hooks proxy length handling and EWC
         * support; a media that is not streamable yields null, which finished replaces with an
         * offline player.
         */
        @Override
        public ExtendedPlayer construct() throws Exception {
            try {
                ExtendedPlayer res = factory.createPlayer();
                if (res != null) {
                    if (node != null) {
                        final ExtendedPlayer player = res;
                        final TimelineControl timelineControl = res.
                            getControl(TimelineControl.class);
                        // Each ProxyLengthUpdateEvent updates the clip's proxy length, the
                        // timeline segment and, when it sat at the end, the mark-out.
                        res.addControllerListener(new ControllerAdapter() {

                            @Override
                            public void controllerUpdate(ControllerEvent event) {
                                if ((Object) event instanceof ProxyLengthUpdateEvent) {
                                    // For EWC the stored duration is restored and, on EWC capable
                                    // systems, the SWC control shows the new duration as a time
                                    // code without a reload action.
                                    if (ewc) {
                                        // Restore the old entry
                                        Configuration.getInstance().
                                            put("com.dratetro.editor.swc.SwcHandler.playerKnownDuration", lastKnownMediaDuration);
                                        if (SwcHandler.isEwcCapable()) {
                                            SwcControl swcControl =
                                                player.getControl(SwcControl.class);
                                            if (swcControl != null) {
                                                // The event duration, in frames, becomes a time code
                                                // in the init time code's format.
                                                TimeCode initTimeCode = timelineControl.getInitTimeCode();
                                                TimeCode timeCode = initTimeCode.
                                                    newInstance((int) ((ProxyLengthUpdateEvent) (Object) event).
                                                    getDuration());
                                                swcControl.setAction(null); // has no reload action
                                                String text = GuiLocalization.
                                                    getInstance().formatMessage("com.dratetro.application.view.PlayerView.durationUpdateText",
                                                    new Object[]{timeCode.toString()});
                                                swcControl.durationChanged(text);
                                            }
                                        }
                                    }
                                    final ProxyLengthUpdateEvent proxyLengthUpdateEvent = (ProxyLengthUpdateEvent) (Object) event;
                                    // Decided before the model changes: a mark-out on the last
                                    // frame follows the growth; for example total length 100 and
                                    // mark-out 99 gives true, and after growth to 150 the mark-out
                                    // becomes 149.
                                    boolean updateMarkOut = timelineControl.getModel().getMarkOut() >=
                                        timelineControl.getModel().getTotalLength() - 1;
                                    // This visitor only overrides the clip case, where the media
                                    // keeps the new proxy offset and duration.
                                    selection.accept(new AbstractMediaSelectionVisitor<Void>() {

                                        @Override
                                        public Void visitClipMediaSelection(ClipMediaSelection sel) {
                                            // Freeze proxy length in a clip
                                            sel.getMedia().setProxyLength(proxyLengthUpdateEvent.
                                                getOffset(), proxyLengthUpdateEvent.getDuration());
                                            return null;
                                        }
                                    });
                                    // The timeline segment gets the new proxy offset and duration,
                                    // together with the EWC flag.
                                    timelineControl.getModel().setSegmentProxyLength(proxyLengthUpdateEvent.
                                        getSegmentIndex(),
                                        proxyLengthUpdateEvent.getOffset(),
                                        proxyLengthUpdateEvent.getDuration(), ewc);
                                    if (updateMarkOut) {
                                        // updateMarkout runs on the event dispatch thread; events
                                        // from other threads are handed over through
                                        // SwingTask.invokeLater.
                                        if (!SwingUtilities.isEventDispatchThread()) {
                                            SwingTask.invokeLater(new Runnable() {

                                                @Override
                                                public void run() {
                                                    updateMarkout(timelineControl);
                                                }
                                            });
                                        } else {
                                            updateMarkout(timelineControl);
                                        }
                                    }
                                }
                            }

                            private void updateMarkout(TimelineControl timelineControl) {
                                TimelineModel model = timelineControl.getModel();
                                model.getPosition();
                                // Puts the mark-out on the last frame of the grown timeline.
                                model.setMarkOut(model.getTotalLength() - 1);
                            }
                        });
                        // EWC setup: the stored duration is written back before the SWC handler is
                        // created and wired to the player's SWC control.
                        if (ewc) {
                            Configuration.getInstance().
                                put("com.dratetro.editor.swc.SwcHandler.playerKnownDuration", lastKnownMediaDuration);
                            // createSwcHandler disposes any previous handler and stores this one
                            // in the view, where disposeContent later releases it.
                            final SwcHandler swcHandler = createSwcHandler(node);
                            SwcControl swcControl = res.
                                getControl(SwcControl.class);
                            // Without an SwcControl only the end of media trigger below is set up.
                            if (swcControl != null) {
                                swcHandler.addSwcListener(swcControl);
                                // The SWC control gets a ReloadAction for this player as its
                                // action.
                                final ReloadAction action = new ReloadAction(player);
                                swcControl.setAction(action);
                                // Besides the control, this listener reloads on its own once time
                                // becomes available for a player that could not be realized yet.
                                swcHandler.addSwcListener(new SwcListener() {

                                    @Override
                                    public void availableTimeChanged(long milliSeconds) {
                                        // Nothing is done while SwcHandler.isDirectStreaming is
                                        // true.
                                        if (SwcHandler.isDirectStreaming()) {
                                            return;
                                        }
                                        // Needs both conditions, for example 500 ms available
                                        // while the player is still below Realized; a realized
                                        // player or zero milliseconds leaves it alone.
                                        if (milliSeconds > 0 && player.getState() < Controller.Realized) {
                                            SwingTask.invokeLater(new Runnable() {

                                                @Override
                                                public void run() {
                                                    action.actionPerformed(null);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void durationChanged(String text) {
                                    }

                                    @Override
                                    public void dispose() {
                                        // The listener removes itself from the handler when
                                        // disposed.
                                        swcHandler.removeSwcListener(this);

                                    }
                                });

                            }
                            // The trigger is created whether or not an SwcControl exists; it stays
                            // reachable through the listeners it adds to the player.
                            new PlayAtEndWhileSwcTrigger(player, swcHandler);
                        }
                    }
                }
                return res;
            } catch (PlayerFactory.MediaIsNotStreamableException x) {
                // A non-streamable media leads to a null result, which finished handles.
                return null;
            }

        }

        /**
         * Wraps the player in the view: offline handling, preview, time code input, drag handling,
         * initial seek, control handler, time code label and application player control, then
         * shows it through setContent.
         */
        @Override
        public void finished() {
            ExtendedPlayer p = get();
            try {

                assert p != null : "CreatePlayerJob created null player";
                if (p == null) { // No streamable player could be created
                    p = PlayerUtils.createOfflinePlayer(null);
                }

                // Offline players show an error in place of video, with the player's own message
                // when it has one.
                boolean videoUnavailable = PlayerUtils.isOfflinePlayer(p);
                String offlineMessage = null;
                if (videoUnavailable) {
                    offlineMessage = PlayerUtils.getOfflineMessage(p); // May be null.
                }

                // Preview panel placed in the video layers below the progress indicator.
                final PreviewPanel previewPanel = createPreview("PlayerPreview");
                previewPanel.setNode(node);
                // The preview is visible when the player's previous state was below Realized, so a
                // first load shows the node preview while a reload from Started shows none.
                previewPanel.setVisible(prevPlayerState < Controller.Realized);

                // Binds timeCodeInput to this player's timeline.
                attachTimeCodeInputListener(p);

                // Starting a drag on the video switches the application to the shotlist frame set.
                if (p.isControlAvailable(VideoDragControl.class)) {
                    p.getControl(VideoDragControl.class).addDragControlListener(shotListViewHandler);
                }

                if (p.isControlAvailable(TimelineControl.class)) {
                    TimelineControl timelineControl = p.getControl(TimelineControl.class);
                    // Annotation painting follows the application's locator visibility setting.
                    timelineControl.setPaintAnnotations(EditorApplication.getInstance().isLocatorsVisible());
                    // seek to the initial position
                    long position = timelineControl.getModel().getPosition();
                    // A shotlist model without a node and position 0 or below seeks to frame 0;
                    // otherwise only a positive position is sought.
                    boolean start = false;
                    if (node == null && position <= 0 && timelineControl.getModel() instanceof ShotlistAnnotationModel) {
                        position = 0;
                        start = true;
                    }
                    // For example position 120 seeks to 120, position 0 on a clip seeks nothing,
                    // and a player without FramePositioningControl never seeks.
                    start = (start || position > 0) && p.isControlAvailable(FramePositioningControl.class);
                    if (start) {
                        p.getControl(FramePositioningControl.class).seek((int) position);
                    }
                }

                // The handler is registered on the player; PlayerContent.dispose removes it as a
                // controller listener.
                PlayerViewControlHandler handler = new PlayerViewControlHandler(p, previewPanel);
                p.addControlHandler(handler);

                // Feeds the title bar time code label from this player.
                addUpdateListener(p);
                if (p.isControlAvailable(PlayerControl.class)) {
                    final PlayerControl playerControl = p.getControl(PlayerControl.class);
                    // reloadView clears this again with null before the next player is built.
                    EditorApplication.getInstance().setPlayerControl(playerControl);
                }
                // Playback starts on display only if the previous player state was Started.
                PlayerContent c = new PlayerContent(p, handler, previewPanel, videoUnavailable, offlineMessage,
                    prevPlayerState == Controller.Started);
                // An AlreadyDisposedException anywhere above leaves the view without the new
                // content.
                setContent(c);
            } catch (AlreadyDisposedException ade) {
            }
        }

        /**
         * Makes typed time codes seek this player; needs FramePositioningControl and
         * TimelineControl, otherwise the input is only reset.
         */
        private void attachTimeCodeInputListener(final ExtendedPlayer player) {
            timeCodeInput.reset();
            if (player.isControlAvailable(FramePositioningControl.class)
                && player.isControlAvailable(TimelineControl.class)) {
                final TimelineControl timelineControl = player.getControl(TimelineControl.class);
                TimeCode initTimeCode = timelineControl.getInitTimeCode();
                float fps = initTimeCode.getFps();
                boolean dropFrame = initTimeCode.isDropFrame();
                // For clips the start time code comes from the media's time code offset in the
                // player's fps and drop frame mode; otherwise it is the timeline's init time code.
                if (selection instanceof ClipMediaSelection) {
                    long timeCodeOffset = ((ClipMediaSelection) selection).getMedia().getVideoInfo().
                        getTimeCodeOffset();
                    initTimeCode = TimeCode.valueOf(fps, dropFrame, (int) timeCodeOffset);
                }
                final TimeCode startTimeCode = initTimeCode;
                // Also sends timeline updates to the title bar label.
                timelineControl.addTimeCodeListener(timeCodeUpdater);
                timeCodeInput.setTimeCode(timelineControl.getInitTimeCode());
                // The input uses the player's fps and drop frame mode and knows the start time
                // code.
                timeCodeInput.updateFormat(fps, dropFrame, startTimeCode);
                // Converts a typed time code into a frame relative to the start and clamps it to
                // the timeline; for example with start 10:00:00:00 at 25 fps, 10:00:02:00 gives
                // 50, clamped to 39 when the length is 40, and 09:59:59:00 gives -25, clamped to
                // 0.
                PropertyChangeListener inputListener = new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        Object newValue = evt.getNewValue();
                        if (newValue instanceof TimeCode) {
                            // clamp the entered frame to the timeline
                            int frame = ((TimeCode) newValue).sub(startTimeCode).toFrames();
                            if (frame < 0) {
                                frame = 0;
                            }
                            if (frame >= timelineControl.getLength()) {
                                frame = (int) (timelineControl.getLength() - 1L);
                            }
                            try {
                                // A failed seek is logged, not thrown out of the property change.
                                player.getControl(FramePositioningControl.class).seek(frame);
                            } catch (Exception e) {
                                LOG.log(Level.SEVERE, "", e);
                            }
                        }
                    }
                };
                // Only the TimeCodeInput.new.timeCode property triggers the seek.
                timeCodeInput.addPropertyChangeListener("TimeCodeInput.new.timeCode", inputListener);
            }
        }

        /**
         * Content for a player: the layered video panel as main component and the player's control
         * panel as control.
         */
        private final class PlayerContent implements Content {

            private final ExtendedPlayer player;
            private final PlayerViewControlHandler handler;
            private final Component main;
            private final boolean startPlayBack;
            private boolean videoUnavailable;
            private AspectRatioHandler.AspectRatioListener aspectRatioListener;

            public PlayerContent(ExtendedPlayer player,
                PlayerViewControlHandler handler, JComponent previewPanel,
                boolean videoUnavailable, String offlineMessage, boolean startPlayBack) {
                this.player = player;
                this.handler = handler;
                // createPlayerPanel also sets aspectRatioListener, which dispose needs.
                this.main = createPlayerPanel(player, previewPanel);
                this.startPlayBack = startPlayBack;
                this.videoUnavailable = videoUnavailable;
                // An offline player shows an error in its progress indicator and gets a disabled
                // control panel.
                if (videoUnavailable) {
                    String showMessage = offlineMessage;
                    if (offlineMessage == null) {
                        showMessage =
                            GuiLocalization.getInstance().
                            getString("com.dratetro.player.ui.media.Player.errorMessages.notStreamable");
                    }
                    // A null offline message falls back to the localized not streamable text.
                    player.getProgressIndicator().showError(showMessage);
                    player.getControlPanelComponent().setEnabled(false);
                }
            }

            /**
             * Plays only when video is available and the previous player was Started.
             */
            @Override
            public void start() {
                if (!videoUnavailable && startPlayBack) {
                    player.start();
                    // Focus goes to the default component so the player shortcuts react right
                    // away.
                    focusDefaultComponent();
                }
            }

            /**
             * Stacks overlays above the video in a JLayeredPane and ties the video container to
             * the aspect ratio settings.
             */
            private Component createPlayerPanel(final ExtendedPlayer player, JComponent previewPanel) {
                // Restores the aspect ratio from the settings before the current ratio is read
                // below.
                AspectRatioHandler.resetToSettings();
                AspectRatioLayoutManager aspectRatioLayoutManager = new AspectRatioLayoutManager();
                aspectRatioListener = new AspectRatioHandler.AspectRatioListener(aspectRatioLayoutManager);
                addViewStateListener(aspectRatioListener);
                // Firing from 0 to the current ratio hands the current value to the listeners
                // registered so far.
                AspectRatioHandler.firePropertyChange("PROPERTY_DEFAULT_ASPECT_RATIO_CHANGED", 0F,
                    AspectRatioHandler.getCurrentPlayerAspectRatio().
                    getRatio());
                AspectRatioHandler.addPropertyChangeListener(aspectRatioListener);

                JLayeredPane videoContentPane = new JLayeredPane();
                // Each add lowers the layer by one below DEFAULT_LAYER (0), so with both optional
                // controls the input sits at -1, drag -2, SWC -3, progress -4, preview -5 and
                // video -6, and higher layers draw on top.
                int layer = JLayeredPane.DEFAULT_LAYER;
                LayoutManager l = new OverlayLayout(videoContentPane);
                videoContentPane.setLayout(l);
                JComponent controlPanel = new JPanel(new BorderLayout());
                controlPanel.setOpaque(false);

                // The time code input is the topmost layer.
                videoContentPane.add(timeCodeInput, Integer.valueOf(--layer));

                if (player.isControlAvailable(VideoDragControl.class)) {
                    VideoDragControl dc = player.getControl(VideoDragControl.class);
                    Component control = dc.getControlComponent();
                    videoContentPane.add(control, Integer.valueOf(--layer));
                }
                if (player.isControlAvailable(SwcControl.class)) {
                    SwcControl swcc = player.getControl(SwcControl.class);
                    Component control = swcc.getControlComponent();
                    videoContentPane.add(control, Integer.valueOf(--layer));
                }

                Component progressControl = player.getProgressIndicator();
                videoContentPane.add(progressControl, Integer.valueOf(--layer));
                // The preview covers the video, being one layer higher.
                videoContentPane.add(previewPanel, Integer.valueOf(--layer));

                // The visual component reports aspect ratio adoption to the same listener.
                Component visualComponent = player.getVisualComponent();
                visualComponent.addPropertyChangeListener("Property_Video_Aspect_Ratio_Adoption",
                    aspectRatioListener);

                Component vc = createVideoContainer(visualComponent, aspectRatioLayoutManager);

                // The video container is the lowest layer.
                videoContentPane.add(vc, Integer.valueOf(--layer));

                videoContentPane.revalidate();
                return videoContentPane;
            }

            /* (non-Javadoc)
             * @see com.dratetro.application.view.PlayerView.Content#dispose()
             */
            @Override
            public void dispose() {
                // Stops the player and detaches every listener registered for it, undoing finished
                // and createPlayerPanel.
                try {
                    player.stop();
                    removeUpdateListener(player);
                    player.removeControllerListener(handler);
                    timeCodeInput.reset();
                    AspectRatioHandler.removePropertyChangeListener(aspectRatioListener);
                    removeViewStateListener(aspectRatioListener);
                    Component visualComponent = player.getVisualComponent();
                    if (visualComponent != null) {
                        visualComponent.removePropertyChangeListener("Property_Video_Aspect_Ratio_Adoption",
                            aspectRatioListener);
                    }

                    if (player.isControlAvailable(VideoDragControl.class)) {
                        player.getControl(VideoDragControl.class).removeDragControlListener(shotListViewHandler);
                    }
                } catch (AlreadyDisposedException ade) {
                    // A player already disposed needs no cleanup, so this only logs at FINEST.
                    LOG.log(Level.FINEST, "Player dispose failed becaus eplayer is already disposed.", ade);
                } catch (Exception t) {
                    // Other failures are logged and shown to the user through
                    // ShowMessageDialogInvoker.
                    LOG.log(Level.SEVERE, "Player dispose failed", t);
                    ShowMessageDialogInvoker.handleException(t);
                }
            }

            /* (non-Javadoc)
             * @see com.dratetro.application.view.PlayerView.Content#getControl()
             */
            @Override
            public Component getControl() {
                // A disposed player has no control panel, so this returns null.
                try {
                    return player.getControlPanelComponent();
                } catch (AlreadyDisposedException ade) {
                    return null;
                }
            }

            /* (non-Javadoc)
             * @see com.dratetro.application.view.PlayerView.Content#getMain()
             */
            @Override
            public Component getMain() {
                return main;
            }
        }
    }

    /**
     * Switches the application to the shotlist frame set when a video drag starts; drag end does
     * nothing.
     */
    private class SwitchToShotListViewHandler implements VideoDragControl.DragControlListener {

        @Override
        public void dragEnded() {
        }

        @Override
        public void dragStarted() {
            EditorApplication.getInstance().setFrameSet(FrameSets.Shotlist);
        }
    }

    /**
     * Lifecycle of shown content: setContent adds getMain and any non-null getControl, then calls
     * start; disposeContent calls dispose.
     */
    private interface Content {

        Component getMain();

        Component getControl();

        void dispose();

        void start();
    }

    /**
     * Shows the component a ComponentMediaSelection carries; it has no control and nothing to
     * start or release.
     */
    private class ComponentContent implements Content {

        private final ComponentMediaSelection cms;

        public ComponentContent(ComponentMediaSelection cms) {
            this.cms = cms;
        }

        /* (non-Javadoc)
         * @see com.dratetro.application.view.PlayerView.Content#getMain()
         */
        @Override
        public Component getMain() {
            return cms.getComponent();
        }

        /* (non-Javadoc)
         * @see com.dratetro.application.view.PlayerView.Content#getControl()
         */
        @Override
        public Component getControl() {
            // Currently a Component does not have a controlComponent
            return null;
        }

        /* (non-Javadoc)
         * @see com.dratetro.application.view.PlayerView.Content#dispose()
         */
        @Override
        public void dispose() {
        }

        /* (non-Javadoc)
         * @see com.dratetro.application.view.PlayerView.Content#start()
         */
        @Override
        public void start() {
        }
    }

    /**
     * Reused node preview for plugin and preview selections; dispose does nothing, so the preview
     * outlives content swaps until destroy.
     */
    private class DefaultContent implements Content {

        private final PreviewPanel preview;

        public DefaultContent() {
            // A single preview created with the view.
            this.preview = createPreview("DefaultPreview");
        }

        /**
         * Called only from viewDestroyed.
         */
        void destroy() {
            preview.dispose();
        }

        /* (non-Javadoc)
         * @see com.dratetro.application.view.PlayerView.Content#start()
         */
        @Override
        public void start() {
        }

        /* (non-Javadoc)
         * @see com.dratetro.application.view.PlayerView.Content#dispose()
         */
        @Override
        public void dispose() {
        }

        /* (non-Javadoc)
         * @see com.dratetro.application.view.PlayerView.Content#getControl()
         */
        @Override
        public Component getControl() {
            // Currently a PreviewPanel does not have a controlComponent
            return null;
        }

        /* (non-Javadoc)
         * @see com.dratetro.application.view.PlayerView.Content#getMain()
         */
        @Override
        public Component getMain() {
            return preview;
        }

        public void setNode(Node n) {
            preview.setNode(n);
        }
    }

    /**
     * Moves focus to the view's default component when any unfocused component inside the view is
     * clicked, following the component tree as it changes.
     */
    private static final class FocusHandler extends MouseAdapter implements
        ContainerListener {

        private final RemoveVisitor removeVisitor = new RemoveVisitor();
        private final AddVisitor addVisitor = new AddVisitor();
        /**
         * Set once by install.
         */
        private View view;

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getSource() instanceof Component) {
                Component comp = (Component) e.getSource();
                // A click on an already focused component keeps focus where it is.
                if (!comp.hasFocus()) {
                    view.focusDefaultComponent();
                }
            }
        }

        /**
         * Binds the handler to one view; null throws NullPointerException and a second call throws
         * IllegalStateException.
         */
        void install(View view) {
            if (view == null) {
                throw new NullPointerException("view");
            }
            if (this.view != null) {
                throw new IllegalStateException("install called twice.");
            }
            this.view = view;
            view.addContainerListener(this);
            view.addMouseListener(this);
            // Hooks the components already inside the view.
            VCFUtilities.walkDown(view, addVisitor);
        }

        /**
         * Hooks a new child and, if it is a container, its whole subtree, so later additions below
         * it are seen too.
         */
        @Override
        public void componentAdded(ContainerEvent e) {
            Component child = e.getChild();
            child.addMouseListener(this);
            if (child instanceof Container) {
                Container c = (Container) child;
                c.addContainerListener(this);
                VCFUtilities.walkDown(c, addVisitor);
            }
        }

        /**
         * Unhooks a removed child and its subtree, so the handler no longer listens to components
         * outside the view.
         */
        @Override
        public void componentRemoved(ContainerEvent e) {
            Component child = e.getChild();
            child.removeMouseListener(this);
            if (child instanceof Container) {
                Container c = (Container) child;
                c.removeContainerListener(this);
                VCFUtilities.walkDown(c, removeVisitor);
            }
        }

        /**
         * Removes both listeners from each visited component.
         */
        private final class RemoveVisitor implements
            VCFUtilities.ComponentVisitor {

            @Override
            public void visitComponent(Component comp) throws
                VCFUtilities.WalkHierarchyInterruptException {
                comp.removeMouseListener(FocusHandler.this);
                if (comp instanceof Container) {
                    Container c = (Container) comp;
                    c.removeContainerListener(FocusHandler.this);
                }
            }
        }

        /**
         * Adds both listeners to each visited component.
         */
        private final class AddVisitor implements VCFUtilities.ComponentVisitor {

            @Override
            public void visitComponent(Component comp) throws
                VCFUtilities.WalkHierarchyInterruptException {
                comp.addMouseListener(FocusHandler.this);
                if (comp instanceof Container) {
                    Container c = (Container) comp;
                    c.addContainerListener(FocusHandler.this);
                }
            }
        }
    }

    /**
     * Node preview panel that keeps its image in the current default player aspect ratio.
     */
    public static final class PreviewPanel extends JPanel implements
        PropertyChangeListener {

        private final NodeViewerPanel nodeViewerPanel;
        private Node currentNode;
        /**
         * Last default aspect ratio received, reapplied on each repaint.
         */
        private float currentRatio;
        /**
         * Makes dispose run once, since removeNotify and finalize both call it.
         */
        private boolean isDiposed;

        private PreviewPanel(NodeViewerPanel nodeViewerPanel) {
            super(new BorderLayout());
            this.nodeViewerPanel = nodeViewerPanel;
            add(nodeViewerPanel);
            AspectRatioHandler.addPropertyChangeListener(this);
            currentRatio = AspectRatioHandler.getCurrentPlayerAspectRatio().
                getRatio();
        }

        /**
         * Reapplies the ratio on every repaint, so an image component created after the last ratio
         * event still gets it.
         */
        @Override
        public void repaint() {
            updateAspectRatio(currentRatio);
            super.repaint();
        }

        public void setNode(Node n) {
            nodeViewerPanel.setNode(n);
            // Kept so addNotify can hand the node to the viewer again.
            currentNode = n;
        }

        /**
         * Releases the viewer panel and unregisters from AspectRatioHandler once; later calls do
         * nothing.
         */
        public void dispose() {
            if (!isDiposed) {
                isDiposed = true;
                nodeViewerPanel.dispose();
                currentNode = null;
                AspectRatioHandler.removePropertyChangeListener(this);
            }
        }

        /**
         * Depth-first search for the first ImagePainterPanel at or below c in component order;
         * null when none exists.
         */
        private ImagePainterPanel findImageComponent(Component c) {
            if (c instanceof ImagePainterPanel) {
                return (ImagePainterPanel) c;
            } else if (c instanceof Container) {
                for (Component kind : ((Container) c).getComponents()) {
                    JComponent res = findImageComponent(kind);
                    if (res instanceof ImagePainterPanel) {
                        return (ImagePainterPanel) res;
                    }
                }
            }
            return null;
        }

        /**
         * The viewer panel gets the stored node again whenever this panel joins a hierarchy.
         */
        @Override
        public void addNotify() {
            super.addNotify();
            nodeViewerPanel.setNode(currentNode);
        }

        /**
         * Leaving the hierarchy disposes the panel before Swing's removal work runs.
         */
        @Override
        public void removeNotify() {
            try {
                dispose();
            } finally {
                super.removeNotify();
            }
        }

        /**
         * dispose is idempotent, so calling it here does nothing after an earlier dispose.
         */
        @Override
        protected void finalize() throws Throwable {
            try {
                dispose();
            } finally {
                super.finalize();
            }
        }

        /* (non-Javadoc)
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only the default aspect ratio property counts; its new value is unboxed as a Float.
            if ("PROPERTY_DEFAULT_ASPECT_RATIO_CHANGED".equals(evt.
                getPropertyName())) {
                final float newRatio = (Float) evt.getNewValue();
                currentRatio = newRatio;
                updateAspectRatio(newRatio);
            }
        }

        /**
         * Applies the ratio to the image component if the viewer already has one; otherwise
         * nothing happens until a later repaint or event.
         */
        private void updateAspectRatio(float newRatio) {
            ImagePainterPanel p = findImageComponent(nodeViewerPanel);
            if (p != null) {
                p.setAspectRatio(newRatio);
            }
        }
    }
}
