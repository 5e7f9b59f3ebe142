package net.lorrerel.GUI.viewer;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.Node;

/**
 * The viewer for nodes that have no preview: it says so (and shows the node's name once it has a
 * node).
 */
public class UnknownNodeViewer extends AbstractNodeViewer {

    private final JLabel label;

    public UnknownNodeViewer() {
        super(new BorderLayout());
        setBackground(UIManager.getColor("Preview.mainPanelBackground"));
        label = new JLabel(GuiLocalization.getInstance().getString("net.lorrerel.GUI.viewer.UnknownNodeViewer.noPreview"),
                SwingConstants.CENTER);
        label.setForeground(UIManager.getColor("Preview.foreground"));
        add(label, BorderLayout.CENTER);
    }

    /**
     * A panel that hides its viewers' node names hides this text too: the player's preview, over
     * which the player draws its own message (not streamable, no clips in shotlist).
     */
    @Override
    public void addNotify() {
        // Runs after super.addNotify, once the viewer is in a hierarchy and its ancestors can be
        // found.
        super.addNotify();
        NodeViewerPanel panel = (NodeViewerPanel) SwingUtilities.getAncestorOfClass(NodeViewerPanel.class, this);
        // Outside any NodeViewerPanel the message stays visible.
        label.setVisible(panel == null || panel.isNodeNameVisible());
    }

    protected void setNode(Node node) {
        add(createNodeNameLabel(node), BorderLayout.SOUTH);
        // Lays the panel out again for the name label just added.
        revalidate();
    }
}
