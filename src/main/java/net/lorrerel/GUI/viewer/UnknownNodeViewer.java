package net.lorrerel.GUI.viewer;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.Node;

/**
 * The viewer for nodes that have no preview: it says so (and shows the node's name once it has a
 * node).
 */
public class UnknownNodeViewer extends AbstractNodeViewer {

    public UnknownNodeViewer() {
        super(new BorderLayout());
        setBackground(UIManager.getColor("Preview.mainPanelBackground"));
        JLabel label = new JLabel(GuiLocalization.getInstance().getString("net.lorrerel.GUI.viewer.UnknownNodeViewer.noPreview"),
                SwingConstants.CENTER);
        label.setForeground(UIManager.getColor("Preview.foreground"));
        add(label, BorderLayout.CENTER);
    }

    protected void setNode(Node node) {
        add(createNodeNameLabel(node), BorderLayout.SOUTH);
        revalidate();
    }
}
