/*
 * Fetches role assignments from the server and turns them into RoleInfo records. execute picks one
 * of two op codes from the inherited flag. Each path checks the filter fields and builds a
 * ParamList, then getRoleInfoList runs that op through block iteration and collects the parsed
 * rows from every block. The user, role, regex and all-roles settings are plain fields, so they
 * must be set before execute and they stay in place for any later call on the same instance. Rows
 * whose role matches the project's owner role are dropped from the result.
 */
package net.lorrerel.JXDK.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.MalformedDataException;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.util.BlockHandler;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;
import net.lorrerel.common.ToStringHelper;

/**
 * use this command to get either all role assignments within a project or
 * the explicit and inherited role assignments for a specific user or group.
 */
public class GetRolesCommand implements Command<List<GetRolesCommand.RoleInfo>>, Param {
    
    
    /** op code of the Get Role Assignments command */         
    private static final String GETROLESCOMMAND = "AuthGetAssignments";

    /** op code of the Get Inherited Role Assignments command */              
    private static final String GETINHERITEDROLESCOMMAND = "AuthGetAssignmentsInherited";

    /** name of user to get roles for */           
    private static final String USERNAME = "UserName";
    
    /** node handle of user to get roles for */     
    private static final String USERHANDLE = "UserHandle";

    /** name of role to get assignment for */           
    private static final String ROLENAME = "RoleName";

    /** handle of role to get assignment for */           
    private static final String ROLEHANDLE = "RoleHandle";
    
    
    /** node handle to get role for */   
    private static final String FILTERNODEHANDLE = "ObjectHandle_";
    
    /** regular expression filter for selection of nodes */           
    private static final String FILTER_REGEX = "RegExpression";    
    
    /** indicates whether role is granted (false->denied) */               
    private static final String GRANTED = "GrantOrDeny";

    /** assignments block */   
    private static final String ASSIGNMENTS = "Assignments";
                                
    /** number of returned assignment items */                            
    private static final String COUNT = "Count";
                                
    /** node handle of returned assignment items */                                    
    private static final String OBJECTHANDLE = "ObjectHandle";
                                
                                
    /** iteration cursor */                                
    private static final String ITERATORHANDLE = "IteratorHandle";

    
    /**
     * Optional user or group filter, sent by name; the inherited op requires it unless the target
     * node is itself a user or group.
     */
    private UserBaseNode user;
    /**
     * Optional role filter, sent by name; only the direct op accepts it, and the inherited op
     * rejects it.
     */
    private RoleNode role;
    /**
     * Chooses AuthGetAssignmentsInherited over AuthGetAssignments when execute branches.
     */
    private boolean inherited;
    /**
     * When true on a non-user node, the direct op is sent without the node handle, so the query is
     * no longer limited to that node; user nodes and the inherited op refuse it.
     */
    private boolean requestAllRoles;
    /**
     * Sent to the server only when the connection's capabilities include role-assignment
     * filtering; otherwise it is left out without any error.
     */
    private String filterRegEx;

    /** 
     * Get command
     */       
    public static GetRolesCommand create() {
        // Instances come from the CommandFactory, which is why the constructor below is protected.
        return CommandFactory.getInstance().createParam(GetRolesCommand.class);
    }

    /**
     * Get inherited roles of a user or group command
     */          
    public static GetRolesCommand createGetInheritedRolesFor(final UserBaseNode user) { 
        // The returned command already has the inherited flag on, so execute goes straight to
        // executeGetInheritedRoles.
        GetRolesCommand c = create();
        c.setInherited(true);
         // sets user filter,
        // if an InheritedRolesFor() method is called with a user node parameter,
        // the user param will be replaced with the node parameter
        c.setUser(user);
        return c;
    }
    
    protected GetRolesCommand() { /* empty */ }
    
    /**
     * use this method to either specify an inherited get roles command
     * @param theInherited true to use the inherited get role command which
     * calculates the explicit and inherited role assignments of a given user 
     * element  
     */
    public void setInherited( final boolean theInherited ) {
        inherited = theInherited;
    }
    
    public boolean isInherited() {
        return inherited;
    }


    public String getFilterRegEx() {
        return filterRegEx;
    }

    public void setRequestAllRoles( final boolean b ) {
        requestAllRoles=b;
    }
    public boolean isRequestAllRoles() {
        return requestAllRoles;
    }

    public void setFilterRegEx( final String filterRegEx ) {
        this.filterRegEx = filterRegEx;
    }



    public void setUser(final UserBaseNode theUserFilter) {
        user=theUserFilter;
    }
    
    public UserBaseNode getUser() {
        return user;
    }

    public void setRole(final RoleNode theRoleFilter) {
        role=theRoleFilter;
    }
    
