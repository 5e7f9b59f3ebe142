package net.lorrerel.GUI.components.messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Timer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import net.lorrerel.GUI.util.SwingTask;

/**
 *
 * A message frame is a group of message panes that scrolls in vertical direction.
 * Message frames are added to a {@see java.awt.Container} to display its own
 * panes.
 *
 */
public abstract class MessageFrame extends JPanel {

  /**
   * Replaced on each new show period; the old one is cancelled first so only one minimize task is
   * pending.
   */
  private Timer timer;
  private Color captionBackground;
  private JLabel captionLabel;
  private JPanel captionPanel;
  private JPanel contentPanel;
  private JScrollPane scrollPane;
  private boolean isMinimized;
  private javax.swing.JComponent captionButton;

  /**
   * Red only until setCaptionBackground replaces it with a border in the caption color.
   */
  private MatteBorder frameBorder = new MatteBorder(new Insets(2, 2, 2, 2), Color.RED);
  protected final static Border EMPTY_BORDER = new EmptyBorder(2, 2, 2, 2);

  /**
   * Holds the MessagePane instances in display order; refreshContentPane rebuilds the content
   * panel from this list.
   */
  private java.util.ArrayList panes = new java.util.ArrayList();

  public MessageFrame() {
    super(new BorderLayout());
    setVisible(false);
    initComponents();
    // Tab traversal stays within the frame's own panes and caption button.
    setFocusCycleRoot(true);
  }

