package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.OperationVetoException;

/**
 * Abstract base class for a modal dialog with Ok and Cancel buttons.
 * The dialog has a content panel in the center and a panel that
 * contains the Ok and Cancel buttons at the bottom.
 *
 * The class provides several hooks for subclasses to implement,
 * however subclasses are required to implement the <code>initContentPanel</code>
 * method to populate the content panel.
 */
public abstract class AbstractOkCancelDialog extends JDialog {


  /**
   * okPressed starts false and is set only after okAction returns, so closing by Cancel, ESC or
   * the window decoration leaves it false.
   */
  private OkCancelPanel okCancelPanel;
  private JPanel contentPanel;
  private boolean okPressed;
  private String settingsKey;

  /**
   * This suffix is appended to the dialog's name to build the button panel's name, for example
   * "OkCancelDialog.OkCancelPanel".
   */
  static final String OK_CANCEL_PANEL = ".OkCancelPanel";
  static final String OK_CANCEL_DIALOG = "OkCancelDialog";


  /**
   * Creates a new AbstractOkCancelDialog
   */
  protected AbstractOkCancelDialog(Frame parent, String title) {
    this(parent, title, OK_CANCEL_DIALOG);
  }

  /**
   * initComponents calls the overridable getDefaultContentSize. That happens before a subclass's
   * own fields are initialized, so an override must not depend on them.
   */
  protected AbstractOkCancelDialog(Frame parent, String title, String name) {
    super(parent, title);

    // DISPOSE_ON_CLOSE makes closing the window go through the overridden dispose, so the window
    // state is still stored.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setName(name);
    setModal(true);
    initComponents();
    pack();
  }

  /**
   * Enables dialog settings restoring when the dialog is shown
   * or disposed
   */
  protected void enableDialogRestoring(String settingsKey) {
    // With a non-null key, show restores the saved bounds and dispose saves them. With null, the
    // dialog is placed relative to its parent every time.
    this.settingsKey = settingsKey;
  }


  /**
   * Returns the <code>OkCancelPanel</code>
   */
  protected final OkCancelPanel getOkCancelPanel() {
    return okCancelPanel;
  }


  /**
   * Template method to return the default size of the <code>contentPanel</code>
   */
  protected Dimension getDefaultContentSize() {
    return new Dimension(300, 300);
  }


  /**
   * The button panel is placed on the EAST side of its own BorderLayout, which keeps the buttons
   * right-aligned at their preferred size.
   */
  private void initComponents() {
    getContentPane().setLayout(new BorderLayout());

    JPanel buttonPanel = new JPanel(new BorderLayout());
    contentPanel = new JPanel();
    contentPanel.setLayout(new BorderLayout());
    contentPanel.setPreferredSize(getDefaultContentSize());

    okCancelPanel = new OkCancelPanel(getName() + OK_CANCEL_PANEL);
    buttonPanel.add(okCancelPanel, BorderLayout.EAST);

    // Create a border for the buttons and put a little 
    // space around it
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    getContentPane().add(contentPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    // add listener to the ok cancel panel
    okCancelPanel.addOkCancelPanelListener(new OkCancelPanelListener() {

      public void okButtonPressed(OkCancelPanelEvent evt) {
        // If okAction throws the veto, dispose is skipped and okPressed keeps its previous value,
        // so the dialog stays open.
        try {
          // try executing the okAction
          okPressed = okAction();

          // close the dialog
          dispose();
        } catch (OperationVetoException e) {
          // veto the close operation
        }
      }


      public void cancelButtonPressed(OkCancelPanelEvent evt) {
        // dispose the dialog
        dispose();
      }
    });
  }


  /**
   * Convenience method to show the dialog and check the return value
   *
   * @return <code>true</code> when the user pressed the OK button,
   *   <code>false</code> otherwise
   */
  public boolean showDialog() {
    // Because the dialog is modal, show blocks until the dialog is disposed, so the value returned
    // afterwards is final.
    okPressed = false;
    show();
    return okPressed;
  }


  /**
   * Initializes the keyboard actions and the content panel, positions
   * the dialog and displays it.
   */
  public void show() {
    // initialize the keyboard actions
    initKeyboardActions();

    // initialize the content panel
    initContentPanel(contentPanel);

    if (settingsKey == null) {
      // reset the location
      DialogUtilities.setLocationRelativeTo(this, getParent());

      // make sure the dialog is on screen
      DialogUtilities.constrainToScreen(this);
    } else {
      // restore the window
      DialogUtilities.restoreWindowState(settingsKey, this, getDefaultContentSize());
    }
    // initContentPanel runs on every show, so a subclass that adds components there must expect
    // this to happen more than once per instance.
    super.show();
  }


  /**
   * Disposes the dialog and stores its settings
   */
  public void dispose() {
    // store the window state
    if (settingsKey != null) {
      // The state is stored before super.dispose so that the bounds are still valid when they are
      // saved.
      DialogUtilities.storeWindowState(settingsKey, this);
    }
    super.dispose();
  }


  /**
   * Returns the panel that should contain the specific
   * UI components for the dialog
   */
  protected JPanel getContentPanel() {
    return contentPanel;
  }


  /**
   * Initializes the keyboard actions to be used for this dialog. Subclasses
   * can override this method to register additional keyboard listeners
   */
  protected void initKeyboardActions() {
    // make sure the dialog is closed if the user presses ESC
    ActionListener closeAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
        // ESC closes without calling okAction, so okPressed stays unchanged. This registration is
        // repeated on every show.
        dispose();
      }
    };
    ((JComponent)getContentPane()).registerKeyboardAction(
            closeAction,
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

  }


  /**
   * Hook method for the dialog to execute an action when the
   * OK button is pressed
   *
   * A <code>OperationVetoException</code> is thrown when an
   * error occured; this will result in the dialog being left open
   *
   * This method will be executed in the event dispatch thread;
   * you need to make sure you write processing code that is not
   * too intensive in this method, because the UI will need to be
   * refreshed.
   *
   * @return <code>true</code> when the operation executed successfully
   */
  protected boolean okAction() throws OperationVetoException {
    // By default OK always succeeds and closes the dialog.
    return true;
  }


  /**
   * Hook method when the Ok button in the OkCancelPanel needs to
   * be enabled or disabled.
   *
   * <strong>Note:</strong> this method simply delegates to <code>OkCancelPanel.setOkButtonEnabled</code>.
   */
  public void setOkButtonEnabled(boolean enabled) {
    okCancelPanel.setOkButtonEnabled(enabled);
  }


  /**
   * Hook method that is executed each time the dialog is shown to
   * allow subclasses to populate the content panel.
   */
  protected abstract void initContentPanel(JPanel contentPanel);
}
