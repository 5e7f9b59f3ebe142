/*
 * Draws a panel with its own title bar, made to look like an internal frame, whose close and
 * minimize labels act as buttons through mouse listeners. The icons are looked up once per class
 * from the UIManager and swapped to their active variants while the pointer hovers. A click
 * updates local state and then calls the controller, which removes or resizes the panel and relays
 * out the view. Subclasses supply the content, the resizing, disposal and the text export.
 */
package net.lorrerel.GUI.components.propertypanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.export.StringExport;

/**
 *
 * Generic panel that looks like an internal frame.
 *
 *
 */
public abstract class InnerWindowPanel extends JPanel implements StringExport {

  /**
   * Icon align left.
   */
  public final static int ICON_ALIGNMENT_LEFT = 1;
  /**
   * Icon align right.
   */
  public final static int ICON_ALIGNMENT_RIGHT = 2;
  private String title;
  /**
   * Any value other than ICON_ALIGNMENT_RIGHT is laid out as left alignment by initTitlePanel.
   */
  private int iconAlignment = ICON_ALIGNMENT_RIGHT;

  private InnerWindowController controller;
  private JLabel minimizeLabel;
  private JLabel closeLabel;
  private JLabel titleLabel;
  private Font boldFont;
  /**
   * Starts false, so each panel begins expanded and shows the minimize icon.
   */
  private boolean isMinimized = false;
  private static Icon minimizeIcon = null;
  private static Icon minimizeIconActive = null;
  private static Icon maximizeIcon = null;
  private static Icon maximizeIconActive = null;
  private static Icon closeIcon = null;
  private static Icon closeIconActive = null;
  private final static Border REALLY_EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);


  static {
    // Loaded once for all instances; a key missing from the look-and-feel yields a null icon, and
    // the label then shows nothing.
    minimizeIconActive = UIManager.getIcon("InnerWindowPanel.minimizeActiveIcon");
    minimizeIcon = UIManager.getIcon("InnerWindowPanel.minimizeInActiveIcon");
    maximizeIconActive = UIManager.getIcon("InnerWindowPanel.maximizeActiveIcon");
    maximizeIcon = UIManager.getIcon("InnerWindowPanel.maximizeInActiveIcon");

    closeIconActive = UIManager.getIcon("InnerWindowPanel.closeActiveIcon");
    closeIcon = UIManager.getIcon("InnerWindowPanel.closeInActiveIcon");
  }

  protected InnerWindowPanel(InnerWindowController controller, String title, int iconAlignment) {
    super(new BorderLayout());
    this.iconAlignment = iconAlignment;
    this.controller = controller;
    // A null title is stored as an empty string; setTitle does no such substitution.
    this.title = title != null ? title : "";
    boldFont = getFont().deriveFont(Font.BOLD);
    // The outer empty border leaves a margin of 3 pixels above and below and 5 at the sides,
    // outside the black line.
    EmptyBorder border = new EmptyBorder(3,5,3,5);
    javax.swing.border.Border lineBorder = new javax.swing.border.LineBorder(java.awt.Color.BLACK);
    setBorder(new javax.swing.border.CompoundBorder(border, lineBorder));
    // The title panel is built after boldFont is set and before initListeners, which attaches to
    // the labels created here.
    initTitlePanel();
    initListeners();
  }

  public final String getTitle() {
    // Reads the label rather than the title field, so it returns whatever text the bar currently
    // shows.
    return titleLabel.getText();
  }

  public final void setTitle(String title) {
    this.title = title;
    titleLabel.setText(title);
  }

  private void initTitlePanel() {
    final JPanel titlePanel = new JPanel(new BorderLayout());
    final JPanel buttonPanel = new JPanel(new BorderLayout());
    titlePanel.setBackground(UIManager.getColor("InternalFrame.activeTitleBackground"));
    titlePanel.setForeground(UIManager.getColor("InternalFrame.activeTitleForeground"));

    closeLabel = new JLabel(closeIcon);
    closeLabel.setBorder(REALLY_EMPTY_BORDER);
    closeLabel.setIconTextGap(0);
    closeLabel.setToolTipText(GuiLocalization.getInstance().getString(InnerWindowPanel.class.getName() + ".tooltip.close"));

    minimizeLabel = new JLabel(isMinimized ? maximizeIcon : minimizeIcon);
    minimizeLabel.setBorder(REALLY_EMPTY_BORDER);
    minimizeLabel.setIconTextGap(0);
    minimizeLabel.setToolTipText(GuiLocalization.getInstance().getString(InnerWindowPanel.class.getName() + ".tooltip.minimize"));

    // The button panel copies the title colors so the whole bar looks uniform.
    buttonPanel.setBackground(titlePanel.getBackground());
    buttonPanel.setForeground(titlePanel.getForeground());
    buttonPanel.add(minimizeLabel, BorderLayout.WEST);
    buttonPanel.add(closeLabel, BorderLayout.EAST);

    titleLabel = new JLabel(title);
    titleLabel.setFont(boldFont);
    titleLabel.setIconTextGap(0);
    titleLabel.setForeground(titlePanel.getForeground());
    titleLabel.setBorder(new EmptyBorder(1, 5, 1, 1));
    buttonPanel.setBorder(REALLY_EMPTY_BORDER);
    titlePanel.setBorder(REALLY_EMPTY_BORDER);

    // With right alignment the title sits west and the buttons east; otherwise the buttons come
    // first and the title fills the centre.
    if (iconAlignment == ICON_ALIGNMENT_RIGHT) {
      titlePanel.add(titleLabel, BorderLayout.WEST);
      titlePanel.add(buttonPanel, BorderLayout.EAST);
    } else {
      titlePanel.add(buttonPanel, BorderLayout.WEST);
      titlePanel.add(titleLabel, BorderLayout.CENTER);
    }

    add(titlePanel, BorderLayout.NORTH);
  }

  private void initListeners() {

    closeLabel.addMouseListener(new MouseAdapter() {

      @Override
      public void mousePressed(MouseEvent e) {
        // The controller drops the panel from its list first, then rebuilds the view without it.
        controller.removePanel(InnerWindowPanel.this);
        controller.updateView();
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        closeLabel.setIcon(closeIconActive);
      }

      @Override
      public void mouseExited(MouseEvent e) {
        closeLabel.setIcon(closeIcon);
      }
    });

    minimizeLabel.addMouseListener(new MouseAdapter() {

      @Override
      public void mousePressed(MouseEvent e) {
        // The flag flips before toggleMinMax so that the controller's resizeActivity call sees the
        // new state; the active icon is set because the pointer is still over the label.
        isMinimized = !isMinimized;
        minimizeLabel.setIcon(isMinimized ? maximizeIconActive : minimizeIconActive);
        controller.toggleMinMax(InnerWindowPanel.this);
        controller.updateView();
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        // Hover icons follow the current state: the maximize icon while minimized, the minimize
        // icon otherwise.
        minimizeLabel.setIcon(isMinimized ? maximizeIconActive : minimizeIconActive);
      }

      @Override
      public void mouseExited(MouseEvent e) {
        minimizeLabel.setIcon(isMinimized ? maximizeIcon : minimizeIcon);
      }
    });

  }

  protected final InnerWindowController getController() {
    return controller;
  }

  /**
   * Called by the controller when the panel must resize depending on the current
   * state (maximized/minimized)
   */
  public abstract void resizeActivity();

  /**
   * Dispose all underlying components of this panel.
   */
  public abstract void dispose();

  protected final boolean isMinimized() {
    return isMinimized;
  }

  /**
   * Method to show or hide the close icon.
   *
   * @param showIcon
   * Flag indicating if the icon must be shown.
   */
  public final void showCloseIcon(boolean showIcon) {
    // Hides only the label; its mouse listener stays attached.
    closeLabel.setVisible(showIcon);
  }

  public abstract void export(StringBuilder builder);
}
