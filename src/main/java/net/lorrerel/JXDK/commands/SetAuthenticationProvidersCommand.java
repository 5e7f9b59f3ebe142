package net.lorrerel.JXDK.commands;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.ToStringHelper;

/**
 * Sets the authentication providers on a project (central server, for CMS) or 
 * a user.
 *
 * <table border="1">
 *  <tr><td>Nodes</td><td>ProjectNode, UserNode</td></tr>
 * </table>
 */
public class SetAuthenticationProvidersCommand extends AbstractCommand {

	/**
	 * A raw map from AuthenticationProvider to Boolean. Other key or value types cause
	 * ClassCastException during execution.
	 */
	private Map providers;
	
    /**
     * Gets an instance of command while setting the state of properties.
     * 
     * @param providers Map of {@link AuthenticationProvider} to {@link Boolean}.
     * @return The command.
     */
    public static SetAuthenticationProvidersCommand create(Map providers) {
    
    	SetAuthenticationProvidersCommand cmd = 
            CommandFactory.getInstance().createParam(SetAuthenticationProvidersCommand.class);
    	cmd.setProviders(providers);
        return cmd;
        
    }

    protected SetAuthenticationProvidersCommand() {
    
    	// Starts with the shared immutable empty map, so executing without setProviders changes
    	// nothing.
    	setProviders(Collections.EMPTY_MAP);
    	
    }

    /**
     * Providers to set. True if enabled, false otherwise. All providers not 
     * in this map are not touched.
     * Mandatory.
     * 
     * @param providers The authentication providers to set.
     * @see AuthenticationProvider
     * @exception NullPointerException if {@code providers} is {@code null}.
     */
    public void setProviders(Map providers) {
    
        if (providers == null) {

            throw new NullPointerException("providers");

        }
        
        this.providers = providers;
        
    }

    /**
     * Which authentication providers to set.
     * 
     * @return The providers.
     */
    public Map getProviders() {
    
    	return providers;

    }

    /**
     * Executes the command.
     *
     * @param handler The response handler.
     * @param node Which node to execute the command on.
     *
     * @throws CommandFailedException
     *  when execution fails.
     * @throws OperationVetoException
     *  when operation is prevented.
     */
    public void executeSetAuthenticationProviders(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        
        execute(handler, node);
        
    }

    protected AbstractVisitorCommand internalCommand() {

        return new AbstractVisitorCommand() {
        
            // On a project the providers are set server-wide through the users folder, one call
            // per provider.
            public void visitProject(ProjectNode node) throws CommandFailedException {
            
                setProvidersOnServer(getHandler(), node);
                
            }

            // On a user the whole list of enabled providers is sent at once.
            public void visitUser(UserNode node) throws CommandFailedException {
                setProviders(getHandler(), node, getProviders());
            }

        };
    }

    public SetAuthenticationProvidersCommand clone() {
        
    	SetAuthenticationProvidersCommand cmd = (SetAuthenticationProvidersCommand) super.clone();
        // The shared empty map is kept as it is, and any other map is copied so the clone does not
        // share a mutable map with the original.
        if (providers != null && providers != Collections.EMPTY_MAP) {
        	
        	cmd.providers = new HashMap(providers);
        	
        }
        return cmd;
        
    }

    public String toString() {
     
        return new ToStringHelper(this)
            .append("providers", providers)
            .toString();
        
    }

	/**
	 * Providers mapped to false are left out, so the user ends up with exactly the enabled ones.
	 * An empty or all-false map sends "".
	 */
	private void setProviders(ResponseHandler handler, UserNode user, Map providers) throws CommandFailedException {

		ParamList inParams = new ParamList();
		StringBuffer paramValue = new StringBuffer();
		boolean added = false;
		
		// Builds a '|' separated list of the enabled providers
		for (Iterator iter = providers.entrySet().iterator(); iter.hasNext(); ) {
			
			Map.Entry entry = (Map.Entry) iter.next();
			
			// A separator is written only between enabled entries, so {A=true, B=false} gives "A"
			// and {A=true, B=false, C=true} gives "A|C".
			if (added && ((Boolean)entry.getValue()).booleanValue()) {
			
				paramValue.append('|');
				added = false;
			
			}
			
			if (((Boolean)entry.getValue()).booleanValue()) {
				
			    paramValue.append(
		            ((AuthenticationProvider)entry.getKey())
		                .toServerString());
			    
			    added = true;
				
			}
			
			
		}
		
		inParams.set("UAPList", paramValue.toString());
				
		user.runCommand(handler, 
			"CMS_UserManagement_SetUAPs",
			inParams);
		
	}

	private void setProvidersOnServer(ResponseHandler handler, ProjectNode centralProject) throws CommandFailedException {

		UserGroupNode usersRoot = (UserGroupNode) centralProject.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);
		// A missing users folder reaches the null check in the overload below.
		setProvidersOnServer(handler, usersRoot);

	}
	
	private void setProvidersOnServer(ResponseHandler handler, UserGroupNode usersRoot) throws CommandFailedException {
		
		Map theProviders = getProviders();
		
		if (usersRoot == null) {
			
			throw new NullPointerException("usersRoot");
			
		}

		// Sets the state of each provider with a separate server call
		for (Iterator iter = theProviders.entrySet().iterator(); iter.hasNext(); ) {
			
			Map.Entry entry = (Map.Entry) iter.next();
			
			AuthenticationProvider provider = (AuthenticationProvider) entry.getKey();
			boolean enabled = ((Boolean) entry.getValue()).booleanValue();
			
			ParamList inParams = new ParamList();
			inParams.set("UAPID", provider.toServerString());
			inParams.set("State", enabled);
			
			usersRoot.runCommand(handler, 
					"CMS_UserManagement_SetUAPState",
					inParams);
			
		}

	}

}

/**
 * vim:ts=4:sw=4:et:ft=java
 */
