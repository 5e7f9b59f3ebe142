/*
 * Builds an admin screen for the users special folder of the central project: a filtered node tree
 * beside forms for name, description, password, email, roles, authentication providers and a
 * can-modify-properties role. Selecting a node reloads the form on background workers and puts the
 * screen into a user or group edit mode. Toolbar buttons switch it into a create mode, and Apply
 * dispatches on that mode to create or update commands, then calls AvAdminUtil.syncWithCCS and
 * reselects a node. A TreeLock flag, read and written only under its monitor, makes the selection
 * listener ignore changes while deletes, drops and programmatic reselection run. Cut, copy, paste
 * and drag-and-drop move or copy nodes between groups as ObjectMoniker lists resolved against the
 * users folder.
 */
package com.dratetro.workgroup.gui.admin.ccs;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.gui.admin.AvAdminUtil;
import com.dratetro.workgroup.gui.admin.RemoveUserAction;
import com.dratetro.workgroup.gui.components.RolesPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.Vector;
import java.util.concurrent.ExecutorService;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractActionEnableChecker;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.AbstractNodeActionJob;
import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.ActionEventVisitor;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.CopyAction;
import net.lorrerel.GUI.actions.CutAction;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.actions.NodePasteJob;
import net.lorrerel.GUI.actions.PasteAction;
import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.AntiAliasLabel;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.datatransfer.ClipboardTransferable;
import net.lorrerel.GUI.datatransfer.DefaultNodeTransferableFactory;
import net.lorrerel.GUI.datatransfer.NodeSelection;
import net.lorrerel.GUI.datatransfer.NodeTransferableFactory;
import net.lorrerel.GUI.dialogs.AbstractOkCancelDialog;
import net.lorrerel.GUI.dialogs.commands.ChangePasswordDialog;
import net.lorrerel.GUI.eventhandler.DefaultDragFilter;
import net.lorrerel.GUI.events.NodeDropEvent;
import net.lorrerel.GUI.layout.SpringUtilities;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.model.DummyNode;
import net.lorrerel.GUI.model.filters.ViewFilterFactory;
import net.lorrerel.GUI.tree.DefaultNodeTree;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeDragGestureListener;
import net.lorrerel.GUI.tree.NodeTreeDragListener;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.tree.TreeDragListener;
import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.CharacterFilterDocument;
import net.lorrerel.GUI.util.SelectTextFocusListener;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.AuthenticationProvider;
import net.lorrerel.JXDK.commands.ChangePasswordCommand;
import net.lorrerel.JXDK.commands.CopyCommand;
import net.lorrerel.JXDK.commands.CreateUserCommand;
import net.lorrerel.JXDK.commands.CreateUserGroupCommand;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.GetAuthenticationProvidersCommand;
import net.lorrerel.JXDK.commands.GetRolesCommand;
import net.lorrerel.JXDK.commands.ModifyRoleOnUserCommand;
import net.lorrerel.JXDK.commands.MoveCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.commands.SetAuthenticationProvidersCommand;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.events.OperationAdapter;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;
import net.lorrerel.JXDK.security.DestroyPermission;
import net.lorrerel.JXDK.security.NodePermission;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.Pair;
import net.lorrerel.common.Settings;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.platform.PlatformDragEvent;

/**
 * Admin menu entry whose screen is built fresh by createScreen on each call, so every widget,
 * listener and worker key belongs to one screen instance; the optional initialSelection path is
 * the only state carried from the menu item into the screen.
 */
public class UserManagementMenuItem extends AbstractAdminMenuItem { 

    /**
     * Shared by every instance because it is static; only the workers of updateNodeTree and
     * selectInitialSelection are handed this queue, while the other AdminSwingWorker instances are
     * built without a queue argument.
     */
    private static final ExecutorService QUEUE = Dispatchers.createQueue();
    /**
     * May be null; when set, selectInitialSelection strips one leading slash and looks the rest up
     * under the central project once the tree model is installed, falling back to the root when
     * nothing is found.
     */
    private final String initialSelection;
    
    /**
     * Passing null makes selectInitialSelection select the users root directly instead of
     * resolving a path on a worker.
     */
    public UserManagementMenuItem() {
        this(null);
    }
    
    public UserManagementMenuItem(String initialSelection) { 
        // The menu title is a localized string, so the visible label depends on the active
        // AdminLocalization bundle rather than on this class.
        super(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.title")); //$NON-NLS-1$

        this.initialSelection = initialSelection;
    }
    
    @Override
    public Icon getLargeIcon() { 
        
        // Uses the same resource key as the create-group toolbar button, so the menu entry and
        // that button show the same icon.
        return AdminResources.getIcon("admin.ICON_CREATE_GROUPUSER"); //$NON-NLS-1$
    }
    
    /**
     * A new screen per call means two open screens keep separate trees, forms and listeners; they
     * still share the static QUEUE.
     */
    public Component createScreen() { 
        
        return new UserManagementScreen();
    }
    
    /**
     * Non-static inner class so it can read initialSelection and use UserManagementMenuItem.this
     * as worker owner; it registers itself with partOfGroupsPanel as that panel's group selection
     * listener.
     */
    private class UserManagementScreen extends AbstractAdminScreen implements GroupSelectionListener { 

        /**
         * Sentinel shown in both password fields by setUserEditMode; updateUser sends
         * ChangePasswordCommand only when the entered text differs from it, so saving a user
         * without touching the password fields leaves the stored password as it is.
         */
        private static final String NOPASSWORD = "+*-/#'~?\\??%"; //$NON-NLS-1$ //a kind of impossible string for a password		
        private static final long serialVersionUID = 1L;
        /**
         * Read in open with a default of 200 and written back in removeNotify, so the divider
         * position survives closing and reopening the screen.
         */
        private static final String DIVIDER_LOCATION_SETTINGS_KEY 
                = "net.lorrerel.GUI.admin.ccs.UserManagementMenuItem.divider.location"; //$NON-NLS-1$
        
        /**
         * The four modes decide what ApplyAction does; 0 is the starting value before any mode is
         * entered, and ApplyAction turns it into an AssertionError that is caught and shown in a
         * dialog.
         */
        private static final int OPERATING_MODE_CREATE_USER         = 1;
        private static final int OPERATING_MODE_CREATE_USERGROUP     = 2;
        private static final int OPERATING_MODE_EDIT_USER         = 3;
        private static final int OPERATING_MODE_EDIT_USERGROUP         = 4;
        
        /** Locking of concurrency */
        private final TreeLock treeValueIsAdjusting = new TreeLock();
        
        /**
         * Volatile because it is set from operation listener callbacks; while true, selection
         * changes reported by the roles panel do not enable Apply and Revert, and the counting
         * listener in createRolesPanel clears it again.
         */
        private volatile boolean rolesValueIsAdjusting;
        
        /**
         * Written only by the four setXxxMode methods; clearing the form does not reset it, so it
         * keeps the last mode until another mode is entered.
         */
        private int operatingMode = 0;
        /**
         * Both actions are created inside getToolBar during initComponents, which is why
         * initTreeActions must run after initComponents: earlier it would put null actions into
         * the tree's action map.
         */
        private Action createUserAction;
        private Action createGroupAction;

        /**
         * Ctrl+U, Ctrl+G and Escape; initTreeActions binds them with WHEN_IN_FOCUSED_WINDOW so
         * they work anywhere in the screen's window, not just in the tree.
         */
        private KeyStroke createUserShortcut    = KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK);
        private KeyStroke createGroupShortcut    = KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK);
        private KeyStroke cancelShortcut        = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        /**
         * Set to null in removeNotify after dispose, which is why late worker callbacks such as
         * the one in updateNodeTree and the scroll listener check it before use.
         */
        private NodeTree userTree;
        private JPanel mAttributePanel;
        private JTextField mName;
        private JTextField mDescription;
        private JPasswordField mPassword;
        
        private JLabel mPasswordLabel;
        private JPasswordField mPasswordConfirmation;
        private JLabel mPasswordConfirmationLabel;
        private JTextField mEmail;
        private JLabel mEmailLabel;
        private JSplitPane splitPane;
        /**
         * Shows the roles of the node handed to setNodes; group create and group edit write its
         * ticked roles to the server through applyRolesImmediate, while user edit only displays
         * them with the panel disabled.
         */
        private RolesPanel rolesPanel;
        private JPanel mAuthenPanel;
        /**
         * The four checkboxes map one-to-one onto AuthenticationProvider keys, both when reading
         * the provider map in updateAuthenicationPanel and when writing it back in
         * updateAuthenticationMode.
         */
        private JCheckBox    unityAuth;
        private JCheckBox     mInternalAuth;
        private JCheckBox     mLDAPAuth;
        private JCheckBox    mWindowsDomainAuth;
        /**
         * Receives the users folder and the edited node from updateFields, and an all-null pair
         * when several nodes are selected.
         */
        private PartOfGroupsPanel partOfGroupsPanel;
        /**
         * Created lazily by getCanEditPropertiesRolePanel; initComponents calls that getter, so by
         * the time any worker reads this field directly it is already set.
         */
        private CanEditPropertiesRolePanel canEditPropertiesRolePanel;
        
        /**
         * Apply and Revert start disabled in the constructor and are re-enabled by key presses,
         * checkbox and radio changes through enableButtonsAction and AttributeChangeListener, and
         * by entering a create mode.
         */
        private ApplyAction applyAction = new ApplyAction();
        private RevertAction revertAction = new RevertAction();
        /**
         * Removal and deletion are separate actions; both get listeners that raise the tree
         * adjusting flag while their asynchronous work runs and refresh the tree afterwards.
         */
        private RemoveUserAction removeAction = new RemoveUserAction();
        private final DeleteUserAction deleteUserAction = new DeleteUserAction();
        /**
         * Shared by the authentication checkboxes, the role radio buttons and the roles panel
         * listener; it only enables Apply and Revert and never disables them.
         */
        private Action enableButtonsAction    = new EnableControllButtonsAction();
        /**
         * One instance is attached to every text field of the attribute panel, so reset disables
         * Apply and Revert no matter which field was typed in.
         */
        private AttributeChangeListener attributeChangeListener = new AttributeChangeListener();
        private TreeSelectionListener userTreeSelectionListener;
        
        /**
         * Construction order matters: initComponents creates the widgets and the create actions
         * that initTreeActions then binds, and the explicit disabling afterwards undoes enabling
         * done during construction.
         */
        private UserManagementScreen() { 

            super();

            initComponents();
            
            initTreeActions();
            
            // Needed because selecting the inherit radio button inside the
            // CanEditPropertiesRolePanel constructor fires its item listener, which runs
            // enableButtonsAction and turns Apply and Revert on before any node is loaded.
            applyAction.setEnabled(false);
            revertAction.setEnabled(false);
            
            removeAction.setEnabled(false);
            deleteUserAction.setEnabled(false);
        }

        /**
         * Overrides the 200-pixel divider default set in initComponents with the value saved by
         * removeNotify, using 200 again when nothing has been saved.
         */
        @Override
        public void open(AdministrationModel model) {
        	
        	int dividerLocation = Settings.getInstance().getInt(DIVIDER_LOCATION_SETTINGS_KEY, 200);
        	splitPane.setDividerLocation(dividerLocation);
        }
        
        /**
         * Besides calling super and registering the tree, it starts a worker that checks once
         * whether the can-modify-properties role exists and shows or hides that panel accordingly.
         */
        @Override
		public void addNotify() {
        
            super.addNotify();

            // enable selection management of the userTree
            SelectionManager.getInstance().register(userTree, userTree.getNodeSelectionModel());
            
            // Read on the event thread before the worker starts, so the background construct step
            // only uses this captured node.
            final ServerNode serverNode = AdministrationModel.getInstance().getServerNode();
            
            // construct asks getCanEditPropertiesCapability for the role; any exception from it is
            // logged and the panel is hidden and disabled just as for a false result.
            new AvidSwingWorker<Boolean>() {
                
                @Override
                public Boolean construct() throws Exception {
                    return getCanEditPropertiesCapability(serverNode.getCentralProjectNode());
                }
                
                @Override
                protected void handleException(Throwable ex) {
                
                    Log.write(ex);
                    
                    getCanEditPropertiesRolePanel().setVisible(false);
                    getCanEditPropertiesRolePanel().setEnabled(false);
                }
                
                @Override
                public void finished() {

                    // The panel is created invisible, so only a true result makes it appear;
                    // hiding it also stops updateView and updateRole, which both test isVisible
                    // first.
                    if (!get()) {
                        getCanEditPropertiesRolePanel().setVisible(false);
                        getCanEditPropertiesRolePanel().setEnabled(false);
                    } else {
                        getCanEditPropertiesRolePanel().setVisible(true);
                    }
                }
            }.start();
            
        }
        
        /**
         * Tear-down order matters: the selection listener is removed before the selection is
         * cleared so that clearing does not trigger updateToTreeSelection and its workers on a
         * tree that is about to be disposed.
         */
        @Override
        public void removeNotify() {
            
            //disable selectionmanagement of the userTree.
            SelectionManager.getInstance().unregister(userTree);
            

    		// Saved here so that the next open of the screen restores the divider where the user
    		// left it.
    		int dividerLocation = splitPane.getDividerLocation();
    		Settings.getInstance().set(DIVIDER_LOCATION_SETTINGS_KEY, dividerLocation);
    		
    		userTree.removeTreeSelectionListener(userTreeSelectionListener);
            // Clearing the selection after the listener is gone releases the selected nodes
            // without reloading the form.
            userTree.setSelectedNodes(Collections.EMPTY_LIST);
    		userTree.dispose();
            // From here on, any late callback that touches userTree must test it for null.
            userTree = null;
    		
            super.removeNotify();
        }
        
