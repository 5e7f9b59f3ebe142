/*
 * A placeholder panel showing one localized "no properties to show" label on a background and
 * gradient border taken from look-and-feel colours.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.plaf.border.GradientBackgroundBorder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;

public class DefaultViewComponent extends JPanel {

    public DefaultViewComponent() {
        super(new GridBagLayout());

        JLabel label;
        label = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.properties.PropertyPanel.displayNoPropertiesToShow"));

        GridBagConstraints constrains = new GridBagConstraints();
        constrains.insets = new Insets(4, 4, 4, 4);
        // The NORTH anchor with both weights at 1 gives the label's cell all the space while the
        // label sits at its top centre, 4 pixels from each edge.
        constrains.anchor = GridBagConstraints.NORTH;
        constrains.weightx = 1d;
        constrains.weighty = 1d;

        this.add(label, constrains);

        // Default panel background and border
        this.setBackground(UIManager.getColor("TabbedPane.selected"));
        this.setOpaque(true);

        // The border blends from the selected-tab colour, which is also the background, to the
        // panel background colour.
        GradientBackgroundBorder gradientBackgroundBorder =
            new GradientBackgroundBorder(1,
                                         UIManager.getColor("TabbedPane.selected"), UIManager.getColor("Panel.background"));

        this.setBorder(gradientBackgroundBorder);
    }


}
