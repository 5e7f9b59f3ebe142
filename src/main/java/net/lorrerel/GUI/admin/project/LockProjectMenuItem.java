/*
 * Builds an administration screen that lists a server's projects in two tables, unlocked on the
 * left and locked on the right, and locks or unlocks the projects selected in them. One selection
 * listener serves both tables: it refills a shared list of selected project nodes, enables the
 * matching button and, for a single locked project, fetches its lock details. The lock and unlock
 * actions copy that list, send one server command per project on a background worker, then reload
 * both tables. Each table is filled by a child producer of the server node, filtered by
 * NodeLockStatusFilter through isReallyLocked, so a lock past its timeout by the server's clock
 * counts as unlocked. Locking first checks the server's backup state when the server supports it
 * and asks for confirmation if the server returns backup information.
 */
package net.lorrerel.GUI.admin.project;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.GroupHeaderLabel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.admin.util.ComponentUtilities;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.GUI.model.ChildrenNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.SortableTableModel;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.commands.GetLockStateCommand;
import net.lorrerel.JXDK.commands.LockCommand;
import net.lorrerel.JXDK.commands.LockState;
import net.lorrerel.JXDK.commands.UnlockCommand;
import net.lorrerel.JXDK.commands.backup.BackupInfo;
import net.lorrerel.JXDK.commands.backup.GetBackupStateCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Pair;

/**
 * Defines the <code>Lock/Unlock Project</code> menu item under <code>Project</code>. This menu 
 * item brings up the <code>ProjectActivationScreen</code>.
 * 
 */
public class LockProjectMenuItem extends AbstractAdminMenuItem {
   /**
    * Construct a new instance. The menu item's label is retrieved from <code>
    * AdminLocalization</code>.
    */
   public LockProjectMenuItem() {
      // The label is the localized menu string with four leading spaces added in front of it.
      super("    " + AdminLocalization.getInstance().getString(
            "net.lorrerel.GUI.admin.project.LockProjectScreen.MenuString"));
   }
   
   /**
    * @see AbstractAdminMenuItem#createScreen()
    */
   public Component createScreen() {
      // A new screen is built on each call, and its constructor starts loading both project tables
      // at once.
      return new ProjectActivationScreen();
   }
   
   /**
    * The same icon is passed to the progress monitor and to the lock-state worker on the screen.
    */
   public Icon getLargeIcon() {
      return AdminResources.getIcon("admin.ICON_LOCK_PROJECT");
   }
   
   /**
    * Screen used to activate and inactivate projects.
    */
   private class ProjectActivationScreen extends AbstractAdminScreen {
      
      /**
       * Both buttons stay disabled until the selection listener enables exactly one of them,
       * depending on which table holds the selection.
       */
      private JButton unlockButton;
      private JButton lockButton;
      private JTable lockedProjectsTable;
      private JTable unlockedProjectsTable;
      /**
       * These three read-only fields show the owner, time and comment of a lock, and they are
       * filled only when exactly one locked project is selected.
       */
      private JTextField mLockedByTextField;
      private JTextField mLockedAtTextField;
      private JTextField mLockCommentTextField;
      
      /**
       * The label and text box for a new lock comment are shown only while the selection is in the
       * unlocked table; the lock worker reads the text box.
       */
      private JLabel mNewLockCommentLabel;
      private JTextField mNewLockCommentTextbox;
      
      /**
       * The selection listener clears and refills this list on every settled selection change, so
       * it holds nodes from one table only; both workers copy it before use.
       */
      private final List selectedProjectNodes = new ArrayList();
      /**
       * One listener instance is registered on both tables' selection models, and it uses the
       * event source to tell the tables apart.
       */
      private final LockUnlockListSelectionListener tablesSelectionListener =
         new LockUnlockListSelectionListener();
      
      /**
       * Construct all the GUI components, and populate the project tables.
       */
      private ProjectActivationScreen() {
         // initComponents ends by calling updateProjectScreen, so creating the screen also starts
         // the first load.
         initComponents();
      }
      
