/*
 * Toggle label that shows the maximize icons while minimized and the minimize icons while
 * expanded; a mouse press flips the state and then reports to the registered listener.
 */
package net.lorrerel.GUI.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.UIManager;

public class SliderButton extends ActionLabel {
  private static Icon minimizeIcon = null;
  private static Icon minimizeIconActive = null;
  private static Icon maximizeIcon = null;
  private static Icon maximizeIconActive = null;

  static {
    minimizeIconActive = UIManager.getIcon("InnerWindowPanel.minimizeActiveIcon");
    minimizeIcon = UIManager.getIcon("InnerWindowPanel.minimizeInActiveIcon");
    maximizeIconActive = UIManager.getIcon("InnerWindowPanel.maximizeActiveIcon");
    maximizeIcon = UIManager.getIcon("InnerWindowPanel.maximizeInActiveIcon");
  }

  private boolean isMinimized = true;

  public SliderButton() {
    this(true);
  }

  public SliderButton(boolean defaultMinimized) {
    // The super call needs an icon before setMinimized runs; setMinimized then sets both the
    // normal and the active icon.
    super(defaultMinimized ? maximizeIcon : minimizeIcon);
    setMinimized(defaultMinimized);
  }

  public boolean isMinimized() {
    return isMinimized;
  }

  public void setMinimized(boolean minimized) {
    isMinimized = minimized;
    setIcon(isMinimized ? maximizeIcon : minimizeIcon);
    setActiveIcon(isMinimized ? maximizeIconActive : minimizeIconActive);
    repaint();
  }

  public void setActionListener(final ActionListener actionListener) {
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // With a null listener a press does nothing, not even toggle.
        if (actionListener != null) {
          setMinimized(!isMinimized);
          actionListener.actionPerformed(new ActionEvent(e.getSource(), e.getID(), ""));
        }
      }
    });
  }

}
