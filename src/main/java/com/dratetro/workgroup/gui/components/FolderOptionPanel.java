package com.dratetro.workgroup.gui.components;

import com.dratetro.workgroup.abplugins.commands.AvGetRolesCommand;
import com.dratetro.workgroup.abplugins.commands.AvModifyRoleOnDbItemCommand;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.attributes.ContentFrozenAttribute;
import net.lorrerel.JXDK.attributes.LocationFrozenAttribute;
import net.lorrerel.JXDK.commands.FreezeCommand;
import net.lorrerel.JXDK.commands.GetRolesCommand;
import net.lorrerel.JXDK.commands.ModifyRoleOnDbItemCommand;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**  
  A GUI component that shows the freeze and privacy settings
  for a folder. The panel contains the following:
  <ul>
  <li>Is Private/Public (whether user access to this folder is restricted)
  <li>Can/Can not create subfolders 
  <li>Can/Can not create Reservations
  <li>Can/Can not edit folder's location
  <li>Can/Can not edit folder's content
  </ul>
  <br>
 */
@SuppressWarnings("serial")
public class FolderOptionPanel extends JPanel
{
	private JCheckBox canCreateSubfolderCheck;
	private JCheckBox canCreateReservationsCheck;
	private JCheckBox publicPrivateCheck;
	private JCheckBox locationNotFrozenCheck;
	private JCheckBox contentNotFrozenCheck;

	/**
	 * Revert values hold the last known state of the node. The defaults (public, everything
	 * allowed, nothing frozen) apply until setNode or a setter replaces them.
	 */
	private boolean revertPublicPrivate = false;
	private boolean revertCreateSubfolder = true;
	private boolean revertCreateReservations = true;
	private boolean revertLocationNotFrozen = true;
	private boolean revertContentNotFrozen = true;

	private ActionListener checkBoxesChangedListener = new CheckBoxesChangedListener();
	
	// the node and its settings that will be affected by changing the checkboxes of this panel
	private Node node;
	private boolean isAdmin = false;
	private boolean isOwner = false;
	
	/**
	 * Buttons, usually an Apply button, that are enabled whenever any checkbox is clicked; nothing
	 * here ever disables them again.
	 */
	private ArrayList<JButton> listenerList = new ArrayList<JButton>();
	
	
	/**
	  Creates a FolderOptionPanel, optionally with a titled border
	  labeled "Folder Options"
	  ("com.dratetro.workgroup.gui.components.FolderOptionPanel.FolderOptions" property).

	  @param showseparator is a boolean that indicates if to
	  show the border of not
	 */
	public FolderOptionPanel(boolean showseparator)
	{
		// Initialize GUI
		initialize(showseparator);
	}


	/**
	 * Enables the controls the user may change: owners and admins can change
	 * the privacy, only admins the other options.
	 * @param isOwner
	 * @param isAdmin
	 */
	public void setIsOwnerOrAdmin(boolean isOwner, boolean isAdmin)
	{
		this.isAdmin = isAdmin;
		this.isOwner = isOwner;
			
		publicPrivateCheck.setEnabled(isOwner || isAdmin);
		canCreateReservationsCheck.setEnabled(isAdmin);
		canCreateSubfolderCheck.setEnabled(isAdmin);
		locationNotFrozenCheck.setEnabled(isAdmin);
		contentNotFrozenCheck.setEnabled(isAdmin);
	}
	