    public RoleNode getRole() {
        return role;
    }
    
    
    public List<RoleInfo> executeGetRoles( final ResponseHandler responseHandler, final Node node ) 
                                      throws CommandFailedException, OperationVetoException {
        return execute(responseHandler, node);
    }
    
    
    public List<RoleInfo> execute(final ResponseHandler responseHandler, final Node node) throws CommandFailedException, OperationVetoException {
        // A non-database node yields null rather than an empty list, so callers must check for
        // null.
        if (!(node instanceof DbNode)) return null;

        try {
            // This start event is paired with the end event in the finally block, so listeners get
            // the end event even when a validation check throws IllegalArgumentException.
            responseHandler.fireOperationEvent(node, getClass().getName(), true, 3);

            if (isInherited()) {
                return executeGetInheritedRoles(responseHandler, (DbNode)node);
            } else {
                return executeGetDirectRoles(responseHandler, (DbNode)node);
            }

        } finally {
            responseHandler.fireOperationEvent(node, getClass().getName(), false);
        }
    }
    
    private List<RoleInfo> executeGetInheritedRoles(final ResponseHandler responseHandler, final DbNode node) throws CommandFailedException, OperationVetoException {
        // All three checks run before any request is built: asking for all roles, a non-user node
        // with no user filter, and a role filter are each refused.
        if (requestAllRoles)
            throw new IllegalArgumentException("cannot request inherited roles on a whole project (see setRequestAllRoles())");

                    
        if (!(node instanceof UserBaseNode) && user==null)
            throw new IllegalArgumentException("user is required when retrieving inhertied roles");        
        
        if (role!=null)
            throw new IllegalArgumentException("cannot use role filter when retrieving inhertied roles (see setRole())");                                        
        
        // check node input params
        
        ParamList inParams = new ParamList();        
                
        // Example: for a folder node with a user filter named editors, the op gets ObjectHandle_
        // set to the folder's handle and UserName set to editors; for a user node, that node's own
        // name fills UserName and the user field is not read.
        if (node instanceof UserBaseNode) {
            inParams.set(USERNAME, node.getName());        
        } else {
            inParams.set(FILTERNODEHANDLE, node.getHandle());
            inParams.set(USERNAME, user.getName());
        }

        return getRoleInfoList(responseHandler, node, GETINHERITEDROLESCOMMAND, inParams);
                   
    }

    private List<RoleInfo> executeGetDirectRoles(final ResponseHandler responseHandler, final DbNode node) throws CommandFailedException, OperationVetoException {
        // A user node already names the user, so a second user filter and the all-roles switch are
        // both refused here.
        if (node instanceof UserBaseNode && user!=null)
            throw new IllegalArgumentException("cannot use user filter with user node");
            
        if (node instanceof UserBaseNode && requestAllRoles)
            throw new IllegalArgumentException("getting global user roles always requests all roles");        
    
        // check node input params
        
        ParamList inParams = new ParamList();        
                
        // Example: a project node with requestAllRoles true and a role filter sends only RoleName,
        // while a folder node with no filters sends just ObjectHandle_ for that folder.
        if (node instanceof UserBaseNode) {
            inParams.set(USERNAME, node.getName());        
        } else {

            // build iteratable parameters
            
            if (!requestAllRoles)
                inParams.set(FILTERNODEHANDLE, node.getHandle());
                
            if (user!=null) {
                inParams.set(USERNAME, user.getName());                            
            }
        }
        
        // The role filter is added in both branches, for user nodes and for other nodes alike.
        if (role!=null) {
            inParams.set(ROLENAME, role.getName());
        }
        
        return getRoleInfoList(responseHandler, node, GETROLESCOMMAND, inParams);
    }
    
    
    private List<RoleInfo> getRoleInfoList(final  ResponseHandler responseHandler,
                                           final  DbNode node, 
                                           final String opCode, 
                                           final ParamList inParams) 
        throws CommandFailedException, OperationVetoException {
        // discard results where role is owner
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        // The owner role name is looked up once per call and reused by every block's parse, which
        // costs one extra server command before the role query runs.
        String ownerRoleName = getOwnerRoleName(project);

        final List<RoleInfo> roleInfoList = new ArrayList<RoleInfo>();
        
        if (getFilterRegEx()!=null && 
              node.getConnection().getServerInfo().getCapabilities().contains(
                                          CapabilityType.GET_ROLE_ASSIGNMENTS_FILTERING_CAPABLE)
                                          ) {
            inParams.set(FILTER_REGEX, getFilterRegEx());                              
        }
                                            
            // The handler runs once for each iteration block the server returns and appends that
            // block's rows, so the final list keeps the server's order across blocks.
            BlockIteratorUtilities.foreachIterationBlock(
                                       responseHandler, node, opCode, inParams, new BlockHandler() {
                public void handleBlock(ParamList _outParams) throws CommandFailedException, OperationVetoException {
                    // assignments: { usernode, groupnode, objectnode, rolenode, boolean granted/denied }
                    roleInfoList.addAll( parseOutput(node, ownerRoleName, _outParams) );
            }});
                                                
        // The caller gets a read-only view; trying to add to it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(roleInfoList);        
    }


