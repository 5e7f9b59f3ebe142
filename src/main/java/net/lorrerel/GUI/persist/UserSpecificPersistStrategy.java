/*
 * Stores and reads settings in a scope tied to one project and one user by passing each call to a
 * SettingsStrategy whose main key is rebuilt first. Every public method calls updateMainKey and
 * then the same method on inner. The prefix therefore reflects the node's project and
 * authentication at the time of each call, not at construction.
 */
package net.lorrerel.GUI.persist;

import net.lorrerel.JXDK.Project;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.UserAuthentification;

public class UserSpecificPersistStrategy implements PersistStrategy
{

    /**
     * Source of the project and user that make up the key prefix; it is read anew on every call.
     */
    private final ProjectNode projectNode;

    private final SettingsStrategy inner;


    public UserSpecificPersistStrategy( ProjectNode projectNode )
    {
	if (projectNode == null) {
	    throw new NullPointerException( "projectNode" );
	}

	this.projectNode = projectNode;

	this.inner = new SettingsStrategy();
    }


    private void updateMainKey()
    {
	inner.setMainKey( getProjectPrefix() );
    }


    /**
     * Joins server name, project name and user name with dots. With no authentication the user
     * part is empty, so server "srv" and project "demo" give "srv.demo.".
     */
    private String getProjectPrefix()
    {
	Project project = this.projectNode.getProject();
	UserAuthentification user = this.projectNode.getAuthentification();

	return (new StringBuffer())
	    .append( project.getServerName() ).append( "." )
	    .append( project.getName() ).append( "." )
	    .append( user == null ? "" : user.getUserName() )
	    .toString();
    }


    /**
     * Refreshes the key before flushing, so the flush goes to the current project and user scope.
     */
    public void flush()
    {
	updateMainKey();
	inner.flush();
    }

    public Object fromXml( String key )
	throws IncompatibleFormatException
    {
	updateMainKey();
	return inner.fromXml( key );
    }

    public String get( String key, String def )
    {
	updateMainKey();
	return inner.get( key, def );
    }

    public boolean getBoolean( String key, boolean def )
    {
	updateMainKey();
	return inner.getBoolean( key, def );
    }

    public double getDouble( String key, double def )
    {
	updateMainKey();
	return inner.getDouble( key, def );
    }

    public int getInt( String key, int def )
    {
	updateMainKey();
	return inner.getInt( key, def );
    }

    public long getLong( String key, long def )
    {
	updateMainKey();
	return inner.getLong( key, def );
    }

    public void put( String key, String value )
    {
	updateMainKey();
	inner.put( key, value );
    }

    public void put( String key, int value )
    {
	updateMainKey();
	inner.put( key, value );
    }

    public void put( String key, long value )
    {
	updateMainKey();
	inner.put( key, value );
    }

    public void put( String key, boolean value )
    {
	updateMainKey();
	inner.put( key, value );
    }

    public void put( String key, double value )
    {
	updateMainKey();
	inner.put( key, value );
    }

    public void toXml( String key, Object value )
    {
	updateMainKey();
	inner.toXml( key, value );
    }

}
