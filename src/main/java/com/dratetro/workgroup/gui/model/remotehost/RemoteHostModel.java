package com.dratetro.workgroup.gui.model.remotehost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Manages the list of remote hosts of a project node.
 */
public final class RemoteHostModel
{
    /**
     * Host order and nick-name uniqueness both depend on this comparator.
     */
    private RemoteHostNickNameComparator comparator = new RemoteHostNickNameComparator();
    private final List<RemoteHost> hostList;
    private ProjectNode projectNode;
    private boolean modelModified = false;
    
    /**
     * Creates a new remote host model for the project node given. It will create an empty model
     * without any initial content.
     * 
     * @param projectNode   The project node for which the host list should be managed 
     * 
     * @exception NullPointerException If the <code>projectNode</code> is <code>null</code>
     */
    public RemoteHostModel( ProjectNode projectNode )
    {
        this( projectNode, Collections.<RemoteHost>emptyList() );
    }
    
    /**
     * Creates a remote host model with the hosts given.
     * 
     * @param projectNode   The project node for which the host list should be managed 
     * @param hostList      The initial host list. 
     * 
     * @exception NullPointerException If <code>projectNode</code> or <code>hostList</code> is <code>null</code>
     */
    public RemoteHostModel( ProjectNode projectNode, Collection<RemoteHost> hostList )
    {
        if( projectNode == null )
        { throw new NullPointerException("projectNode");  }
        
        if( hostList == null )
        { throw new NullPointerException("hostList");  }
        
        this.projectNode = projectNode; 
        // A copy is taken so later changes to the caller's collection do not reach the model.
        this.hostList = new ArrayList<RemoteHost>(hostList);
    }
    
    /** Returns <code>true</code> if the model as been changed since it has been created */
    public boolean isModelModified()
    { return modelModified; }
    
    /**
     * Adds a host to the list.
     * 
     * Also note that the method will also check if a RemoteHost has already stored inside the model 
     * that has the same nick name. In those cases the host will
     * not added to the model and the method will return <code>false</code>.
     * 
     * @param host      The host that shall be added
     * 
     * @return Returns <code>true</code> if the host have not been already part of the list and if no RemoteHost object which has 
     * the same nick name are part of the model.
     */
    public synchronized boolean addHost( RemoteHost host )
    {
        // The host is rejected either when an equal host is already present or when any existing
        // host compares equal by nick name.
        if( hostList.contains(host) == false )
        {
            boolean containsNickName = false;
            
            for( RemoteHost hostItem : this.hostList )
            {  containsNickName|= comparator.compare(host, hostItem) == 0;  }
            
            if( containsNickName == false )
            {
                // Only successful additions and removals set the modified flag; it is never reset.
                modelModified = true; 
                hostList.add(host);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Removes a host from the list.
     * @param host The host that shall be removed
     * @return Returns <code>true</code> if the host was part of the list
     */
    public synchronized boolean removeHost( RemoteHost host )
    {
        final boolean removed = hostList.remove( host );
        
        if( removed )
        { modelModified = true;  }
        
        return removed;
    }
    
    /**
     * Gets a immutable list of hosts.
     * @return Returns a immutable list of RemoteHost 
     */
    public synchronized List<RemoteHost> getHostList()
    { 
        // A sorted copy is returned, so callers cannot change the model and the stored order stays
        // as inserted.
        final List<RemoteHost> list = new ArrayList<RemoteHost>(hostList);
        Collections.sort(list, comparator);
        return Collections.unmodifiableList(list);
    }

    /**
     * Saves the current host list to the project node. 
     *  
     * @throws CommandFailedException If the saving of the remote host list failed.
     */
    public synchronized void saveModel() throws CommandFailedException
    {
        try
        {   
            final SaveRemoteHostListCmd cmd = new SaveRemoteHostListCmd( this );
            // The command receives this model and runs against its project node.
            cmd.execute(new ResponseHandler(), getProjectNode() );
        }
        catch (OperationVetoException ex)
        { assert false : "Should never happens"; }
    }
    

    /**
     * Gets the associated project node.
     * @return Returns the {@link ProjectNode}. It is never <code>null</code>
     */
    public ProjectNode getProjectNode()
    { return projectNode; }
}
