/*
 * Keeps the frame locator view's annotation content in step with the media selection while the
 * logging slot is active. The constructor registers a MediaListener with the global
 * MediaSelectionMgr, installs a frame-set switch handler for the logger frame set and adds a
 * ViewStateHandler. Media events are acted on only when the manager's slot is LOGGING, and the
 * view makes that slot current whenever its container gains focus. The handler attaches the focus
 * listener when the view is installed, detaches it before uninstall and unregisters the media
 * listener when the view is destroyed.
 */
package com.dratetro.application.view;

import com.dratetro.application.FrameSets;
import com.dratetro.application.event.AbstractMediaSelectionVisitor;
import com.dratetro.application.event.ComponentMediaSelection;
import com.dratetro.application.event.MediaSelectionEvent;
import com.dratetro.application.event.MediaSelectionListener;
import com.dratetro.application.event.MediaSelectionMgr;
import com.dratetro.application.event.PreviewMediaSelection;
import com.dratetro.application.event.TimelineMediaSelection;
import com.dratetro.editor.ui.model.DefaultAnnotationModel;

import net.lorrerel.GUI.vcf.event.ContainerFocusEvent;
import net.lorrerel.GUI.vcf.event.ContainerFocusListener;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;

/**
 * Swing component for the Frame Locator Table Pane.
 *
 */
public class LocatorView extends DefaultLocatorView {

    /**
     * Creates a new instance of this View.
     */
    public LocatorView() {
        setViewVisible(true);
        // Field initializers run before the constructor body, so mediaListener is already set
        // here; the same instance is removed again in viewDestroyed.
        MediaSelectionMgr.getInstance().addMediaSelectionListener(mediaListener);
        SwitchFrameSetHandler handler = new SwitchFrameSetHandler(FrameSets.Logger);
        handler.install(this);
        this.addViewStateListener(new ViewStateHandler());
    }

    /**
     * Held in a field so that registration and removal use the same object.
     */
    private final MediaListener mediaListener = new MediaListener();

    private class MediaListener implements MediaSelectionListener {

        /*
         * (non-Javadoc)
         * 
         * @see com.dratetro.application.event.MediaSelectionListener#mediaWillChange(
         *      com.dratetro.application.event.MediaSelectionEvent)
         */
        public void mediaWillChange(final MediaSelectionEvent event) {
            // Events raised while another slot is current are ignored, so this view's content
            // changes only for the logging slot.
            if (MediaSelectionMgr.getInstance().getSlot() != MediaSelectionMgr.Slot.LOGGING) {
                return;
            }
            // Before the switch the table is given an empty model, so locators of the outgoing
            // media are not shown meanwhile.
            setContent(new DefaultAnnotationModel());
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.dratetro.application.event.MediaSelectionListener#mediaChanged(com.dratetro.application.event.MediaSelectionEvent)
         */
        public void mediaChanged(final MediaSelectionEvent event) {
            if (MediaSelectionMgr.getInstance().getSlot() != MediaSelectionMgr.Slot.LOGGING) {
                return;
            }
            // An empty selection returns without calling setContent, leaving the present content
            // as it is.
            if (!event.getSelection().isEmptySelection()) {
                event.getSelection().accept(new AbstractMediaSelectionVisitor<Void>() {

                    @Override
                    public Void visitTimelineMediaSelection(final TimelineMediaSelection selection) {

                        // show only selection that have corresponding physical media
                        if (selection.getMedia().getMediaHandle().isStored()) {
                            // Media without a stored handle leaves the current content untouched
                            // rather than clearing it.
                            setContent(selection.createModel());
                        }
                        return null;
                    }

                    @Override
                    public Void visitPreviewMediaSelection(final PreviewMediaSelection selection) {
                        // preview selections are shown as empty content
                        return visitEmptyMediaSelection();
                    }

                    @Override
                    public Void visitEmptyMediaSelection() {
                        setContent(new DefaultAnnotationModel());
                        return null;
                    }

                    /*
                     * (non-Javadoc)
                     *
                     * @see com.dratetro.application.event.AbstractMediaSelectionVisitor#visitComponentMediaSelection(
                     *      com.dratetro.application.event.ComponentMediaSelection)
                     */
                    @Override
                    public Void visitComponentMediaSelection(final ComponentMediaSelection componentMediaSelection) {
                        // Component selections clear the table with an empty model.
                        setContent(new DefaultAnnotationModel());
                        return null;
                    }

                });
            }
        }

    }

    private class ViewStateHandler extends ViewStateAdapter implements ContainerFocusListener {

        /*
         * (non-Javadoc)
         *
         * @see net.lorrerel.GUI.vcf.event.ContainerFocusListener#focusGained (net.lorrerel.GUI.vcf.event.ContainerFocusEvent)
         */
        public void focusGained(ContainerFocusEvent e) {
            // Making LOGGING current lets later media events pass the slot check in MediaListener.
            MediaSelectionMgr.getInstance().setSlot(MediaSelectionMgr.Slot.LOGGING);
        }

        @Override
        public void focusLost(ContainerFocusEvent e) {
            // nothing to do
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.GUI.vcf.event.ViewStateAdapter#viewInstalled(net.lorrerel.GUI.vcf.event.ViewStateEvent)
         */
        @Override
        public void viewInstalled(final ViewStateEvent event) {
            // Focus tracking starts only once the view has a container to listen to.
            LocatorView.this.getViewContainer().addContainerFocusListener(this);
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.GUI.vcf.event.ViewStateAdapter#viewWillUninstalled(net.lorrerel.GUI.vcf.event.ViewStateEvent)
         */
        @Override
        public void viewWillUninstalled(final ViewStateEvent event) {
            // Removed before uninstall so the container being left stops reporting focus to this
            // view.
            LocatorView.this.getViewContainer().removeContainerFocusListener(this);
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.GUI.vcf.event.ViewStateAdapter#viewDestroyed(net.lorrerel.GUI.vcf.event.ViewStateEvent)
         */
        @Override
        public void viewDestroyed(final ViewStateEvent event) {
            // Unregisters from the global manager so a destroyed view gets no more media events;
            // the focus listener is already handled in viewWillUninstalled.
            MediaSelectionMgr.getInstance().removeMediaSelectionListener(mediaListener);
        }

    }

}
