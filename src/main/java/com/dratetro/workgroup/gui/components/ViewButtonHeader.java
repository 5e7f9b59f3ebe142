package com.dratetro.workgroup.gui.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import net.lorrerel.GUI.util.GridBagBuilder;

import org.jetbrains.annotations.NonNls;

/**
 * Transparent header holding a horizontal bar of view buttons, aligned to the right.
 */
public class ViewButtonHeader extends JPanel {

  /**
   * All buttons and components are added to this box, never to the panel itself.
   */
  private Box buttonBar = Box.createHorizontalBox();

  public ViewButtonHeader() {
    super(new GridBagLayout());

    // Clear the background of the button bar
    buttonBar.setBackground(null);
    buttonBar.setOpaque(false);

    // Make us transparent
    setOpaque(false);
    // Repeats the setOpaque call above; only the panel's own setOpaque is new at this point.
    buttonBar.setOpaque(false);

    // The button bar is aligned to the right; nothing else is added.
    GridBagBuilder b = new GridBagBuilder();
    // The full horizontal weight with an EAST anchor puts the spare width on the left, which
    // pushes the bar to the right edge.
    b.weightx(1.0);
    b.anchor(GridBagBuilder.Anchor.EAST);
    add(buttonBar, b.create());
  }

  public void addButton(final AbstractButton button) {
    if (button == null) throw new NullPointerException("button");
    buttonBar.add(button);
  }

  /**
   * Unlike addButton, null is not rejected here.
   */
  public void addComponent(final Component component) {
    buttonBar.add(component);
  }

  public void addSeparator() {
    buttonBar.add(Box.createHorizontalStrut(5));
  }

  public static JToggleButton createToggleButton(@NonNls final String iconResource) {
    final Icon icon = UIManager.getIcon(iconResource);
    // A JCheckBox is returned so the icon alone shows its selected state without the toggle
    // button's pressed border.
    final JCheckBox button = new JCheckBox(icon);
    setButtonDefaults(button);
    return button;
  }

  /**
   * Set the standard defaults for proper button appearance on a transparent background.
   */
  public static void setButtonDefaults(final AbstractButton button) {
    button.setText(null);
    button.setBorder(null);
    button.setBorderPainted(false);
    button.setBackground(null);
    button.setFocusPainted(false);
    button.setIconTextGap(0);
    // Not focusable, so clicking these buttons never takes focus away from the content they
    // control.
    button.setFocusable(false);

    // Set the preferred size to exactly the size of the icon
    final Icon icon = button.getIcon();
    // Without an icon the preferred size stays as computed by the look and feel.
    if (icon != null) {
      final Dimension size = new Dimension(icon.getIconWidth(), icon.getIconHeight());
      button.setPreferredSize(size);
    }
  }

}