      /**
       * Initializes all the components of the administration menu item.
       */
      private void initComponents() {
         // The grid has three columns: unlocked table, button column, locked table. Only the table
         // columns get horizontal weight, so extra width goes to them and not to the buttons.
         int inset = STANDARD_COMPONENT_INSET.left;
         setBorder(BorderFactory.createEmptyBorder(inset, inset, inset, inset));
         setLayout(new GridBagLayout());
         GridBagConstraints gc = new GridBagConstraints();
         
         gc.gridx = 0;
         gc.gridy = 0;
         gc.weightx = 1;
         gc.weighty = 1;
         gc.anchor = GridBagConstraints.NORTHWEST;
         gc.fill = GridBagConstraints.BOTH;
         unlockedProjectsTable = ComponentUtilities.createDefaultProjectTable();
         add(getTablePanel(AdminLocalization.getInstance().getString(
               "net.lorrerel.GUI.admin.project.LockProjectScreen.unlockedProjectsLabel"),
               unlockedProjectsTable), gc);
         
         gc.gridx = 1;
         gc.weightx = 0;
         gc.anchor = GridBagConstraints.CENTER;
         gc.fill = GridBagConstraints.HORIZONTAL;
         add(getLockUnlockButtonPanel(), gc);
         
         gc.gridx = 2;
         gc.weightx = 1;
         gc.anchor = GridBagConstraints.NORTHWEST;
         gc.fill = GridBagConstraints.BOTH;
         lockedProjectsTable = ComponentUtilities.createDefaultProjectTable();
         add(getTablePanel(AdminLocalization.getInstance().getString(
               "net.lorrerel.GUI.admin.project.LockProjectScreen.lockedProjectsLabel"),
               lockedProjectsTable), gc);
               
         // The second row has no vertical weight, so the comment and info panels keep their
         // preferred height and the tables take any extra height.
         gc.gridy = 1;
         gc.gridx = 0;
         gc.weighty = 0;
         gc.weightx = 0;
         gc.fill = GridBagConstraints.HORIZONTAL;
         add(getSetLockCommentPanel(), gc);
             
         // The lock info panel sits below the locked table, and the comment panel sits below the
         // unlocked table.
         gc.gridx = 2;
         gc.fill = GridBagConstraints.HORIZONTAL;
         add(getLockedProjectInfoPanel(), gc);
         
         // This call has to come last, because it sets text on the info fields and toggles the
         // buttons and comment controls built by the calls above.
         updateProjectScreen();
      }
      
      /**
       * Besides laying out a header and a scrolling table, this turns on multi-row selection and
       * attaches the shared selection listener, so each project table has to pass through here.
       */
      private JPanel getTablePanel(String itemName, JTable table) {
         JPanel tablePanel = new JPanel(new GridBagLayout());
         
         GridBagConstraints gc = getGroupHeaderGridBagConstraints();
         JLabel itemLabel = new GroupHeaderLabel(itemName);
         tablePanel.add(itemLabel, gc);
         
         gc = new GridBagConstraints();
         gc.gridwidth = GridBagConstraints.REMAINDER;
         gc.fill = GridBagConstraints.BOTH;
         gc.insets = STANDARD_COMPONENT_INSET;
         gc.anchor = GridBagConstraints.NORTHWEST;
         gc.weightx = 1.0;
         gc.weighty = 1.0;
         
         NXNScrollPane tableScrollPane = new NXNScrollPane(table);
         tablePanel.add(tableScrollPane, gc);
         table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
         table.getSelectionModel().addListSelectionListener(tablesSelectionListener);
         
         return tablePanel;
      }
      
