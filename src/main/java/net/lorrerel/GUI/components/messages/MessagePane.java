package net.lorrerel.GUI.components.messages;

import javax.swing.border.Border;

import net.lorrerel.GUI.util.SwingTask;

/**
 * Implementation of a messagepane to be added to a {@see MessageFrame}.
 *
 */
public abstract class MessagePane extends javax.swing.JPanel {

  /**
   * Shared by all panes; a border instance may serve several components.
   */
  protected final static Border EMPTY_BORDER = new javax.swing.border.EmptyBorder(2, 2, 2, 2);
  public final static String PROPERTY_DISMISSED = "dismissed";
  public final static String PROPERTY_REFRESH = "refreshview";
  /**
   * At most one pending dismiss task; replaced or cancelled before scheduling again.
   */
  private java.util.Timer timer;

  public MessagePane() {
    super();
    init();
  }

  private void init() {
    setBorder(EMPTY_BORDER);
  }

  /**
   * Set the dismiss period after the message should be dismissed.
   *
   * @param dismissPeriod
   */
  public final void setDismissPeriod(long dismissPeriod) {
    if (timer != null) {
      timer.cancel();
    }
    timer = new java.util.Timer();
    // The timer thread hands dismiss to the event dispatch thread.
    timer.schedule(new MessageTimerTask(this), dismissPeriod);
  }

  /**
   * Dismiss this message immediately.
   */
  public final void dismiss() {
    if (timer != null) {
      timer.cancel();
    }

    // When a message is removed, inform the listeners that message is removed
    // from the pane.
    setVisible(false);
    // Passing this as old value and null as new ensures the event fires; MessageFrame reads the
    // pane from the old value.
    firePropertyChange(PROPERTY_DISMISSED, this, null);
  }

  private final static class MessageTimerTask extends java.util.TimerTask {

    private MessagePane messagePane;

    private MessageTimerTask(MessagePane pane) {
      messagePane = pane;
    }

    public void run() {
      SwingTask.invokeLater(new Runnable() {

        public void run() {
          messagePane.dismiss();
        }
      });
    }
  }
}