	/**
	  Initialize the GUI components.
	 */
	public void initialize(boolean showseparator)
	{
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;

		if (showseparator)
			setBorder(new TitledBorder(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.components.FolderOptionPanel.FolderOptions")));

		publicPrivateCheck = new JCheckBox();
		publicPrivateCheck.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.components.FolderOptionPanel.FolderIsPrivate"));
		publicPrivateCheck.addActionListener(checkBoxesChangedListener);
		add(publicPrivateCheck, gbc);
		
		canCreateSubfolderCheck = new JCheckBox();
		canCreateSubfolderCheck.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.components.FolderOptionPanel.CanCreateSubfolders"));
		canCreateSubfolderCheck.addActionListener(checkBoxesChangedListener);
		add(canCreateSubfolderCheck, gbc);
		
		canCreateReservationsCheck = new JCheckBox();
		canCreateReservationsCheck.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.components.FolderOptionPanel.CanCreateReservations"));
		canCreateReservationsCheck.addActionListener(checkBoxesChangedListener);
		add(canCreateReservationsCheck, gbc);
		// isAdmin is always false while the constructor runs, so these two checkboxes start
		// disabled until setIsOwnerOrAdmin or setNode enables them; the frozen checkboxes start
		// enabled.
		if (!isAdmin) {
			canCreateSubfolderCheck.setEnabled(false);
			canCreateReservationsCheck.setEnabled(false);
		}
		
		locationNotFrozenCheck = new JCheckBox();
		locationNotFrozenCheck.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.components.FolderOptionPanel.LocationNotFrozen"));
		locationNotFrozenCheck.addActionListener(checkBoxesChangedListener);
		add(locationNotFrozenCheck, gbc);
		
		contentNotFrozenCheck = new JCheckBox();
		contentNotFrozenCheck.setText(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.components.FolderOptionPanel.ContentNotFrozen"));
		contentNotFrozenCheck.addActionListener(checkBoxesChangedListener);
		add(contentNotFrozenCheck, gbc);
	}


	public void addChangeListener(JButton button)
	{
		listenerList.add(button);
	}
	
	/**
	  Returns true if the user can create a subfolder.
	 */
	public boolean canCreateSubfolder()
	{
		return canCreateSubfolderCheck.isSelected();
	}

	/**
	  Returns true if the user can create reservations.
	 */
	public boolean canCreateReservations()
	{
		return canCreateReservationsCheck.isSelected();
	}

	/**
	  Returns true if the folder is marked private.
	 */
	public boolean isPrivate()
	{
		return publicPrivateCheck.isSelected();
	}

	/**
	  Returns true if location of folder is not frozen and can change.
	 */
	public boolean isLocationNotFrozen()
	{
		return locationNotFrozenCheck.isSelected();
	}

	/**
	  Returns true if content of folder is not frozen and can change.
	 */
	public boolean isContentNotFrozen()
	{
		return contentNotFrozenCheck.isSelected();
	}


	/**
	  Returns true if all options are shown, i.e. the user is an admin.
	*/
	public boolean isShowAllOptions() {return isAdmin;}


	/**
	  Returns the current node.
	 */
	public Node getNode()
	{ return node; }

	/**
	  Sets the folder to private (true) or public (false)
	 */
	public void setPrivate(boolean isprivate)
	{
		publicPrivateCheck.setSelected(isprivate);
		revertPublicPrivate = isprivate;
	}

	/**
	  Sets whether subfolders can be created.
	 */
	public void setCreateSubfolders(boolean canCreateSubfolders)
	{
		canCreateSubfolderCheck.setSelected(canCreateSubfolders);
		revertCreateSubfolder = canCreateSubfolders;
	}

	/**
	  Sets whether reservations can be created.
	 */
	public void setCreateReservations(boolean canCreateReservations)
	{
		canCreateReservationsCheck.setSelected(canCreateReservations);
		revertCreateReservations = canCreateReservations;
	}

	/**
	  Sets the ability to change the location.
	 */
	public void setLocationNotFrozen(boolean locationNotFrozen)
	{
		locationNotFrozenCheck.setSelected(locationNotFrozen);
		revertLocationNotFrozen = locationNotFrozen;
	}

	/**
	  Sets the ability to change the content.
	 */
	public void setContentNotFrozen(boolean contentNotFrozen)
	{
		contentNotFrozenCheck.setSelected(contentNotFrozen);
		revertContentNotFrozen = contentNotFrozen;
	}

	/**
	  Sets the current node.
	 */
	public void setNode(final ResponseHandler handler, final Node node)
	{
		// The node is stored at once, but the checkboxes are updated later, when the background
		// job's invokeLater tasks run, so callers reading the checkboxes right after this call
		// still see the old values.
		this.node = node;
		Job job = new Job ()
		{
			public void run ()
			{
				try {

					// private/public
					if (isFolderPrivate(false, handler, node)) {
						SwingTask.invokeLater(new Runnable() { public void run() {
						publicPrivateCheck.setSelected(true);
						publicPrivateCheck.setEnabled(isAdmin || isOwner);
						revertPublicPrivate = true;}});
					} else if (isFolderPrivate(true, handler, node)) {
						// private through a parent folder: cannot be changed here, leave it disabled
						SwingTask.invokeLater(new Runnable() { public void run() {
						publicPrivateCheck.setSelected(true);
						publicPrivateCheck.setEnabled(false);
						revertPublicPrivate = true; }});
					} else {
						SwingTask.invokeLater(new Runnable() { public void run() {
						publicPrivateCheck.setSelected(false);
						publicPrivateCheck.setEnabled(isAdmin || isOwner);
						revertPublicPrivate = false; }});
					}

					// reservation
					if (isPermissionDenied(node, false, "com.dratetro.workgroup.CanSetReservations", handler))
					{
						SwingTask.invokeLater(new Runnable() { public void run() {
						revertCreateReservations = false;
						canCreateReservationsCheck.setSelected(false);
						canCreateReservationsCheck.setEnabled(isAdmin);}});
					} else if (isPermissionDenied(node, true, "com.dratetro.workgroup.CanSetReservations", handler)) {
						// denied through inheritance: leave it disabled
						SwingTask.invokeLater(new Runnable() { public void run() {
						revertCreateReservations = false;
						canCreateReservationsCheck.setSelected(false);
						canCreateReservationsCheck.setEnabled(false);}});
					} else {
						SwingTask.invokeLater(new Runnable() { public void run() {
						revertCreateReservations = true;
						canCreateReservationsCheck.setSelected(true);
						canCreateReservationsCheck.setEnabled(isAdmin);}});
					}

					// subfolder
					if (isPermissionDenied(node, false, "com.dratetro.workgroup.CanCreateSubFolders", handler))
					{
						SwingTask.invokeLater(new Runnable() { public void run() {
						revertCreateSubfolder = false;
						canCreateSubfolderCheck.setSelected(false);
						canCreateSubfolderCheck.setEnabled(isAdmin);}});
					} else if (isPermissionDenied(node, true, "com.dratetro.workgroup.CanCreateSubFolders", handler)) {
						// denied through inheritance: leave it disabled
						SwingTask.invokeLater(new Runnable() { public void run() {
						revertCreateSubfolder = false;
						canCreateSubfolderCheck.setSelected(false);
						canCreateSubfolderCheck.setEnabled(false);}});
					} else {
						SwingTask.invokeLater(new Runnable() { public void run() {
						revertCreateSubfolder = true;
						canCreateSubfolderCheck.setSelected(true);
						canCreateSubfolderCheck.setEnabled(isAdmin);}});
					}

					// location and content
					final boolean isLocationNotFrozen = isLocationNotFrozen(node);
					final boolean isContentNotFrozen = isContentNotFrozen(node);
					
					SwingTask.invokeLater (new Runnable() { public void run() { 
					setLocationNotFrozen (isLocationNotFrozen);
					setContentNotFrozen (isContentNotFrozen);}});
					
				} catch (CommandFailedException e) {
					Log.write(e);
					ShowMessageDialogInvoker.handleException(e);
				} catch (OperationVetoException e) {
					// The commands used here are reads, so a veto is treated as impossible, and if
					// one does happen it surfaces as an AssertionError instead of a dialog.
					throw new AssertionError(e);
				}
			}
		};
		job.start();
	}


	/**
	  Gets whether the folder is private or not. A folder is private
	  if the project's users group has the no-access role set directly
	  on it. If lookUpInheritedSettings is true, the parent folders are
	  checked as well, up to the project node.
	 */
	public boolean isFolderPrivate (boolean lookUpInheritedSettings, ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
	{
		GetRolesCommand cmd = AvGetRolesCommand.create();
		cmd.setInherited(false);
		cmd.setUser(getUsersGroup(node));
		List rolesList = cmd.executeGetRoles(handler, node);

		Iterator iter = rolesList.iterator();
		while (iter.hasNext())
		{
			GetRolesCommand.RoleInfo roleInfo = (GetRolesCommand.RoleInfo) iter.next();
			// The role is compared by name, since the server's role node is never the NOACCESSROLE
			// placeholder; the user is compared with ==, so a match needs the very same instance
			// that the lookup and getUsersGroup return, not merely an equal one.
			if( roleInfo.getRole().getName().equals(AvModifyRoleOnDbItemCommand.NOACCESSROLE.getName()) && 
					roleInfo.getUser() == getUsersGroup(node))
			{
				return true;
			}
		}

		if(lookUpInheritedSettings) {
			// The upward walk stops below the project: a folder directly under the project, or the
			// project itself, ends the search, so settings on the project node are never counted
			// as inherited privacy.
			if (!(node instanceof ProjectNode) && !(node.getParent() instanceof ProjectNode))
				return isFolderPrivate(true, handler, node.getParent());
		}
		return false;
	}

	/**
	  Returns true if the location is *not* frozen. Only the state set
	  directly on the node is considered.
	 */
	public boolean isLocationNotFrozen (Node node) throws CommandFailedException
	{
		return !isAttributeTrue(node, LocationFrozenAttribute.ISLOCATIONFROZEN_DIRECT);
	}

	/**
	  Returns true if the content is *not* frozen. Only the state set
	  directly on the node is considered.
	 */
	public boolean isContentNotFrozen (Node node) throws CommandFailedException
	{
		return !isAttributeTrue(node, ContentFrozenAttribute.ISCONTENTFROZEN_DIRECT);
	}

	private boolean isAttributeTrue (Node node, PropertyKey atrkey) throws CommandFailedException
	{
		NodeProperties atrs = node.properties();
		// flush the cached value so the current state is read
		atrs.flush(atrkey);
		return atrs.getBoolean(atrkey);
	}


	/**
	  Returns true if roleToCheck is denied on the node.
	  If inherited is true, the inherited roles of the users group are checked.
	 */
	private boolean isPermissionDenied(Node node, boolean inherited, String roleToCheck, ResponseHandler handler) throws CommandFailedException, OperationVetoException
	{
		// Without inherited, no user is set, so the roles of every user on the node are checked,
		// not only the users group.
		GetRolesCommand cmd = GetRolesCommand.create ();
		if (inherited)
		{
			cmd.setInherited(true);                
			cmd.setUser(getUsersGroup(node));
		}

		// and get all the roles for this node and see if roleToCheck is denied
		List rolesList = cmd.executeGetRoles(handler, node);
		Iterator iter = rolesList.iterator();
		while (iter.hasNext())
		{
			GetRolesCommand.RoleInfo roleInfo = (GetRolesCommand.RoleInfo) iter.next();
			// Only an explicit denial counts; a role that is absent, or granted, means the
			// permission is not denied.
			if( roleInfo.getRole().getName().equals(roleToCheck) && !roleInfo.isGranted())
			{
				return true;
			}
		}
		return false;
	}


	private UserGroupNode getUsersGroup (Node node) throws CommandFailedException
	{
		return (UserGroupNode) JXDKUtilities.getProjectNode(node).getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);
	}
		
	
	/**
	  Applies the dialog settings to node
	 */
	public void performApply (ResponseHandler responseHandler, Node node)
	{
		if (node == null) {return;}
		
		this.node = node;
		try {
			// The privacy role is changed only when the checkbox is enabled and differs from the
			// state set directly on the node, so applying an unchanged panel sends no command and a
			// folder private only through a parent gets no role of its own.
			if (publicPrivateCheck.isEnabled() && isFolderPrivate (false, responseHandler, node) != isPrivate()) {
				// private grants the no-access role to the users group, public removes it
				RoleModificationCommand.Modification modification = isPrivate() ? RoleModificationCommand.GRANT : RoleModificationCommand.REMOVE;
				ModifyRoleOnDbItemCommand roleCmd = AvModifyRoleOnDbItemCommand.create(AvModifyRoleOnDbItemCommand.NOACCESSROLE, getUsersGroup(node), modification);
				// The role change on the node runs while holding the node's monitor, so it is
				// serialized with other code that synchronizes on the same node.
				synchronized (node) {
					roleCmd.execute(responseHandler, node);
				}
			}
			revertPublicPrivate = isPrivate();
			
			// set freezes
			if (locationNotFrozenCheck.isEnabled() && locationNotFrozenCheck.isSelected() != revertLocationNotFrozen)
			{
				FreezeCommand freezeLocation = FreezeCommand.create ();
				freezeLocation.setLocationFrozen(!locationNotFrozenCheck.isSelected());
				freezeLocation.executeFreeze(responseHandler, node);
			}
			if (contentNotFrozenCheck.isEnabled() && contentNotFrozenCheck.isSelected() != revertContentNotFrozen)
			{
				FreezeCommand freezeContent = FreezeCommand.create ();
				freezeContent.setContentFrozen(!contentNotFrozenCheck.isSelected());
				freezeContent.executeFreeze(responseHandler, node);
			}

			if (canCreateReservationsCheck.isEnabled() && canCreateReservationsCheck.isSelected() != revertCreateReservations)
			{
				// Allowing reservations removes the denial from the users group instead of
				// granting the role, so the folder falls back to what it inherits; disallowing
				// adds an explicit deny.
				RoleModificationCommand.Modification modification = canCreateReservations() ? RoleModificationCommand.REMOVE : RoleModificationCommand.DENY;
				RoleNode resrole = RoleNode.getRoleNode (JXDKUtilities.getProjectNode(node), "com.dratetro.workgroup.CanSetReservations");
				ModifyRoleOnDbItemCommand resRoleCmd = ModifyRoleOnDbItemCommand.create (resrole, getUsersGroup(node), modification);
				resRoleCmd.execute(responseHandler, node);
				revertCreateReservations = canCreateReservations();
			}

			if (canCreateSubfolderCheck.isEnabled() && canCreateSubfolderCheck.isSelected() != revertCreateSubfolder)
			{
				RoleModificationCommand.Modification modification = canCreateSubfolder() ? RoleModificationCommand.REMOVE : RoleModificationCommand.DENY;
				RoleNode resrole = RoleNode.getRoleNode (JXDKUtilities.getProjectNode(node), "com.dratetro.workgroup.CanCreateSubFolders");
				ModifyRoleOnDbItemCommand resRoleSubCmd = ModifyRoleOnDbItemCommand.create(resrole, getUsersGroup(node), modification);
				resRoleSubCmd.execute(responseHandler, node);
				revertCreateSubfolder = canCreateSubfolder();
			}
			// reload the settings from the node to update the checkboxes
			setNode (responseHandler, node);
		}
		catch (CommandFailedException e) 
		{
			Log.write(e);
			ShowMessageDialogInvoker.handleException(e);
		} catch (OperationVetoException e) {
			Log.write(e);
		}
	}

	/**
	 * Applies to the node last passed to setNode or performApply, on a background Job;
	 * performApply returns at once if no node was set yet.
	 */
	public void performApply (final ResponseHandler handler)
	{
		Job cmd = new Job () {
			public void run() {
				performApply(handler, node);
			}
		};
		cmd.start();
	}
	
	/**
	 * Restores the values last loaded from the node or set through the setters; neither the node
	 * nor the change-listener buttons are affected.
	 */
	public void revert ()
	{
		publicPrivateCheck.setSelected(revertPublicPrivate);
		canCreateReservationsCheck.setSelected(revertCreateReservations);
		canCreateSubfolderCheck.setSelected(revertCreateSubfolder);
		locationNotFrozenCheck.setSelected(revertLocationNotFrozen);
		contentNotFrozenCheck.setSelected(revertContentNotFrozen);
	}
	

	
	/**
	 * Any click, even one that puts a checkbox back to its loaded value, enables the registered
	 * buttons.
	 */
	private class CheckBoxesChangedListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			for(JButton button : listenerList)
				button.setEnabled(true);
		}
	}


	/**
	 * Enables or disables the Public/Private checkbox.
	 * @param enabled
	 */
	public void setPublicPrivateEnabled(boolean enabled)
	{
		publicPrivateCheck.setEnabled(enabled);
	}


}