      /**
       * The three buttons are stacked in one column, and a vertical weight of 0.5 on each spreads
       * them over the panel's height.
       */
      private JPanel getLockUnlockButtonPanel() {
         JPanel buttonPanel = new JPanel(new GridBagLayout());
         
         GridBagConstraints gc = new GridBagConstraints();
         gc.gridwidth = GridBagConstraints.REMAINDER;
         gc.weighty = 0.5;
         gc.fill = GridBagConstraints.HORIZONTAL;
         gc.anchor = GridBagConstraints.CENTER;
         unlockButton = new JButton();
         unlockButton.setText(AdminLocalization.getInstance().getString(
               "net.lorrerel.GUI.admin.project.LockProjectScreen.unlockProjectButtonText"));
         unlockButton.setToolTipText(AdminLocalization.getInstance().getString(
               "net.lorrerel.GUI.admin.project.LockProjectScreen.unlockProjectButtonTooltip"));
         unlockButton.setEnabled(false);
         buttonPanel.add(unlockButton, gc);
         unlockButton.addActionListener(new AbstractAction(){
            public void actionPerformed(ActionEvent evt) {
               unlockProjects();
            }
         });
         
         gc = new GridBagConstraints();
         gc.gridwidth = GridBagConstraints.REMAINDER;
         gc.weighty = 0.5;
         gc.fill = GridBagConstraints.HORIZONTAL;
         gc.anchor = GridBagConstraints.CENTER;
         lockButton = new JButton();
         lockButton.setText(AdminLocalization.getInstance().getString(
               "net.lorrerel.GUI.admin.project.LockProjectScreen.lockProjectButtonText"));
         lockButton.setToolTipText(AdminLocalization.getInstance().getString(
               "net.lorrerel.GUI.admin.project.LockProjectScreen.lockProjectButtonTooltip"));
         lockButton.setEnabled(false);
         buttonPanel.add(lockButton, gc);
         lockButton.addActionListener(new AbstractAction(){
            public void actionPerformed(ActionEvent evt) {
               lockProjects();
            }
         });
         
         // The refresh button borrows the server info screen's refresh text for both its label and
         // its tooltip, and it has a 7-pixel gap above and below.
         gc = new GridBagConstraints();
         gc.gridwidth = GridBagConstraints.REMAINDER;
         gc.weighty = 0.5;
         gc.fill = GridBagConstraints.HORIZONTAL;
         gc.anchor = GridBagConstraints.CENTER;
         gc.insets = new Insets(7, 0, 7, 0);
         JButton refreshButton = new JButton();
         refreshButton.setText(AdminLocalization.getInstance().getString(
               "net.lorrerel.GUI.admin.server.ViewServerInfoScreen.refreshButtonText"));
         refreshButton.setToolTipText(AdminLocalization.getInstance().getString(
               "net.lorrerel.GUI.admin.server.ViewServerInfoScreen.refreshButtonText"));
         buttonPanel.add(refreshButton, gc);
         refreshButton.addActionListener(new AbstractAction(){
            public void actionPerformed(ActionEvent evt) {
               // Refreshing rebuilds both producers and resets the selection-dependent controls,
               // just as happens after a lock or unlock.
               updateProjectScreen();
            }
         });
         
         return buttonPanel;
      }
      
