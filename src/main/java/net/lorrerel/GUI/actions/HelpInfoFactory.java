package net.lorrerel.GUI.actions;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;

import net.lorrerel.common.jndi.spi.factories.DefaultFactory;

/**
 * This factory creates {@link HelpInfoFactory} based on values in the
 * configuration.
 */
public class HelpInfoFactory extends DefaultFactory
{
    private String documentUri;
    private String displayNameKey;
    private boolean visibleInAccess;
    private boolean visibleInAdministrator;
    private String fallBackHelpSet;

    /**
     * @return a fall back helpset
    */
    public String getFallBackHelpSet()
    {
        return fallBackHelpSet;
    }
    
    /**
     * @param fallBackHelpSet a fall back helpset
    */
    public void setFallBackHelpSet(String fallBackHelpSet)
    {
        this.fallBackHelpSet = fallBackHelpSet;
    }
    
    /**
     * @return the abstract URI of the help set
    */
    public String getDocumentUri()
    {
        return documentUri;
    }
    
    /**
     * @param documentUri the abstract URI of the help set
    */
    public void setDocumentUri(String documentUri)
    {
        this.documentUri = documentUri;
    }

    /**
     * @return true if this help action has to be displayed in the Access Client.
    */
    public boolean isVisibleInAccess()
    {
        return visibleInAccess;
    }

    /**
     * @param visibleInAccess true if this help action has to be displayed in the Access Client.
     */
    public void setVisibleInAccess(boolean visibleInAccess)
    {
        this.visibleInAccess = visibleInAccess;
    }

    /**
     * @return true if this help action has to be displayed in the Administrator Client.
    */
    public boolean isVisibleInAdministrator()
    {
        return visibleInAdministrator;
    }

    /**
     * @param visibleInAdministrator true if this help action has to be displayed
     * in the Administrator Client.
     */
    public void setVisibleInAdministrator(boolean visibleInAdministrator)
    {
        this.visibleInAdministrator = visibleInAdministrator;
    }

    /**
     * @return the key for localization of the help item
    */
    public String getDisplayNameKey()
    {
        return displayNameKey;
    }

    /**
     * @param displayNameKey the key for localization of the help item
     */
    public void setDisplayNameKey(String displayNameKey)
    {
        this.displayNameKey = displayNameKey;
    }
    
    /* (non-Javadoc)
     * @see javax.naming.spi.ObjectFactory#getObjectInstance(java.lang.Object, javax.naming.Name, javax.naming.Context, java.util.Hashtable)
     */
    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, 
    	Hashtable environment)
    	throws Exception 
	{
	    Object object = super.getObjectInstance(obj, name, nameCtx, environment);
	    // Properties are copied only when the superclass created a HelpInfoFactory from a
	    // Reference. All five reference addresses must be present, or a NullPointerException is
	    // thrown.
	    if (object instanceof HelpInfoFactory && obj instanceof Reference)
	    {
	        HelpInfoFactory infoFactory = (HelpInfoFactory)object;
	        infoFactory.setDocumentUri(((Reference)obj).get("documentUri").getContent().toString());
	        infoFactory.setDisplayNameKey(((Reference)obj).get("displayNameKey").getContent().toString());
	        infoFactory.setFallBackHelpSet(((Reference)obj).get("fallBackHelpSet").getContent().toString());
	        // Any value other than "true", in any letter case, counts as false.
	        infoFactory.setVisibleInAccess(((Reference)obj).get("visibleInAccess").getContent().
	            toString().equalsIgnoreCase("true"));
	        infoFactory.setVisibleInAdministrator(((Reference)obj).get("visibleInAdministrator").getContent().
		    toString().equalsIgnoreCase("true"));
	    }
	    return object;
	}
}
