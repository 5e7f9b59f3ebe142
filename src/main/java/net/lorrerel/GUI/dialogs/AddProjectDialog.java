package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.CloseWindowAction;
import net.lorrerel.GUI.components.OkCancelPanel;
import net.lorrerel.GUI.components.ServerChooser;
import net.lorrerel.GUI.events.OkCancelPanelEvent;
import net.lorrerel.GUI.events.OkCancelPanelListener;
import net.lorrerel.GUI.list.ProjectListModel;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.Project;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

/**
 * Dialog that helps the user to connect to a server and choose a project
 * that needs to be connected to.
 */
public class AddProjectDialog extends JDialog {

  // <editor-fold defaultstate="collapsed" desc=" Member Fields ">

  /**
   * This constant indicates that the user approved the settings
   */
  public final static int APPROVE_OPTION = 1;


  /**
   * This constant indicates that the user cancelled the dialog
   */
  public final static int CANCEL_OPTION = 0;

  private OkCancelPanel okCancelPanel;
  private JList projectList;
  private ServerChooser serverChooser;

  private int selectedOption = CANCEL_OPTION;
  private Project selectedProject;

  // </editor-fold>


  /**
   * Creates a new AddProjectDialog instance
   */
  public AddProjectDialog(Frame parent, boolean modal) {
    // A non-modal instance returns from showDialog at once with CANCEL_OPTION, because the
    // selection is recorded only later, when the dialog closes.
    super(parent, modal);

    initComponents();

    // register the global ESC shortcut
    getRootPane().registerKeyboardAction(
            new CloseWindowAction(),
            "Close",
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

    pack();
    DialogUtilities.setLocationRelativeTo(this, parent);
    // DISPOSE_ON_CLOSE is set after the window listener, but windowClosing still calls
    // performCancel first, and that disposes the project model.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
  }


  private void initComponents() {
    Insets leftInsets = new Insets(6, 12, 5, 5);
    Insets rightInsets = new Insets(6, 5, 5, 12);

    // <editor-fold defaultstate="collapsed" desc=" Component initialization ">
    serverChooser = new ServerChooser();
    okCancelPanel = new OkCancelPanel();
    projectList = new JList();
    // </editor-fold>

    getContentPane().setLayout(new BorderLayout());
    setTitle(GuiLocalization.getInstance().getString("net.lorrerel.GUI.AddProjectDialog.Title"));
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        performCancel();
      }
    });

    JPanel centerPanel = new JPanel(new GridBagLayout());
    getContentPane().add(centerPanel, BorderLayout.CENTER);

    // <editor-fold defaultstate="collapsed" desc=" Server Chooser code ">
    JLabel serverLabel = new JLabel(GuiLocalization.getInstance()
            .getString("net.lorrerel.GUI.AddProjectDialog.ServerPanel.Border.Title"));
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridwidth = GridBagConstraints.RELATIVE;
    gc.anchor = GridBagConstraints.WEST;
    gc.insets = leftInsets;
    centerPanel.add(serverLabel, gc);

    serverChooser.setRecentServersKey("net.lorrerel.GUI.dialogs.AddProjectDialog.recentServersList");
    // Only the width is fixed at 350; the chooser keeps its own preferred height.
    serverChooser.setPreferredSize(new Dimension(350,
      serverChooser.getPreferredSize().height));
    gc = new GridBagConstraints();
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.weightx = 1.0;
    gc.insets = rightInsets;
    centerPanel.add(serverChooser, gc);
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Project Chooser code ">
    JLabel projectLabel = new JLabel(GuiLocalization.getInstance()
            .getString("net.lorrerel.GUI.AddProjectDialog.ProjectPanel.Border.Title"));
    gc = new GridBagConstraints();
    gc.gridwidth = GridBagConstraints.RELATIVE;
    gc.anchor = GridBagConstraints.WEST;
    gc.insets = leftInsets;
    centerPanel.add(projectLabel, gc);

    final ProjectListModel projectModel = new ProjectListModel();
    projectList.setModel(projectModel);
    projectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    projectList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent evt) {
        projectListValueChanged(evt);
      }
    });
    projectList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        projectListMouseClicked(evt);
      }
    });

    // add a listener to the server chooser to update the model
    serverChooser.getSelectionModel().addChangeListener(new ChangeListener() {
      // Every change of server selection points the project model at the new server, and the model
      // then loads that server's projects asynchronously.
      public void stateChanged(ChangeEvent e) {
        // update the model
        projectModel.setServer(serverChooser.getServer());
      }
    });

    // This reuses the label's constraints object, so anchor WEST and the other earlier values
    // still apply to the list. The list takes the remaining width and all extra height.
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.fill = GridBagConstraints.BOTH;
    gc.weighty = 1.0;
    gc.insets = rightInsets;
    centerPanel.add(new JScrollPane(projectList), gc);
    // </editor-fold>

    // spinner code
    JPanel southPanel = new JPanel(new GridBagLayout());
    getContentPane().add(southPanel, BorderLayout.SOUTH);

    final JLabel spinnerLabel = new JLabel(UIManager.getIcon("Login.spinnerIcon"));
    spinnerLabel.setText(GuiLocalization.getInstance().
            getString("com.dratetro.workgroup.gui.logon.LogonWindow.connecting"));
    spinnerLabel.setVisible(false);

    // add a listener to the project model for the asynchronous operations
    projectModel.addAsynchronousOperationListener(new AsynchronousOperationListener() {
      public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
        // show a spinning icon telling the user we are connecting to the server
        setConnecting(true);
      }

      public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
        // hide the 'connecting' icon
        setConnecting(false);
      }

      // The operation events may arrive off the event dispatch thread, so the change of visibility
      // is posted to it.
      private void setConnecting(final boolean connecting) {
        SwingTask.invokeLater(new Runnable() {
          public void run() {
            spinnerLabel.setVisible(connecting);
          }
        });
      }
    });
    gc = new GridBagConstraints();
    gc.gridwidth = GridBagConstraints.RELATIVE;
    gc.anchor = GridBagConstraints.WEST;
    gc.insets = leftInsets;
    gc.weightx = 1.0;
    southPanel.add(spinnerLabel, gc);

    // add the ok cancel panel
    okCancelPanel.setOkButtonEnabled(false);
    okCancelPanel.addOkCancelPanelListener(new OkCancelPanelListener() {
      public void okButtonPressed(OkCancelPanelEvent evt) {
        performOk();
      }


      public void cancelButtonPressed(OkCancelPanelEvent evt) {
        performCancel();
      }
    });

    // This reuses the spinner's constraints object, so weightx 1.0 carries over. With fill NONE
    // and anchor EAST, the buttons stay right-aligned.
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.EAST;
    gc.weighty = 0.0;
    gc.insets = rightInsets;
    southPanel.add(okCancelPanel, gc);
  }


  /**
   * Performs the action triggered when the user presses Cancel
   */
  private void performCancel() {
    selectedOption = CANCEL_OPTION;
    // Cancel clears any earlier selection, so getProject returns null after a cancel.
    selectedProject = null;
    close();
  }


  /**
   * Performs the action triggered when the user presses Ok
   */
  private void performOk() {
    selectedProject = (Project)projectList.getSelectedValue();
    selectedOption = APPROVE_OPTION;
    close();
  }


  /**
   * Handles mouse clicks on the project list
   *
   * @param evt The generated <code>MouseEvent</code>
   */
  private void projectListMouseClicked(MouseEvent evt) {
    // A double click selects the row on the first click, so the selection read here is the project
    // that was double-clicked. Double-clicking an entry that is not a Project is ignored.
    if (evt.getClickCount() == 2) {
      // if the user double clicked on the project list
      // we assume the Ok button was pushed

      // check that a project was indeed selected
      Object selectedObject = projectList.getSelectedValue();
      // The null check is redundant, because instanceof is already false for null.
      if (selectedObject != null && selectedObject instanceof Project) {
        performOk();
      }
    }
  }


  /**
   * Handles a selection change in the project list
   *
   * @param evt The generated <code>ListSelectionEvent</code> to handle
   */
  private void projectListValueChanged(ListSelectionEvent evt) {
    Object selection = projectList.getSelectedValue();
    // Entries that are not Project instances, such as placeholder rows, keep OK disabled.
    okCancelPanel.setOkButtonEnabled((selection != null) && (selection instanceof Project));
  }


  /**
   * Closes the dialog after disposing the model
   */
  private void close() {
    ProjectListModel projectListModel = (ProjectListModel)projectList.getModel();
    // The model is disposed before the window closes; this dialog never uses the model again after
    // this point.
    projectListModel.dispose();
    setVisible(false);
    dispose();
  }


  /**
   * Convenience method to show the dialog and check the return value
   *
   * @return <code>AddProjectDialog.APPROVE_OPTION</code> when the user pressed
   *   OK, <code>AddProjectDialog.CANCEL_OPTION</code> otherwise
   */
  public int showDialog() {
    show();
    return selectedOption;
  }


  /**
   * Returns a Project object selected by the user
   */
  public Project getProject() {
    return selectedProject;
  }
}