    private List<RoleInfo> parseOutput(final DbNode node, final String ownerRoleName, 
                                       final ParamList outParams) throws CommandFailedException  {
                    
        // process results -------------------------
        List<RoleInfo> roleInfoList = new ArrayList<RoleInfo>();

        // Each block carries an Assignments sub-list whose handle fields act as parallel columns:
        // entry i of the role, user and object lists, plus the i-th GrantOrDeny flag, make up one
        // assignment.
        ParamList assignments = (ParamList) outParams.get(ASSIGNMENTS);
        ProjectConnection con = node.getConnection();
        List roleList = assignments.getAllNodes(con, ROLEHANDLE, false);
        List userOrGroupList = assignments.getAllNodes(con, USERHANDLE, false);
        List dbNodeList = assignments.getAllNodes(con, FILTERNODEHANDLE, true);

        // The loop bound comes from Count, not from the sizes of the lists.
        int count = outParams.getInt(COUNT);

        // Verify the data
        verifyNodeList(count, dbNodeList);
        verifyNodeList(count, roleList);
        verifyNodeList(count, userOrGroupList);
        
        for (int i=0; i < count; i++) {
            DbNode n = (DbNode) dbNodeList.get(i);
            RoleNode r = (RoleNode) roleList.get(i);
            UserBaseNode u = (UserBaseNode) userOrGroupList.get(i);
            
            // discard results where role is owner
            if (r==null || !r.getName().equals(ownerRoleName)) {

                // A null role is kept; only a non-null role whose name equals the owner role is
                // dropped. Example: with three rows where the second names the owner role, two
                // RoleInfo objects are produced.
                RoleInfo roleInfo = new RoleInfo(n, r, u, assignments.getBoolean(GRANTED, i));
    
                roleInfoList.add(roleInfo);
            }
        }

        return Collections.unmodifiableList(roleInfoList);                
 
    }

    // compares the expected count with the list length; a mismatch is currently ignored.
    private void verifyNodeList(final int count, final List nodeList) throws MalformedDataException  {
        if (count != nodeList.size()) {
        }          
    }


    /** 
     * @param projectNode
     * @throws CommandFailedException 
     */
    private static String getOwnerRoleName(final ProjectNode projectNode) throws CommandFailedException {
        try {
            // The owner role name comes from the project's authentication base objects, queried
            // with a new ResponseHandler rather than the caller's.
            GetAuthenticationBaseObjectsCommand cmd = GetAuthenticationBaseObjectsCommand.create();
            GetAuthenticationBaseObjectsCommand.BaseObjectInfo info =
                    cmd.executeGetAuthenticationBaseObjects(new ResponseHandler(), projectNode);
            return info.getOwnerRoleName();
        } catch (OperationVetoException e) {
            // A veto from that lookup is rethrown as AssertionError, so this method declares only
            // CommandFailedException.
            throw new AssertionError();
        }
    }    
        

    public Object clone() {
        try{
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // A CloneNotSupportedException becomes an AssertionError, so clone declares no checked
            // exception.
            throw new AssertionError();
        }
    }
    
    
    
    /**
     * Class for storing role info
     */
    public static class RoleInfo {
        /**
         * Holds one assignment: the object it applies to, the role, the user or group, and whether
         * access is granted or denied. All four are final, and the role may be null.
         */
        private final DbNode node;
        private final RoleNode role;
        private final UserBaseNode user;
        private final boolean granted;

        public RoleInfo(final DbNode node, final RoleNode role, final UserBaseNode user, final boolean granted) {
            this.role = role;
            this.user = user;
            this.node = node;
            this.granted = granted;
        }
    
        public DbNode getNode() {
          return node;
        }

        public RoleNode getRole() {
          return role;
        }

        public UserBaseNode getUser() {
          return user;
        }
        
        public boolean isGranted() {
            return granted;
        }
        
        public String toString() {
            // After the three nodes, the grant state is appended as a bare granted or denied
            // value.
            ToStringHelper helper = new ToStringHelper(this)
                        .append("node", node)
                        .append("user", user)
                        .append("role", role)
                        .append( granted ? "granted" : "denied");
            return helper.toString();           
        }
    
    }
    
}
