/*
 * Provides a New Folder command that creates an abstract folder under the selected node, after a
 * dialog collects a name, an optional new owner and folder options. Each invocation gets an
 * AvNewFolderExecutor, which shows an AvNewFolderDialog and, when it closes with result 0, copies
 * the name, comment and chosen owner out of it. For each working node the executor then creates
 * the folder, sets its owner and passes the new node back to the same dialog so it can apply the
 * folder options. The dialog loads admin, privacy, ownership-behavior and owner data through
 * workers and uses them to decide which owner and option controls can be edited.
 * NewFolderEnableChecker decides when the action is enabled.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.commands.ownership.GetOwnershipBehaviorCommand;
import com.dratetro.workgroup.abplugins.commands.ownership.OwnershipBehavior;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.components.FolderOptionPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractActionEnableChecker;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.PermissionEnableChecker;
import net.lorrerel.GUI.combobox.CommentComboBox;
import net.lorrerel.GUI.combobox.UserTreeComboBox;
import net.lorrerel.GUI.components.AdvancedDialog;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.CharacterFilterDocument;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.CreateFolderCommand;
import net.lorrerel.JXDK.commands.GetOwnerCommand;
import net.lorrerel.JXDK.commands.SetOwnerCommand;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.security.CreateFolderPermission;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.platform.PlatformManager;

/**
 * The New Folder action.
 * <p>
 * This action provides the "New Folder" command, which creates an abstract
 * folder below the selected node.
 */
public class AvNewFolderAction extends AbstractNodeAction {

    private static final long serialVersionUID = 3616730482742606129L;

    public AvNewFolderAction()
    {
        super(null, KeyEvent.VK_N);
        putValue(Action.SMALL_ICON, UIManager.getIcon("FileChooser.newFolderIcon"));
        
        // Only the width is checked: if the platform returns, say, a 32x32 icon, it is scaled to
        // 48x48, while a 48-pixel-wide image is used as it is.
        RenderedImage largeImage = PlatformManager.getSpecialIcon(PlatformManager.IconType.FOLDER_ICON, 48);
        if (largeImage.getWidth() != 48) {
            largeImage = ImageUtilities.getScaledRenderedImage(largeImage, 48, 48);
        }
        putValue("LargeIcon", RendererUtilities.createRenderedImageIcon(largeImage));
        
        // Marks the action as one that opens a dialog before it runs.
        setShowsDialog(true);
    }

    protected String getNameLocalizationKey()
    {
        return "net.lorrerel.GUI.actions.NewFolderAction.Name";
    }

    protected String getMnemonicLocalizationKey()
    {
        return "net.lorrerel.GUI.actions.NewFolderAction.Mnemonic";
    }

    protected ActionEnableChecker createEnableChecker()
    {
        return new NewFolderEnableChecker();
    }

    /**
     * A new executor is built for each action event, so the dialog state it holds (name, comment,
     * owner) belongs to that single invocation.
     */
    protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent actionEvent)
    {
        return new AvNewFolderExecutor(actionEvent);
    }

