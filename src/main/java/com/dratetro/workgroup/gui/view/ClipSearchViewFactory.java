/*
 * Creates a NodeView around a ClipSearchPanel whose search root follows the selection. The content
 * handler passes the first selected node to setSearchRoot when it is a FolderNode, and vetoes
 * every other event.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.search.ClipSearchPanel;

import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.GUI.vcf.event.DefaultViewDestroyListener;
import net.lorrerel.GUI.vcf.factory.AbstractViewFactory;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.GUI.vcf.view.NodeViewContentHandler;
import net.lorrerel.GUI.vcf.view.ObjectInspectorViewContentHandler;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ProjectNode;

/**
 * A view factory creating a NodeView with a ClipSearchPanel inside.
 */
public class ClipSearchViewFactory extends AbstractViewFactory {

    /**
     * Create a view factory named by the localized ClipSearchViewFactory name.
     */
    public ClipSearchViewFactory() {
        super(new ViewInfo(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.ClipSearchViewFactory.Name")));
    }

    public View createView(ViewContext context) {
        final ClipSearchPanel panel = new ClipSearchPanel();
        NodeView view = new NodeView();
        view.addViewStateListener(new DefaultViewDestroyListener());
        view.setViewName(getViewInfo().getName());
        view.getContentPane().add(panel);
        view.setContentHandler(new ObjectInspectorViewContentHandler<FolderNode>() {
            protected void setContent(FolderNode result) {
                panel.setSearchRoot(result);
            }
            // Example: a selection starting with a connected ProjectNode becomes the root. An
            // empty selection, a first node that is not a FolderNode, a disconnected ProjectNode,
            // or an event that shouldEventHandled rejects each ends in EventVetoException.
            protected FolderNode evaluateEvent(ContentHandlerEvent e) throws NodeViewContentHandler.EventVetoException {
                if (!shouldEventHandled(e)) {
                    throw new NodeViewContentHandler.EventVetoException();
                }

                List nodes = e.getNodes();
                if (nodes.size() > 0 && nodes.get(0) instanceof FolderNode) {
                    if (nodes.get(0) instanceof ProjectNode && !((ProjectNode) nodes.get(0)).isConnected()) {
                    } else {
                        return (FolderNode)nodes.get(0);
                    }
                }
                throw new NodeViewContentHandler.EventVetoException();
            }
        });


        return view;
    }


}
