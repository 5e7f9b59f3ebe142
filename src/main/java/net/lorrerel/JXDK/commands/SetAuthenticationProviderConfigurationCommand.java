package net.lorrerel.JXDK.commands;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Set authentication provider configurations.
 *
 * <table border="1">
 *  <tr><td>Nodes</td><td>ProjectNode</td></tr>
 * </table>
 */
public class SetAuthenticationProviderConfigurationCommand extends AbstractCommand {

	/**
	 * Both fields stay null until the setters run, since the protected constructor leaves them
	 * unset.
	 */
	private AuthenticationProvider authenticationProvider;
	private AuthenticationProviderConfiguration configuration;
	
    /**
     * Gets an instance of command.
     * 
     * @return The command.
     */
    public static SetAuthenticationProviderConfigurationCommand create() {
    
        // Creates the command through the factory without a provider or configuration, so both
        // setters must be called before it is executed.
        return CommandFactory.getInstance().createParam(SetAuthenticationProviderConfigurationCommand.class);

    }

    /**
     * Gets an instance of command while setting the state of properties.
     * 
     * @param authenticationProvider See {@link #setProvider}.
     * @param configuration See {@link #setConfiguration}.
     * @return The command.
     */
    public static SetAuthenticationProviderConfigurationCommand create(
        AuthenticationProvider authenticationProvider,
        AuthenticationProviderConfiguration configuration) {
        
        // The setters reject null, so this overload fails fast instead of at execution time.
        SetAuthenticationProviderConfigurationCommand cmd =
            CommandFactory.getInstance().createParam(SetAuthenticationProviderConfigurationCommand.class);
        cmd.setProvider(authenticationProvider);
        cmd.setConfiguration(configuration);
        return cmd;
        
    }

    protected SetAuthenticationProviderConfigurationCommand() {
    
    }

    /**
     * Which authentication provider configuration to set.
     * 
     * @return The authentication provider.
     * @see #setProvider
     */
    public AuthenticationProvider getProvider() {
    
        return authenticationProvider;

    }

    /**
     * Which authentication provider configuration to set.
     * Mandatory.
     * 
     * @param authenticationProvider The authentication provider.
     * @see #getProvider
     * @see AuthenticationProvider
     * @exception NullPointerException if {@code authenticationProvider} is {@code null}.
     */
    public void setProvider(AuthenticationProvider authenticationProvider) {
    
        if (authenticationProvider == null) {

            throw new NullPointerException("authenticationProvider");

        }
        
        this.authenticationProvider = authenticationProvider;
        
    }

    /**
     * Gets the authentication provider configuration.
     * 
     * @return The configuration.
     */
    public AuthenticationProviderConfiguration getConfiguration() {
    
        return configuration;
    
    }

    /**
     * Sets the authentication provider configuration.
     * Mandatory.
     * 
     * @param configuration The configuration.
     * @exception NullPointerException if <code>configuration</code> is <code>null</code>.
     */
    public void setConfiguration(AuthenticationProviderConfiguration configuration) {

        if (configuration == null) {
        
            throw new NullPointerException("configuration");
        
        }
        
        this.configuration = configuration;
    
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
    public void executeSetConfiguration(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException {
        
        execute(handler, node);
        
    }

    /**
     * Only project nodes are visited, and each call to visitProject runs the checks below first.
     */
    protected AbstractVisitorCommand internalCommand() {

        return new AbstractVisitorCommand() {
        
            public void visitProject(ProjectNode node) throws CommandFailedException {
            
            	// Repeats the setter checks because a command built with the no-argument create()
            	// may be executed with neither field set.
            	if (authenticationProvider == null) {
            		
            		throw new NullPointerException("provider");
            		
            	}

            	if (configuration == null) {
            		
            		throw new NullPointerException("configuration");
            		
            	}

            	// Sanity
            	if (!node.isCMSProject()) {
            		
            		// Authentication providers is a CMS thing
            		return;
            		
            	}
            	
            	// The cast relies on the caller pairing the provider with a matching configuration
            	// type. An LDAP provider given a Unity configuration fails here with a
            	// ClassCastException.
            	if (authenticationProvider == AuthenticationProvider.LDAP) {
            		
            		setConfigurationOnServer(getHandler(),
            				node,
            				(LdapConfiguration) getConfiguration());
            		
            	}
            	else if (authenticationProvider == AuthenticationProvider.UNITY) {
            		
            		// Providers other than LDAP and UNITY fall through and nothing is written.
            		setConfigurationOnServer(node,
            				(UnityConfiguration) getConfiguration());
            		
            	}
                
            }

        };
        
    }

	/**
	 * Sends every LDAP setting in a single server call on the users folder of the central project.
	 */
	private void setConfigurationOnServer(ResponseHandler handler, 
			ProjectNode centralProject, 
			LdapConfiguration configuration) throws CommandFailedException {

		UserGroupNode usersRoot = (UserGroupNode) centralProject.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);
		
		// A project without a users folder cannot take LDAP settings, so this fails before any
		// call is made.
		if (usersRoot == null) {
			
			throw new NullPointerException("usersRoot");
			
		}
		
		ParamList inParams = new ParamList();
		inParams.set("CMS_UserManagement_LDAP_Server", configuration.getServer());
		inParams.set("CMS_UserManagement_LDAP_Port", configuration.getPort());
		inParams.set("CMS_UserManagement_LDAP_SearchRootDN", configuration.getSearchRoot());
		inParams.set("CMS_UserManagement_LDAP_RootBindUser", configuration.getUser());
		inParams.set("CMS_UserManagement_LDAP_RootBindPassword", configuration.getPassword());
		inParams.set("CMS_UserManagement_LDAP_Security", configuration.isSslEnabled());
		inParams.set("CMS_UserManagement_LDAP_UserNameAttribute", configuration.getNameAttribute());
		inParams.set("CMS_UserManagement_LDAP_UserDN", configuration.getUserPostfix());
		inParams.set("CMS_UserManagement_LDAP_UsersObjectClass", configuration.getObjectClass());
		
		usersRoot.runCommand(handler, 
				"CMS_UserManagement_InitializeLDAP",
				inParams);
		
		// Drops the cached properties of the users folder so that later reads reflect the settings
		// the server has just applied.
		usersRoot.properties().flushAll();
		
	}
    
	/**
	 * Unlike the LDAP branch, this writes one project property instead of running a server
	 * command.
	 */
	private void setConfigurationOnServer(ProjectNode centralProject, UnityConfiguration configuration) throws CommandFailedException {

		PropertyKey key = GetAuthenticationProviderConfigurationCommand.GetUnityConfigurationVisitorCommand.SERVER;
		List<String> servers = configuration.getUnityServers();
		// A null server list stores the empty string, which clears the setting.
		String value = "";
		if (servers != null) {
			StringBuilder b = new StringBuilder();
			// Joins the non-blank server names with '|' and wraps the
			// resulting list in '|', skipping empty entries
			int count = 0;
			// A null entry in the list throws a NullPointerException on trim().
			for (String server : servers) { 
				if (server.trim().length() != 0) {
					if (count > 0) {
						b.append('|');
					}
					b.append(server.trim());
					count++;
				}
			}
			
			// Wraps the joined names only when at least one is kept, so ["a", " ", "b"] gives
			// "|a|b|", while an all-blank list stores "".
			if (count > 0) {
				b.insert(0,'|');
				b.append('|');
			}
			value = b.toString();
		}
		centralProject.properties().set(key, value);
		
	}

    
}

/**
 * vim:ts=4:sw=4:et:ft=java
 */
