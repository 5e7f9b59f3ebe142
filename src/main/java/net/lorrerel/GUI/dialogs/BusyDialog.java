/*
 * Shows a small window with an indeterminate progress bar and a Cancel button while an
 * asynchronous operation runs. The start and end events each queue a Runnable through
 * SwingTask.invokeLater: the start task animates the bar and shows the window, and the end task
 * stops the bar and hides it. Cancel clicks, window closing and the end event all go through
 * fireCloseDialog, which only hides the window. initComponents must create the center panel before
 * init gives it the shared GridBagLayout and adds the bar in column 0 and the button in column 1.
 */
package net.lorrerel.GUI.dialogs;

public class BusyDialog extends javax.swing.JDialog implements net.lorrerel.common.job.AsynchronousOperationListener
{
  private javax.swing.JButton cancelButton;
  
  private javax.swing.JProgressBar busyBar;
  
  /**
   * One layout is shared by both init helpers; each stores its component's constraints in it
   * before adding the component to center.
   */
  private java.awt.GridBagLayout gridbag = new java.awt.GridBagLayout();
  
  /** Creates new form BusyDialog */
  public BusyDialog(java.awt.Frame owner, String msg, boolean modal)
  {
    super(owner, msg, modal);
    init(owner, msg);
  }
  
  public BusyDialog(java.awt.Dialog owner, String msg, boolean modal)
  {
    super(owner, msg, modal);
    init(owner, msg);
  }
  
  private void init(java.awt.Component owner, String msg)
  {
    // This must come first because it creates center, and the next line would throw a
    // NullPointerException on a null panel.
    initComponents();
    // Replaces the BoxLayout that initComponents installed, so the constraints set on gridbag take
    // effect.
    center.setLayout(gridbag);
    
    initBusyBar();
    initCancelButton();
    
    setTitle(msg);
    
    pack();
    // keep a minimum width of 300 pixels
    java.awt.Rectangle bounds = getBounds();
    // For example, a packed width of 220 becomes 300, while a packed width of 350 is kept.
    setBounds(bounds.x, bounds.y, Math.max(bounds.width, 300), bounds.height);
    setResizable(false);
    net.lorrerel.GUI.util.DialogUtilities.setLocationRelativeTo(this, owner);
    
    // Sends the window close through the overridable fireCloseDialog, so a subclass sees closes as
    // well as Cancel clicks.
    addWindowListener(new java.awt.event.WindowAdapter()
      {
        public void windowClosing(java.awt.event.WindowEvent e)
        {
          fireCloseDialog();
        }
      });
  }
  
  public void show()
  {
    super.show();
  }
  
  private void initCancelButton()
  {
    // Uses the look-and-feel's cancel label, so the text matches JOptionPane's own Cancel button.
    cancelButton = new javax.swing.JButton(javax.swing.UIManager.getString("OptionPane.cancelButtonText"));
    
    java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
    // Zero weight and no fill keep the button at its preferred size to the right of the bar.
    c.gridx = 1;
    c.gridy = 0;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = java.awt.GridBagConstraints.NONE;
    c.anchor = java.awt.GridBagConstraints.CENTER;
    c.insets.bottom = 4;
    c.insets.top = 4;
    c.insets.right = 4;
    c.insets.left = 4;
    gridbag.setConstraints(cancelButton, c);
    center.add(cancelButton);
    
    // This listener only hides the window; listeners added through addCancelButtonActionListener
    // run alongside it and do not replace it.
    cancelButton.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          fireCloseDialog();
        }
      });
  }
  
  private void initBusyBar()
  {
    busyBar = new javax.swing.JProgressBar();
    
    java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    // With weight 1 and horizontal fill, the bar takes all the spare width, including what the
    // 300-pixel minimum adds.
    c.weightx = 1;
    c.weighty = 0;
    c.fill = java.awt.GridBagConstraints.HORIZONTAL;
    c.anchor = java.awt.GridBagConstraints.CENTER;
    c.insets.bottom = 4;
    c.insets.top = 4;
    c.insets.right = 4;
    c.insets.left = 4;
    gridbag.setConstraints(busyBar, c);
    center.add(busyBar);
  }
  
  private void initComponents() //GEN-BEGIN:initComponents
  {
    center = new javax.swing.JPanel();
    
    addWindowListener(new java.awt.event.WindowAdapter()
      {
        public void windowClosing(java.awt.event.WindowEvent evt)
        {
          closeDialog(evt);
        }
      });
    
    center.setLayout(new javax.swing.BoxLayout(center, javax.swing.BoxLayout.X_AXIS));
    
    getContentPane().add(center, java.awt.BorderLayout.CENTER);
  } //GEN-END:initComponents
  
  /**
   * The event is ignored, which is why fireCloseDialog can pass null.
   */
  private void closeDialog(java.awt.event.WindowEvent evt)
  {
    setVisible(false);
  }
  
  /**
   * Common path for Cancel, window close and the end of the operation.
   */
  protected void fireCloseDialog()
  {
    closeDialog(null);
  }
  
  public void asynchronousOperationStarted(net.lorrerel.common.job.AsynchronousOperationEvent e)
  {
    // The event argument is unused. If the dialog is modal, show() blocks inside this queued task
    // until the dialog is hidden.
    net.lorrerel.GUI.util.SwingTask.invokeLater(
      new Runnable()
      {
        public void run()
        {
          busyBar.setIndeterminate(true);
          show();
        }
      });
  }
  
  public void asynchronousOperationEnded(net.lorrerel.common.job.AsynchronousOperationEvent e)
  {
    net.lorrerel.GUI.util.SwingTask.invokeLater(
      new Runnable()
      {
        public void run()
        {
          // Stops the animation before hiding, so the bar does not keep animating while the window
          // is hidden.
          busyBar.setIndeterminate(false);
          fireCloseDialog();
        }
      });
  }
  
  /**
   * cancelButton exists only after the constructor runs, so calling this earlier is impossible and
   * calling it later simply adds one more listener.
   */
  public void addCancelButtonActionListener(java.awt.event.ActionListener listener)
  {
    cancelButton.addActionListener(listener);
  }
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JPanel center;
  // End of variables declaration//GEN-END:variables
  
}