      /**
       * The three label/value pairs share one constraints object. GridBagLayout stores a copy on
       * each add, so later changes to that object do not affect fields already added.
       */
      private JPanel getLockedProjectInfoPanel() {
         JPanel retval = new JPanel(new GridBagLayout());
         
         JLabel itemLabel = new GroupHeaderLabel(
                                 AdminLocalization.getInstance().getString(
                 "net.lorrerel.GUI.admin.project.LockProjectScreen.lockedProjectInfoLabelText"));
         retval.add(itemLabel, getGroupHeaderGridBagConstraints());
         
         itemLabel = new JLabel(AdminLocalization.getInstance().getString(
                       "net.lorrerel.GUI.admin.project.LockProjectScreen.lockedByLabelText"));
         retval.add(itemLabel, getStandardLabelGridBagConstraints());
         
         GridBagConstraints textValueGBC = new GridBagConstraints();
         textValueGBC.gridwidth = GridBagConstraints.REMAINDER;
         textValueGBC.insets = STANDARD_COMPONENT_INSET;
         textValueGBC.anchor = GridBagConstraints.WEST;
         textValueGBC.fill = GridBagConstraints.HORIZONTAL;
         textValueGBC.weightx = 1.0;
         mLockedByTextField = new JTextField("");
         mLockedByTextField.setEditable(false);
         retval.add(mLockedByTextField, textValueGBC);
         
         itemLabel = new JLabel(AdminLocalization.getInstance().getString(
               "net.lorrerel.GUI.admin.project.LockProjectScreen.lockedAtLabelText"));
         retval.add(itemLabel, getStandardLabelGridBagConstraints());
         
         mLockedAtTextField = new JTextField("");
         mLockedAtTextField.setEditable(false);
         retval.add(mLockedAtTextField, textValueGBC);
         
         textValueGBC.fill = GridBagConstraints.HORIZONTAL;
         itemLabel = new JLabel(AdminLocalization.getInstance().getString(
               "net.lorrerel.GUI.admin.project.LockProjectScreen.lockCommentLabelText"));
         retval.add(itemLabel, getStandardLabelGridBagConstraints());
         
         mLockCommentTextField = new JTextField("");
         mLockCommentTextField.setEditable(false);
         retval.add(mLockCommentTextField, textValueGBC);
         
         return retval;
      }
      
      /**
       * Its label and text box start hidden; the selection listener shows them when projects in
       * the unlocked table are selected.
       */
      private JPanel getSetLockCommentPanel() {
         JPanel retval = new JPanel(new GridBagLayout());
         
         mNewLockCommentLabel = new JLabel(AdminLocalization.getInstance().getString(
               "net.lorrerel.GUI.admin.project.LockProjectScreen.newLockCommentLabel"));
         mNewLockCommentLabel.setVisible(false);  // Only visible when locking
         retval.add(mNewLockCommentLabel, getStandardLabelGridBagConstraints());
         
         GridBagConstraints gc = new GridBagConstraints();
         gc.gridwidth = GridBagConstraints.REMAINDER;
         gc.insets = STANDARD_COMPONENT_INSET;
         gc.anchor = GridBagConstraints.WEST;
         gc.fill = GridBagConstraints.HORIZONTAL;
         gc.weightx = 1.0;
         mNewLockCommentTextbox = new JTextField();
         mNewLockCommentTextbox.setVisible(false);
         retval.add(mNewLockCommentTextbox, gc);
         
         return retval;
      }
      
      /**
       * Method called when the <code>unlockButton</code> is pressed.  Calls <code>UnlockCommand
       * </code> for each project in <code>lockedProjectsTable</code> that is selected.
       */
      private void unlockProjects() {
         // The selection is copied when the button is clicked, because the listener clears and
         // refills the shared list while the worker is still running.
         final ServerNode serverNode = getAdministrationModel().getServerNode();
         final List projectNodes = new ArrayList(selectedProjectNodes);
         final Object key = "Unlock";
         startWorker(key, new AdminSwingWorker(LockProjectMenuItem.this, this) {
            
            protected Object construct(ResponseHandler responseHandler)  throws Exception {
               Iterator iter = projectNodes.iterator();
               while (iter.hasNext()) {
                  ProjectNode projectNode = (ProjectNode) iter.next();
                  // The lock state is read again for each project. An unlock is sent only if the
                  // lock is still in force by the server's clock, so expired locks are skipped.
                  GetLockStateCommand gcmd = GetLockStateCommand.create();
                  gcmd.setProjectNode(projectNode);
                  LockState lockState = 
                     gcmd.executeGetLockState(new ResponseHandler(), serverNode);
                  if (isReallyLocked(lockState, serverNode)) {
                     UnlockCommand cmd = UnlockCommand.create();
                     cmd.setProjectNode(projectNode);
                     cmd.executeUnlock(responseHandler, serverNode);
                  }
                  // One progress step is reported per project, whether or not an unlock was sent
                  // for it.
                  responseHandler.fireOperationProgressEvent(serverNode, getClass().getName(), 1);
               }
               return null;
            }
            
            public void finished() {
               // The result is dropped unless isCurrentWorker confirms this worker for the
               // "Unlock" key.
               if (isCurrentWorker(key, this) == false) {
               	return;
               }
               // Reloading clears the selection state, so both buttons end up disabled until the
               // user selects again.
               mNewLockCommentTextbox.setText("");
               updateProjectScreen();
            }
         });
      }

