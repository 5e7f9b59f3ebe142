package com.dratetro.workgroup.gui.model.remotehost;

import com.dratetro.extensions.search.HostConfiguration;
import com.dratetro.workgroup.gui.model.tracking.HostType;

import net.lorrerel.JXDK.ProjectGUID;

/**
 * Basic information about a remote host. 
 */
public interface RemoteHost
{
    
    
    /**
     * Returns the name of the project that is stored in this remote host. It is <code>null</code> 
     * for not online databases 
     * @return Returns the project name
     */
    public String getDatabaseName();
    
     /** 
     * Gets the host name
     * @return Returns the host name
     **/
    public String getHostName();
    
    /**
     * Returns the class of this host.
     * @see RemoteHostClass
     * @return Returns the {@link RemoteHostClass} of this host
     */
    public RemoteHostClass getHostClass();
    

    /**
     * Returns the nick name of the host.
     * @return  Returns the nick name of the host.
     */
    public String getNickName();

    
    /** 
     * Gets the guid
     * @return Returns a {@link ProjectGUID} that identifies a project in the AlienBrain.
     */
    public ProjectGUID getProjectGuid();
    
    /**
     * If the {@link RemoteHostClass} is <code>PLUGIN</code>, it gets the plugin class name.
     * Otherwise it returns <code>null</code>
     * @return Returns the plugin class name
     */
    public String getPluginClass();
    
    

    /**
     * Gets the server type of the host
     * @return Returns the {@link HostType}
     */
    public HostType getHostType();


    /**
     * Gets the configuration for this host. The actual content depends on the {@link RemoteHostClass} of 
     * the {@link RemoteHost}.
     * 
     * @return Returns the {@link HostConfiguration}
     */
    public HostConfiguration getConfiguration();
}
