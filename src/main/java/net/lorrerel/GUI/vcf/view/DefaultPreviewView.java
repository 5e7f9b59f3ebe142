/*
 * Wraps a node viewer panel in a view that follows node selection and answers show-node events.
 * The panel is registered as this view's node-selection listener with selection tracking on, and
 * showNode hands it a one-node selection event directly.
 */
package net.lorrerel.GUI.vcf.view;

import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.vcf.event.DefaultViewDestroyListener;
import net.lorrerel.GUI.vcf.event.ShowNodeEvent;
import net.lorrerel.GUI.vcf.event.ShowNodeListener;
import net.lorrerel.GUI.viewer.NodeViewerPanel;
import net.lorrerel.JXDK.Node;

/**
 * Default preview component, responds to ShowNodeEvents
 */
public class DefaultPreviewView extends NodeView implements ShowNodeListener {
    private NodeViewerPanel preview;

    public DefaultPreviewView() {
        super();
        addViewStateListener(new DefaultViewDestroyListener());
        addShowNodeListener(this);

        preview = new NodeViewerPanel();
        preview.setTrackSelection(true);
        addNodeSelectionListener(preview);

        getContentPane().add(preview);
    }

    public NodeViewerPanel getPreview() {
        getContentPane();
        return preview;
    }

    public void showNode(ShowNodeEvent event) {
        // A show request is turned into a one-element selection, so the viewer takes both paths
        // through valueChanged.
        List<Node> nodes = Collections.singletonList(event.getNode());
        preview.valueChanged(new NodeSelectionEvent(this, nodes, false));
    }
}