      private void lockProjects() {
         // Without the backup-state capability, the lock goes ahead with no backup check and no
         // prompt.
         if (AdministrationModel.getInstance().hasCapability(CapabilityType.BACKUP_STATE_CAPABLE)) {
            final ServerNode serverNode = AdministrationModel.getInstance().getServerNode();
            final String key = "CheckBackupStateWorker";
            startWorker(key, new AdminSwingWorker<BackupInfo>(LockProjectMenuItem.this, this) {
               public BackupInfo construct(ResponseHandler responseHandler) throws Exception {
                  GetBackupStateCommand command = GetBackupStateCommand.create();
                  BackupInfo state = command.execute(responseHandler, serverNode);
                  return state;
               }
   
               public void finished() {
                  // A null backup state means the server reported nothing to confirm, so locking
                  // goes ahead without a prompt.
                  BackupInfo state = get();
                  if (state == null || confirmLockProjectsWithActiveBackup(state)) {
                     doLockProjects();
                  }
                  else {
                     // After the user declines, no lock command is sent, the selection stays as it
                     // was and the lock button is enabled again.
                     lockButton.setEnabled(true);
                  }
               }
            });
         }
         else {
            doLockProjects();
         }
      }
      
      /**
       * Returns true only when the user picks the first option, the localized yes text, which is
       * also the default. The dialog shows the database named in the backup info.
       */
      private boolean confirmLockProjectsWithActiveBackup(BackupInfo state) {
         Frame parentFrame = DialogUtilities.getFrame(this);
         int selection = JOptionPane.showOptionDialog(parentFrame,
               AdminLocalization.getInstance().formatMessage(
                     "net.lorrerel.GUI.admin.project.LockProjectScreen.confirmLockProjectsWithActiveBackup.Text", new Object[] {
                           state.getDatabase()}),
               AdminLocalization.getInstance().getString(
                     "net.lorrerel.GUI.admin.project.LockProjectScreen.confirmLockProjectsWithActiveBackup.Title"), 
               JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {
                     AdminLocalization.getInstance().getString(
                           "net.lorrerel.GUI.admin.project.LockProjectScreen.confirmLockProjectsWithActiveBackup.yesOption.Text"),
                     AdminLocalization.getInstance().getString(
                           "net.lorrerel.GUI.admin.project.LockProjectScreen.confirmLockProjectsWithActiveBackup.noOption.Text")},
               AdminLocalization.getInstance().getString(
                     "net.lorrerel.GUI.admin.project.LockProjectScreen.confirmLockProjectsWithActiveBackup.yesOption.Text"));
         // showOptionDialog returns -1 when the dialog is closed without a choice, and that case
         // is mapped to option 1, the no option.
         if (selection == -1) {
            // cancel
            selection = 1;
         }
         if (selection == 0) {
            return true;
         }
         return false; 
      }
      
      /**
       * Method called when the <code>lockButton</code> is pressed.  Calls <code>LockCommand</code> 
       * for each project in <code>unlockedProjectsTable</code> that is selected.
       */
      private void doLockProjects() {
         final ServerNode serverNode = getAdministrationModel().getServerNode();
         // The selection is copied before the worker starts, so later selection events cannot
         // change which projects get locked.
         final List projectNodes = new ArrayList(selectedProjectNodes);
         final Object key = "Lock";
         startWorker(key, new AdminSwingWorker(LockProjectMenuItem.this, this) {
            
            protected Object construct(ResponseHandler responseHandler) throws Exception {
               Iterator iter = projectNodes.iterator();
               while (iter.hasNext()) {
                  LockCommand cmd = LockCommand.create();
                  // The comment is read from the text box as each command is built, and the same
                  // text goes on every project in the batch.
                  cmd.setComment(mNewLockCommentTextbox.getText());
                  cmd.setProjectNode((ProjectNode) iter.next());
                  cmd.executeLock(responseHandler, serverNode);
                  // One progress step is reported for each lock command sent.
                  responseHandler.fireOperationProgressEvent(serverNode, getClass().getName(), 1);
               }
               return null;
            }
            
            public void finished() {
               if (isCurrentWorker(key, this) == false) {
                  return;
               }
               // The comment box is cleared only when this worker is still current for the "Lock"
               // key; otherwise the method returns above.
               mNewLockCommentTextbox.setText("");
               updateProjectScreen();
            }
         });
      }