  private final void initComponents() {
    captionPanel = new JPanel(new GridBagLayout());
    captionLabel = new JLabel();
    setBoldFont(captionLabel);

    contentPanel = new JPanel(new GridBagLayout());
    contentPanel.setBorder(EMPTY_BORDER);
    captionPanel.setBorder(EMPTY_BORDER);

    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.WEST;
    gc.fill = GridBagConstraints.HORIZONTAL;

    captionPanel.add(captionLabel, gc);
    // The filler label gets all spare width, pushing whatever addCaptionButton adds later to the
    // right edge.
    gc.weightx = 1.0;
    // A nice trick to place the button/component on the most right.
    captionPanel.add(new JLabel(), gc);

    add(captionPanel, BorderLayout.NORTH);

    scrollPane = new JScrollPane(contentPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    add(scrollPane, BorderLayout.CENTER);
    setBorder(frameBorder);
    
    addComponentListener(new ComponentAdapter() {

      @Override
      public void componentResized(ComponentEvent e) {
        // Gives the content panel the frame's inner width with unbounded height so text in the
        // panes wraps to the visible width instead of forcing horizontal growth; the horizontal
        // scrollbar is never shown.
        int width = MessageFrame.this.getSize().width;
        Insets insets = MessageFrame.this.getBorder().getBorderInsets(MessageFrame.this);
        width = width - insets.left - insets.right;
        contentPanel.setSize(new Dimension(width, Integer.MAX_VALUE));
        contentPanel.validate();
      }
    });

  }

  /**
   * Add a button as action button to the caption panel.
   * The button or component is placed on the most right.
   *
   * @param component
   * The button or component added to the caption panel.
   */
  protected void addCaptionButton(javax.swing.JComponent component) {
    // Only the latest button is kept in the field; calling this twice adds both to the caption
    // panel.
    this.captionButton = component;
    GridBagConstraints gc = new GridBagConstraints();
    gc.anchor = GridBagConstraints.EAST;
    captionPanel.add(captionButton, gc);
  }

  /**
   * Remove all the message panes from the frame.
   */
  protected void removeAllPanes() {
    // Listeners attached in addMessage stay on the removed panes; an empty list hides the frame
    // via refreshContentPane.
    panes.clear();
    refreshContentPane();
  }

  private final static void setBoldFont(JLabel label) {
    Font font = label.getFont();
    label.setFont(font.deriveFont(Font.BOLD));
  }

  /**
   * Get the number of messages that are actual shown on the frame.
   *
   * @return
   * The number of message panes on this frame.
   */
  protected final int getMessagePaneCount() {
    return panes.size();
  }

  /**
   * Show a message pane on this message frame. The pane is added to the frame and
   * the frame will be shown immediately.
   *
   * @param messagePane
   * The pane that needs to be shown.
   *
   * @param showPeriod
   * The period in milliseconds how long the frame should be shown. After this
   * period the frame is minimized automatically. A negative or zero value means
   * that the frame is not shown that time but will remain shown.
   *
   * @throws NullPointerException
   * When the message is null.
   */
  public void showMessage(MessagePane messagePane, long showPeriod) {
    addMessage(messagePane);
    // Moves the rectangle just below the current content so the scroll lands on the newly added
    // last pane.
    Rectangle contentRect = contentPanel.getBounds();
    contentRect.y += contentRect.height;
    contentPanel.scrollRectToVisible(contentRect);
    // Also fires a refresh on the first pane, which cancels any pending minimize timer before a
    // new one may be set below.
    setMinimized(false);

    setVisible(true);
    // A period of zero or less keeps the frame open until it is dismissed or emptied.
    if (showPeriod > 0) {
      setShowPeriod(showPeriod);
    }

  }

  private final void addMessage(MessagePane messagePane) {
    panes.add(messagePane);
    messagePane.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        // The pane passes itself as the old value of the dismissed event, which identifies what to
        // remove.
        if (MessagePane.PROPERTY_DISMISSED.equals(evt.getPropertyName()) && evt.getOldValue() instanceof MessagePane) {
          MessagePane messagePane = (MessagePane) evt.getOldValue();
          panes.remove(messagePane);
          refreshContentPane();
        }
        if (MessagePane.PROPERTY_REFRESH.equals(evt.getPropertyName())) {
          refreshContentPane();
          // Any refresh cancels the pending minimize, including the one fired by
          // setMinimized(true) from the timer itself.
          if (timer != null) {
            timer.cancel();
          }

          Object oldValue = evt.getOldValue();
          if (oldValue instanceof MessagePane) {
            MessagePane pane = (MessagePane) oldValue;
            Rectangle rect = pane.getBounds();
            // Extends the target area 120 pixels below the pane so some following content scrolls
            // into view as well.
            rect.height += 120;
            contentPanel.scrollRectToVisible(rect);
          }
        }
      }
    });
    refreshContentPane();


  }

  /**
   * Re-adds every pane in order; also hides the frame when none remain and updates the title.
   */
  private final void refreshContentPane() {
    GridBagConstraints gc = new GridBagConstraints();
    gc.weightx = 1.0;
    gc.gridx = 0;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.anchor = GridBagConstraints.NORTHWEST;
    // Paint each item with a color of odd/even rows.
    // To achive this, first empty the panel and add the components with row and
    // odd background.
    contentPanel.removeAll();

    int size = panes.size();

    for (int idx = 0; idx < size; idx++) {
      final Component pane = (Component) panes.get(idx);

      // Only the last row takes the extra vertical space, so the panes stack at the top instead of
      // spreading out.
      if (idx == size - 1) {
        gc.weighty = 1.0;
      }

      // Rows 0, 2, 4 get the panel color and rows 1, 3, 5 the table color; colors are reassigned
      // on each rebuild, so removing a pane reshifts them.
      if (idx % 2 == 1) {
        pane.setBackground(UIManager.getColor("Table.background"));
      } else {
        pane.setBackground(UIManager.getColor("Panel.background"));
      }

      contentPanel.add(pane, gc);
    }

    if (panes.size() == 0) {
      dispose();
    }

    updateTitle();
    revalidate();
    repaint();
  }

  /**
   * Only hides the frame; panes and listeners are not released.
   */
  private void dispose() {
    setVisible(false);
  }

  /**
   * Place here the code necessary to update the current title of the frame.
   * Called after a new pane is added or removed.
   */
  protected abstract void updateTitle();

  /**
   * Set the title for the message frame.
   *
   * @param title
   * The string to set as title of this frame.
   * It is allowed to set a null or "" title.
   */
  public final void setTitle(String title) {
    captionLabel.setText(title);

    if (isVisible()) {
      repaint();
    }

  }

  /**
   * Set the background color for the caption. Also the border color is set to
   * this color.
   *
   * @param backgroundColor
   */
  public final void setCaptionBackground(Color backgroundColor) {
    this.captionBackground = backgroundColor;
    captionPanel.setBackground(captionBackground);
    frameBorder = new MatteBorder(new Insets(2, 2, 2, 2), captionBackground);
    setBorder(frameBorder);

    revalidate();
    repaint();
  }

  /**
   * Set the period in milliseconds how long the frame should be shown.
   * After this period, the frame will be minimized.
   *
   * @param showPeriod
   * Period in milliseconds how long the frame should be shown.
   */
  public final void setShowPeriod(long showPeriod) {
    if (timer != null) {
      timer.cancel();
    }
    // A new Timer thread per call; the task hands the minimize to the event dispatch thread.
    timer = new Timer();
    timer.schedule(new MessageTimerTask(this), showPeriod);
  }

  public void setMinimized(boolean minimized) {
    this.isMinimized = minimized;
    if (!minimized) {
      // Clearing the preferred size lets the layout compute it again from the content when
      // restored.
      setPreferredSize(null);
      validate();
    }
    if (panes.size() > 0) {
      final MessagePane pane = (MessagePane) panes.get(0);
      // The old and new values differ so the event is really delivered; its old value is not a
      // MessagePane, so no scrolling follows.
      pane.firePropertyChange(MessagePane.PROPERTY_REFRESH, true, false);
    }
  }

  public boolean isMinimized() {
    return isMinimized;
  }

  private static final class MessageTimerTask extends java.util.TimerTask {

    private MessageFrame messageFrame;

    private MessageTimerTask(MessageFrame messageFrame) {
      this.messageFrame = messageFrame;
    }

    public void run() {
      SwingTask.invokeLater(new Runnable() {

        public void run() {
          messageFrame.setMinimized(true);
        }
      });
    }
  }
}