        /**
         * Wires keyboard shortcuts, removal and deletion bookkeeping, the clipboard actions and
         * the context menu onto the tree; it relies on the fields initComponents has just filled.
         */
        private void initTreeActions() { 

            // Ctrl+U and Ctrl+G reach createUserAction and createGroupAction through the tree's
            // window-wide input map; those ButtonActions ignore the call while disabled.
            userTree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(createUserShortcut,  "CreateUserAction"); //$NON-NLS-1$
            userTree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(createGroupShortcut, "CreateUserGroupAction"); //$NON-NLS-1$
            userTree.getActionMap().put("CreateUserAction", createUserAction); //$NON-NLS-1$
            userTree.getActionMap().put("CreateUserGroupAction", createGroupAction); //$NON-NLS-1$
            
            // Escape is bound on the screen itself, so it runs RevertAction, which also cancels a
            // create mode, from any focused child.
            getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(cancelShortcut, "RevertAction"); //$NON-NLS-1$
            getActionMap().put("RevertAction", revertAction);  //$NON-NLS-1$

            // Delete is bound in both the focused map and the window map under the action's own
            // name, so pressing it removes the selection whether or not the tree has focus.
            userTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), removeAction.getName());
            userTree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), removeAction.getName());
            userTree.getActionMap().put(removeAction.getName(), removeAction);
            
            // While the removal runs the flag is raised so selection changes made by the tree are
            // ignored; at the end the flag is cleared on the event thread, the tree refreshed and
            // row 0 selected, which now reaches updateToTreeSelection.
            removeAction.addAsynchronousOperationListener(new AsynchronousOperationListener() {
				
				@Override
				public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
					synchronized (treeValueIsAdjusting) {
						treeValueIsAdjusting.setAdjusting(true);					
					}
				}
				
				@Override
				public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
					// The end notification may arrive off the event thread, so the tree work is
					// posted with SwingTask.invokeLater.
					SwingTask.invokeLater(new Runnable() {
						
						@Override
						public void run() {
			                synchronized (treeValueIsAdjusting) {
			                    treeValueIsAdjusting.setAdjusting(false);
			                }
							// The flag is cleared before selecting row 0 so that this selection is
							// handled by the listener and reloads the form.
							userTree.refreshView();
				            userTree.setSelectionRow(0);
						}
					});
				}
			});
            
            // The copy&paste management of the user tree
            DefaultNodeTransferableFactory.addFactory(new UserNodeTransferableFactory());
            
            // Before these actions are created a UserNodeTransferableFactory is registered, so
            // copied or cut user nodes travel as UserNodeSelection; each screen construction
            // registers one more factory.
            AbstractGUIAction userCopyAction = new UserCopyAction();
            AbstractGUIAction userCutAction = new UserCutAction();
            AbstractGUIAction userPasteAction = new UserPasteAction();
            AbstractGUIAction collapseAllAction = new CollapseAllAction();
            AbstractGUIAction expandAllAction = new ExpandAllAction();
            AbstractGUIAction exportUsersAction = new ExportUsersAction();

            // Copy, cut, paste and export are keyed by the accelerators the actions define;
            // expand-all and collapse-all get no key binding and are reachable only through the
            // action map and the popup menu.
            userTree.getInputMap().put(userCopyAction.getAcceleratorKey(), "UserCopyAction"); //$NON-NLS-1$
            userTree.getInputMap().put(userCutAction.getAcceleratorKey(), "UserCutAction"); //$NON-NLS-1$
            userTree.getInputMap().put(userPasteAction.getAcceleratorKey(), "UserPasteAction"); //$NON-NLS-1$
            userTree.getInputMap().put(exportUsersAction.getAcceleratorKey(), "ExportToFileAction");
 
            userTree.getActionMap().put("UserCutAction", userCutAction); //$NON-NLS-1$
            userTree.getActionMap().put("UserCopyAction", userCopyAction); //$NON-NLS-1$
            userTree.getActionMap().put("UserPasteAction", userPasteAction); //$NON-NLS-1$
            // Registered in the action map so the popup builder and any later binding can look
            // them up by these names.
            userTree.getActionMap().put("ExpandAllAction", expandAllAction); //$NON-NLS-1$
            userTree.getActionMap().put("CollapseAllAction", collapseAllAction);  //$NON-NLS-1$
            userTree.getActionMap().put("ExportToFileAction", exportUsersAction);
            
            // All six actions go into one "root" section of the popup, in the order given here.
            PopupMenuBuilder popupMenuBuilder = new UMgrPopupMenuBuilder(
            		userCutAction, userCopyAction,  userPasteAction,  expandAllAction,  collapseAllAction, exportUsersAction);
            
            userTree.setPopupBuilder(popupMenuBuilder);
           
        }
        
        /**
         * Builds the whole layout: toolbar at the top, then a split pane with the users tree on
         * the left and the attribute, role, authentication and group panels on the right.
         */
        private void initComponents() { 

            setLayout(new BorderLayout());
            
            // build the user interface
            int borderWidth = STANDARD_COMPONENT_INSET.left;
            // The same STANDARD_COMPONENT_INSET.left value is used for all four sides of the outer
            // border and for the top gap of the button row.
            setBorder(BorderFactory.createEmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
            
            // getToolBar must run before initTreeActions because it creates createUserAction and
            // createGroupAction.
            add(getToolBar(), BorderLayout.NORTH);
            
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            // Provisional position only; open replaces it with the saved setting.
            splitPane.setDividerLocation(200);
            
            final JScrollPane scrollPane;
            // A DummyNode root stands in until the updateNodeTree worker installs a NodeTreeModel
            // on the users folder.
            userTree = new DefaultNodeTree(new DummyNode());
            
            userTree.setEditable(false);
            
            // Starts the background load before the selection listener is attached; the worker's
            // finished step runs later on the event thread and then selects the initial node.
            updateNodeTree();
            scrollPane = new NXNScrollPane();
            scrollPane.setBorder(BorderFactory.createTitledBorder(
                    AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.users"))); //$NON-NLS-1$
            scrollPane.setViewportView(userTree);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            
            // Checks the flag while holding its monitor, so selections made while another part of
            // the screen holds the flag, such as toggleTreeSelection choosing a group, do not
            // reload the form a second time.
            userTreeSelectionListener = new TreeSelectionListener() {
                
                public void valueChanged(TreeSelectionEvent e) {
                    synchronized (treeValueIsAdjusting) {
                        if (!treeValueIsAdjusting.isAdjusting()) {
                            updateToTreeSelection();
                        }
                    }
                }
                
            };
            // Kept in a field so removeNotify can detach exactly this listener.
            userTree.addTreeSelectionListener(userTreeSelectionListener);
            
            // Build Drag and Drop management
            NodeTreeDragGestureListener gestureListener = new NodeTreeDragGestureListener(userTree);
            // Only UserNode and UserGroupNode instances may start a drag; other nodes in the tree
            // cannot be dragged.
            ClassNodeFilter dragFilter = new DefaultDragFilter();
            dragFilter.accept(UserNode.class);
            dragFilter.accept(UserGroupNode.class);
            gestureListener.setDragFilter(dragFilter);
            userTree.setDragGestureListener(gestureListener);
            
            // Drops onto the tree go through UserNodeTreeDragListener, which accepts only group
            // targets, and then fire this action to copy or move the dropped users.
            AbstractGUIAction action = new UserTreeDragAndDropAction();
            action.setEnabled(true);
            TreeDragListener dragListener = new TreeDragListener(userTree);
            // If the listener cannot be added the exception is only logged; the tree still gets
            // the drag listener, but drops reach no action.
            try {
                dragListener.addDropTargetListener(new UserNodeTreeDragListener(action));
            } catch (TooManyListenersException tmle) {
            	
            	Log.write(tmle);
            }
            userTree.setDropTargetListener(dragListener);
            
            splitPane.add(scrollPane);
            
            // The attribute form and the roles, authentication and can-edit panels sit at the top,
            // the part-of-groups panel takes the remaining height, and the Apply and Revert
            // buttons sit at the bottom right.
            JPanel attributesPlusPanel = new JPanel(new BorderLayout());
            JPanel attributesPanel = new JPanel(new VerticalFlowLayout());
            attributesPanel.add(getAttributePanel());
            
            JPanel helperPanel = new JPanel(new BorderLayout());
            
            JPanel helperPanelTop = new JPanel(new GridLayout(1, 2));
            // Roles and authentication share one row as two equal grid cells.
            helperPanelTop.add(createRolesPanel());
            helperPanelTop.add(getAuthenticationPanel());
            
            helperPanel.add(helperPanelTop, BorderLayout.NORTH);
            helperPanel.add(getCanEditPropertiesRolePanel(), BorderLayout.CENTER);
            
            attributesPanel.add(helperPanel);
            
            
            attributesPlusPanel.add(attributesPanel, BorderLayout.NORTH);
            
            // The screen listens to group selections in this panel, which is how showUserinGroup
            // and setGroupSelection get triggered from it.
            partOfGroupsPanel = new PartOfGroupsPanel();
            partOfGroupsPanel.addGroupSelectionListener(this);
            attributesPlusPanel.add(partOfGroupsPanel, BorderLayout.CENTER);
            
            JPanel buttonRowPanel = new JPanel(new BorderLayout());
            buttonRowPanel.setBorder(BorderFactory.createEmptyBorder(borderWidth, 0, 0, 0));
            // Buttons are placed at BorderLayout.EAST so they stay right-aligned when the screen
            // widens.
            buttonRowPanel.add(getButtonPanel(), BorderLayout.EAST);
            attributesPlusPanel.add(buttonRowPanel, BorderLayout.SOUTH);
            
            splitPane.add(attributesPlusPanel);
            
            add(splitPane, BorderLayout.CENTER);
        }
        
        
        /**
         * Apply becomes the default button, so Enter in a form field runs ApplyAction whenever
         * Apply is enabled.
         */
        private JComponent getButtonPanel() { 

            JPanel buttonHolder = new JPanel(new GridLayout(1, 2, 
                    STANDARD_COMPONENT_INSET.left, STANDARD_COMPONENT_INSET.top)); 
            
            JButton applyButton = new JButton(applyAction);
            setDefaultButton(applyButton);
            buttonHolder.add(applyButton);
            buttonHolder.add(new JButton(revertAction));
            
            return buttonHolder;
        }
        
        /**
         * Loads the users special folder on a worker and installs it as the tree model; the key
         * together with isCurrentWorker makes only the most recently started load apply its
         * result.
         */
        public void updateNodeTree() { 

            final ServerNode serverNode = getAdministrationModel().getServerNode();
            
            // Fixed key string; a second call before the first one finishes makes the first
            // worker's finished step a no-op.
            final Object key = "updateNodeTree"; //$NON-NLS-1$

            startWorker(key, 
                    new AdminSwingWorker(UserManagementMenuItem.this, this, QUEUE) {
                        
                        @Override
                        protected Object construct(ResponseHandler responseHandler) throws Exception {

                            final ProjectNode centralProject = serverNode.getCentralProjectNode();
                            
                            // get central project node
                            return (UserGroupNode) centralProject.getSpecialFolder(
                                    ProjectNode.FolderType.FOLDER_USERS);
                        }

                        @Override
                        public void finished() { 

                            // Stale results are dropped without touching the tree.
                            if (!isCurrentWorker(key, this)) {
                            	
                                return;
                            }
                            
                            UserGroupNode usersRoot = (UserGroupNode) get();
                            // The screen may have been removed while the worker ran; then there is
                            // no tree to update.
                            if (userTree != null) {
                                // The filter restricts the tree to users and user groups, which
                                // updateFields and updateToTreeSelection rely on when they cast
                                // selected nodes to UserBaseNode.
                                userTree.setNodeModel(new NodeTreeModel(usersRoot, 
                                        ViewFilterFactory.createUserAndUserGroupNodeFilter()));
                                userTree.requestFocus();
                                
                                // Selection is chosen only after the real model exists, since the
                                // root and the initial path must be nodes of that model.
                                selectInitialSelection();
                            }
                        }
                    });
            
        }
        
        /**
         * Chooses the first selected node: the root when no path was given, otherwise the node
         * found for the path on a worker, or the root when the lookup returns null.
         */
        private void selectInitialSelection() {
            
            final ServerNode server = getAdministrationModel().getServerNode();
            
            // Both branches end in setSelectedNodes, which the tree selection listener turns into
            // a form reload.
            if (initialSelection != null) {
            
                final Object key = "selectInitialPath"; //$NON-NLS-1$

                startWorker(key, new AdminSwingWorker(UserManagementMenuItem.this, this, QUEUE) {
                    
                    @Override
                    public Object construct(ResponseHandler responseHandler) throws Exception {

                        // One leading slash is removed, so "/GroupA/userB" and "GroupA/userB" look
                        // up the same path under the central project.
                        String path = initialSelection.startsWith("/") ? initialSelection.substring(1) : initialSelection;
                        
                        Node node = JXDKUtilities.findNodeInProject(server.getCentralProjectNode(), path);
                        // Checked only when assertions are enabled; finished casts the result to
                        // UserBaseNode either way.
                        assert node == null || node instanceof UserBaseNode;
                        return node;
                    }

                    @Override
                    public void finished() { 

                        if (!isCurrentWorker(key, this)) {
                            return;
                        }

                        UserBaseNode node = (UserBaseNode) get();

                        // A path that does not resolve selects the users root instead, so the
                        // screen never opens with an empty selection from this path.
                        if (node != null) {
                            
                            userTree.setSelectedNodes(Collections.singletonList(node));
                            
                        } else {
                        
                            userTree.setSelectedNodes(Collections.singletonList(userTree.getRootNode()));
                        }
                    }
                });
                
            } else {
                // Without an initial path the root is selected immediately on the calling thread.
                userTree.setSelectedNodes(Collections.singletonList(userTree.getRootNode()));
            }
        }
        
        /**
         * Returns a panel with the tool bar on the left, a filler in the middle and the CCS server
         * label on the right; it also creates the two create actions and the deletion bookkeeping.
         */
        private JComponent getToolBar() { 

            JPanel toolbarPanel = new JPanel(new BorderLayout());
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            toolBar.setBorderPainted(false);
            toolBar.setRollover(true);

            final JButton createUserButton = new JButton(AdminLocalization.getInstance().
        			getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem$CreateUserAction.Name")); //$NON-NLS-1$
            createUserButton.setIcon(AdminResources.getIcon("admin.ICON_CREATE_USER")); //$NON-NLS-1$
            
            // ButtonAction starts disabled and keeps the button's enabled state in step with the
            // action; the isEnabled check makes a shortcut that reaches a disabled action do
            // nothing.
            createUserAction = new ButtonAction(createUserButton) { 

                public void actionPerformed(final ActionEvent evt) {

                    // Enters user create mode, which clears the form and locks the tree so the
                    // selected group stays the parent for the new user.
                    if (isEnabled()) {
                        
                        setUserCreateMode();
                    }
                }
            };

            // The button triggers the action through an added listener rather than setAction, so
            // its text and icon come from the localized strings above, not from the action.
            createUserButton.addActionListener(createUserAction);
            
            final JButton createUserGroupButton = new JButton(AdminLocalization.getInstance().
        			getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem$CreateUserGroupAction.Name")); //$NON-NLS-1$
            createUserGroupButton.setIcon(AdminResources.getIcon("admin.ICON_CREATE_GROUPUSER")); //$NON-NLS-1$
            createGroupAction = new ButtonAction(createUserGroupButton) {

                public void actionPerformed(final ActionEvent evt) {

                    if (isEnabled()) {
                        
                        setUserGroupCreateMode();
                    }
                }
            };
            // Same pattern as the user button: text and icon are set on the button, enablement
            // follows the action.
            createUserGroupButton.addActionListener(createGroupAction);
 
            toolBar.add(createUserButton);
            toolBar.add(createUserGroupButton);
            toolBar.addSeparator();
            // These two buttons take their name, icon and enablement from the actions themselves.
            toolBar.add(new JButton(removeAction));
            toolBar.add(new JButton(deleteUserAction));
            
            // Like the removal listener, but it also restores the expanded nodes and the scroll
            // position after the refresh, because a delete can happen deep inside the tree.
            deleteUserAction.addAsynchronousOperationListener(new AsynchronousOperationListener() {
				
				@Override
				public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
					synchronized (treeValueIsAdjusting) {
						treeValueIsAdjusting.setAdjusting(true);					
					}
				}
				
				@Override
				public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
					SwingTask.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							
							synchronized (treeValueIsAdjusting) {
								treeValueIsAdjusting.setAdjusting(false);
							}
							
							/////////////////////////////////////////////////////////////////////
							// save the expanded nodes and visible rect
							//
							
							/* get the expanded notes */
							List<Node> expandedTreeNodes = userTree.getExpandedNodes(
							        (TreeNodeWrapper)userTree.getModel().getRoot());
							// Both the expanded nodes and the visible rectangle are captured
							// before refreshView, since the refresh can collapse the tree.
							Rectangle visibleRect = userTree.getVisibleRect();
							
				            // Selecting row 0 with the flag already cleared makes the listener
				            // reload the form for the root.
				            userTree.refreshView();
				            userTree.setSelectionRow(0);
				            
				            // One-shot listener: on the first
				            // "TreeExpansionSelectionHelper.expands_selects_path" property change
				            // it posts a scroll back to the saved rectangle and removes itself,
				            // skipping both if the tree is gone.
				            PropertyChangeListener scrollRectListener = new PropertyChangeListener() {
								
								@Override
								public void propertyChange(PropertyChangeEvent evt) {
									if (userTree != null) {
					                    SwingTask.invokeLater(new Runnable() {
											
											@Override
											public void run() {
									            userTree.scrollRectToVisible(visibleRect);
											}
										});
										userTree.removePropertyChangeListener(this);
									}
								}
							};
				            
				            // Registered before the saved nodes are re-expanded below.
				            userTree.addPropertyChangeListener("TreeExpansionSelectionHelper.expands_selects_path", scrollRectListener);
	
				            /////////////////////////////////////////////////////////////////////
				            // re-expand the saved nodes
				            //
							if (expandedTreeNodes != null && !expandedTreeNodes.isEmpty()) {
								userTree.expandNodes(expandedTreeNodes);
							}
						}
					});
				}
			});
          
            // The empty centre panel absorbs the extra width so the CCS label stays pinned to the
            // right edge.
            toolbarPanel.add(toolBar, BorderLayout.WEST);
            toolbarPanel.add(new JPanel(), BorderLayout.CENTER);
            toolbarPanel.add(createCCSInfoPanel(), BorderLayout.EAST);
            
            return toolbarPanel;
        }
        
        /**
         * Shows a static caption and a bold label that is filled later with the display name of
         * the central server, fetched on a worker.
         */
        private JComponent createCCSInfoPanel() { 
            
            final JPanel ccsPanel = new JPanel(); 
            ccsPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
            ccsPanel.add(new JLabel(AdminLocalization.getInstance().
            getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.CCSLabel"))); //$NON-NLS-1$
            
            final JLabel ccsLabel = new AntiAliasLabel(""); 
            ccsLabel.setFont(ccsLabel.getFont().deriveFont(Font.BOLD));

            final ServerNode serverNode = getAdministrationModel().getServerNode();
            
            
            final Object key = "getccs"; //$NON-NLS-1$

            // This worker gets no queue, unlike the tree loading workers, and is keyed "getccs" so
            // only the latest fetch writes the label.
            startWorker(key, new AdminSwingWorker(UserManagementMenuItem.this, this) { 

                @Override
                public Object construct(ResponseHandler responseHandler) throws Exception {

                    ServerNode ccsServer = serverNode.getCentralServerNode();
                    return ccsServer;
                }

                @Override
                public void finished() { 

                    if (!isCurrentWorker(key, this)) {
                        return;
                    }
                    
                    ServerNode ccsServer = (ServerNode) get();
                    // The label was created empty, so its preferred width changes here; the
                    // revalidate below lets the layout make room for the name.
                    ccsLabel.setText(ccsServer.getDisplayName());

                    // relayout for the new label text
                    revalidate();
                }
            });

            ccsPanel.add(ccsLabel);
            
            return ccsPanel;
        }
        
        /**
         * Builds a label-field grid in SpringLayout; labels and fields must be added in
         * alternation because makeCompactGrid lays out children row by row.
         */
        private JPanel getAttributePanel() { 

            // Kept in a field so setAttributePanelEnabled can toggle the whole panel.
            mAttributePanel = new JPanel(new SpringLayout()); 
            mAttributePanel.setBorder(BorderFactory.createTitledBorder(
                    AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.attributes"))); //$NON-NLS-1$

            JLabel itemLabel = new JLabel(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.attributes.name")); //$NON-NLS-1$
            mAttributePanel.add(itemLabel);
            mName = new JTextField(""); //$NON-NLS-1$
            // The name field uses the username document filter and starts read-only; only the two
            // create modes make it editable.
            mName.setDocument(CharacterFilterDocument.getUsernameDocument());
            // Existing users and groups cannot be renamed here; setAttributePanelEnabled forces
            // this back to false whenever it runs.
            mName.setEditable(false);
            mName.addKeyListener(attributeChangeListener);
            mAttributePanel.add(mName);

            itemLabel = new JLabel(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.attributes.description")); //$NON-NLS-1$
            mAttributePanel.add(itemLabel);
            mDescription = new JTextField(""); //$NON-NLS-1$
            mDescription.addKeyListener(attributeChangeListener);
            mAttributePanel.add(mDescription);

            mPasswordLabel = new JLabel(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.attributes.password")); //$NON-NLS-1$
            mAttributePanel.add(mPasswordLabel);
            // Input methods stay off for both password fields, and selecting all text on focus
            // lets typing replace the sentinel in one go.
            mPassword = new PasswordFieldNoIM();
            mPassword.addKeyListener(attributeChangeListener);
            // Typing in either password field marks the form changed through
            // attributeChangeListener.
            mPassword.addFocusListener(new SelectTextFocusListener());
            mAttributePanel.add(mPassword);

            mPasswordConfirmationLabel = new JLabel(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.attributes.password.conf")); //$NON-NLS-1$
            mAttributePanel.add(mPasswordConfirmationLabel);
            mPasswordConfirmation = new PasswordFieldNoIM();
            mPasswordConfirmation.addKeyListener(attributeChangeListener);
            mPasswordConfirmation.addFocusListener(new SelectTextFocusListener());
            mAttributePanel.add(mPasswordConfirmation);
            
            mEmailLabel = new JLabel(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.attributes.email")); //$NON-NLS-1$
            mAttributePanel.add(mEmailLabel);
            mEmail = new JTextField(""); //$NON-NLS-1$
            mEmail.addKeyListener(attributeChangeListener);
            mAttributePanel.add(mEmail);
            // Five rows by two columns: name, description, password, confirmation and email;
            // adding a field means raising the row count here.
            SpringUtilities.makeCompactGrid(mAttributePanel, 5, 2, 
                    STANDARD_COMPONENT_INSET.left, 
                    STANDARD_COMPONENT_INSET.top, 
                    STANDARD_COMPONENT_INSET.left, 
                    STANDARD_COMPONENT_INSET.top);

            return mAttributePanel;
        } 
        
        
        /**
         * Combines the roles panel with an HTML help text, and attaches two listeners that control
         * when role changes count as user edits.
         */
        private JPanel createRolesPanel() { 
            
            final JPanel totalRolePanel = new JPanel(new BorderLayout()); 
            totalRolePanel.setBorder(BorderFactory.createTitledBorder(AdminLocalization.getInstance().
                    getString("net.lorrerel.GUI.admin.ccs.UserManagementMenuItem.RolesPanel.title"))); //$NON-NLS-1$
            
            rolesPanel = new RolesPanel(true, true);
            // A "selection.change" event enables Apply and Revert unless rolesValueIsAdjusting
            // says the change came from reloading roles after a save.
            rolesPanel.addPropertyChangeListener(new PropertyChangeListener() {
                
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                
                    if (evt.getPropertyName() == "selection.change") {

                        // Reads the volatile flag, so a value set from an operation callback
                        // thread is seen here.
                        if (!rolesValueIsAdjusting) {
                        
                            enableButtonsAction.actionPerformed(null);
                        }
                    }
                }
            });
            // Counts "updateRoles" completions only while rolesValueIsAdjusting is true; for
            // example, after a group is created the flag is raised, the first counted completion
            // makes updateCount 1, and the second makes it 2, which clears the flag and resets the
            // count to 0.
            rolesPanel.addOperationListener(new OperationAdapter() {
                
                int updateCount = 0;
                
                @Override
                public void operationFinished(OperationEvent e) 
                        throws OperationVetoException {
                    
                    if (rolesValueIsAdjusting && "updateRoles".equals(e.getID())) {
                        
                        updateCount++;
                        
                        // updateCount is an instance field of this one listener, so the count
                        // persists across events until it is reset here.
                        if (updateCount > 1) { 
                            
                            rolesValueIsAdjusting = false;
                            updateCount = 0;
                        }
                    }
                }
            });

            totalRolePanel.add(rolesPanel, BorderLayout.NORTH);
            
            // The HTML prefix copies the name and point size of the InfoTextField.font so the help
            // text matches the look of other info text.
            final Font font = UIManager.getFont("InfoTextField.font");
            final String prefix = "<body leftmargin=0>"
                + "<font face=\"" + font.getName() + "\" style=\"font-size: " + font.getSize() + "pt\">";
            
            final String help = prefix + AdminLocalization.getInstance().
                    getString("net.lorrerel.GUI.admin.ccs.UserManagementMenuItem.RolesPanel.help"); //$NON-NLS-1$
            
            // A non-editable, transparent editor pane renders the help HTML as text on the panel
            // background.
            final JEditorPane helpPane = new JEditorPane("text/html", help);
            helpPane.setVisible(true);
            helpPane.setEditable(false);
            helpPane.setEnabled(true);
            helpPane.setOpaque(false);

            totalRolePanel.add(helpPane, BorderLayout.SOUTH);
            
            return totalRolePanel;
        }
  
        
        /**
         * Lazy creation guarantees one instance, shared by the layout, addNotify, the create modes
         * and every save path.
         */
        private CanEditPropertiesRolePanel getCanEditPropertiesRolePanel() {
            
            if (canEditPropertiesRolePanel == null) {
                
                canEditPropertiesRolePanel = new CanEditPropertiesRolePanel();
            }
            
            return canEditPropertiesRolePanel;
        }
        
        
        /**
         * Builds four provider checkboxes in a four-row, one-column grid; they start disabled and
         * each toggle enables Apply and Revert through enableButtonsAction.
         */
        private JPanel getAuthenticationPanel() {   
            

            mAuthenPanel = new JPanel(new SpringLayout());
            
            TitledBorder title = BorderFactory.createTitledBorder(AdminLocalization.getInstance().
                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.authentication")); //$NON-NLS-1$
            mAuthenPanel.setBorder(title);
            

            unityAuth        = new JCheckBox(AdminLocalization.getInstance().
                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.authentication.isis")); //$NON-NLS-1$
            // The same icon-text gap is applied to all four boxes so their labels line up.
            unityAuth.setIconTextGap(8);
            unityAuth.setEnabled(false);
            // Ticking or unticking a provider counts as an edit, so Apply and Revert become
            // available.
            unityAuth.addActionListener(enableButtonsAction);
            mAuthenPanel.add(unityAuth);
            
            mInternalAuth        = new JCheckBox(AdminLocalization.getInstance().
                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.authentication.internal")); //$NON-NLS-1$
            mInternalAuth.setIconTextGap(8);
            mInternalAuth.setEnabled(false);
            mInternalAuth.addActionListener(enableButtonsAction);
            mAuthenPanel.add(mInternalAuth);

            mLDAPAuth = new JCheckBox(AdminLocalization.getInstance().
                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.authentication.ldap")); //$NON-NLS-1$
            mLDAPAuth.setEnabled(false);
            mLDAPAuth.setIconTextGap(8);
            mLDAPAuth.addActionListener(enableButtonsAction);
            mAuthenPanel.add(mLDAPAuth);

            mWindowsDomainAuth = new JCheckBox(AdminLocalization.getInstance().
                            getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.authentication.windows")); //$NON-NLS-1$
            mWindowsDomainAuth.setEnabled(false);
            mWindowsDomainAuth.setIconTextGap(8);
            mWindowsDomainAuth.addActionListener(enableButtonsAction);
            mAuthenPanel.add(mWindowsDomainAuth);

            // Four rows by one column; adding a provider checkbox means raising the row count.
            SpringUtilities.makeCompactGrid(mAuthenPanel, 4, 1,
                    STANDARD_COMPONENT_INSET.left, STANDARD_COMPONENT_INSET.top,
                    STANDARD_COMPONENT_INSET.left, STANDARD_COMPONENT_INSET.top);
            
            return mAuthenPanel;
        }

        /**
         * Validates name and password on the event thread, takes the selected group as parent,
         * then on a worker creates the user, writes its attributes, role and providers and syncs;
         * finished reselects the parent group.
         */
        private void createUser() { 
            
            final String userName = mName.getText();
        
            // An empty name shows an error dialog and returns before any worker starts, so the
            // screen stays in create mode for correction.
            if (userName.equals("")) { //$NON-NLS-1$ 
                // server always requires a username.
                // display an error message
                ShowMessageDialogInvoker.handleException( 
                		this, 
                		CommandFailedException.format(AdminLocalization.getInstance(), 
                				"com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.error.noUserName", new Object[0])); //$NON-NLS-1$ 
                return;
            }
            // A null password means checkPassword rejected the pair and a dialog has already been
            // shown.
            final String password = getPassword();
            if (password == null) {
                return;
            }

            // The tree is disabled in create mode, so the first selected node is the one that was
            // selected when the mode was entered, and it is cast to the parent group here.
            final UserGroupNode usersRoot = (UserGroupNode) userTree.getSelectedNodes().get(0);

            if (usersRoot == null) { 
                
                ShowMessageDialogInvoker.handleException( 
                		this, 
                		CommandFailedException.format(AdminLocalization.getInstance(), 
                				"com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.error.invalidGroup", new Object[0])); //$NON-NLS-1$ 
                // no new user can be created at a non user group node. 
                return;
            }
            
            // Captured on the event thread for use by updateRole and syncWithCCS inside the
            // worker.
            final ServerNode serverNode = getAdministrationModel().getServerNode();
            String message = AdminLocalization.getInstance().
            		getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.createUserProgress"); //$NON-NLS-1$
            	
            // Instantiate a SwingWorker to not block the event dispatcher thread (EDT)
            
            final Object key = "createUser"; //$NON-NLS-1$

            // The message string is passed to AdminSwingWorker along with the owner and the
            // screen.
            startWorker(key, new AdminSwingWorker(message, UserManagementMenuItem.this, this) { 

                @Override
                protected Object construct(ResponseHandler handler) throws Exception {

                    // The user is created from the clear-text name and password; the remaining
                    // attributes are written afterwards by updateUserData.
                    UserAuthentification userAuthenticication 
                    = UserAuthentification.fromClearStringPassword(userName, password);
                    CreateUserCommand createUser = CreateUserCommand.create(userAuthenticication); 

                    // the user is created, '''but without any properties'''
                    // get the created user object
                    UserNode newUser = createUser.executeCreateUser(handler, usersRoot);
                    
                    // Writes the provider map, description and email from the form to the new user
                    // and then resets the change listener, disabling Apply and Revert.
                    updateUserData(newUser);

                    // updateRole changes the server only when the can-edit panel is visible and
                    // enabled; in create mode the inherit button is selected, so an enabled panel
                    // sends REMOVE.
                    canEditPropertiesRolePanel.updateRole(serverNode, newUser, 
                            canEditPropertiesRolePanel.isRoleInheritedSet(), 
                            canEditPropertiesRolePanel.isRoleSet());
                    
                    // Sync runs after every attribute write, so the central server sees the
                    // complete user.
                    AvAdminUtil.syncWithCCS(serverNode, handler);
                    
                    return null;
                }

                @Override
                public void finished() { 

                    if (!isCurrentWorker(key, this)) {
                        return;
                    }
                    
                    // If the key is still current, focus returns to the tree, the parent is
                    // expanded and toggleTreeSelection reselects that parent group, clearing the
                    // create form and re-enabling the tree.
                    userTree.requestFocus();
                    //refresh the tree and try to find the new user
                    userTree.expandNode(usersRoot);
                    
                    // toggleTreeSelection is given the group so it can select it while holding the
                    // adjusting flag and then reload its fields.
                    toggleTreeSelection(usersRoot);
                }
            });
            
        } // createUser   

        /**
         * Reads the node's properties on a worker and applies them on the event thread; it returns
         * FALSE and leaves the cleared form untouched when the tree flag is raised or the node's
         * handle is invalid.
         */
        private void updateFields(final UserBaseNode aUserBaseNode) { 
            
            final Object key = "UpdateFiledsWorker"; //$NON-NLS-1$

            final ServerNode serverNode = getAdministrationModel().getServerNode();

            // A plain AvidSwingWorker is used here, and its values are kept in worker fields so
            // finished can apply them without further server calls.
            startWorker(key, new AvidSwingWorker() {
                
                private UserNode user;
                private UserGroupNode userGroup;
                private UserGroupNode usersFolder;
                
                private String userGroupName;
                private String userGroupComment;
                
                private String userName;
                private String userComment;
                private String userEmail;
                
                @Override
                public Object construct() throws Exception {
                    // The worker thread takes the tree lock while reading, so it cannot run in the
                    // middle of a toggleTreeSelection call on the event thread.
                    synchronized (treeValueIsAdjusting) {

                        // Handle.INVALID_HANDLE marks a node that no longer exists on the server,
                        // which can happen when the selection still refers to a deleted node.
                        if (treeValueIsAdjusting.isAdjusting() 
                                || aUserBaseNode.getHandle().equals(Handle.INVALID_HANDLE)) {

                            return Boolean.FALSE;
                        }
                        
                        if (aUserBaseNode instanceof UserNode) {
                            
                            user = (UserNode) aUserBaseNode;
                            
                            userName = user.getName();
                            userComment = user.getComment();
                            userEmail = user.getEmail();
                                    
                            
                        } else if (aUserBaseNode instanceof UserGroupNode) {
                            
                            userGroup = (UserGroupNode) aUserBaseNode;
                            
                            userGroupName = userGroup.getName();
                            userGroupComment = userGroup.getComment(); 

                        } else {
                        
                            // The tree filter shows only users and groups, so any other type here
                            // is treated as an assertion failure.
                            throw new AssertionError("Unsupported type: " + aUserBaseNode);
                        }
                        
                        // The users folder is fetched so partOfGroupsPanel can list the groups
                        // available for membership.
                        final ProjectNode centralProject = serverNode.getCentralProjectNode();
                        
                        usersFolder = (UserGroupNode) centralProject.getSpecialFolder(
                                ProjectNode.FolderType.FOLDER_USERS);
                        
                        return Boolean.TRUE;
                    }
                }

                @Override
                public void finished() {
                
                    if (!isCurrentWorker(key, this)) {
                    
                        return;
                    }
                    
                    // Runs before the FALSE check, so the can-edit panel is refreshed even when
                    // the main fields are not.
                    canEditPropertiesRolePanel.updateView(aUserBaseNode);

                    // FALSE leaves the screen in its cleared, disabled state from
                    // updateToTreeSelection.
                    if (!(Boolean) get()) {
                        return;
                    }
                    
                    if (user != null) {
                    
                        setUserEditMode(user, userName, userComment, userEmail);

                    } else if (userGroup != null) {
                    
                        setUserGroupEditMode(userGroup, userGroupName, userGroupComment);
                    }
                    
                    // Reached for both users and groups, so the membership panel always reflects
                    // the node just loaded.
                    partOfGroupsPanel.setUserGroups(usersFolder, aUserBaseNode);
                }
            });
        }

        /**
         * A group can receive new members, so both create actions are enabled; password, email and
         * provider fields do not apply to groups and are disabled.
         */
        private void setUserGroupEditMode(UserGroupNode userGroup, String userGroupName, String userGroupComment) {
        
            // These are the actions that the toolbar create buttons follow through ButtonAction.
            createUserAction.setEnabled(true);
            createGroupAction.setEnabled(true);
            
            // Disabling and making non-editable both matter: disabled greys the field,
            // non-editable makes AttributeChangeListener ignore key releases in it.
            mPassword.setEnabled(false);
            mPasswordConfirmation.setEnabled(false);
            mEmail.setEnabled(false);
            
            mPassword.setEditable(false);
            mPasswordConfirmation.setEditable(false);
            mEmail.setEditable(false);
            
            mName.setText(userGroupName);
            mDescription.setText(userGroupComment);

            setAuthenticationPanelEnabled(false);  

            setAttributePanelEnabled(true);

            // Clearing first drops any ticks left from a previous node before the group's own
            // roles are loaded.
            rolesPanel.clearSelection();
            rolesPanel.setNodes(Collections.singletonList((Node) userGroup));

            operatingMode = OPERATING_MODE_EDIT_USERGROUP;
        }
        
        /**
         * Users cannot contain members, so both create actions are disabled; password,
         * confirmation and email become editable and the password fields get the NOPASSWORD
         * sentinel.
         */
        private void setUserEditMode(UserNode user, String userName, String userComment, String userEmail) {
        
            // Create actions stay off for a user so a new user or group is only created under a
            // group.
            createUserAction.setEnabled(false);
            createGroupAction.setEnabled(false);
            
            mPassword.setEnabled(true);
            mPasswordConfirmation.setEnabled(true);
            mEmail.setEnabled(true);
            
            mPassword.setEditable(true);
            mPasswordConfirmation.setEditable(true);
            mEmail.setEditable(true);
            
            mName.setText(userName);
            mDescription.setText(userComment);
            mEmail.setText(userEmail);
            
            // Filling both fields with the same sentinel means checkPassword sees a matching pair
            // and updateUser skips the password change unless one of them is edited.
            mPassword.setText(NOPASSWORD);
            mPasswordConfirmation.setText(NOPASSWORD);
            
            operatingMode = OPERATING_MODE_EDIT_USER;
            updateAuthenicationPanel(user);
            
            setAuthenticationPanelEnabled(true);  
            
            // The roles panel shows the user's roles read-only; only group edits write roles back.
            rolesPanel.setEnabled(false);
            rolesPanel.setNodes(Collections.singletonList((Node) user));
            
        }

        /**
         * Empties all text fields and the provider boxes, and restores the Revert label and
         * tooltip that the create modes replace with Cancel.
         */
        private void clearAttributeValues() { 

            mName.setText(""); //$NON-NLS-1$
            mDescription.setText(""); //$NON-NLS-1$
            mPassword.setText(""); //$NON-NLS-1$
            mPasswordConfirmation.setText(""); //$NON-NLS-1$
            mEmail.setText(""); //$NON-NLS-1$ 
            
            // A null node clears all four provider checkboxes at once without starting a worker.
            updateAuthenicationPanel(null);
            
            // Create modes rename this button to Cancel, so every form reset names it Revert
            // again.
            revertAction.putValue(AbstractGUIAction.NAME, AdminLocalization.getInstance().
                    getString("net.lorrerel.GUI.UIManager.RevertButtonText")); //$NON-NLS-1$
            
            revertAction.setToolTipText(AdminLocalization.getInstance().
                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.RevertButton.TooltipText")); //$NON-NLS-1$
        }
        
        /**
         * Returns the password only when ChangePasswordDialog.checkPassword accepts the pair;
         * otherwise it shows the error and returns null, which every caller treats as abort.
         */
        private String getPassword() { 

            final String pwd1 = new String(mPassword.getPassword());
            final String pwd2 = new String(mPasswordConfirmation.getPassword());

            try { 
                    
                // The confirmation field is compared through the same check used by the
                // change-password dialog, so both screens enforce the same rules.
                ChangePasswordDialog.checkPassword(pwd1, pwd2);
                return pwd1;

            } catch (CommandFailedException e) { 
                
                ShowMessageDialogInvoker.handleException(e);
            }
            return null;
        }
        
        /**
         * Validates the name, builds the create command on the event thread, then on a worker
         * creates the group under the selected parent, applies the ticked roles and role choice,
         * and syncs.
         */
        private void createGroup() { 

            final String groupName = mName.getText();
            if (groupName.equals("")) { //$NON-NLS-1$
                ShowMessageDialogInvoker.handleException(
                		CommandFailedException.format(AdminLocalization.getInstance(), 
                        "com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.error.noGroupName", new Object[0])); //$NON-NLS-1$
                return;
            }
            
            final String description = mDescription.getText();

            // As in createUser, the tree is locked in create mode, so the first selected node is
            // the intended parent.
            final UserGroupNode usersRoot 
            = (UserGroupNode) userTree.getSelectedNodes().get(0);
          
            if (usersRoot == null) {
                
                ShowMessageDialogInvoker.handleException(
                		CommandFailedException.format(AdminLocalization.getInstance(), 
                        "com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.invalidGroup", new Object[0])); //$NON-NLS-1$
                // no new group can be created at a non user group node. 
                return;
            }
            
            // Built before the worker so the comment can be attached on the event thread from the
            // description field.
            final CreateUserGroupCommand command 
            = CreateUserGroupCommand.create(groupName);
            
            // An empty description leaves the comment unset instead of storing an empty string.
            if (description != null && !description.equals("")) { //$NON-NLS-1$
                command.setComment(description);
            }
            
            
            String message = AdminLocalization.getInstance().
            getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.createGroupProgress"); //$NON-NLS-1$
            
            // Instantiate a SwingWorker to not block the event dispatcher thread (EDT)
            final ServerNode serverNode = getAdministrationModel().getServerNode();
            
            final Object key = "createUserGroup"; //$NON-NLS-1$
            startWorker(key, new AdminSwingWorker(message, UserManagementMenuItem.this, this) { 
                
                @Override
                protected Object construct(ResponseHandler handler) throws Exception { 

                    // The new group exists on the server from here on, even if applying roles or
                    // the role choice later fails.
                    UserGroupNode newGroup = command.executeCreateUserGroup(handler, usersRoot);
                    
                    final UserGroupNode finalNewGroup = newGroup;
                    
                    // The roles panel is pointed at the new group so applyRolesImmediate writes
                    // the roles ticked in create mode to that group.
                    rolesPanel.setNodes(Collections.singletonList((Node) finalNewGroup));
                    rolesPanel.applyRolesImmediate(handler);
  
                    // Same rule as for users: the role is only written when the can-edit panel is
                    // visible and enabled.
                    canEditPropertiesRolePanel.updateRole(serverNode, finalNewGroup, 
                            canEditPropertiesRolePanel.isRoleInheritedSet(), 
                            canEditPropertiesRolePanel.isRoleSet());
                    
                    AvAdminUtil.syncWithCCS(serverNode, handler);
                    
                    return null;
                }

                @Override
                public void finished() { 
               
                    // A stale worker changes nothing in the tree or listeners.
                    if (!isCurrentWorker(key, this)) {
                        return;
                    }
                    
                    userTree.requestFocus();

                    //refresh the tree and expand the parent node
                    userTree.expandNode(usersRoot);
                    
                    // the roles panel still reports changes directly after
                    // applyRolesImmediate
                    rolesPanel.addOperationListener(new OperationAdapter() {
                        
                        // One-shot listener: on the next finished operation it raises
                        // rolesValueIsAdjusting and removes itself, so the roles panel's own
                        // reporting after the save does not re-enable Apply.
                        @Override
                        public void operationFinished(OperationEvent e)
                                throws OperationVetoException {
                            
                            rolesValueIsAdjusting = true;
                            rolesPanel.removeOperationListener(this);
                        }
                    });
  
                    // Reselects the parent group under the adjusting flag, which clears the create
                    // form and re-enables the tree.
                    toggleTreeSelection(usersRoot);
                    
                }
            });
        } // createGroup   

        /**
         * Handles only a selected UserNode; groups are saved by updateUserGroupData. The password
         * is validated before the worker, and the password change runs only when the sentinel was
         * replaced.
         */
        private void updateUser() { 
            
            final Node node 
            = userTree.getSelectedNodes().get(0);
            
            // For any other node type nothing happens and Apply stays as it was.
            if (node instanceof UserNode) {
                final ServerNode serverNode = getAdministrationModel().getServerNode();
                // This handler is used both for the password change and for logoutAll in finished,
                // while the other server calls in the worker use the worker's own handler.
                final ResponseHandler handler = new ResponseHandler();
            
                // Validation runs on the event thread so a mismatch shows its dialog before any
                // server call.
                final String password = getPassword(); 
                if (password == null) {
                    return;
                }
                
                final Object key = "updateUser"; //$NON-NLS-1$

                startWorker(key, new AdminSwingWorker(UserManagementMenuItem.this, this) {

                    @Override
                    protected Object construct(ResponseHandler responseHandler) throws Exception { 

                        boolean currentAdminPasswordChanged = false;
                        
                        final UserNode user = (UserNode) node;
                        
                        // Unchanged fields still hold the sentinel, which skips both the password
                        // command and the license reset below.
                        if (!password.equals(NOPASSWORD)) {
                            
                            final UserNode currentUser 
                            = JXDKUtilities.getProjectNode(user).getCurrentUser(); 
                        
                            ChangePasswordCommand command = ChangePasswordCommand.create();
                            command.setNewPassword(password);
                            command.executeChangePassword(handler, user);
                            
                            // Changing the logged-in user's own password is remembered so finished
                            // can log out of all servers.
                            if (user.equals(currentUser)) {
                            
                                currentAdminPasswordChanged = true;
                            }

                            if (JXDKUtilities.isCurrentUserAdmin(user)) {
                                
                                // reopen the license agreement dialog in this case
                                user.getOriginal().properties().
                                set(UserNode.LICENSE_AGREEMENT_ACCEPTED, false);
                            }
                        }
                        
                        updateUserData(user);
                        
                        // Applied to the selected node whether or not the password changed.
                        canEditPropertiesRolePanel.updateRole(serverNode, (UserBaseNode) node, 
                                canEditPropertiesRolePanel.isRoleInheritedSet(), 
                                canEditPropertiesRolePanel.isRoleSet());
                        
                        AvAdminUtil.syncWithCCS(serverNode, handler);
                        
                        return Boolean.valueOf(currentAdminPasswordChanged);
                    }
                    
                    @Override
                    public void finished() { 

                        if (!isCurrentWorker(key, this)) {
                            return;
                        }
                                                
                        // true only when the edited user is the current user and a new password
                        // was sent.
                        final boolean currentAdminPasswordChanged = (Boolean) get();
                        
                        if (currentAdminPasswordChanged) {
                            // log out of all server to prompt the user to
                            // reenter the changed credentials
                            AdministrationModel.getInstance().logoutAll(handler);
                    
                            ShowMessageDialogInvoker.handleSuccess(UserManagementScreen.this, 
                                    AdminLocalization.getInstance()
                                    .getString(
                                    	"com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.currentUserPasswordChanged")); //$NON-NLS-1$
                    
                        } else {
                        
                            // Otherwise the current selection is re-evaluated, which clears the
                            // form and reloads the edited user.
                            toggleTreeSelection();
                        }
                    }
                });
            }
        } // updateUser   
        
        /**
         * Writes the form to an existing user in this order: provider map, description, email;
         * then resets the change listener, which disables Apply and Revert.
         */
        private void updateUserData(UserNode user)
                throws CommandFailedException {

            // An OperationVetoException inside is only logged, while a CommandFailedException
            // propagates and stops the remaining writes.
            updateAuthenticationMode(user);
            
            final String description = mDescription.getText();
            if (description != null) {
                user.setComment(description);
            }
            
            final String email = mEmail.getText();
            if (email != null) {
                user.setEmail(email);
            }
            
            //reset the attribute change listener
            attributeChangeListener.reset();
        }

        /**
         * Saves the selected group's description, roles and role choice on a worker; unlike
         * createGroup, the comment is written even when the description is empty.
         */
        private void updateUserGroupData() { 

            final UserGroupNode group 
                = (UserGroupNode) userTree.getSelectedNodes().get(0);
            
            final String description = mDescription.getText();            

            final ServerNode serverNode = getAdministrationModel().getServerNode();
            
            final Object key = "updateUserGroupData"; //$NON-NLS-1$
            startWorker(key, new AdminSwingWorker(UserManagementMenuItem.this, this) { 
                
                @Override
                public Object construct(ResponseHandler handler) throws Exception { 
                   
                    // The text read on the event thread is written as is, so clearing the field
                    // clears the stored comment.
                    group.setComment(description);
                    
                    // The roles panel already holds this group from setUserGroupEditMode, so its
                    // ticked roles are written to it.
                    rolesPanel.applyRolesImmediate(handler);

                    canEditPropertiesRolePanel.updateRole(serverNode, group, 
                            canEditPropertiesRolePanel.isRoleInheritedSet(), 
                            canEditPropertiesRolePanel.isRoleSet());

                    AvAdminUtil.syncWithCCS(serverNode, handler);
                    
                    return null;
                }

                @Override
                public void finished() { 

                    if (!isCurrentWorker(key, this)) {
                        return;
                    }
                    
                    // Resetting after a successful save disables Apply and Revert until the next
                    // edit.
                    attributeChangeListener.reset();

                    // The panel is cleared, given the group again and enabled so it shows the
                    // roles just saved.
                    rolesPanel.clearSelection();
                    rolesPanel.setNodes(Collections.singletonList((Node) group));
                    rolesPanel.setEnabled(true);
                    
                    toggleTreeSelection();
                }
            });
        }
        
        /**
         * Fills the four provider checkboxes: for a null node or while the tree flag is raised it
         * clears them at once; otherwise it fetches the provider map on a worker and ticks each
         * box whose entry is Boolean true.
         */
        private void updateAuthenicationPanel(final UserNode userNode) {
        	
        	synchronized (treeValueIsAdjusting) {
        		
        		// The flag check runs under the lock, and the lock is released before any worker
        		// starts.
        		if (userNode == null || treeValueIsAdjusting.isAdjusting()) {
        			
                    unityAuth.setSelected(false);
                    mInternalAuth.setSelected(false);
                    mWindowsDomainAuth.setSelected(false);
                    mLDAPAuth.setSelected(false);
        			return;
        		}
			}
        	
        	final Object key = "updateAuthenticationProviderData";
        	
            // Keyed so that when users are selected in quick succession only the last fetch sets
            // the boxes.
            startWorker(key, new AdminSwingWorker("", UserManagementMenuItem.this, this) {
                
                @Override
                public Object construct(ResponseHandler handler) throws Exception {

                    GetAuthenticationProvidersCommand command = GetAuthenticationProvidersCommand.create();
                    return command.executeGetAuthenticationProviders(handler, userNode);
                }
                
                @Override
                public void finished() {
                
                    if (!isCurrentWorker(key, this)) {
                    
                        return;
                    }
                    
                    // The raw map may be null or hold non-Boolean values; isProviderSet turns both
                    // into false.
                    final Map finalMap = (Map)get();
                    unityAuth.setSelected(isProviderSet(finalMap, AuthenticationProvider.UNITY));
                    mInternalAuth.setSelected(isProviderSet(finalMap, AuthenticationProvider.INTERNAL));
                    mWindowsDomainAuth.setSelected(isProviderSet(finalMap, AuthenticationProvider.MICROSOFT));
                    mLDAPAuth.setSelected(isProviderSet(finalMap, AuthenticationProvider.LDAP));
                }
            });
        
        }
        
        /**
         * Treats only a Boolean true as set; for example, with a map holding INTERNAL=TRUE and
         * LDAP="x", INTERNAL gives true while LDAP and an absent UNITY give false, and a null map
         * gives false for every provider.
         */
        private boolean isProviderSet(final Map map, final AuthenticationProvider provider) {
        	
        	if (map == null) {
        	    
        		return false;
        	}
        	
        	// A missing key gives null, which fails the instanceof test and yields false.
        	final Object value = map.get(provider);
        	if (value instanceof Boolean) {
        	    
        		return ((Boolean) value).booleanValue();
        	}
        	return false;
        }
        
        /**
         * Always sends all four providers with their current checkbox state, so unticking a box
         * switches that provider off rather than leaving it unchanged.
         */
        private void updateAuthenticationMode(final UserNode user) throws CommandFailedException {

            try {
            
                // A raw HashMap keyed by AuthenticationProvider, matching the map shape read back
                // in updateAuthenicationPanel.
                final Map map = new HashMap();
                map.put(AuthenticationProvider.UNITY, Boolean.valueOf(unityAuth.isSelected()));
                map.put(AuthenticationProvider.INTERNAL, Boolean.valueOf(mInternalAuth.isSelected()));
                map.put(AuthenticationProvider.MICROSOFT, Boolean.valueOf(mWindowsDomainAuth.isSelected()));
                map.put(AuthenticationProvider.LDAP, Boolean.valueOf(mLDAPAuth.isSelected()));
                
                final SetAuthenticationProvidersCommand command 
                = SetAuthenticationProvidersCommand.create(map);
                // A fresh ResponseHandler is used here instead of the worker's handler.
                command.executeSetAuthenticationProviders(new ResponseHandler(), user);
            
            } catch (OperationVetoException ove) {
            
                // A veto is logged and swallowed, so the description and email are still written
                // after a vetoed provider change.
                Log.write(ove);
            }
            
        }        
        
        /**
         * Resets the form and enables actions for the current selection; a single node is then
         * loaded by updateFields, which switches into the matching edit mode.
         */
        private void updateToTreeSelection() { 

            clearAttributeValues();
            
            List nodes = userTree.getSelectedNodes();

            // Zero and one selected nodes share the reset: create, delete, Apply and Revert go off
            // until updateFields or setXxxEditMode turns some back on.
            if ((nodes.size() == 0) || (nodes.size() == 1)) {
                
                createUserAction.setEnabled(false);
                createGroupAction.setEnabled(false);
                deleteUserAction.setEnabled(false);
                applyAction.setEnabled(false);
                revertAction.setEnabled(false);
                
                setAttributePanelEnabled(false);

                // With nothing selected the form stays empty and all actions stay disabled.
                if (nodes.size() == 1) {
                    
                    UserBaseNode userBaseNode = (UserBaseNode) nodes.get(0);
                    updateFields(userBaseNode);
                }
            
            } else if (nodes.size() > 1) {
                
                // With several nodes only deletion stays available; attributes, providers and
                // roles are all locked.
                createUserAction.setEnabled(false);
                createGroupAction.setEnabled(false);
                deleteUserAction.setEnabled(true);
                
                setAllAttributesEnabled(false);
                setAuthenticationPanelEnabled(false);
                
                // The membership panel is cleared with an all-null pair, since membership cannot
                // be shown for several nodes.
                rolesPanel.setEnabled(false);
                
                // remove the partof settings
                partOfGroupsPanel.setUserGroups(null, null);
            }

			
        } // updateTreeSelection   
        
        /**
         * Re-evaluates whatever the tree currently has selected.
         */
        private void toggleTreeSelection() { 
        	
        	toggleTreeSelection(null);
        }
        
        /**
         * Must run on the event thread; it is a no-op while the flag is raised. With a group it
         * raises the flag, selects that group so the listener stays quiet, and then handles the
         * single selection itself.
         */
        private void toggleTreeSelection(UserBaseNode userGroup) { 

            // Fails fast if called from a worker; the finished steps that call it run on the event
            // thread.
            DebugUtilities.assertIsGuiThread();
            
            synchronized (treeValueIsAdjusting) {
				
				// Returning here keeps a delete, drop or nested call in charge of the selection.
				if (treeValueIsAdjusting.isAdjusting()) {
	
					return;
				}
				
				clearAttributeValues();
	            userTree.setEnabled(true);
	
	            List nodes = null;
	            
	            // With a group given, the selection will have exactly one node, so the
	            // empty-selection branch is reached only when the argument is null.
	            if (userGroup != null) {
	                
	            	nodes = Collections.singletonList(userGroup);
	            	// Raised before setSelectedNodes, whose listener call comes back on this
	            	// thread, re-enters the same monitor, sees the flag and skips
	            	// updateToTreeSelection.
	            	treeValueIsAdjusting.setAdjusting(true);
	            	userTree.setSelectedNodes(nodes);
				
	            } else {
	            	// No group given: the existing selection is re-evaluated with the flag still
	            	// down.
	            	nodes = userTree.getSelectedNodes();
	            }
	            
	            // For one node the create and delete actions are enabled, Apply and Revert are
	            // disabled, and updateFields loads the node, which may switch the create actions
	            // again for a user.
	            if (nodes.size() == 1) {
	                
	                createUserAction.setEnabled(true);
	                createGroupAction.setEnabled(true);
	                deleteUserAction.setEnabled(true);
	                applyAction.setEnabled(false);
	                revertAction.setEnabled(false);
	                
	                setAttributePanelEnabled(true);

	                // The cast relies on the tree filter showing only users and groups.
	                UserBaseNode userBaseNode = (UserBaseNode) nodes.get(0);
	                
	                // the requested node is selected, release the adjusting state
	                if (userBaseNode == userGroup) {

	                	// Cleared once the requested node is the one selected; the flag is cleared
	                	// again at the end of the block on every path.
	                	treeValueIsAdjusting.setAdjusting(false);
	                }
	                
	                // The worker started here waits for this monitor, so it reads the flag only
	                // after it has been cleared below.
	                updateFields(userBaseNode);
	                
	            } else if (nodes.size() > 1) {
	                
	                createUserAction.setEnabled(false);
	                createGroupAction.setEnabled(false);
	                deleteUserAction.setEnabled(true);
	                
	                setAttributePanelEnabled(false);
	                setAuthenticationPanelEnabled(false);
	                
	                rolesPanel.setEnabled(false);
	                
	                // remove the partof settings
	                partOfGroupsPanel.setUserGroups(null, null);
	                
	        	} else {
	        		// An empty selection is replaced by the root; the flag is down here, so the
	        		// listener, re-entering the monitor, runs updateToTreeSelection for the root.
	        		userTree.setSelectedNodes(Collections.singletonList(userTree.getRootNode()));
	        	}
	            
	            // Every path that gets past the first check leaves the flag cleared.
	            treeValueIsAdjusting.setAdjusting(false);

			}
        } /// toggle selection
        
        /**
         * The description follows the argument, but the name is always disabled and read-only
         * here; only the create modes unlock it.
         */
        private void setAttributePanelEnabled(boolean enabled) { 

            mAttributePanel.setEnabled(enabled);
            
            mDescription.setEnabled(enabled);
            mDescription.setEditable(enabled);
            
            // Renaming is never done through this path, whatever the argument says.
            mName.setEnabled(false);
            mName.setEditable(false);
        }
        
        /**
         * Also toggles password, confirmation and email, and through setAttributePanelEnabled the
         * description; the name still stays locked.
         */
        private void setAllAttributesEnabled(boolean enabled) { 

            setAttributePanelEnabled(enabled);
            
            mPassword.setEnabled(enabled);
            mPasswordConfirmation.setEnabled(enabled);
            mEmail.setEnabled(enabled);
            mEmail.setEditable(enabled);
            // The description was already set by setAttributePanelEnabled; this repeats it with
            // the same value.
            mDescription.setEnabled(enabled);
        }
        
        /**
         * Enables or disables all four provider checkboxes together; their ticks are left as they
         * are.
         */
        private void setAuthenticationPanelEnabled( final boolean aEnabled ) { 

            unityAuth.setEnabled(aEnabled);
            mInternalAuth.setEnabled(aEnabled);
            mLDAPAuth.setEnabled(aEnabled);
            mWindowsDomainAuth.setEnabled(aEnabled);
            
        }
        
        /**
         * Clears the form and unlocks name, password, confirmation and email; the tree and toolbar
         * are locked so the selected parent group cannot change until Apply or Revert.
         */
        private void setUserCreateMode() { 
            
            clearAttributeValues();
            
            mName.setEnabled(true);
            mName.setEditable(true);
            mName.requestFocus();
            
            mPassword.setEditable(true);
            mPassword.setEnabled(true);
            
            mPasswordConfirmation.setEditable(true);
            mPasswordConfirmation.setEnabled(true);
            
            mEmail.setEditable(true);
            mEmail.setEnabled(true);
            
            // With the tree disabled, createUser can read the first selected node as the parent.
            userTree.setEditable(false);
            userTree.setEnabled(false);
            
            // Delete and both create actions are off while a new user is being entered.
            enableToolbar(false);
            
            setAuthenticationPanelEnabled(true);
   
            updateAuthenicationPanel(null);
              
            //set "admin" entry in Authentication Provider Table to true for new users
            mInternalAuth.setSelected(true);
            
            rolesPanel.setEnabled(false);
            
            // The role choice defaults to inherit, and locking the edit button keeps the panel
            // disabled, so updateRole will not write the role for the new user.
            getCanEditPropertiesRolePanel().editButton.setEnabled(false);
            getCanEditPropertiesRolePanel().inheritButton.setSelected(true);                
            
            // Revert is relabelled Cancel and enabled at once, so the create mode can be left
            // without typing anything; Escape does the same.
            revertAction.putValue(AbstractGUIAction.NAME, 
                    AdminLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText")); //$NON-NLS-1$
            
            revertAction.setToolTipText(AdminLocalization.getInstance().
                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.CancelButton.TooltipText")); //$NON-NLS-1$
            revertAction.setEnabled(true);
            
            // Apply is still disabled; AttributeChangeListener enables it once the name holds a
            // non-blank character.
            operatingMode = OPERATING_MODE_CREATE_USER;
        }    
        
        /**
         * Like user create mode, but password, email and providers are locked because groups have
         * none, and the roles panel is enabled and cleared so roles for the new group can be
         * ticked.
         */
        private void setUserGroupCreateMode() { 

            clearAttributeValues();
            
            mName.setEnabled(true);
            mName.setEditable(true);
            mName.requestFocus();
            
            mPassword.setEditable(false);
            mPassword.setEnabled(false);
            
            mPasswordConfirmation.setEditable(false);
            mPasswordConfirmation.setEnabled(false);
            
            mEmail.setEditable(false);
            mEmail.setEnabled(false);
            
            userTree.setEditable(false);
            userTree.setEnabled(false);
            
            enableToolbar(false);
            
            setAuthenticationPanelEnabled(false);
  
            // Here roles are editable, whereas user create mode leaves the roles panel disabled.
            rolesPanel.setEnabled(true);
            rolesPanel.clearSelection();
            
            getCanEditPropertiesRolePanel().editButton.setEnabled(false);
            getCanEditPropertiesRolePanel().inheritButton.setSelected(true);          
            
            revertAction.putValue(AbstractGUIAction.NAME, 
                    AdminLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText")); //$NON-NLS-1$
            
            revertAction.setToolTipText(AdminLocalization.getInstance().
                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.CancelButton.TooltipText")); //$NON-NLS-1$
            revertAction.setEnabled(true);
            operatingMode = OPERATING_MODE_CREATE_USERGROUP;
        }
        
        /**
         * Switches the two create actions and the delete action together; the remove action is not
         * affected.
         */
        private void enableToolbar(boolean enabled) { 
            
            createUserAction.setEnabled(enabled);
            createGroupAction.setEnabled(enabled);
            deleteUserAction.setEnabled(enabled);
        }
        
        /**
         * Apply runs the save path chosen by operatingMode; the Throwable catch shows every
         * failure of the event-thread part, including the AssertionError for the initial mode 0,
         * in a dialog.
         */
        private class ApplyAction extends AbstractAction { 

            private static final long serialVersionUID = 1L;
            
            private ApplyAction() {
                
                super(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.ApplyButton.Text")); //$NON-NLS-1$
                
                putValue(SHORT_DESCRIPTION, 
                        AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.ApplyButton.TooltipText")); //$NON-NLS-1$
            }
            
            /**
             * Only the synchronous part is covered by the catch; errors inside the started workers
             * are handled by the workers.
             */
            public void actionPerformed(ActionEvent e) { 

            	try {

	                // Mode values come from the setXxxMode methods; this chain must list every
	                // value they assign.
	                if (operatingMode == OPERATING_MODE_CREATE_USER) {
	                    
	                    createUser();
	                    
	                } else if (operatingMode == OPERATING_MODE_CREATE_USERGROUP) {
	                    
	                    createGroup();
	                    
	                } else if (operatingMode == OPERATING_MODE_EDIT_USER) {
	                    
	                    updateUser();
	                    
	                } else if (operatingMode == OPERATING_MODE_EDIT_USERGROUP) {
	                    
	                    updateUserGroupData();
	                    
	                } else {
	                
	                    throw new AssertionError("Not implemented yet!");
	                }
            	} catch (Throwable ex) {
                    // The dialog is parented to the screen so it appears over it.
                    ShowMessageDialogInvoker.handleException(UserManagementScreen.this, ex); 
            	}
            }
        } 
        
        /**
         * Revert drops unsaved edits by re-evaluating the current tree selection; in create mode
         * it also acts as Cancel.
         */
        private class RevertAction extends AbstractAction { 

            private static final long serialVersionUID = 1L;
            
            private RevertAction() { 
                
                super(AdminLocalization.getInstance().
                        getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.revertButton.Text")); //$NON-NLS-1$
                
                setToolTipText(AdminLocalization.getInstance().
                        getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.RevertButton.TooltipText")); //$NON-NLS-1$
            }

            /**
             * toggleTreeSelection clears the form and re-enables the tree before reloading the
             * selected node.
             */
            public void actionPerformed(ActionEvent e) { 

                toggleTreeSelection();
                // Passing null detaches the roles panel from its node; updateFields sets it again
                // for the reloaded node.
                rolesPanel.setNodes(null);
            }
            
            /**
             * The tooltip is stored as the action's SHORT_DESCRIPTION, which a button built on the
             * action shows as its tooltip.
             */
            public void setToolTipText(String text) { 

                putValue(SHORT_DESCRIPTION, text);
            }
        } 
       
        /**
         * Looks up a child of the group by the user's name on a worker and selects it in the tree;
         * the lookup goes by name only.
         */
        public void showUserinGroup(final Node user, final Node group) { 
            
            final Object key = "ShowUserinGroupWorker";
            startWorker(key, new AdminSwingWorker("", UserManagementMenuItem.this, this) {
                
                private Node userInTargetGroup;
                
                @Override
                protected Object construct(ResponseHandler responseHandler) throws Exception {

                    // Stored in a worker field because finished reads the node found here.
                    userInTargetGroup = JXDKUtilities.findNode(group, user.getName());
                    
                    return null;
                }
                
                @Override
                public void finished() {
                    
                    // Unlike the other keyed workers, finished does not call isCurrentWorker
                    // before selecting.
                    userTree.setSelectedNodes(Collections.singletonList(userInTargetGroup));
                }
            });
        } 

        /**
         * Selection is posted to the event thread, so this may be called from any thread.
         */
        public void setGroupSelection(final Node group) {
            
            // The posted selection goes through the tree listener like a user click.
            SwingTask.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					
				    userTree.setSelectedNodes(Collections.singletonList(group));
				}
			});
           
        }
        

        /**
         * Used wherever a change does not come from a text field; it can only enable, and
         * AttributeChangeListener.reset or toggleTreeSelection disable again.
         */
        private class EnableControllButtonsAction extends AbstractAction {
            
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) { 
                
                applyAction.setEnabled(true);
                revertAction.setEnabled(true);
            }
        }
        
        /**
         * Tracks text edits: any key release in an editable field enables Revert, and Apply is
         * enabled only while the name is non-blank; for example, a name of three spaces enables
         * Revert but not Apply.
         */
        private class AttributeChangeListener extends KeyAdapter { 
            
            private boolean enabled = false;
            
            /**
             * Called after successful saves to disable both buttons until the next edit.
             */
            public void reset() { 
                
                enabled = false;
                applyAction.setEnabled(enabled);
                revertAction.setEnabled(enabled);
            }
            
            @Override
            public void keyReleased(KeyEvent e) { 
                
                // JPasswordField extends JTextField, so this cast also covers the password fields;
                // read-only fields such as the locked name are ignored.
                if (!((JTextField) e.getSource()).isEditable()) {
                    
                    return;
                    
                }
                enabled = true;
                revertAction.setEnabled(enabled);
                
                // Applies to every mode, including edit modes where the name field is filled from
                // the node.
                if (mName.getText().trim().length() > 0) { 
                    
                    applyAction.setEnabled(true);
                }
            }
        }

        /**
         * Copies or moves dropped users into a group: each dropped reference is resolved and
         * copied or moved on its own worker, while the tree flag stays raised until a closing
         * worker clears it.
         */
        private class UserTreeDragAndDropAction extends AbstractGUIAction {

            /**
             * Each action instance creates its own dispatcher queue and hands it to every per-node
             * worker and to the closing worker of a drop.
             */
            private final ExecutorService ID = Dispatchers.createQueue();
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent evt) {

                // Other events return before the flag is raised, so nothing needs to be undone.
                if (!(evt instanceof NodeDropEvent)) {
                    return;
                }
                
                NodeDropEvent e = (NodeDropEvent) evt;
                
                // UserNodeTreeDragListener accepts drops only onto UserGroupNode targets, which
                // this cast depends on.
                UserGroupNode dropTarget = (UserGroupNode) e.getTarget();
                
                try {
                    // Only the first transfer flavor is read, and its data must be a List of
                    // ObjectMoniker references.
                    Object temp = e.getTransferable().getTransferData(
                            e.getTransferable().getTransferDataFlavors()[0]);
                    
                    // This return is inside the try, so the finally block still starts the closing
                    // worker.
                    if (!(temp instanceof List)) {
                        return;
                    }
                    Iterator dropDataItty = ((List) temp).iterator();

                    ServerNode serverNode = getAdministrationModel().getServerNode();

                    // Selection changes caused by the copies and moves are ignored until the
                    // closing worker clears the flag.
                    synchronized (treeValueIsAdjusting) {
                        treeValueIsAdjusting.setAdjusting(true);
                    }
                    
                    while (dropDataItty.hasNext()) {
                        
                        final Object dropData = dropDataItty.next();

                        // One worker per dropped reference, all sharing the action's queue.
                        new AvidSwingWorker(ID) {
                            
                            @Override
                            public Object construct() throws Exception {
                            
                                // References are resolved relative to the users folder, the same
                                // base UserNodeSelection uses.
                                ResolveParam param = new ResolveParam();
                                    
                                ProjectNode centralProject = serverNode.getCentralProjectNode();
                                final UserGroupNode usersRoot = (UserGroupNode) centralProject.getSpecialFolder(
                                        ProjectNode.FolderType.FOLDER_USERS);
                                param.setBaseNode(usersRoot);
                        
                                // References that no longer resolve are skipped without an error.
                                Node aUserBaseNode = ((ObjectMoniker) dropData).resolve(param);
                                if (aUserBaseNode != null) {
                                    
                                    // Only an exact ACTION_MOVE moves; for example, ACTION_COPY
                                    // (1) or ACTION_COPY_OR_MOVE (3) is not ACTION_MOVE (2), so
                                    // the node is copied.
                                    if (DnDConstants.ACTION_MOVE != e.getDropAction()) {
                                        
                                        CopyCommand command = CopyCommand.create(dropTarget);
                                        command.executeCopy(new ResponseHandler(), aUserBaseNode);
                                        
                                   } else { 
                                                    
                                       MoveCommand command = MoveCommand.create(dropTarget);
                                       command.executeMove(new ResponseHandler(), aUserBaseNode);
                                   }
                                }

                                return null;
                            }

                            // Results are applied by the closing worker, not by each per-node
                            // worker.
                            @Override
                            public void finished() {
                              //do nothing
                            }
                        }.start();
                    }
                    
                } catch(UnsupportedFlavorException ex) {
                
                	// Both failure kinds are logged and shown with the same localized message.
                	Log.write(ex);
                    ShowMessageDialogInvoker.handleException(UserManagementScreen.this, ex, 
                        AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.UserDragAndDropAction.actionPerformed.errorMessage.couldNotPerfom")); //$NON-NLS-1$
                    
                } catch(IOException ex) {
                
                	Log.write(ex);
                    ShowMessageDialogInvoker.handleException(UserManagementScreen.this, ex, 
                        AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.UserDragAndDropAction.actionPerformed.errorMessage.couldNotPerfom")); //$NON-NLS-1$
                    
                }finally {

                    // Runs on every path through the try, so the flag is always cleared; clearing
                    // and updateToTreeSelection happen together under the lock.
                    new AvidSwingWorker<Object>(ID) {

                        @Override
                        public Object construct() throws Exception {
                            return null;
                        }

                        @Override
                        public void finished() {
                            // Holding the monitor also keeps toggleTreeSelection and updateFields
                            // out while the form is reset.
                            synchronized (treeValueIsAdjusting) {
                                treeValueIsAdjusting.setAdjusting(false);
                                
                                updateToTreeSelection();
                            }
                        }
                    }.start();
                }
            }
        }
        
        /**
         * Expands every selected group together with all group descendants; it is enabled only for
         * group selections.
         */
        private class ExpandAllAction extends AbstractNodeSelectionAction {
        	
        	
        	public ExpandAllAction() {        
        		
        		putValue(Action.NAME, AdminLocalization.getInstance().
        				getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.Tree.Expand")); //$NON-NLS-1$
        		
        	}
        	
			/**
			 * Non-group nodes in the selection are skipped.
			 */
			public void actionPerformed(ActionEvent arg0) {

				List nodes = userTree.getSelectedNodes();
				
				Iterator iter = nodes.iterator();
				while (iter.hasNext()) {

					Node node = (Node) iter.next();
					
					// Users have no children to expand, so only groups recurse.
					if (node instanceof UserGroupNode) {
	
						ExpandRecursive((UserGroupNode) node);
					}
				}
				
			}
			
			/**
			 * Depth-first: child groups are expanded before the node itself, walking children
			 * through the tree model's wrappers.
			 */
			private void ExpandRecursive(UserGroupNode node) {
				
				NodeTreeModel model = userTree.getNodeModel();
				
				TreeNodeWrapper nodeWrapper = model.getWrapper(node);
				
				// Children are read from the model each time, so the walk covers the groups the
				// model provides for this node.
				for (int i = 0; i < model.getChildCount(nodeWrapper); ++i) {
					
					Node child = ((TreeNodeWrapper) model.getChild(nodeWrapper, i)).getNode();
					if (child instanceof UserGroupNode) {
						
						ExpandRecursive((UserGroupNode) child);
					}
				}
				
				// Expanding the parent last means it ends up expanded even after the descendants.
				userTree.expandNode(node);
			}

			/**
			 * Enablement allows only UserGroupNode selections; the two true arguments are passed
			 * through to NodeFilterEnableChecker as they stand.
			 */
			@Override
			protected ActionEnableChecker createEnableChecker() {
				return new NodeFilterEnableChecker(new ClassNodeFilter() {
					//anonym class
					{
						accept(UserGroupNode.class);
					}
				}, true, true);
			}
        	
        }
        
        /**
         * Collapses every expanded path under the selected paths, deepest paths first.
         */
        private class CollapseAllAction extends AbstractNodeSelectionAction {
        	
        	public CollapseAllAction() {

        	    putValue(Action.NAME, AdminLocalization.getInstance().
        	            getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.Tree.Collapse")); //$NON-NLS-1$
        	}
        	
			public void actionPerformed(ActionEvent arg0) {

				// No selection means nothing to collapse.
				TreePath[] basePaths = userTree.getSelectionPaths();
				if (basePaths == null) {
				    
				    return;
				}

				// Expanded descendants of all selected paths are gathered first, since collapsing
				// while enumerating would change the expanded set.
				List subPaths = new ArrayList();
				
				for (int i=0; i<basePaths.length; i++) {
					
					// getExpandedDescendants returns null for a path that is not expanded, which
					// the loop condition handles.
					for (Enumeration enumeration = userTree.getExpandedDescendants(basePaths[i]); 
							enumeration != null && enumeration.hasMoreElements();) {
						
						subPaths.add(enumeration.nextElement());
					}
				}
				
				// collapse the deepest paths first
		        Collections.sort(subPaths, new Comparator() {

					// Sorts by depth descending; for example, paths of length 2, 4 and 3 become 4,
					// 3, 2, so children collapse before their parents and do not stay marked
					// expanded inside a collapsed parent.
					public int compare(Object o1, Object o2) {
						
						return ((TreePath)o2).getPath().length - ((TreePath)o1).getPath().length;
					}
		        
		        });

				// Collapsing in sorted order leaves each parent collapsed last.
				for (int i=0; i<subPaths.size(); i++) {
					
					TreePath path = (TreePath)subPaths.get(i);
					
					userTree.collapsePath(path);
					
				}
				
			}
        	
			/**
			 * Same group-only enablement as ExpandAllAction.
			 */
			@Override
			protected ActionEnableChecker createEnableChecker() {
				return new NodeFilterEnableChecker(new ClassNodeFilter() {
					//anonym class
					{
						accept(UserGroupNode.class);
					}
				}, true, true);
			}
        }
        
        
	    /**
	     * Radio group with inherit, yes and no for the can-modify-properties role, plus an edit
	     * button that unlocks the radios; setEnabled keeps the edit button in the opposite state
	     * to the radios.
	     */
	    private class CanEditPropertiesRolePanel extends JPanel {
	        
	        private final ButtonGroup canModifyPropertiesButtonGroup;  
	        private final JRadioButton inheritButton;
	        private final JRadioButton noButton;
	        private final JRadioButton yesButton;
	        private final JButton editButton;
	        
	        public CanEditPropertiesRolePanel() {
	            
	            super(new BorderLayout());
	            
	            // Starts hidden; addNotify shows it only when the role exists on the central
	            // project.
	            this.setVisible(false);
	            
	            editButton = new JButton(AdminResources.getIcon("admin.ICON_EDIT_SMALL")); //$NON-NLS-1$
	            editButton.setToolTipText(AdminLocalization.getInstance().
	                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.additionalRoles.tooltip")); //$NON-NLS-1$
	            // The edit button only enables the panel; nothing is written until a save path
	            // calls updateRole.
	            editButton.addActionListener(new AbstractAction() {
	                
	                @Override
	                public void actionPerformed(ActionEvent e) {
	                    
	                    CanEditPropertiesRolePanel.this.setEnabled(true);
	                }
	            });
	            
	            TitledBorder title = BorderFactory.createTitledBorder(AdminLocalization.getInstance().
	                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.additionalRoles")); //$NON-NLS-1$
	            this.setBorder(title);
	            
	            canModifyPropertiesButtonGroup = new ButtonGroup();
	            
	            final JPanel contentPanel = new JPanel(new BorderLayout());
	            
	            final JPanel labelPanel = new JPanel();
	            labelPanel.add(new JLabel(AdminLocalization.getInstance().
	                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.additionalRoles.canModifyProperties"))); //$NON-NLS-1$
	            
	            final JPanel buttonPanel = new JPanel();
	            
	            contentPanel.add(labelPanel, BorderLayout.WEST);
	            contentPanel.add(buttonPanel);
	            
	            final JPanel editButtonPanel = new JPanel();
	            editButtonPanel.add(editButton);
	            contentPanel.add(editButtonPanel, BorderLayout.EAST);
	            
	            this.add(contentPanel);
	            
	            // Inherit means no direct role on the node; setCanEditProperties turns it into a
	            // REMOVE of the direct role.
	            inheritButton = new JRadioButton(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.EditorUserSettingsModel.REMOVE")); //$NON-NLS-1$
	            buttonPanel.add(inheritButton);
	            canModifyPropertiesButtonGroup.add(inheritButton);
	            inheritButton.addItemListener(new ItemListener() {
	                
	                @Override
	                public void itemStateChanged(ItemEvent e) {
	                    
	                    if (e.getStateChange() != ItemEvent.SELECTED) {
	                    
	                        return;
	                    }
	                    
	                    enableButtonsAction.actionPerformed(null);
	                }
	            });
	            // Selecting inherit here fires its item listener and so enableButtonsAction; the
	            // screen constructor disables Apply and Revert again afterwards.
	            inheritButton.setSelected(true);
	            
	            yesButton = new JRadioButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.YesButtonText")); //$NON-NLS-1$
	            buttonPanel.add(yesButton);
	            canModifyPropertiesButtonGroup.add(yesButton);
	            yesButton.addItemListener(new ItemListener() {

                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        
                        if (e.getStateChange() != ItemEvent.SELECTED) {
                            
                            return;
                        }
                        
                        enableButtonsAction.actionPerformed(null);
                    }
                });
	            
	            noButton = new JRadioButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.NoButtonText")); //$NON-NLS-1$
	            buttonPanel.add(noButton);
	            canModifyPropertiesButtonGroup.add(noButton);
	            noButton.addItemListener(new ItemListener() {
	                
	                @Override
	                public void itemStateChanged(ItemEvent e) {
	                    
	                    if (e.getStateChange() != ItemEvent.SELECTED) {
	                    
	                        return;
	                    }
	                    
	                    enableButtonsAction.actionPerformed(null);
	                }
	            });
	                            
	        }
	
	        /**
	         * Read by the save workers; when true, grant is ignored by setCanEditProperties.
	         */
	        public boolean isRoleInheritedSet() {
	            
	            return inheritButton.isSelected();
	        }

	        /**
	         * True only for the yes button; no and inherit both give false.
	         */
	        public boolean isRoleSet() {
	            
	            return yesButton.isSelected();
	        }
	        
	        /**
	         * Loads the node's effective setting on a worker: an inherited value is shown with the
	         * radios locked, a direct value with them unlocked; a hidden panel skips the query.
	         */
	        public void updateView(final UserBaseNode userBaseNode) {

	            // Invisible means the role is missing or not yet confirmed, so no query is sent.
	            if (!this.isVisible()) {
	                
	                return;
	            }
	            
	            // This worker has no key, so a slower earlier result can still arrive after a
	            // later one.
	            new AvidSwingWorker<Pair<Boolean, Boolean>>() {
	                
	                @Override
	                public Pair<Boolean, Boolean> construct() throws Exception {
	                    
	                    return canEditProperties(userBaseNode);
	                }
	                
	                @Override
	                public void finished() {
	                
	                    final Pair<Boolean, Boolean> result = get();
	                    
	                    // getSecond is true when the value comes only from inheritance, so the
	                    // radios show it but stay locked until edit is pressed.
	                    if (result.getSecond()) {
	                        
	                        //inherited
	                        yesButton.setSelected(result.getFirst());
	                        noButton.setSelected(!result.getFirst());
	                        
	                        // Disabling also enables the edit button through the overridden
	                        // setEnabled.
	                        CanEditPropertiesRolePanel.this.setEnabled(false);
	                        
	                    } else {
	                    
	                        //direct set
	                        yesButton.setSelected(result.getFirst());
	                        noButton.setSelected(!result.getFirst());
	                        
                            // A direct setting unlocks the radios, and updateRole will write the
                            // choice on save.
                            CanEditPropertiesRolePanel.this.setEnabled(true);
	                    }
	                }
	            }.start();
	            
	        }

	        /**
	         * Writes the role only when the panel is visible and enabled; an inherited or
	         * unconfirmed state leaves the server untouched.
	         */
	        public void updateRole(ServerNode server, UserBaseNode userBaseNode, final boolean inherit, 
	                final boolean grant) throws CommandFailedException, OperationVetoException {
	            
	            // Enabled means either a direct role was loaded or the edit button was pressed.
	            if (this.isVisible() && this.isEnabled()) {
	                
	                setCanEditProperties(server.getCentralProjectNode(), userBaseNode, inherit, grant);
	            }
	        }

	        /**
	         * All radios in the group follow the argument, the panel itself too, and the edit
	         * button takes the opposite, so exactly one of them is usable at a time.
	         */
	        @Override
	        public void setEnabled(boolean enabled) {
	         
	            final Enumeration<AbstractButton> enumeration = canModifyPropertiesButtonGroup.getElements();

	            while (enumeration.hasMoreElements()) {
	                
	                final AbstractButton button = enumeration.nextElement();
	                button.setEnabled(enabled);
	            }
	            
                super.setEnabled(enabled);
	            
	            // Inverse state: pressing edit enables the panel, which then disables the edit
	            // button.
	            editButton.setEnabled(!enabled);
	            
	        }
	    }
	    
	    /**
	     * Returns one MenuCreator built once in the constructor, whatever event asks for the
	     * popup.
	     */
	    private class UMgrPopupMenuBuilder implements
	            PopupMenuBuilder {
	        
	        private MenuCreator menu = new MenuCreator();

	        /**
	         * The varargs actions keep their order in the single "root" section.
	         */
	        public UMgrPopupMenuBuilder(Action... nodeActions) {

	            menu.append(SectionId.valueOf("root"), nodeActions);
	        }
	        
	        @Override
	        public MenuCreator getPopupMenu(InputEvent event) {
	            
	            return menu;
	        }
	    }
    }
    
    /**
     * Deletes the selected users or groups after a confirmation dialog; enablement comes from
     * DeleteEnableChecker, and the executor destroys each node and then syncs.
     */
    private static final class DeleteUserAction extends AbstractNodeAction {
        
        public DeleteUserAction() {
            
            // The false argument is passed to AbstractNodeAction as it stands.
            super(false);
            
            this.setName(AdminLocalization.getInstance().
                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem$DeleteUserAction.Name")); //$NON-NLS-1$
            
            super.putValue(AbstractAction.SMALL_ICON,
                    AdminResources.getIcon("admin.ICON_DELETE_USER_OR_GROUP")); //$NON-NLS-1$
        }

        /**
         * Enablement is decided per node by DeleteEnableChecker.
         */
        @Override
        protected ActionEnableChecker createEnableChecker() {

            return new DeleteEnableChecker();
        }

        /**
         * Each invocation gets a new executor, so the server node captured in showDialog belongs
         * to that run.
         */
        @Override
        protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
         
            return new DeleteUserActionExecutor(event);
        }
        
        /**
         * The confirmation happens in showDialog and the server node found there is reused for
         * every performAction call of the run.
         */
        private class DeleteUserActionExecutor extends AsynchronousExecutor {
            
            private ServerNode serverNode;
            
            public DeleteUserActionExecutor(ActionEvent event) {
            
                super(event);
            }
            
            @Override
            protected boolean showDialog(Component parent, Object preparedValue)
                    throws Exception {
                
                // The dialog is titled with this action's name.
                final DeleteDialog dialog = new DeleteDialog(getParentFrame(), DeleteUserAction.this);
                
                if (dialog.showDialog()) {
                    
                    // Captured only after confirmation, since performAction needs it for the sync.
                    serverNode = AdministrationModel.getInstance().getServerNode();
                    assert serverNode != null : "serverNode may not be null";
                    
                    return true;
                }
                return false;
            }
            
            /**
             * For the given node: destroy with RemovePolicy.ALWAYS and recursion disabled, then
             * sync with the central server.
             */
            @Override
            protected void performAction(Node node, ResponseHandler responseHandler) throws CommandFailedException,
                    OperationVetoException {
                
                // A fresh command per node keeps the settings below from leaking between nodes.
                final DestroyCommand command = DestroyCommand.create();
                command.setRemovePolicy(RemovePolicy.ALWAYS);
                // Recursion is explicitly off, so a destroy does not cascade on the node's
                // children through this command.
                command.setRecursionEnabled(false);
                command.executeDestroy(responseHandler, node);
                
                // Each node's destroy is followed by its own sync.
                AvAdminUtil.syncWithCCS(serverNode, responseHandler);
            }
            
        } // class DeleteUserActionExecutor
        
        /**
         * Accepts a node only if it is a user or group and the node's security manager grants
         * DestroyPermission.
         */
        protected static class DeleteEnableChecker extends
                AbstractActionEnableChecker {

            private NodePermission permission = new DestroyPermission();

            @Override
            public boolean acceptNode(Node selNode)
                    throws CommandFailedException {

                // The type test comes first, so the permission check runs only on UserBaseNode
                // instances.
                return selNode instanceof UserBaseNode 
                    && selNode.getSecurityManager().check(selNode, permission);
            }

            /**
             * No prefetch keys are needed because the check reads no cached properties.
             */
            public Collection getKeys() {
                
                return Prefetchable.NO_KEYS_NEEDED;
            }
        }
    }
    
    /**
     * Confirmation dialog: a warning icon on the left and the localized deletion message on the
     * right.
     */
    private static class DeleteDialog extends AbstractOkCancelDialog {

        DeleteDialog(Frame parent, AbstractGUIAction action) {
        
            super(parent, action.getName());
        }

        @Override
        protected Dimension getDefaultContentSize() {
            // No fixed default size; the content is sized by pack in initContentPanel.
            return null;
        }

        @Override
        protected void initContentPanel(JPanel contentPanel) {
            
            contentPanel.setLayout(new BorderLayout());
            final JLabel iconLabel = new JLabel(UIManager.getIcon("OptionPane.warningIcon"));
            iconLabel.setBorder(BorderFactory.createEmptyBorder(7, 7, 0, 7));
            contentPanel.add(iconLabel, BorderLayout.WEST);
            
            final JTextArea textArea = new JTextArea(AdminLocalization.getInstance().
                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem$DeleteUserAction.Message"));
            // A disabled text area shows wrapped text without editing, and the disabled colour is
            // set to the normal foreground so it does not look greyed out.
            textArea.setEnabled(false);
            textArea.setDisabledTextColor(textArea.getForeground());
            textArea.setOpaque(false);
            textArea.setFont(iconLabel.getFont());
            textArea.setBorder(BorderFactory.createEmptyBorder(7, 7, 0, 7));
            contentPanel.add(textArea, BorderLayout.EAST);
            
            // Packed and made non-resizable once the content is in place.
            pack();
            setResizable(false);
        }
    } // class DeleteDialog
    
    /**
     * Restricts drops on the tree to group nodes; other targets reject the drag.
     */
    private static class UserNodeTreeDragListener extends NodeTreeDragListener {

        public UserNodeTreeDragListener(ActionListener action) {
            
            super(action);
        }
        
        @Override
        public boolean acceptsDrop( PlatformDragEvent e ) {
        
            final Node node = getNode(e);

            // Only groups can receive users, so users and other nodes are refused as drop targets.
            if (node instanceof UserGroupNode) {
                
                return true;
            }
            return false;
        }
    }
    
    /**
     * Binds an action to one button: every property change of the action, including enabled,
     * copies isEnabled onto the button.
     */
    private abstract class ButtonAction extends AbstractAction implements PropertyChangeListener {
        
        private JButton b;
        public ButtonAction( JButton b ) {
            
            // A null button is rejected at once because propertyChange would otherwise fail later.
            if (b == null) throw new NullPointerException( "button" );
            this.b = b;
            addPropertyChangeListener(this);
            // Setting enabled to false fires a property change, which disables the button
            // immediately.
            setEnabled(false);
        }
        
        /**
         * Reacts to any property change, not only "enabled", by re-reading isEnabled.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            
        	b.setEnabled(isEnabled());
        }
    }

    /**
     * Wraps clipboard node lists in UserNodeSelection so getUserNodeList can resolve them against
     * the users folder.
     */
    private static class UserNodeTransferableFactory implements NodeTransferableFactory {

        public UserNodeTransferableFactory() {

            super();
        }

        public ClipboardTransferable createTransferable(List nodes, int action) throws CommandFailedException {
            
            return new UserNodeSelection(nodes, action);
        }
    }
    
    /**
     * Clipboard and drag payload for user nodes; it records the current server node so
     * getUserNodeList can resolve references later.
     */
    private static class UserNodeSelection extends NodeSelection {
        
        /**
         * Static, so it holds the server node of the most recently created selection for every
         * later getUserNodeList call.
         */
        private static ServerNode serverNode;
        
        public UserNodeSelection(List nodes, int transferAction) throws CommandFailedException {
            
            super(nodes, transferAction);
            
            // Read from the AdministrationModel singleton at construction time.
            serverNode = AdministrationModel.getInstance().getServerNode();
        }

        /**
         * Accepts the node-list data either as a List or as a serialized stream, resolves each
         * ObjectMoniker against the users folder without auto-login or project creation, and drops
         * references that do not resolve.
         */
        public static List getUserNodeList(Transferable transferable) 
                throws CommandFailedException, IOException, UnsupportedFlavorException {
        
            List references = null;
            
            // Uses the nodeListFlavor inherited from NodeSelection.
            Object o = transferable.getTransferData(nodeListFlavor);

            // Null data is turned into a NullPointerException carrying a localized message.
            if (o == null) {
            
                throw new NullPointerException(AdminLocalization.getInstance().
                        getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.getUserNodeList.errorMessage.transferData")); //$NON-NLS-1$
                
            } else if (o instanceof List) {
                
                references = (List) o;
                
            } else if (o instanceof ByteArrayInputStream) {
                
                // Streamed data goes through the filtering stream from createReferenceInputStream.
                ObjectInputStream in = createReferenceInputStream((ByteArrayInputStream) o);

                try {

                    // Any failure while reading, including a rejected class name, is reported as
                    // UnsupportedFlavorException, so callers treat it like unreadable clipboard
                    // content.
                    references = (List) in.readObject();

                } catch (Exception ex) {
                    
                    throw new UnsupportedFlavorException(nodeListFlavor);
                }
                
            } else {
            
                throw new AssertionError("Unsupported class type: " + o.getClass());
            }

            // Sized to the reference count; unresolved entries leave it shorter.
            final Vector nodes = new Vector(references.size());
            final ResolveParam resolveParam = new ResolveParam();
            
            // Without a recorded server or with a server that is not connected the method returns
            // an empty list, which paste validation then sees.
            if (serverNode != null 
                    && serverNode.getConnectionStatus() == Connection.Status.CONNECTED) {
                
                final ProjectNode centralProject = serverNode.getCentralProjectNode();
                assert centralProject.isConnected() : "Central Project not connected";
                final UserGroupNode usersRoot = (UserGroupNode) centralProject.getSpecialFolder(
                        ProjectNode.FolderType.FOLDER_USERS);
                
                resolveParam.setBaseNode(usersRoot);
                // Resolution must not log in or create projects on its own.
                resolveParam.setAutoCreateProject(false);
                resolveParam.setAutoLogin(false);
                
                Iterator itr = references.iterator();
                while (itr.hasNext()) {
                
                    final ObjectMoniker id = (ObjectMoniker) itr.next();
                    Node node = id.resolve(resolveParam);
                    // Unresolved references are skipped.
                    if (node != null) {
                    
                        nodes.addElement(node);
                    }
                }
                
                return nodes;
            }
            
            // Returned for a missing or disconnected server.
            return Collections.EMPTY_LIST;
        }

        private static ObjectInputStream createReferenceInputStream(InputStream input) throws IOException {

            // Deserialization of dropped node lists only resolves classes under the java.,
            // net.lorrerel. and com.dratetro. prefixes; anything else fails with InvalidClassException
            // before its class is loaded.
            return new ObjectInputStream(input) {

                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {

                    // Array class names are unwrapped first, so "[[Lnet.lorrerel.Foo;" is checked as
                    // "net.lorrerel.Foo;" after skipping two '[' and the 'L'; primitive arrays such as
                    // "[I" go straight to the default resolution.
                    String name = desc.getName();
                    int dims = 0;
                    while (dims < name.length() && name.charAt(dims) == '[') {
                        dims++;
                    }
                    if (dims > 0) {
                        if (dims >= name.length() || name.charAt(dims) != 'L') {
                            return super.resolveClass(desc);
                        }
                        name = name.substring(dims + 1);
                    }
                    // The prefixes are compared as written, so for example
                    // "javax.swing.tree.TreePath" is rejected because "javax." does not start with
                    // "java.".
                    if (!name.startsWith("java.") && !name.startsWith("net.lorrerel.") //$NON-NLS-1$ //$NON-NLS-2$
                            && !name.startsWith("com.dratetro.")) { //$NON-NLS-1$
                        throw new InvalidClassException(name, "Unexpected class in node list"); //$NON-NLS-1$
                    }
                    return super.resolveClass(desc);
                }
            };
        }
    }
    
    /**
     * Copy limited to UserNode selections; groups cannot be copied with this action.
     */
    private static class UserCopyAction extends CopyAction {
        
        UserCopyAction() {
        
            setName(AdminLocalization.getInstance().
                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem$UserCopyAction.Name"));
        }

        @Override
        public void actionPerformed(ActionEvent actionEvent) {
        
            // Only delegates to CopyAction, which does the actual copying.
            super.actionPerformed(actionEvent);
        }

        @Override
        protected ActionEnableChecker createEnableChecker() {
        
            // The initializer block inside the anonymous filter registers UserNode as the only
            // accepted class.
            return new NodeFilterEnableChecker(new ClassNodeFilter() { 
            	//anonym class
                { 
                
                    accept(UserNode.class);
                }
            }, true, true);
        }
    }

    /**
     * Only renames the inherited cut action; enablement and behaviour come from CutAction.
     */
    private static class UserCutAction extends CutAction {

        UserCutAction() {
        
            setName(AdminLocalization.getInstance().
                    getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem$UserCutAction.Name"));
        }
    }
    
    /**
     * Paste action that pastes user nodes through UserNodePasteJob and uses its own enable
     * checker.
     */
    private static class UserPasteAction extends PasteAction {

        public UserPasteAction() {
        
            // The inherited name is read and set again unchanged.
            final String name = super.getName();
            setName(name);
        }

        /**
         * Each paste gets an executor that installs the user-specific event visitor.
         */
        @Override
        protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
            
            return new UserPasteActionExecutor(event);
        }
        
        /**
         * Builds a UserNodePasteJob for node-list data and fills target and transferable from the
         * clipboard or drop event through its visitor.
         */
        private class UserPasteActionExecutor extends PasteActionExecutor {
            
            public UserPasteActionExecutor(ActionEvent event) {
             
                super(event);
                
                // The visitor decides how target and transferable are taken for keyboard and drop
                // events.
                setEventVisitor(new UserPasteActionEventVisitor());
            }

            /**
             * Only nodeListFlavor data produces a job; anything else is treated as an assertion
             * failure.
             */
            @Override
            protected AbstractNodeActionJob createNodeActionJob(List nodes) {
             
                // The job's response handler is created by the outer paste action for the parent
                // frame.
                if (getTransferable().isDataFlavorSupported(NodeSelection.nodeListFlavor)) {
                    
                    final NodePasteJob job =
                        new UserNodePasteJob(getParentFrame(), getTargetNode(), getTransferable());
                    job.setResponseHandler(UserPasteAction.this.createResponseHandler(getParentFrame()));
                    return job;
                }
                
                throw new AssertionError("Currently only NodeSelection.nodeListFlavor supported");
            }
            
            /**
             * Keyboard paste takes data from the system clipboard and the first working node as
             * target; drop paste takes both from the drop event. Failures are logged, shown and
             * clear the transferable.
             */
            private class UserPasteActionEventVisitor extends ActionEventVisitor {
                
                @Override
                protected void visitActionEvent(ActionEvent event) {
        
                    // Reads the system clipboard at paste time, not at copy time.
                    final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    setTransferable(clipboard.getContents(this));

                    // An empty clipboard ends the visit with nothing set.
                    if (getTransferable() == null) {
                        return;
                    }

                    try {
                        // check for known flavors
                        if (!getTransferable().isDataFlavorSupported(NodeSelection.nodeListFlavor)) {
                            
                            // The error text is built as the localized prefix, the flavor names
                            // joined by ", " and a closing "]"; two flavors A and B give prefix +
                            // "A, B]".
                            final List dfs = Arrays.asList(getTransferable().getTransferDataFlavors());
                            final Iterator itr = dfs.iterator();
                            String flavors = AdminLocalization.getInstance().
                            getString("com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.visitActionEvent.errorMessage.supportedFlavors"); //$NON-NLS-1$
                            while (itr.hasNext()) {
                            
                                flavors += ((DataFlavor)itr.next()).getHumanPresentableName();
                                if (itr.hasNext()) {
                                
                                    flavors += ", "; //$NON-NLS-1$
                                }
                            }
                            flavors += "]"; //$NON-NLS-1$
                            throw new IllegalArgumentException(
                                    AdminLocalization.getInstance().formatMessage(
                                        "com.dratetro.workgroup.gui.admin.ccs.UserManagementMenuItem.visitActionEvent.errorMessage.invalidDataFlavors", //$NON-NLS-1$
                                        new Object[] {flavors}));
                        }

                        // The first selected node is the paste target and must be a FolderNode.
                        setTargetNode( (FolderNode) getWorkingNodes().get(0) );
            
                        // The working nodes are replaced by the resolved user nodes from the
                        // clipboard, which can be empty when the server is not connected.
                        setWorkingNodes(UserNodeSelection.getUserNodeList(getTransferable()));

                    } catch (Exception e) {
                        
                    	Log.write(e);
                      ShowMessageDialogInvoker.handleException(getParentFrame(), e); 
                        
                      // Clearing the transferable marks this visit as failed.
                      setTransferable(null);
                    }
                }
                
                /**
                 * For drops the target comes from the event rather than from the selection.
                 */
                @Override
                protected void visitNodeDropEvent(NodeDropEvent dropEvent) {
                    
                    try {
                        
                        setTransferable(dropEvent.getTransferable());
    
                        if (getTransferable() == null) {
                            return;
                        }
                        
                        // The drop target must be a FolderNode; a different type lands in the
                        // catch below.
                        setTargetNode((FolderNode) dropEvent.getTarget());
                        
                    } catch (Exception e) {
                        
                    	Log.write(e);
                    	ShowMessageDialogInvoker.handleException(getParentFrame(), e); 
                        
                        setTransferable(null);
                    }
                }
            }
        }

        /**
         * Enablement combines the selection and the clipboard content through
         * UserPasteEnableChecker.
         */
        @Override
        protected ActionEnableChecker createEnableChecker() {
            
            return new UserPasteEnableChecker();
        }
    }
    
    /**
     * Enables paste only for a single FolderNode selection when the clipboard holds a node list
     * that NodePasteJob.validateDestination accepts for the recorded transfer action.
     */
    private static class UserPasteEnableChecker extends PasteAction.PasteEnableChecker {
        
        @Override
        public boolean isActionEnabledFor(List selection) throws CommandFailedException {
         
        	boolean enable = false;
        	
        	try {
        	
	            // Any other selection, or an empty one, leaves enable false.
	            if (selection.size() == 1 && selection.get(0) instanceof FolderNode) {
	                
	                final FolderNode targetNode = (FolderNode) selection.get(0);
	                
	                final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	                // Checking the flavor before getContents avoids reading clipboard contents
	                // that cannot be pasted here.
	                if (clipboard.isDataFlavorAvailable(NodeSelection.nodeListFlavor)) {
	                    
	                    final Transferable theContent = clipboard.getContents(this);
	
	                    if (theContent != null
	                            && theContent.isDataFlavorSupported(NodeSelection.nodeListFlavor)) {
	                        
	                        // Resolves the clipboard references just to validate them.
	                        List nodes = UserNodeSelection.getUserNodeList(theContent);
	                        
	                        // The transfer action recorded with the clipboard data is passed on to
	                        // validation.
	                        final int action = NodeSelection.getTransferAction(theContent);
	                        
	                        enable = NodePasteJob.validateDestination(targetNode, nodes, action);
	                    }
	                }
	            }
        	} catch (IOException ex) {
        	    
        		// IOException is rethrown wrapped; UnsupportedFlavorException is logged and
        		// IllegalStateException ignored, both leaving paste disabled.
        		throw new CommandFailedException(ex);
        		
        	} catch (UnsupportedFlavorException ex) {
        		//nothing to do
        		Log.write(ex);
        		
        	} catch (IllegalStateException ex) {
        		//nothing to do
        	}
        	return enable;
        }

        /**
         * Returns false from isHandleUpdateEvents.
         */
        @Override
        public boolean isHandleUpdateEvents() {
            
            return false;
        }
    }

    /**
     * Paste job that refuses the Everyone group as target and skips nodes whose names already
     * exist in the target group.
     */
    private static class UserNodePasteJob extends NodePasteJob {
        
        public UserNodePasteJob(Component parent, FolderNode target, Transferable transferable) {
        
            super(parent, target, transferable);
        }
        
        @Override
        protected List createNodeList() throws CommandFailedException, IOException,
                UnsupportedFlavorException, Exception {

            // The node list is resolved again at paste time, so it reflects the server state then.
            List nodes = UserNodeSelection.getUserNodeList(getTransferable());

            FolderNode targetNode = getTargetNode();

            boolean valid = false;
            // Copy of the list so nodes can be removed while iterating the original.
            final List<Node> filteredNodes = new ArrayList<Node>(nodes);
            if (targetNode != null) {

                ProjectNode centralProject = JXDKUtilities.getProjectNode(targetNode);
                
                // The Everyone folder of the target's project is the one target this job refuses.
                UserGroupNode everyoneGroup = (UserGroupNode) centralProject.getSpecialFolder(
                                ProjectNode.FolderType.FOLDER_EVERYONE);
                
                // Pasting into the Everyone group sets valid to false, which skips the duplicate
                // scan and returns null.
                valid = !targetNode.equals(everyoneGroup);

                Iterator iter = nodes.iterator();
                while (valid && iter.hasNext()) {
                
                    Node node = (Node) iter.next();
                    // A name match in the target removes that node; for example, pasting userA and
                    // userB into a group that already holds userB leaves [userA].
                    if (JXDKUtilities.findNode(targetNode, node.getName()) != null) {
                    
                        //no duplicates are allowed in the ccs view
                        filteredNodes.remove(node);
                    }
                }
            }
                
            // Validation runs on the filtered list with the job's transfer action.
            if (valid
                    && validateDestination(getTargetNode(), filteredNodes, getTransferAction())) {
            
                return filteredNodes;
            }
        
            // null is returned when the target is refused or validation fails.
            return null;
        }
    }

    /**
     * Holder for the tree adjusting flag; both accessors assert that the caller holds this
     * object's monitor, so every use is wrapped in synchronized on the instance.
     */
    private static class TreeLock {
        
        private boolean valueIsAdjusting;
        
        public boolean isAdjusting() {
            
            // Reading without the lock trips the debug assertion.
            DebugUtilities.assertHoldsLock(this);
            return valueIsAdjusting;
        }
        
        public void setAdjusting(boolean newValue) {
            
            DebugUtilities.assertHoldsLock(this);
            valueIsAdjusting = newValue;
        }
    }
    
    /**
     * Password field with input methods disabled at construction and locked off afterwards.
     */
    private static final class PasswordFieldNoIM extends JPasswordField {
       
        public PasswordFieldNoIM() {
         
            // super is called directly because this class's own override ignores every call.
            super.enableInputMethods(false);
        }

        /**
         * Swallowing later calls keeps input methods off even when Swing or a look and feel tries
         * to switch them on.
         */
        @Override
        public void enableInputMethods(boolean enable) {
      
            // noop
        }
    }
    
    
    /**
     * Returns a pair of effective grant and inherited-only for the can-modify-properties role. For
     * example, no direct role and an inherited grant give (true, true); a direct deny with an
     * inherited grant gives (false, false); a direct grant gives (true, false).
     */
    public static Pair<Boolean, Boolean> canEditProperties(final UserBaseNode userBaseNode) 
            throws CommandFailedException, OperationVetoException {
                    
        GetRolesCommand cmd = GetRolesCommand.create();
        // The regular expression is anchored on both ends, so only the exact official role name
        // matches.
        final String regEx = "^" + AvConstants.EditorSettingsRole.CanModifyPropertyValues.officialName() + "$"; //$NON-NLS-1$
        cmd.setInherited(false);
        cmd.setFilterRegEx(regEx);

        List<GetRolesCommand.RoleInfo> directRoles
            = cmd.executeGetRoles(new ResponseHandler(), userBaseNode);
        // Exactly one match counts as set; zero or several matches count as not set and not
        // granted.
        boolean isDirectSet = directRoles.size() == 1;
        boolean isDirectGranted = directRoles.size() == 1 ? directRoles.get(0).isGranted() : false;
        
        // A second command with inheritance on looks up the role value the node inherits.
        cmd = GetRolesCommand.create();
        cmd.setInherited(true);
        cmd.setFilterRegEx(regEx);

        List<GetRolesCommand.RoleInfo> inheritedRoles
            = cmd.executeGetRoles(new ResponseHandler(), userBaseNode);

        boolean isInheritedSet = inheritedRoles.size() == 1;
        boolean isInheritedGranted 
            = inheritedRoles.size() == 1 ? inheritedRoles.get(0).isGranted() : false;

        // A direct grant wins; otherwise the inherited grant counts only when no direct role is
        // set, so a direct deny yields false.
        Boolean b = isDirectGranted ? Boolean.TRUE : isInheritedGranted && !isDirectSet;
        // True only when the value comes purely from inheritance, which makes updateView lock the
        // radio buttons.
        boolean z = isInheritedSet && !isDirectSet;

        return new Pair<Boolean, Boolean>(b, z);
    }
    
    /**
     * Writes the role on a node: inherit removes any direct setting, otherwise it grants or denies
     * directly; a missing role node raises a localized CommandFailedException.
     */
    public static void setCanEditProperties(final ProjectNode centralProject, UserBaseNode userBaseNode, 
            boolean inherit, boolean grant) 
            throws CommandFailedException, OperationVetoException {
        
        RoleNode roleNode 
            = RoleNode.getRoleNode(centralProject, AvConstants.EditorSettingsRole.CanModifyPropertyValues.officialName());
        
        // The role may not exist on every central project; the panel is then hidden by addNotify,
        // and a direct call still fails here.
        if (roleNode == null) {
            Object[] objects = {};
            CommandFailedException ex = CommandFailedException.format(AdminLocalization.getInstance(), 
                    "net.lorrerel.GUI.admin.ccs.UserManagementMenuItem.EditableCustomPropertiesNotAvailable", objects);
            throw ex;
        }
        
        // REMOVE lets the node fall back to the inherited value, matching the inherit radio
        // button.
        if (inherit) {
        
            ModifyRoleOnUserCommand cmd
                = ModifyRoleOnUserCommand.create(roleNode, ModifyRoleOnUserCommand.REMOVE);
            cmd.executeModifyRoles(new ResponseHandler(), userBaseNode);
            
        } else {
        
            // grant is only consulted when inherit is false.
            if (grant) {
                
                ModifyRoleOnUserCommand cmd
                    = ModifyRoleOnUserCommand.create(roleNode, ModifyRoleOnUserCommand.GRANT);
                cmd.executeModifyRoles(new ResponseHandler(), userBaseNode);
                
            } else {
                
                ModifyRoleOnUserCommand cmd
                    = ModifyRoleOnUserCommand.create(roleNode, ModifyRoleOnUserCommand.DENY);
                cmd.executeModifyRoles(new ResponseHandler(), userBaseNode);
            }
        }
    }

    /**
     * Returns true only when the role node can be found; a null project or a
     * CommandFailedException gives false.
     */
    private boolean getCanEditPropertiesCapability(ProjectNode centralProject) {
        
        RoleNode roleNode = null;

        // A missing project means the capability cannot be shown.
        if (centralProject == null) {
            return false;
        }

        try {
            // A failed lookup is treated like a missing role rather than being reported.
            roleNode = RoleNode.getRoleNode(centralProject, AvConstants.EditorSettingsRole.CanModifyPropertyValues.officialName());
        } catch (CommandFailedException ex) {
            roleNode =  null;
        }
            
        return roleNode != null;
    }

}