      /**
       * Only the lock info fields are cleared; the new-comment box is reset on its own in
       * updateProjectScreen.
       */
      private void clearFields() {
         mLockedByTextField.setText("");
         mLockedAtTextField.setText("");
         mLockCommentTextField.setText("");
      }
      
      private void updateProjectScreen() {
         // Each call builds fresh producers, the first for locked projects and the second for
         // unlocked ones.
         NodeProducer producer1 = getProducer(true);
         NodeProducer producer2 = getProducer(false);
         ProgressMonitorOperationListener progressListener = new ProgressMonitorOperationListener(this, 
               LockProjectMenuItem.this.getDisplayName(), LockProjectMenuItem.this.getLargeIcon());
         // The listener registers itself with both producers in its constructor, so it needs no
         // field to keep it.
         new LoadingOperationListener(producer1, producer2, progressListener);
         
         // Both table models have to be a SortableTableModel wrapping a NodeAttributeTableModel;
         // any other model type causes a ClassCastException here.
         SortableTableModel sortableTableModel = (SortableTableModel) lockedProjectsTable.getModel();
         NodeAttributeTableModel nodeAttributeTableModel = 
            (NodeAttributeTableModel) sortableTableModel.getModel();
         nodeAttributeTableModel.setNodeProducer(producer1);
         
         sortableTableModel = (SortableTableModel) unlockedProjectsTable.getModel();
         nodeAttributeTableModel = (NodeAttributeTableModel) sortableTableModel.getModel();
         nodeAttributeTableModel.setNodeProducer(producer2);
         // After the new producers are set, every selection-dependent control goes back to its
         // starting state: fields empty, comment hidden and cleared, both buttons disabled.
         clearFields();
         mNewLockCommentLabel.setVisible(false);
         mNewLockCommentTextbox.setVisible(false);
         mNewLockCommentTextbox.setText("");
         lockButton.setEnabled(false);
         unlockButton.setEnabled(false);
         
      }
      
      /**
       * Combines the events of the two table producers into one stream for the progress monitor,
       * so loading both tables shows as a single operation.
       */
      private class LoadingOperationListener implements OperationListener {
         private OperationListener operationListener;
         /**
          * Counts finish events from both producers together. With two producers the second finish
          * completes the load; any finish after that is forwarded too.
          */
         private int finishCount = 0;
         private LoadingOperationListener(NodeProducer producer1, NodeProducer producer2, 
                                          OperationListener operationListener) {
            producer1.addOperationListener(this);
            producer2.addOperationListener(this);
            this.operationListener = operationListener;
         }
         public void operationStarted(OperationEvent e) throws OperationVetoException {
            // Each event is rebuilt with the original source, node and ID, and fixed values
            // replace the other arguments, so events from either producer reach the monitor in the
            // same form.
            operationListener.operationStarted(new OperationEvent(e.getSource(), e.getNode(), 
                  e.getID(), 0, null, 2));
         }
         public void operationProgress(OperationEvent e) throws OperationVetoException {
            operationListener.operationProgress(new OperationEvent(e.getSource(), e.getNode(), 
                  e.getID(), 0, null, 2));
         }
         public void operationFinished(OperationEvent e) throws OperationVetoException {
            finishCount++;
            // report completion only once both producers have finished
            if (finishCount >= 2) {
               // The combined finish event carries no node, since it stands for both producers
               // rather than one.
               operationListener.operationFinished(new OperationEvent(e.getSource(), null, 
                  e.getID(), 0, null, 0));
            }
         }
      }
      
