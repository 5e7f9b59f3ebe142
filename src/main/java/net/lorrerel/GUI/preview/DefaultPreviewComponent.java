/*
 * Panel laid out as two stacked rows by GridBagLayout. viewerPanel is on top and takes all extra
 * space; nameLabel is below, kept at its preferred size and aligned left. The panel is opaque;
 * subclasses put their content into viewerPanel and fill in the label.
 */
package net.lorrerel.GUI.preview;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class DefaultPreviewComponent extends JPanel {

    /**
     * Bottom-row label; it starts with noFocusBorder.
     */
    protected JLabel nameLabel;
    /**
     * Top-row panel with BorderLayout, which subclasses fill with their content.
     */
    protected JPanel viewerPanel;
    
    /** An empty border used when not focused */
    protected Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /** Creates new form DefaultPreviewComponent */
    public DefaultPreviewComponent() {
    	initComponents();
        // Set after the layout is built; subclasses can still change opacity for each cell.
        setOpaque(true);
    }
    
    /** This method is called from within the constructor to
    * initialize the form.
    */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        viewerPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        viewerPanel.setLayout(new java.awt.BorderLayout());

        // Transparent, so the outer panel's background shows behind the viewer content.
        viewerPanel.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        // REMAINDER ends the row, so the next component added goes onto a new row.
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // 4 pixels of space at top, left and right and none at the bottom, so the label sits
        // directly under the viewer.
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 4);
        add(viewerPanel, gridBagConstraints);

        // noFocusBorder is already set here because field initializers run before the constructor
        // body calls initComponents.
        nameLabel.setBorder(noFocusBorder);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // weightx without fill gives the label's cell the spare width, but the label keeps its
        // preferred size and is pinned to the left edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        add(nameLabel, gridBagConstraints);

    }//GEN-END:initComponents
    
}
