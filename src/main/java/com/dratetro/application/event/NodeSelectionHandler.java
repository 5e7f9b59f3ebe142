/*
 * Turns a single node selection from the same window into a SelectionHandlerResult and keeps the
 * shared selection model in step with it. evaluateEvent classifies the node through loadContent.
 * setContent then either reuses the current selection, when the new result equals the last one, or
 * shows a loading or empty selection and starts a ResolveSelectionJob that builds the media in the
 * background. mediaSelection and mediaSelectionResolver hold the last accepted result and its
 * resolver, and reset and reload clear them. setContent, reset and reload assert that they run on
 * the GUI thread.
 */
package com.dratetro.application.event;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.ViewDescription;
import com.dratetro.extensions.PluginNode;
import com.dratetro.player.ui.media.ExtendedPlayer;
import com.dratetro.player.ui.media.PlayerControl;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Controller;

import net.lorrerel.GUI.media.components.ProgressIndicator;
import net.lorrerel.GUI.persist.MemoryPersistStrategy;
import net.lorrerel.GUI.persist.NullStrategy;
import net.lorrerel.GUI.persist.PersistStrategy;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.vcf.AbstractViewContainer;
import net.lorrerel.GUI.vcf.VCFUtilities;
import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.GUI.vcf.view.NodeViewContentHandler;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.job.Job;

/**
 * Handles node selection events. The Media object for the selected node is loaded
 * asynchronously by {@link ResolveSelectionJob} and the resulting MediaSelection is
 * set to the selection model.
 */
class NodeSelectionHandler extends NodeViewContentHandler<SelectionHandlerResult>{
    private static final Logger LOG = Logger.getLogger(NodeSelectionHandler.class.getName());
    
    /**
     * Last result handed to a resolver; it is set only together with mediaSelectionResolver, so
     * whenever it is non-null a resolver exists.
     */
    private SelectionHandlerResult mediaSelection = null;
    private ResolveSelectionJob mediaSelectionResolver;
    private MediaSelectionModel.Mutable selectionModel;
    private final MediaSelectionMgr.SlotRequest handler;
    /**
     * Pending background reload started by reload; notifyContentChange and the next reload
     * interrupt it.
     */
    private AvidSwingWorker reloadJob;
    
    /**
     * Placeholder shown as the selection while a clip, shot list or subclip resolves.
     */
    final ProgressIndicator loadingPanel = new ProgressIndicator();
        
    /**
     * Rejects a null selection model at once, because every later path writes the selection
     * through it.
     */
    public NodeSelectionHandler(MediaSelectionModel.Mutable selectionModel, MediaSelectionMgr.SlotRequest handler) {
        if(selectionModel == null) {
            throw new NullPointerException("selectionModel");
        }
        this.selectionModel = selectionModel;
        this.handler = handler;
    }
    
    @Override
    public void notifyContentChange() {
        // Only the reload job is interrupted here; a running ResolveSelectionJob is not touched.
        if(reloadJob != null) {
            reloadJob.interrupt();
        }
    }