      /**
       * True gives the producer for the locked table, and false the one for the unlocked table.
       * Both list the server's children through the lock-status filter.
       */
      private NodeProducer getProducer(boolean forLockedProjects) {
         ServerNode server = getAdministrationModel().getServerNode();
         NodeFilter nodeFilter = new NodeLockStatusFilter(forLockedProjects, server);
         return new ChildrenNodeProducer(server, nodeFilter);
      }
      
      private class LockUnlockListSelectionListener implements ListSelectionListener {
         /**
          * @see ListSelectionListener#valueChanged(ListSelectionEvent)
          */
         public void valueChanged(ListSelectionEvent e) {
            
            // Events sent while the selection is still changing are ignored, so the work below
            // runs once per settled selection.
            if (e.getValueIsAdjusting()) {
               return;
            }
            
            selectedProjectNodes.clear();
            
            // figure out which project type we're dealing with
            TableModel tableModel;
            
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            // An empty selection also comes from the clearSelection call below on the other table.
            // That nested event only disables buttons and clears fields before the outer call sets
            // the final state.
            if (lsm.isSelectionEmpty()) {
               unlockButton.setEnabled(false);
               lockButton.setEnabled(false);
               clearFields();
            } else {
               boolean lockedTableSelected = false;
               // The selection model's identity tells which table sent the event. Selecting in one
               // table clears the other, which keeps the shared list to one table.
               if (lockedProjectsTable.getSelectionModel().equals(lsm)) {
                  tableModel = lockedProjectsTable.getModel();
                  lockedTableSelected = true;
                  unlockedProjectsTable.clearSelection();
               } else {
                  tableModel = unlockedProjectsTable.getModel();
                  lockedProjectsTable.clearSelection();
               }
               
               // save the project nodes that are selected
               for (int i = 0; i <= lsm.getMaxSelectionIndex(); i++) {
                  if (lsm.isSelectedIndex(i)) {
                     // Column -1 is passed, and the value is later cast to ProjectNode, so the
                     // table models have to return the row's node for that column.
                     selectedProjectNodes.add(tableModel.getValueAt(i, -1));
                  }
               }
               
               // Exactly one of the two buttons is enabled: unlock for the locked table, lock for
               // the unlocked table.
               unlockButton.setEnabled(lockedTableSelected);
               lockButton.setEnabled(!lockedTableSelected);
               mNewLockCommentLabel.setVisible(!lockedTableSelected);
               mNewLockCommentTextbox.setVisible(!lockedTableSelected);
               
               // Lock details are fetched only for a single locked project; a multi-row or
               // unlocked selection clears the info fields instead.
               if (lockedTableSelected && selectedProjectNodes.size() == 1) {
                  ServerNode serverNode = AdministrationModel.getInstance().getServerNode();
                  final GetLockStateCommand cmd = GetLockStateCommand.create();
                  cmd.setProjectNode((ProjectNode)selectedProjectNodes.get(0));
                  final Object key = "GetLockState";
                  startWorker(key, new AdminSwingWorker("", ProjectActivationScreen.this, 
                        LockProjectMenuItem.this.getLargeIcon()) {
                     protected Object construct(ResponseHandler responseHandler) throws Exception {
                        LockState lockState = 
                           cmd.executeGetLockState(new ResponseHandler(), serverNode);
                        // With a positive timeout, the expiry is the lock time plus the timeout in
                        // milliseconds; for example, a lock at 10:00 with 3,600,000 gives 11:00. A
                        // timeout of zero or less leaves the date null.
                        long lockTimeout = lockState.getTimeout();
                        Date timeoutDate = null;
                        if (lockTimeout > 0) {
                           timeoutDate = new Date(
                              lockState.getLockTime().getMillis() + lockTimeout);
                        }
                        return new Pair(lockState, timeoutDate);
                     }
                     
                     public void finished() {
                        // A newer lock-state request under the same key makes this result stale,
                        // so it is dropped.
                        if (isCurrentWorker(key, this) == false) {
                        	return;
                        }
                        LockState lockState = (LockState) ((Pair)get()).getFirst();
                        Date timeoutDate = (Date) ((Pair)get()).getSecond();
                        mLockedByTextField.setText(lockState.getUser());
                        revalidate();
                        repaint();
                        Date lockDate = lockState.getLockTime().toDate();
                        // Dates use the default locale, with a medium date and a short time.
                        DateFormat df = DateFormat.getDateTimeInstance(
                           DateFormat.MEDIUM, DateFormat.SHORT);
                        
                        // The third argument is 1 when an expiry exists and 0 otherwise, so the
                        // localized message can word the two cases differently.
                        mLockedAtTextField.setText(AdminLocalization.getInstance().formatMessage(
                              "net.lorrerel.GUI.admin.project.LockProjectScreen.lockedAtText", 
                              new Object[] { 
                                 df.format(lockDate),
                                 (timeoutDate == null) ? "" : df.format(timeoutDate),
                                 (timeoutDate == null) ? Integer.valueOf(0) : Integer.valueOf(1)}));
                        
                        mLockCommentTextField.setText(lockState.getComment());
                     }
                  });
               } else {
                  clearFields();
               }
            }
         }
      }
   }   // end of class ProjectActivationScreen
   
   
   /**
    * A project counts as locked when the server says so and, for a positive timeout, the server's
    * own "_UTC" time is still before the expiry. For example, a lock time of 1,000,000 ms and a
    * timeout of 60,000 ms give true at 1,059,999 and false at 1,060,000.
    */
   private static boolean isReallyLocked(LockState lockState, ServerNode server) throws CommandFailedException{
      if (!lockState.isLocked()) {
         return false;
      }
      long lockTimeout = lockState.getTimeout();
      if (lockTimeout > 0) {
         Instant serverTime = server.properties().getInstant(PropertyKey.get("_UTC"));
         return serverTime.getMillis() < (lockState.getLockTime().getMillis() + lockTimeout);
      }
      // A timeout of zero or less means the lock never expires.
      return true;
   }
   
