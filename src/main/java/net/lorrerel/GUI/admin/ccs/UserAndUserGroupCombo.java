package net.lorrerel.GUI.admin.ccs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;

/**
 * UserAndUserGroupCombo is a useful class that can be used to easily
 * show a combo for user and user groups. It encapsulates the background
 * loading thread, so that combo can be changed, but the model of the 
 * combo does not get blocked until selection is made.
 */
public class UserAndUserGroupCombo extends JComboBox
{
     
    /**
     * If a component is created using the constructor that takes none of this, 
     * then it is initially an empty combo.
     */
    public UserAndUserGroupCombo()
    {
        super();
        setEditable(false);
    }
    
    /**
     * Should use one of the Load methods to change this to actually contain items.
     */
    private UserAndUserGroupCombo(Object [] aItems)
    {
        super();
    }
    
    /**
     * Should use one of the Load methods to change this to actually contain items.
     */
    private UserAndUserGroupCombo(Vector aItems)
    {
        super();
    }
    
    /**
     * Should use one of the Load methods to change this to actually contain items.
     */
    private UserAndUserGroupCombo(ComboBoxModel aModel)
    {
        super();
    }
    
    /** 
     * This method loads the combo with users by traversing users space till it
     * reaches the user nodes.
     */
    public void loadWithUsers()
    {
        final ServerNode serverNode = AdministrationModel.getInstance().getServerNode();
        
        AvidSwingWorker w = new AvidSwingWorker()
        {
            final List users = new ArrayList();
            
            public Object construct() throws CommandFailedException
            {
                //get the users space
                ProjectNode centralProject = serverNode.getCentralProjectNode();
                UserGroupNode usersRoot = (UserGroupNode) centralProject.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);
                
                users.addAll(getUsersFromNode(usersRoot));
                
                return users;
            }
            
            public void finished()
            {
                // This runs on completion, so any items added in the meantime are discarded.
                removeAllItems();
                // add the instruction item
                addItem(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.UserAndUserGroupsCombo.selectionInstructionsText"));
                for(Iterator it = users.iterator(); it.hasNext();)
                {
                    addItem(new NodeDisplayer((Node) it.next()));
                }
            }
        };
        w.start();
    } //loadWithUsers
    
    /** 
     * This method loads the combo with user groups, including nested ones, by traversing
     * users space till it reaches the user group nodes.
     */
    public void loadWithUserGroups()
    {
        final ServerNode serverNode = AdministrationModel.getInstance().getServerNode();
        
        AvidSwingWorker w = new AvidSwingWorker()
        {
            final List userGroups = new ArrayList();
            
            public Object construct() throws CommandFailedException
            {
                //get the users space
                ProjectNode centralProject = serverNode.getCentralProjectNode();
                UserGroupNode usersRoot = (UserGroupNode) centralProject.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);
                
                userGroups.addAll(getUserGroupsFromNode(usersRoot));
                
                return userGroups;
            }
            
            public void finished()
            {
                removeAllItems();
                // add the instruction item
                addItem(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.ccs.UserAndUserGroupsCombo.selectionInstructionsText"));
                for(Iterator it = userGroups.iterator(); it.hasNext();)
                {
                    addItem(new NodeDisplayer((Node) it.next()));
                }
            }
        };
        w.start();
    } //loadwithUserGroups
    
    /**
     * Recursively collects users from aNode's subtree, descending into every group. If an
     * exception is thrown during traversal, it is swallowed and only the users gathered so far are
     * returned. A user that belongs to several groups appears once for each group.
     */
    private List getUsersFromNode(final Node aNode) 
    {
        final List users = new ArrayList();
        
        //traverse the children of the UserGroupNode to find users
        NodeGenerator nodeGenerator = aNode.children();
        try {
            nodeGenerator.foreach( null, new AbstractVisitorCommand() {
                    public void visitUser(UserNode tempNode) 
                    throws CommandFailedException, OperationVetoException 
                    {
                        users.add(tempNode);
                    }
                    
                    public void visitUserGroup(UserGroupNode tempNode) 
                    throws CommandFailedException, OperationVetoException 
                    {
                        users.addAll(getUsersFromNode(tempNode));
                    }
                });
        } catch (Exception ex) {}
        
        return users;
    } //getUsersFromNode
    
    private List getUserGroupsFromNode(final Node aNode) 
    {
        final List usergroups = new ArrayList();
        
        //traverse the children of the UserGroupNode to find groups
        NodeGenerator nodeGenerator = aNode.children();
        try {
            nodeGenerator.foreach( null, new AbstractVisitorCommand() {        
                    public void visitUserGroup(UserGroupNode tempNode) 
                    throws CommandFailedException, OperationVetoException 
                    {
                        usergroups.add(tempNode);
                        // A group is added before its subgroups are searched, which produces a
                        // pre-order listing.
                        usergroups.addAll(getUserGroupsFromNode(tempNode));
                    }
                });
        } catch (Exception ex) {}
        
        return usergroups;
    } //getUserGroupsFromNode
    
    /**
     * Returns null when nothing is selected or when the instruction item is selected.
     */
    public UserBaseNode getSelectedNode()
    {
        Object sel = getSelectedItem();
        if(sel instanceof NodeDisplayer)
            return (UserBaseNode) ((NodeDisplayer) sel).getNode();
        return null;
    }
    
    // Provide a non-null value for each item.
    private  class NodeDisplayer
    {
        Node mNode;
        
        protected NodeDisplayer(Node aNode)
        {
            mNode = aNode;
        }
        
        /**
         * The display name is read on every call. If reading it fails, an empty string is shown so
         * the combo can still render.
         */
        public String toString()
        {
            try {
                return mNode.getDisplayName();
            } catch (Exception ex) {}
            return "";
        }
        public Node getNode() { return mNode; }
    }
}