/**
     * Handles the showing of the {@link AvNewFolderDialog},
     * Creation of the CreateFolderCommands
     */
    private class AvNewFolderExecutor extends AsynchronousExecutor {
        /**
         * These fields are filled only in showDialog and are read later by performAction for every
         * working node, so all nodes get the same name, comment and owner.
         */
        private String name = null;

        private String comment = null;

        private UserNode newOwner = null;

        private AvNewFolderDialog dialog;

        public AvNewFolderExecutor(ActionEvent actionEvent)
        {
            super(actionEvent);
        }

        /**
         * Result 0 is the accepted case; the values are read only after the dialog has closed,
         * because the chosen owner is captured in the dialog's removeNotify. Any other result
         * returns false.
         */
        protected boolean showDialog(Component parent, Object args)
                throws CommandFailedException, OperationVetoException
        {
            // The dialog is kept in a field because performAction later calls performApply on it
            // for each new folder.
            dialog = new AvNewFolderDialog(getWorkingNodes());
            switch (dialog.showDialog(parent)) {
            case 0:
                name = dialog.nameField.getText();
                comment = dialog.commentBox.getText();
                // This is null when the owner chooser was disabled, which means no owner change is
                // made.
                newOwner = dialog.getLastUser();
                return true;
            default:
                return false;
            }
        }

        /**
         * The steps run in a fixed order: create the folder, then set its owner, then apply the
         * folder options. The last two need the DbNode that the create command returns.
         */
        protected void performAction(Node node, ResponseHandler responseHandler)
                throws CommandFailedException, OperationVetoException
        {
            //create the new folder as an abstract folder
            CreateFolderCommand createAbstractAssetFolderCommand = CreateFolderCommand.create(name.trim());
            // Per the setters, the folder is created as an abstract folder with the folder MIME
            // type and no local copy.
            createAbstractAssetFolderCommand.setCreateLocalCopy(false);
            createAbstractAssetFolderCommand.setAbstractFolder(true);
            createAbstractAssetFolderCommand.setMimeType(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
            createAbstractAssetFolderCommand.setComment(comment);
            PropertyList properties = new PropertyList();
            //forwards the comment to the target
            properties.put(AvPropertyKeys.COMMENT_FORWARD_TO_TARGET, comment);
            // The display name is taken untrimmed, while the folder itself is created with the
            // trimmed name. For example, " Clips " creates "Clips" but forwards " Clips " as the
            // display name.
            properties.put(PropertyKey.DISPLAY_NAME_FORWARD, name);
            createAbstractAssetFolderCommand.setProperties(properties);
            DbNode newNode = createAbstractAssetFolderCommand.execute(
                    responseHandler, node);
           
			//set owner
			if (newOwner!= null) {
				// Runs only when a user was selected in an enabled owner chooser; otherwise the
				// new folder keeps whatever owner the create command gave it.
				SetOwnerCommand cmd = SetOwnerCommand.create(newOwner);
                cmd.executeSetOwner(responseHandler, newNode);
            }
            
			
			//apply the folder options
            dialog.performApply(responseHandler, newNode);
        }
    }

    /**
     * The Dialog for the New Folder command
     */
    protected class AvNewFolderDialog extends AdvancedDialog {

        private static final long serialVersionUID = 3256444724410922292L;

        static final String DIALOG_NAME = "av.new.folder.dialog";

        static final String NAME_FIELD = "av.new.folder.name";

        static final String COMMENT_FIELD = "av.new.folder.comment";

        static final String USER_CHOOSER = "av.new.folder.user.chooser";

        protected JTextField nameField;

        protected CommentComboBox commentBox;
        
        protected UserTreeComboBox userComboBox;

        private FolderOptionPanel folderOptions;

        /**
         * These flags are written by the background worker started in the constructor and read by
         * its finished step and by canChangeOwner; enableAdvancedPanel is cleared only for one
         * specific server error code.
         */
        boolean enableAdvancedPanel = true;
        
        /**
         * While true, performApply passes the folder options on to the new folder.
         */
        boolean updateRoles = true;
        
        boolean isAdmin;
        
        boolean isPrivate;

        /**
         * Set in removeNotify from the owner chooser's selection; getLastUser returns it only if
         * the chooser is enabled.
         */
        private UserNode user;
        
        /**
         * the current logged in user is the owner of the location folder
         */
        private boolean isOwner;
        
        /**
         * The location's ownership behavior. It stays null if the worker has not finished or
         * stopped early, and canChangeOwner then ignores it.
         */
        private OwnershipBehavior behavior;
        /**
         * the current owner of the location folder
         */
        private UserNode owner;

        /**
         * Requires a non-empty workingNodes list, since both workers read its first element. The
         * basic panel is built first, then the option panel that the worker and the advanced panel
         * both use.
         */
        public AvNewFolderDialog(List workingNodes) throws CommandFailedException, OperationVetoException
        {
            setIcon(AvNewFolderAction.this.getLargeIcon());
            String defaultTitle = "New folder";
            setTitle(GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.gui.actions.AvNewFolderAction.AvNewFolderDialog.Title",
                    new Object[] {defaultTitle}));
            setDialogComponentName(AvNewFolderDialog.DIALOG_NAME);

            initBasicOptions();
            
            folderOptions =  new FolderOptionPanel(false);
            
            // construct runs the server queries for the first working node, and finished applies
            // the results to the folder option panel.
            new AvidSwingWorker() {
            	
            	public Object construct() throws Exception
                {
            		
            		Node node = (Node) workingNodes.get(0);
                    try {
                    	
                        // The queries run in order; if one throws the handled server error, the
                        // later ones are skipped and their fields keep their defaults.
                        isAdmin = JXDKUtilities.isCurrentUserAdmin(node);
                        
                        isPrivate = folderOptions.isFolderPrivate(true, new ResponseHandler(), node);
                        
                        GetOwnershipBehaviorCommand cmd = GetOwnershipBehaviorCommand.create();
                        behavior = cmd.execute(new ResponseHandler(), node);
                        

                        if (node instanceof DbNode) {
                            // Ownership is checked by reference identity, so isOwner holds only
                            // when both calls return the same UserNode instance. Nodes that are
                            // not DbNodes never count as owned.
                            owner = GetOwnerCommand.create().executeGetOwner(new ResponseHandler(), (DbNode) node);
                            UserNode currentUser = JXDKUtilities.getProjectNode(node).getCurrentUser();
                            isOwner =  owner == currentUser;
                        }
                        else {
                            isOwner = false;
                        }
                        
                        
                    }
                    catch (ServerCommandFailedException e) {
                        // Only this server error code hides the advanced panel; any other server
                        // failure is rethrown out of construct.
                        if(e.getErrorCode() == -1986460927) {
                            enableAdvancedPanel  = false;
                        }else {
                            throw e;
                        }
                    }
                    return null;
                }

                public void finished()
                {
                	// The owner-or-admin flag requires both ownership of the location and the
                	// right to change the owner, while the admin flag is passed through unchanged.
                	folderOptions.setIsOwnerOrAdmin(isOwner && canChangeOwner(), isAdmin);
                	
                	folderOptions.setPrivate(isPrivate);
                	folderOptions.setCreateSubfolders(true);
                	folderOptions.setCreateReservations(true);

                	// Public/private can be switched only when the location is not already private
                	// and the user may change ownership.
                	folderOptions.setPublicPrivateEnabled(!isPrivate && canChangeOwner());
                	folderOptions.setContentNotFrozen(true);
                	folderOptions.setLocationNotFrozen(true);
                	
                    // This repeats the check in initAdvancedPanel because the flag is set by this
                    // worker, which may finish after that panel has been built.
                    if(enableAdvancedPanel == false) setAdvanced(null);
                }

            }.start();
            
            initAdvancedPanel(workingNodes);
            
            
        	
        }

        /**
         * True for admins and owners of the location folder, or when the ownership behavior is
         * OwnerIsCreator, meaning the creator may own the new folder.
         */
        private boolean canChangeOwner() {
        	return isAdmin || isOwner || behavior == OwnershipBehavior.OwnerIsCreator;
        	       
        }
        
        /**
         * Called by the executor once for each newly created folder.
         */
        public void performApply(ResponseHandler responseHandler, Node folder) throws CommandFailedException, OperationVetoException
        {
            if(updateRoles) {
            	folderOptions.performApply(responseHandler, folder);
            }
            
        }

        private void initBasicOptions()
        {
            // Each label uses the default cell, and each value uses REMAINDER to end its row, so
            // every label and field pair forms one row. The value's weightx of 1.0 gives it all
            // the extra width.
            JPanel basicPanel = new JPanel(new GridBagLayout());

            GridBagConstraints gbcLabel = new GridBagConstraints();
            gbcLabel.fill = GridBagConstraints.HORIZONTAL;
            gbcLabel.insets = new Insets(4, 4, 4, 4);

            GridBagConstraints gbcValue = new GridBagConstraints();
            gbcValue.gridwidth = GridBagConstraints.REMAINDER;
            gbcValue.fill = GridBagConstraints.HORIZONTAL;
            gbcValue.weightx = 1.0;
            gbcValue.insets = new Insets(4, 4, 4, 4);

            String labelName = GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.NewFolderDialog.NameLabel.Text");
            JLabel label = new JLabel(labelName);
            basicPanel.add(label, gbcLabel);
            nameField = new JTextField(20);
            nameField.setName(NAME_FIELD);
            // The filename document limits the characters that can be typed into the name.
            nameField.setDocument(CharacterFilterDocument.getFilenameDocument());
            basicPanel.add(nameField, gbcValue);

            String labelComment = GuiLocalization.getInstance().getString(
                    "net.lorrerel.GUI.NewFolderDialog.CommentLabel.Text");
            JLabel labelC = new JLabel(labelComment);
            basicPanel.add(labelC, gbcLabel);
            
            // The comment box stays hidden, but its text is still read by the executor and saved
            // to settings in showDialog.
            commentBox = new CommentComboBox();
            commentBox.setName(COMMENT_FIELD);
            commentBox.setRequestFocusEnabled(true);
            commentBox.setFont(label.getFont());
            basicPanel.add(commentBox, gbcValue);

            //hide comment field
            commentBox.setVisible(false);
            labelC.setVisible(false);
            super.setBasic(basicPanel);

        }

        /**
         * Builds the owner chooser and the folder options, and fills the owner chooser only the
         * first time the advanced panel is shown.
         */
        private void initAdvancedPanel(final List workingNodes)
        {

            JPanel advancedPanel = new JPanel(new GridBagLayout());

            userComboBox = new UserTreeComboBox();
            userComboBox.setName(USER_CHOOSER);

            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(7, 7, 7, 7);
            advancedPanel.add(new JLabel(GuiLocalization.getInstance().getString(
                    "com.dratetro.workgroup.gui.actions.AvNewFolderAction.AvNewFolderDialog.OwnerLabel.Name")), gridBagConstraints);
            Dimension size = userComboBox.getPreferredSize();
            // Keeps the chooser's preferred height but fixes its width at 250 pixels.
            size.width = 250;
            userComboBox.setPreferredSize(size);
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            advancedPanel.add(userComboBox, gridBagConstraints);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            advancedPanel.add(folderOptions, gridBagConstraints);
            
            super.setAdvanced(advancedPanel);
            
            getAdvanced().addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt)
                {
                    // Reacts only when the advanced panel becomes visible, and then looks up the
                    // project and the current user in a worker.
                    if(evt.getPropertyName().equals("PROPERTY_ADVANCED_VISIBLE") && evt.getNewValue() == Boolean.TRUE) {
                        new AvidSwingWorker() {
                            ProjectNode projectNode = null;
                            // This worker's own user field, separate from the dialog's user field.
                            UserNode user = null;
                                public Object construct() throws Exception
                                {
                                	projectNode = JXDKUtilities.getProjectNode((Node) workingNodes.get(0));
                                	
                                    user = projectNode.getCurrentUser();
                                    return null;
                                }

                                public void finished()
                                {
                                    // Users who may change ownership get an enabled chooser preset
                                    // to themselves. Everyone else sees the location owner in a
                                    // disabled chooser, which makes getLastUser return null.
                                    if(canChangeOwner()) {
                                        userComboBox.setProjectNode(projectNode, user);
                                        userComboBox.setEnabled(true);
                                    }else {
                                    	if(owner != null) userComboBox.setProjectNode(projectNode, owner);
                                    	userComboBox.setEnabled(false);
                                    	// keep the owner chooser disabled when something enables it again
                                    	userComboBox.addPropertyChangeListener(new PropertyChangeListener() {
                                    		
                                    		public void propertyChange(PropertyChangeEvent evt) {
                                    			if(evt.getPropertyName().equalsIgnoreCase("enabled") && evt.getNewValue() == Boolean.TRUE) {
                                    				userComboBox.setEnabled(false);
                                    				AvNewFolderDialog.this.removePropertyChangeListener(this);
                                    			}
                                    		}
                                    		
                                    	});
                                    }
                                }
                            }.start();

                    }

                }
            });

            // enableAdvancedPanel may still be true here because the worker started in the
            // constructor may not have run yet; its finished step hides the panel in that case.
            if (this.enableAdvancedPanel == false) {
                super.setAdvanced(null);
            }

        }
        
        /**
         * The owner is taken only when the chooser is enabled, so users without ownership rights
         * cannot change the owner.
         */
        private UserNode getLastUser() {
        	
        	return userComboBox.isEnabled() ? user : null;
        }

        public int showDialog(Component owner)
        {
            int res = super.showDialog(owner);
            // The comment history is saved whatever button closed the dialog.
            commentBox.saveToSettings();

            return res;
        }
        
        /**
         * Captures the selected owner while the chooser is still part of the dialog; a selection
         * that is not a UserNode leaves user unchanged.
         */
        public void removeNotify() {
        	UserBaseNode selectedUser = null;
        	selectedUser = userComboBox.getSelectedUserItem();
        	selectedUser = userComboBox.getSelectedUserItem();
            if(selectedUser instanceof UserNode) user = (UserNode) selectedUser;
            super.removeNotify();
        }
    }

    private static class NewFolderEnableChecker extends AbstractActionEnableChecker {

        PermissionEnableChecker permissionCheck = new PermissionEnableChecker(new CreateFolderPermission(), false);
        NewFolderEnableChecker()
        {
            super(false);
            setHandleUpdateEvents(true);
        }

        /**
         * Accepts only DbNodes in a connected project, and then only if the create-folder
         * permission check passes; nodes with no project are rejected.
         */
        public boolean acceptNode(Node node) throws CommandFailedException
        {
            if (!(node instanceof DbNode)) return false;

            ProjectNode project = JXDKUtilities.getProjectNode(node);

            if (project != null && project.isConnected()) {
                return permissionCheck.acceptNode(node);
            }
            else {
                return false;
            }
        }

        /**
         * No node properties need to be prefetched for this check.
         */
        public Collection getKeys()
        {
            return Prefetchable.NO_KEYS_NEEDED;
        }
    }

 
}