   /**
    * Accepts only project nodes whose effective lock state matches the flag, at the cost of one
    * lock-state request to the server for each node tested.
    */
   private static final class NodeLockStatusFilter implements NodeFilter {
      private final boolean acceptLockedProjects;
      private final ServerNode server;
      /**
       * One response handler is shared by every lock-state request this filter instance makes.
       */
      private final ResponseHandler responseHandler = new ResponseHandler();
      
      
      private NodeLockStatusFilter(boolean acceptLockedProjects, ServerNode server) {
         // A null server is rejected when the filter is built, not later during filtering.
         if (server == null) {
            throw new NullPointerException("server");
         }
         this.acceptLockedProjects = acceptLockedProjects;
         this.server = server;
      }
      
      public boolean accept(Node node) throws CommandFailedException {
         if (node instanceof ProjectNode) {
            GetLockStateCommand cmd = GetLockStateCommand.create();
            cmd.setProjectNode((ProjectNode)node);
            try {
               LockState lockState = cmd.executeGetLockState(responseHandler, server);
               // A null lock state or a vetoed request leaves the project out of both tables; a
               // CommandFailedException propagates to the caller.
               return (lockState != null) && 
                  (isReallyLocked(lockState, server) == acceptLockedProjects);
            } catch (OperationVetoException ex) {
               return false;
            }
         }
         // Nodes that are not projects are rejected, so neither table lists them.
         return false;
      }
      
      /**
       * No node properties are requested for prefetch, since the filter fetches its own data with
       * a lock-state command.
       */
      public Collection getKeys() {
         return Prefetchable.NO_KEYS_NEEDED;
      }
   } 
}