    @Override
    protected SelectionHandlerResult evaluateEvent(ContentHandlerEvent event) throws EventVetoException, InterruptedException {
        // The view is asked to be visible before any filtering, so even ignored events set this
        // flag.
        event.setViewShouldBeVisible(true);
        try {
            // Multi-selections and events from other windows yield a null result, on which
            // setContent returns at once.
            if(!event.isSingleSelection() || !event.isFromSameWindow()) {
                return null;
            }
        
            final Node node = event.getNode();
        
            // Controller.Started is the player state that SelectionHandlerResult.isStartPlayBack
            // tests for; a View goto requests playback, any other usage leaves state 0.
            int state = 0; // default isn't playback
            if(ShowNodeEvent.Type.View.equals(event.getGotoUsage())) {
                state = Controller.Started; // start playback
            }
            return loadContent(state, node);
        } catch (InterruptedCommandException ex) {
            return null;
        } catch (CommandFailedException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "", ex);
            ShowMessageDialogInvoker.handleException(ex);
            return null;
        }
    }
    
    /**
     * Plugin nodes yield a result at once with the node as its own target. Database nodes are
     * typed by their MIME attribute and, for a known type, resolved to a target node. Any other
     * node yields null. Example: a DbNode with no MIME type maps to Unknown, skips resolution and
     * stays its own target.
     */
    private SelectionHandlerResult loadContent(int prevPlayerState, Node node) throws CommandFailedException {
        if(PluginNode.isPluginNode(node)) {
            //create Plugin selection early.
            return new SelectionHandlerResult(node, node, VideoType.Plugin, prevPlayerState);
        } else if(node instanceof DbNode) {
            final String mimeType = MimeTypeAttribute.getInstance().get(node, null);
            VideoType type = VideoType.fromMimeType(mimeType);
            DbNode target = (DbNode) node;
            
            if( type != VideoType.Unknown) {
                try {
                    // If resolving fails, the error is only logged and the node itself stays the
                    // target, so a result is still returned.
                    target = AvUtil.resolveNode(node);
                } catch (CommandFailedException ex) {
                    LOG.log(Level.SEVERE, "", ex);
                }
            }
            return new SelectionHandlerResult((DbNode)node, target, type, prevPlayerState);
        }
        return null;
    }
    
    @Override
    protected void setContent(SelectionHandlerResult result) {
        // Plain selections carry no user settings and are compared against the previous result.
        setContent(result, NullStrategy.getInstance(), true);
    }
    
    /**
     * Passing false for makeOldSelectionCompare forces a fresh resolve even for an equal result,
     * as reload needs. userSettings receives the outgoing selection's settings and is later loaded
     * into the new one.
     */
    protected void setContent(SelectionHandlerResult result, PersistStrategy userSettings, boolean makeOldSelectionCompare) {
        DebugUtilities.assertIsGuiThread();
        if(result == null) {
            return;
        }
        if(userSettings == null) {
            throw new NullPointerException("userSettings");
        }
        // A playback request brings up a hidden player view before anything else.
        if(!isEnabled() && result.isStartPlayBack()) { 
            showPlayerView();
        }

        // Equal means the same target node and type, so selecting the same clip again does not
        // rebuild its media. Example: clicking a clip and then doing a View goto on it gives equal
        // results, and the second, with state Controller.Started, takes the playback branch.
        if(makeOldSelectionCompare && (mediaSelection != null && mediaSelection.equals(result))) {
            if(result.isStartPlayBack()) {
                // Uses the same ResolveSelectionJob.ID executor as the resolver. finished shows
                // the player view, calls get on the current resolver, activates the slot and
                // starts playback only if the current selection is a timeline selection.
                new AvidSwingWorker<Object>(ResolveSelectionJob.ID) {
                    @Override
                    public Object construct() throws Exception {
                        return null;
                    }
                    
                    @Override
                    public void finished() {
                        showPlayerView();
                        mediaSelectionResolver.get();
                        handler.activateSlot();
                        MediaSelectionMgr.getInstance().getSelection().accept(new AbstractMediaSelectionVisitor<Void>() {

                            @Override
                            public Void visitTimelineMediaSelection(TimelineMediaSelection selection) {
                                new StartPlayBackHandler(selection.getPlayerFactory()).start();
                                return null;
                            }
                        });
                    }
                }.start();
            } else {
                 handler.activateSlot();
            }
        } else {
            if(mediaSelectionResolver != null) {
                // The previous resolver is interrupted before it is replaced.
                mediaSelectionResolver.interrupt();
            }
            mediaSelection = result;
            // Saves the outgoing selection's settings first; with reload's MemoryPersistStrategy,
            // ResolveSelectionJob.finished reads them back into the rebuilt selection.
            selectionModel.getSelection().saveUserSettings(userSettings);
            fireLoadingSelection(result);
            mediaSelectionResolver = new ResolveSelectionJob(selectionModel, result, userSettings);
            mediaSelectionResolver.start();
        }
    }
    
    /*
     * Notify the others that we are started to load the selection.
     */
    private void fireLoadingSelection(SelectionHandlerResult result) {
        // Plugin results match no case and leave the current selection in place until the resolver
        // sets one.
        switch(result.getType()) {
            case Clip:
            case ShotList:
            case Subclip:
                loadingPanel.show("Loading...");
                selectionModel.setSelection(new ComponentMediaSelection(loadingPanel));
                break;
            case Unknown:
            case Unavailable:
                selectionModel.setSelection(MediaSelection.EMPTY_SELECTION);
                break;
        }
    }
    
    private void showPlayerView() {
        EditorApplication.getInstance().setVisible(ViewDescription.PlayerView, true);
    }
    
    private boolean isEnabled() {
        return EditorApplication.getInstance().isVisible(ViewDescription.PlayerView);
    }
    
    /**
     * Interrupts any resolver and forgets the last result, so the next setContent takes the
     * replacing branch.
     */
    void reset() {
        DebugUtilities.assertIsGuiThread();
        if(mediaSelectionResolver != null) {
            mediaSelectionResolver.interrupt();
        }
        mediaSelection = null;
    }
    
    /**
     * Reloads the last selected node, the original rather than its target, off the GUI thread with
     * the given player state. It then applies the result with a fresh in-memory settings store and
     * comparison turned off, so the media is always rebuilt. It does nothing when nothing has been
     * selected.
     */
    void reload(final int prevPlayerState) {
        DebugUtilities.assertIsGuiThread();
        if(mediaSelection != null) {
            final Node nodeToReload = mediaSelection.getNode();
            // reset clears mediaSelection, so the node has to be read before it.
            reset();
            
            if(reloadJob != null) {
                reloadJob.interrupt();
            }
            
            reloadJob = new AvidSwingWorker<SelectionHandlerResult>() {
                @Override
                public SelectionHandlerResult construct() throws Exception {
                    return loadContent(prevPlayerState, nodeToReload);
                }
                @Override
                public void finished() {
                    MemoryPersistStrategy userSettings = new MemoryPersistStrategy();
                    setContent(get(), userSettings, false);
                }
            };
            reloadJob.start();
        }
    }
    
    /**
     * Starts playback for a timeline selection and moves focus to the default component of the
     * view that holds the player's visual component.
     */
    private static class StartPlayBackHandler extends Job {
        private final PlayerFactory factory;
        
        
        public StartPlayBackHandler(PlayerFactory factory) {
            this.factory = factory;
        }
        
        @Override
        public void run() {
            factory.doIfInitialized(new PlayerFactory.InitJob() {
                @Override
                public void run(ExtendedPlayer player) {
                    // Plays only when the player offers an enabled PlayerControl; focus moves only
                    // if a visual component and its view container exist.
                    if (player.isControlAvailable(PlayerControl.class)) {
                        PlayerControl playerControl = player.getControl(PlayerControl.class);
                        if (playerControl.isEnabled()) {
                            playerControl.play();
                            Component comp = player.getVisualComponent();
                            if (comp != null) {
                                AbstractViewContainer view = VCFUtilities.getViewContainerAncestor(comp);            
                                if (view != null) {
                                    view.focusDefaultComponent();
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    
    enum VideoType {
        ShotList, 
        Clip, 
        Subclip, 
        Unknown, 
        Unavailable,
        Plugin;
        
        /**
         * Maps the sequence MIME type to ShotList, either master clip type to Clip and either
         * subclip type to Subclip; null or any other value gives Unknown. This method never
         * returns Unavailable or Plugin, and loadContent assigns Plugin.
         */
        public static VideoType fromMimeType(String mimeType) {
            if(mimeType != null) {
                if(mimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE)) {
                    return ShotList;
                } else if(mimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP) || 
                  mimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP)) {
                    return Clip;
                } else if (mimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP) || 
                  mimeType.equals(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP)) {
                    return Subclip;
                }
            }
            return Unknown;
        }
    }

    
    
   
}
