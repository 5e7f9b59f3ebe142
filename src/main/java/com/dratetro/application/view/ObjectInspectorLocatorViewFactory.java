/*
 * Builds the object inspector tab that lists the frame locators of one selected node. createView
 * returns the factory's own inner LocatorView, a NodeView that holds a FrameLocatorPane, uses an
 * EventHandler as content handler and registers an UpdateListener with the NodeEventModel
 * singleton, removing it again on destroy. A selection event goes through evaluateEvent, which
 * accepts only a single connected database node with one of six listed mime types, sets the view's
 * visibility and returns the node for setContent to pass to the pane. Node updates that touch the
 * pane's node trigger pane.updateContent on the Swing event thread.
 */
package com.dratetro.application.view;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.sun.media.Log;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.GUI.vcf.event.DefaultViewDestroyListener;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.GUI.vcf.view.NodeViewContentHandler;
import net.lorrerel.GUI.vcf.view.ObjectInspectorViewContentHandler;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;

/**
 * Creates the ObjectInspector View that displays the frame locators of nodes.
 */
public class ObjectInspectorLocatorViewFactory implements ViewFactory {

    /**
     * The override panel name
     */
    static final String PANEL_NAME = "object.inspector.frame.locators.tab";

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.GUI.vcf.ViewFactory#getViewInfo()
     */
    public ViewInfo getViewInfo() {
        return new ViewInfo("Locator View");
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.GUI.vcf.ViewFactory#createView(net.lorrerel.GUI.vcf.ViewContext)
     */
    public View createView(final ViewContext context) {
        // Inside this factory the simple name LocatorView means the inner class below, which
        // shadows the top-level LocatorView of the same package; the context argument is not used.
        LocatorView locatorView = new LocatorView();
        locatorView.setName(PANEL_NAME);
        return locatorView;
    }

    /**
     * Class representing ObjectInspector View for Locators.
     */
    class LocatorView extends NodeView {

        private FrameLocatorPane pane = new FrameLocatorPane();

        private NodeListener updateListener;

        /**
         * C'tor.
         */
        public LocatorView() {

            getContentPane().add(pane);
            // The handler is an inner class of the factory, so it is built through the factory
            // instance; it gets the same pane the view displays, so setContent changes what is
            // shown.
            setContentHandler(ObjectInspectorLocatorViewFactory.this.new EventHandler(pane));

            this.addViewStateListener(new DefaultViewDestroyListener());
            setViewName(
                    GuiLocalization.getInstance().getString("com.dratetro.application.view.ObjectInspectorLocatorView.name"));

            // Hidden until evaluateEvent reports a supported selection through
            // setViewShouldBeVisible.
            setViewVisible(false);
            updateListener = new UpdateListener(pane);
            // The field keeps the listener so the same instance is removed in viewDestroyed below.
            NodeEventModel.getInstance().addWeakNodeListener(updateListener);
            this.addViewStateListener(new ViewStateAdapter() {
                @Override
                public void viewDestroyed(ViewStateEvent e) {
                    NodeEventModel.getInstance().removeWeakNodeListener(updateListener);
                }
            });

        }

    }

    /**
     * UpdateListener for the pane that will call updateContent() if an appropriate local node was updated.
     */
    class UpdateListener extends NodeAdapter {
        private FrameLocatorPane pane;

        public UpdateListener(FrameLocatorPane pane) {
            this.pane = pane;
        }

        @Override
        public void nodeUpdated(NodeEvent event) {

            try {

                Node node = pane.getNode();
                // No node in the pane means nothing to refresh.
                if (node == null) {
                    return;
                }

                // Only call updateContent if event affects displayed node
                if (event.isAffectedNode(node)) {

                    // The refresh is posted to the Swing event thread rather than run inside the
                    // listener call, since it updates Swing components.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            pane.updateContent();
                        }
                    });
                }

            } catch (CommandFailedException e) {
                // If getNode or isAffectedNode fails, the error is logged and shown in a dialog
                // relative to the pane, and no refresh happens.
                Log.write(e);
                ShowMessageDialogInvoker.handleException(pane, e);
            }
        }

    }

    /**
     * Class implements the ViewContentHandler for the ObjectInspectorLocatorView.
     */
    class EventHandler extends ObjectInspectorViewContentHandler<DbNode> {

        private final FrameLocatorPane panel;


        private final List<String> supportedMimetypes;

        private EventHandler(FrameLocatorPane panel) {
            this.panel = panel;

            // Only the six mime type constants added below are accepted by isSupported; the list
            // grows past its initial capacity as they are added.
            supportedMimetypes = new ArrayList<String>(4);
            supportedMimetypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP);
            supportedMimetypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP);
            supportedMimetypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP);
            supportedMimetypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE);
            supportedMimetypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP);
            supportedMimetypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_GROUP);

        }

        @Override
        protected void setContent(DbNode result) {
            panel.setNode(result);
        }

        @Override
        protected DbNode evaluateEvent(ContentHandlerEvent e) throws NodeViewContentHandler.EventVetoException {

            // Events the base handler declines are vetoed with an exception instead of producing a
            // null content.
            if (!shouldEventHandled(e)) {
                throw new NodeViewContentHandler.EventVetoException();
            }

            List<Node> selection = e.getNodes();


            try {
                if (selection != null) {

                    // No nodes, or more than one, falls through to hide the view and return null.
                    if (selection.size() == 1) {

                        boolean isConnected = true;

                        // Only project nodes are checked for a connection; any other node counts
                        // as connected.
                        if (selection.get(0) instanceof ProjectNode) {

                            isConnected = ((ProjectNode) selection.get(0)).isConnected();

                        }

                        // Example: one selected sequence node passes all three tests, the view is
                        // shown and the node is returned; a link node is returned as the link
                        // itself even though its target's mime type decided the test.
                        if (isConnected && selection.get(0) instanceof DbNode && isSupported(selection.get(0))) {
                            e.setViewShouldBeVisible(true);
                            return (DbNode) selection.get(0);
                        }
                    }
                    e.setViewShouldBeVisible(false);
                    return null;
                }
            } catch (CommandFailedException ex) {
                // Connection or attribute query failures are handed to the base class, and
                // whatever it returns becomes the content.
                return handleCommandFailedException(e, ex);
            }

            // Reached only when getNodes returned null.
            e.setViewShouldBeVisible(false);
            return null;
        }

        /**
         * Returns whether the subview should be visible for the supplied node
         *
         * @param node The node for which the subview may be shown
         * @return whether the view should be visible for the node
         *
         * @throws CommandFailedException any of the attribute queries fail
         */
        private boolean isSupported(Node node) throws CommandFailedException {
            // An ObjectNotFoundException raised below is swallowed and gives false; other
            // CommandFailedExceptions propagate to evaluateEvent.
            try {
                if (!(node instanceof DbNode)) {
                    return false;
                }

                // Check if target of LinkNode is available and proceed with it
                if (node instanceof LinkNode) {
                    // A link is judged by its target's mime type, and a link with no target is
                    // unsupported.
                    node = ((LinkNode) node).getTarget();
                    if (node == null) {
                        return false;
                    }
                }

                // Check if node has an mimetype which is currently supported
                final String mimeType = MimeTypeAttribute.getInstance().get(node);
                // Any mime type outside the six listed values makes the node unsupported.
                if (supportedMimetypes.contains(mimeType)) {
                    // contains an supported mimetype.
                    return true;
                }

            } catch (ObjectNotFoundException e) {
                // ignore
            }

            // no supported mimetype
            return false;
        }
    }
}
