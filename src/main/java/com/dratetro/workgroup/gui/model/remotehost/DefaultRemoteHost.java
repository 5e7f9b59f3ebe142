package com.dratetro.workgroup.gui.model.remotehost;

import java.util.Objects;

import com.dratetro.extensions.search.HostConfiguration;
import com.dratetro.workgroup.gui.model.tracking.HostType;

import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.common.ToStringHelper;

/**
 * Contains information about a remote host. Some information are only known by actual hosts of the type 
 * {@link RemoteHostClass#PLUGIN} and are <code>null</code> otherwise.
 */
class DefaultRemoteHost implements RemoteHost
{
    private HostType hostType;
    private RemoteHostClass type;
    private ProjectGUID guid;
    private String projectName;
    private String pluginClass;
    private HostConfiguration configuration;
    /**
     * -1 marks the hash as not yet computed. A computed hash that happens to equal -1 is
     * recomputed on every call, which gives the same result each time.
     */
    private int hashCode = -1;
    
    /**
     * Contains information about a remote host. The host can be of any host of type {@link RemoteHostClass}.
     * 
     * @param configuration The host configuration. Its host name must not be <code>null</code> and not 0 length.
     * @param type The host type
     * 
     * @exception NullPointerException If <code>configuration</code>, its host name or <code>type</code> are <code>null</code>  
     * @exception IllegalArgumentException If the host name has length == 0;
     **/
    protected DefaultRemoteHost( HostConfiguration configuration, RemoteHostClass type )
    {
        // The project name stays null, as the interface describes for hosts that are not online
        // databases.
        this( configuration, null, type );
    }
    
    /**
     * Contains information about a remote host. The host can be of any host of type {@link RemoteHostClass}.
     * 
     *
     * @param hostName The host name This must not be <code>null</code> and not 0 length.
     * @param projectName The project database name
     * @param type The host type
     * 
     * @exception NullPointerException If <code>hostName</code> or <code>type</code> are <code>null</code>  
     * @exception IllegalArgumentException If <code>hostName</code> has length == 0
     * 
     **/
    protected DefaultRemoteHost( String hostName, String projectName, RemoteHostClass type )
    {
        // The configuration is built with a null second argument. The host name is validated
        // afterwards by the constructor it delegates to.
        this( HostConfiguration.create(hostName, null), projectName, type);
    }

    /**
     * Contains information about a remote host. The host can be of any host of type {@link RemoteHostClass}.
     * 
     * @param configuration The host configuration. Its host name must not be <code>null</code> and not 0 length.
     * @param projectName The project name
     * @param type The host type
     * 
     * @exception NullPointerException If <code>configuration</code>, its host name or <code>type</code> are <code>null</code>  
     * @exception IllegalArgumentException If the host name has length == 0;
     **/
    protected DefaultRemoteHost( HostConfiguration configuration, String projectName, RemoteHostClass type )
    {
        // All checks run before any field is set, so a rejected configuration never leaves a
        // half-built host behind.
        if( configuration == null )
        {  throw new NullPointerException("configuration");  }
        if( configuration.getHostName() == null )
        {  throw new NullPointerException("hostName");  }
        if( configuration.getHostName().length() == 0 )
        {  throw new IllegalArgumentException("hostName length == 0");  }
        
        if( type == null )
        {  throw new NullPointerException("RemoteHostClass");  }

        
        this.configuration = configuration;
        this.projectName = projectName;
        this.type = type;
    }
    
    /**
     * {@inheritDoc } 
     */
    public ProjectGUID getProjectGuid()
    { return guid; }
    
    /**
     * {@inheritDoc } 
     */
    public HostType getHostType()
    { return hostType; }
    
    /** Sets the host type of the item */
    public void setHostType( HostType hostType )
    { this.hostType = hostType; }
    
    /**
     * {@inheritDoc } 
     */
    public RemoteHostClass getHostClass()
    { return type; }
    

    /** Sets the type of the item */
    public void setType( RemoteHostClass type )
    { this.type = type; }
    
    /**
     *  Set the GUID of the host 
     *  @param guid The guid of the host
     */
    public void setGUID( ProjectGUID guid )
    { this.guid = guid; }
    
    /** 
     * Gets the host name
     * @return Returns the host name
     **/
    public String getHostName()
    { return configuration.getHostName(); }
    
    /**
     * Sets the host name
     * @param hostName the host name
     */
    public void setHostName( String hostName )
    { configuration.setHostName(hostName); }
    
    /**
     * Returns the name of the project that is stored in this remote host. It is <code>null</code> 
     * for not online databases 
     * @return Returns the project name
     */
    public String getDatabaseName()
    { return projectName; }
    
    /**
     * Sets the project name.
     * 
     * @param projectName The project name
     */
    public void setProjectName( String projectName )
    { this.projectName = projectName; }
    
    
    /** {@inheritDoc } */
    public String getNickName()
    { return configuration.getNickName(); }
    
    /**
     * Sets the nickname.
     * @param nickName
     */
    public void setNickName( String nickName )  
    { configuration.setNickName(nickName); }
    
    /**
     * {@inheritDoc } 
     */
    public String getPluginClass()
    { return pluginClass; }
    
    /**
     * Sets the plugin class name.
     * @param className The plugin class name
     */
    public void setPluginClass( String className )
    { this.pluginClass = className; }

    /**
     * {@inheritDoc } 
     */
    public HostConfiguration getConfiguration()
    { return configuration; }
    
    /** 
     * {@inheritDoc } 
     */
    @Override
    public boolean equals( Object obj )
    {
        // Equality compares nick name, host name and host class. It matches any RemoteHost
        // implementation, not only this class. Two null nick names count as equal.
        if( obj instanceof RemoteHost )
        {
            RemoteHost item = (RemoteHost)obj;
            
            if( Objects.equals( getNickName(), item.getNickName() ) &&
                item.getHostName().equals(getHostName()) &&
                item.getHostClass().equals( type ) )
            { return true; }
        }

        return false;
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public int hashCode()
    {
        // The hash is computed once and cached. After setHostName or setNickName it no longer
        // follows the current values, so a host should not be mutated while it sits in a hashed
        // collection.
        if( hashCode == -1 )
        {
            // The hash uses the lower-cased host name and the nick name, while equals compares the
            // host name case-sensitively. For example, hosts "Srv" and "srv" with the same nick
            // name share a hash but are not equal.
            hashCode = getHostName().toLowerCase().hashCode();

            if( getNickName() != null )
            { hashCode+= getNickName().hashCode();  }
        }

        return hashCode;
    }
    
    @Override
    public String toString()
    {
        // The string form comes from the bean properties read through this host's getters.
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
