/*
 * Builds a node action that opens a security window for one node, where the user can change the
 * node's owner, its folder options and, for admins, per-user roles. createEnableChecker decides
 * which nodes the action accepts. The executor works out whether the current user is admin, owner
 * and allowed to set roles, then queues the frame's creation on the Swing event queue. The frame
 * stacks the owner, folder option and role panels, which share one pair of Apply and Revert
 * buttons switched by "actionsenabled" property events. It loads node data only after the window
 * is shown, and it disposes itself when the project connection closes.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.gui.admin.ccs.ManageRolesMenuItem;
import com.dratetro.workgroup.gui.components.FolderOptionPanel;
import com.dratetro.workgroup.gui.components.RolesPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.combobox.UserTreeComboBox;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.model.filters.AdminFilter;
import net.lorrerel.GUI.search.model.SearchUtilities;
import net.lorrerel.GUI.tree.FilterSelectionModel;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeCellRenderer;
import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SizedButtonFactory;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.DeletedFileNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ReferencedAssetNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.commands.GetOwnerCommand;
import net.lorrerel.JXDK.commands.GetRolesCommand;
import net.lorrerel.JXDK.commands.SetOwnerCommand;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.ConnectionListener;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.Filters;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**
 * Each executor run builds a new SecurityFrame, so windows for different nodes are independent and
 * share no state.
 */
public class SecurityAction extends AbstractNodeAction {

  private static final long serialVersionUID = 1L;
  private static final String ICON_RESOURCE = "images/icon_security.png";
  private static final String LARGE_ICON_RESOURCE = "images/icon_security_large.png";
  /**
   * Property name every panel fires to switch the shared Apply and Revert buttons; a TRUE new
   * value enables both, and FALSE or null disables both.
   */
  private static final String ACTIONS_ENABLED = "actionsenabled";
  /**
   * Both user combos show at most 20 popup rows and get a preferred width of 250, while the height
   * stays the combo's own preferred height.
   */
  private static final int USER_COMBO_ROW_COUNT = 20;
  private static final int USER_COMBO_WIDTH = 250;

  public SecurityAction() {
    super(ICON_RESOURCE, LARGE_ICON_RESOURCE, -1);
    setShowsDialog(true);
  }

  /**
   * A node enables the action only if it passes every test chained here: it is a DbNode but not a
   * message, history, deleted file, deleted-items folder or referenced asset node, it is not a
   * search node, it passes AdminFilter(true), and it is not a rendered-effect asset file node.
   */
  protected ActionEnableChecker createEnableChecker() {
    NodeFilter filter = new ClassNodeFilter(DbNode.class)
        .reject(MessageNode.class)
        .reject(HistoryNode.class)
        .reject(DeletedFileNode.class)
        .reject(DeletedItemsFolderBaseNode.class)
        .reject(ReferencedAssetNode.class);
    filter = Filters.and(filter, Filters.not(SearchUtilities.SEARCH_NODE_FILTER));
    filter = Filters.and(filter, new AdminFilter(true));
    filter = Filters.and(filter, Filters.not(ActionUtils.getRenderedEffectAssetFileNodeFilter()));

    return new NodeFilterEnableChecker("SecurityAction", filter, false);
  }

  protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
    return new SecurityActionExecutor(event);
  }

  private class SecurityActionExecutor extends AsynchronousExecutor {

    public SecurityActionExecutor(ActionEvent event) {
      super(event);
    }

    /**
     * Always returns true without showing anything; the security window itself is opened later
     * from performAction.
     */
    protected boolean showDialog(Component parent, Object preparedValue) throws Exception {
      return true;
    }

    /**
     * Permission flags and the display name are computed here and passed as final values into the
     * Swing task, so the frame's layout is decided from them.
     */
    protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException, OperationVetoException {
      JXDKUtilities.getProjectNode(node);
      final boolean isAdmin = JXDKUtilities.isCurrentUserAdmin(node, true);
      final boolean canSetRoles = ManageRolesMenuItem.getNodeSecurityFilter().accept(node);

      //determine whether the current user is the owner of the node
      final boolean isOwner;
      // Only a DbNode has an owner to ask for; any other node counts as not owned, leaving the
      // owner combo enabled only for admins.
      if (node instanceof DbNode) {
        UserNode owner = GetOwnerCommand.create().setDirect(true).executeGetOwner(responseHandler, (DbNode) node);
        UserNode user = JXDKUtilities.getProjectNode(node).getCurrentUser();
        // Reference comparison: isOwner is true only when the command returns the very same
        // UserNode instance as the project's current user.
        isOwner = owner == user;
      } else {
        isOwner = false;
      }

      final String displayName = DisplayNameAttribute.getInstance().get(node);

      // The operation event is fired with null arguments, and a veto is swallowed, so the window
      // opens either way.
      try {
        if (responseHandler != null) {
          responseHandler.fireOperationEvent(null, null, false);
        }
      } catch (OperationVetoException e) {
        //ignore
      }

      // The frame is built and shown later on the Swing event queue; performAction returns without
      // waiting for it.
      SwingTask.invokeLater(new Runnable() {
        public void run() {
          final SecurityFrame frame = new SecurityFrame(GuiLocalization.getInstance().formatMessage(
              "com.dratetro.workgroup.actions.SecurtyActionExecutor.perfomAction.title", new Object[]{displayName}));

          frame.show(isAdmin, isOwner, canSetRoles, node);
        }
      });
    }
  }

  /**
   * The three buttons are final and created in the constructor so show can wire them; rolePanel
   * stays null unless the role section is added, and every handler checks for that.
   */
  private final class SecurityFrame extends NXNFrame {

    private SizedButtonFactory buttonFactory;
    private FolderOptionPanel folderOptions;
    private final JButton revertButton;
    private final JButton applyButton;
    private final JButton closeButton;
    private OwnerPanel ownerPanel;
    private UserRolePanel rolePanel;
    private ProjectNode projectNode;
    private SecurityConnectionListener connectionListener;

    /**
     * Only the buttons and folder option panel are built here; show does the layout and wiring,
     * and a second call to show would add every listener to the same buttons again.
     */
    private SecurityFrame(String title) {
      super(false);

      setTitle(title);

      setResizable(false);

      buttonFactory = new SizedButtonFactory();
      folderOptions = new FolderOptionPanel(true);
      revertButton = buttonFactory
          .createButton(GuiLocalization.getInstance().getString(
              "net.lorrerel.GUI.UIManager.RevertButtonText"));
      applyButton = buttonFactory
          .createButton(GuiLocalization.getInstance().getString(
              "net.lorrerel.GUI.UIManager.ApplyButtonText"));
      closeButton = buttonFactory
          .createButton(GuiLocalization.getInstance().getString(
              "net.lorrerel.GUI.UIManager.CloseButtonText"));
    }

    private void show(final boolean isAdmin, final boolean isOwner, final boolean canSetRoles, final Node node) {
      JPanel panel = new JPanel();
      panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
      panel.setLayout(new VerticalFlowLayout(4));
      try {
        // If the project node cannot be found, the failure is logged and an error dialog is queued
        // for later.
        projectNode = JXDKUtilities.getProjectNode(node);
      } catch (CommandFailedException e) {
        Log.write(e);
        SwingTask.invokeLater(new Runnable() {
          public void run() {
            ShowMessageDialogInvoker.handleException(SecurityFrame.this, e);
          }
        });
      }

      // Only connectionClosed is overridden; the frame's disposal is queued on the Swing event
      // queue rather than done inside the event.
      connectionListener = new SecurityConnectionListener() {
        public void connectionClosed(ConnectionEvent evt) {
          SwingTask.invokeLater(new Runnable() {
            public void run() {
              SecurityFrame.this.dispose();
            }
          });
        }
      };
      projectNode.getConnection().addConnectionListener(connectionListener);

      ownerPanel = new OwnerPanel();
      panel.add(ownerPanel);
      // The flag is owner-or-admin: a non-admin owner gets an enabled combo, a non-admin non-owner
      // a disabled one; GetOwnerJob later recomputes this from the loaded owner.
      ownerPanel.setIsOwner(isOwner || isAdmin);
      folderOptions.setIsOwnerOrAdmin(isOwner, isAdmin);
      folderOptions.addChangeListener(applyButton);
      folderOptions.addChangeListener(revertButton);

      // A FileNode gets only the owner section and buttons; folderOptions is still created and is
      // still called by the Revert and Apply handlers.
      if (!(node instanceof FileNode)) {
        panel.add(folderOptions);
      }

      // All three conditions are needed for the role section; the same test guards
      // rolePanel.setNodes below and must stay in step, since rolePanel is null otherwise.
      if ((canSetRoles) && (isAdmin) && (!(node instanceof FileNode))) {
        rolePanel = new UserRolePanel();
        panel.add(rolePanel);
      }

      JPanel buttonsPanel = new JPanel();
      buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
      revertButton.setEnabled(false);
      // Revert restores each panel to its saved state, then disables both buttons until some panel
      // fires actionsenabled again.
      revertButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent arg0) {
          folderOptions.revert();
          ownerPanel.revert();
          if (rolePanel != null) {
            rolePanel.revert();
          }
          applyButton.setEnabled(false);
          revertButton.setEnabled(false);
        }
      });
      buttonsPanel.add(revertButton);

      applyButton.setEnabled(false);
      // The owner change runs as a background job, so both buttons are disabled before the command
      // has finished.
      applyButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          folderOptions.performApply(new ResponseHandler());
          ownerPanel.apply();
          if (rolePanel != null) {
            rolePanel.apply();
          }
          applyButton.setEnabled(false);
          revertButton.setEnabled(false);
        }
      });
      buttonsPanel.add(applyButton);

      closeButton.setEnabled(true);
      closeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          dispose();
        }
      });
      buttonsPanel.add(closeButton);

      panel.add(buttonsPanel);

      // One listener serves all panels, so the last event wins: if the role panel fires TRUE and
      // the owner panel then fires FALSE, both buttons end up disabled.
      PropertyChangeListener enableListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          // A null new value counts as false.
          boolean enabled = (evt.getNewValue() != null) && (((Boolean) evt.getNewValue()).booleanValue());
          applyButton.setEnabled(enabled);
          revertButton.setEnabled(enabled);
        }
      };
      folderOptions.addPropertyChangeListener(ACTIONS_ENABLED, enableListener);
      if (rolePanel != null) {
        rolePanel.addPropertyChangeListener(ACTIONS_ENABLED, enableListener);
      }
      ownerPanel.addPropertyChangeListener(ACTIONS_ENABLED, enableListener);

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(panel, BorderLayout.NORTH);

      // Closing from the title bar also calls the overridden dispose, so the connection listener
      // is removed on every close path.
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      pack();
      show();

      // Node data is loaded only after the window is visible, so the panels start empty and fill
      // in as each load completes.
      SwingTask.invokeLater(new Runnable() {
        public void run() {
          folderOptions.setNode(new ResponseHandler(), node);
          ownerPanel.setNodes(new Node[]{node});
          if (canSetRoles && isAdmin && !(node instanceof FileNode)) {
            rolePanel.setNodes(Collections.singletonList(node));
          }
        }
      });
    }

    /**
     * The anonymous connection listener holds this frame, so removing it keeps the connection from
     * reaching a disposed window.
     */
    public void dispose() {
      ProjectConnection connection = projectNode.getConnection();
      if ((connection != null) && (connectionListener != null)) {
        connection.removeConnectionListener(connectionListener);
      }
      super.dispose();
    }
  }


  /**
   * Empty bodies for every ConnectionListener method let the frame's subclass override just
   * connectionClosed.
   */
  private static class SecurityConnectionListener implements ConnectionListener {

    public void connectionWillOpen(ConnectionEvent evt) {
    }

    public void connectionOpened(ConnectionEvent evt) {
    }

    public void connectionWillClose(ConnectionEvent evt) {
    }

    public void connectionClosed(ConnectionEvent evt) {
    }

    public void connectionWillReconnect(ConnectionEvent evt) throws OperationVetoException {
    }

    public void connectionReconnected(ConnectionEvent evt) {
    }
  }

  /**
   * currentNode and currentOwner are volatile because GetOwnerJob writes them from a job while the
   * Swing item listener reads them.
   */
  private static class OwnerPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private UserTreeComboBox userComboBox;
    private volatile DbNode currentNode;
    private volatile UserNode currentOwner;
    /**
     * The owner last loaded from the server; revert puts the combo back on this user.
     */
    private UserNode revertOwner;

    public OwnerPanel() {
      setLayout(new GridBagLayout());
      setBorder(new TitledBorder(GuiLocalization.getInstance().
          getString(
              "com.dratetro.workgroup.actions.SecurityAction.OwnerPanel.Border.Title")));

      userComboBox = new UserTreeComboBox();

      Dimension preferredSize = userComboBox.getPreferredSize();
      preferredSize.width = USER_COMBO_WIDTH;
      userComboBox.setPreferredSize(preferredSize);

      userComboBox.addItemListener(new OwnerItemListener());
      userComboBox.setMaximumRowCount(USER_COMBO_ROW_COUNT);

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1D;
      gbc.weighty = 0D;
      gbc.insets = new Insets(4, 4, 4, 4);
      gbc.anchor = GridBagConstraints.WEST;

      add(userComboBox, gbc);
    }

    /**
     * The caller passes owner-or-admin already; this only enables or disables the combo.
     */
    private void setIsOwner(boolean isOwner) {
      userComboBox.setEnabled(isOwner);
    }

    private void revert() {
      currentOwner = revertOwner;
      userComboBox.setSelectedUserItem(currentOwner);
    }

    /**
     * The reset is queued on the Swing thread while currentOwner is cleared at once, so the item
     * listener ignores selection changes until GetOwnerJob has loaded the owner; only a single
     * DbNode starts that load.
     */
    public void setNodes(Node[] nodes) {
      SwingTask.invokeLater(new Runnable() {
        public void run() {
          userComboBox.setEnabled(false);
          userComboBox.setSelectedItem(null);
          firePropertyChange(ACTIONS_ENABLED, null, Boolean.FALSE);
        }
      });

      currentOwner = null;

      if (nodes != null && nodes.length == 1 && nodes[0] instanceof DbNode) {
        currentNode = (DbNode) nodes[0];

        new GetOwnerJob().start();
      }
    }

    /**
     * Does nothing when no node is loaded or no user is selected. After a successful set,
     * GetOwnerJob.run is called directly in the same job, so currentOwner and revertOwner are
     * reloaded before the job ends.
     */
    private void apply() {
      final UserNode newOwnerNode = (UserNode) userComboBox.getSelectedUserItem();

      if (currentNode != null && newOwnerNode != null) {
        Job setOwnerJob = new Job() {
          public void run() {
            try {
              SetOwnerCommand setOwnerCommand = SetOwnerCommand.create(newOwnerNode);
              setOwnerCommand.execute(new ResponseHandler(), currentNode);

              // Reload the owner so the combo box reflects the change
              GetOwnerJob ownerJob = new GetOwnerJob();
              ownerJob.run();
            } catch (OperationVetoException e) {
              throw new AssertionError();
            } catch (final CommandFailedException e) {
              Log.write(e);
              SwingTask.invokeLater(new Runnable() {
                public void run() {
                  ShowMessageDialogInvoker.handleException(OwnerPanel.this, e);
                }
              });
            }
          }
        };
        setOwnerJob.start();
      }
    }

    // --- inner classes ------------------------------------------------------------------------------------------

    private class OwnerItemListener implements ItemListener {

      /**
       * Fires TRUE only while an owner is loaded and the selection is a different instance;
       * picking the original owner again fires nothing, so the buttons stay enabled.
       */
      public void itemStateChanged(ItemEvent e) {
        if (currentOwner != null && userComboBox.getSelectedUserItem() != currentOwner) {
          firePropertyChange(ACTIONS_ENABLED, null, Boolean.TRUE);
        }
      }
    }

    // get-owner job class

    private class GetOwnerJob extends Job {

      /**
       * Loads the owner, works out who may edit it, then updates the combo on the Swing thread, in
       * that order.
       */
      public void run() {
        try {
          currentOwner = GetOwnerCommand.create().executeGetOwner(new ResponseHandler(), currentNode);

          // Save the owner for candidate for revert
          revertOwner = currentOwner;

          final ProjectNode projectNode = JXDKUtilities.getProjectNode(currentNode);
          // The combo is editable for an admin or when the current user is the same instance as
          // the loaded owner.
          final boolean enableOwnerCombo = JXDKUtilities.isCurrentUserAdmin(currentNode, true) || projectNode.getCurrentUser() == currentOwner;

          SwingTask.invokeLater(new Runnable() {
            public void run() {
              userComboBox.setProjectNode(projectNode, currentOwner);
              userComboBox.setEnabled(enableOwnerCombo);
            }
          });
        } catch (OperationVetoException e) {
          // A veto is only logged; unlike a command failure it shows no dialog.
          Log.write(e);
        } catch (final CommandFailedException e) {
          Log.write(e);
          SwingTask.invokeLater(new Runnable() {
            public void run() {
              ShowMessageDialogInvoker.handleException(OwnerPanel.this, e);
            }
          });
        }
      }
    }
  }

  /**
   * The user chosen in the combo becomes the current user of rolesPanel; previousNode holds the
   * user at the last Apply, which Revert returns to.
   */
  private static class UserRolePanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private final UserTreeComboBox userComboBox;
    private final RolesPanel rolesPanel;
    private volatile DbNode currentNode;
    private UserBaseNode previousNode;

    public UserRolePanel() {
      setLayout(new GridBagLayout());
      setBorder(new TitledBorder(GuiLocalization.getInstance().
          getString(
              "com.dratetro.workgroup.actions.SecurityAction.UserRolePanel.Border.Title")));

      userComboBox = new UserTreeComboBox();

      Dimension preferredSize = userComboBox.getPreferredSize();
      preferredSize.width = USER_COMBO_WIDTH;
      userComboBox.setPreferredSize(preferredSize);

      userComboBox.setTreeSelectionModel(new FilterSelectionModel(new ClassNodeFilter(UserBaseNode.class)));

      userComboBox.addItemListener(new UserItemListener());
      userComboBox.setMaximumRowCount(USER_COMBO_ROW_COUNT);

      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weightx = 1D;
      gbc.weighty = 0D;
      gbc.insets = new Insets(4, 4, 4, 4);
      gbc.anchor = GridBagConstraints.WEST;

      add(userComboBox, gbc);

      rolesPanel = new RolesPanel(true, true);
      
      // Only "selection.change" events from rolesPanel enable Apply and Revert; other property
      // names are ignored.
      rolesPanel.addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          if (evt.getPropertyName() == "selection.change") {
            firePropertyChange(ACTIONS_ENABLED, null, Boolean.TRUE);
          }
        }
      });

      add(rolesPanel, gbc);
    }

    /**
     * With no user selected Apply does nothing here; otherwise the roles are applied and the
     * selected user becomes the revert target.
     */
    private void apply() {
      if (userComboBox.getSelectedUserItem() == null) {
        return;
      }
      rolesPanel.applyRoles();
      setPreviousNode(userComboBox.getSelectedUserItem());
    }

    private void setPreviousNode(UserBaseNode userNode) {
      previousNode = userNode;
    }

    /**
     * With no earlier Apply, Revert clears both the user and the role selection; after an Apply it
     * reselects that user and reloads its roles.
     */
    private void revert() {
      if (previousNode == null) {
        userComboBox.setSelectedUserItem(null);
        rolesPanel.clearSelection();
      } else {
        userComboBox.setSelectedUserItem(previousNode);
        rolesPanel.clearSelection();
        rolesPanel.setCurrentUser(previousNode);
      }
    }

    /**
     * Must run on the GUI thread. Only a one-element list sets currentNode and the combo's
     * project, and that element is cast to DbNode; the list is passed to rolesPanel whatever its
     * size.
     */
    public void setNodes(List nodes) {
      DebugUtilities.assertIsGuiThread();

      if (nodes != null && nodes.size() == 1) {
        currentNode = (DbNode) nodes.get(0);

        try {
          userComboBox.setProjectNode(JXDKUtilities.getProjectNode(currentNode));
        } catch (CommandFailedException e) {
          Log.write(e);
        }

        // The popup component is cast to NodeTree, and its renderer is replaced on every call.
        NodeTree tree = (NodeTree) userComboBox.getPopupComponent();

        tree.setCellRenderer(new MyNodeTreeCellRenderer());
      } else {
        currentNode = null;
      }

      rolesPanel.setNodes(nodes);
    }

    // --- inner classes ------------------------------------------------------------------------------------------

    private class MyNodeTreeCellRenderer extends NodeTreeCellRenderer {

      private static final long serialVersionUID = 1L;

      /**
       * Bolds a user row when a direct role info for currentNode names that user, matched either
       * as the same instance or by equal name, so a different instance with the same name is still
       * bolded.
       */
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean focus) {
        super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, focus);

        if (value instanceof TreeNodeWrapper) {
          Node node = ((TreeNodeWrapper) value).getNode();

          // The renderer component is reused across rows, so the font is reset before each row to
          // keep bold from carrying over.
          setFont(null);

          if (node instanceof UserBaseNode) {
            List roleInfos = rolesPanel.getDirectRoleInfos();

            Iterator i = roleInfos.iterator();
            while (i.hasNext()) {
              GetRolesCommand.RoleInfo roleInfo = (GetRolesCommand.RoleInfo) i.next();
              try {
                if (roleInfo.getNode() == currentNode && roleInfo.getUser() != null && (roleInfo.getUser() == node || roleInfo.getUser().getName().equals(node.getName()))) {
                  setFont(tree.getFont().deriveFont(Font.BOLD));
                  break;
                }
              } catch (CommandFailedException e) {
                // A failure while reading a name is logged and the loop moves on to the next role
                // info.
                Log.write(e);
              }
            }
          }
        }

        return this;
      }
    }

    private class UserItemListener implements ItemListener {

      public void itemStateChanged(ItemEvent e) {
        // On SELECTED the old role selection is cleared before the new user is set; on DESELECTED
        // the roles panel gets no user, which covers the moment between two selections.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          UserBaseNode userBaseNode = userComboBox.getSelectedUserItem();

          rolesPanel.clearSelection();

          rolesPanel.setCurrentUser(userBaseNode);
        } else {
          rolesPanel.setCurrentUser(null);
        }
      }
    }
  }
}
