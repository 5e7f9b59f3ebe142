package net.lorrerel.JXDK.commands;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserGroupNode;

/**
 * Gets the configuration settings for a single authentication provider.
 */
public class GetAuthenticationProviderConfigurationCommand extends AbstractCommand
{
// -------------------------------------------------------------------------------------------------------
// Static methods.

	/**
	 * Creates a new <code>GetAuthenticationProviderConfigurationCommand</code> instance.
	 * @param authenticationProvider the provider to get the settings for
	 * @return The new <code>GetAuthenticationProviderConfigurationCommand</code> instance created
	 */
	public static GetAuthenticationProviderConfigurationCommand create( AuthenticationProvider authenticationProvider )
	{
		GetAuthenticationProviderConfigurationCommand cmd
			= CommandFactory.getInstance().createParam( GetAuthenticationProviderConfigurationCommand.class );
		// init goes through the setter, so a null provider fails here with a NullPointerException
		// rather than later.
		cmd.init( authenticationProvider );
		return cmd;
	}
	
// -------------------------------------------------------------------------------------------------------
// Instance constructors

	/**
	 * Protected constructor. To create a new <code>GetAuthenticationProviderConfigurationCommand</code> instance,
	 * use the {@link #create(AuthenticationProvider)} method.
	 */
	protected GetAuthenticationProviderConfigurationCommand()
	{
	}

// -------------------------------------------------------------------------------------------------------
// Instance variables
	
	private AuthenticationProvider authenticationProvider;
	
// -------------------------------------------------------------------------------------------------------
// Instance methods

	/**
	 * Initializes this instance. Do not call this method yourself.
	 */
	void init( AuthenticationProvider authenticationProvider )
	{
		setAuthenticationProvider( authenticationProvider );
	}

	/**
	 * Sets the provider to get the settings for
	 * @param authenticationProvider the authentication provider
	 */
	public void setAuthenticationProvider( AuthenticationProvider authenticationProvider )
	{
		// The provider is required because internalCommand() picks the visitor from it.
		if (authenticationProvider == null) throw new NullPointerException( "authenticationProvider" );
		this.authenticationProvider = authenticationProvider;
	}
	
	/**
	 * Gets the provider to get the settings for
	 * @return The authentication provider
	 */
	public AuthenticationProvider getAuthenticationProvider()
	{
		return authenticationProvider;
	}

	/**
	 * Executes this command.
	 * @param responseHandler the response handler
	 * @param node the node on which to operate
	 * @return the configuration of the authentication provider
	 * @throws CommandFailedException if an error occurred executing the command.
	 * @throws OperationVetoException if the operation was vetoed by the operator.
	 */
	public AuthenticationProviderConfiguration executeGetConfiguration( ResponseHandler responseHandler, Node node )
		throws CommandFailedException, OperationVetoException
	{
		return (AuthenticationProviderConfiguration)execute( responseHandler, node );
	}
	
// -------------------------------------------------------------------------------------------------------
// Internal commands

	@Override
	protected AbstractVisitorCommand internalCommand()
	{
		// Providers other than LDAP and Unity have no stored settings, so they get the empty
		// configuration for any node.
		if (getAuthenticationProvider() == AuthenticationProvider.LDAP)
			return new GetLdapConfigurationVisitorCommand();
		else if (getAuthenticationProvider() == AuthenticationProvider.UNITY)
			return new GetUnityConfigurationVisitorCommand();
		else
		{
			return new AbstractVisitorCommand()
			{
				@Override
				public void visitNode( Node node )
				{
					setResult( AuthenticationProviderConfiguration.EMPTY_CONFIGURATION );
				}
			};
		}
	}

// -------------------------------------------------------------------------------------------------------
// Inner classes
	
	
	/** For internal use only. */
	private static class GetLdapConfigurationVisitorCommand extends AbstractVisitorCommand
	{
		private static final PropertyKey SERVER                = PropertyKey.get( "CMS_UserManagement_LDAP_Server",             0 );
		private static final PropertyKey PORT                  = PropertyKey.get( "CMS_UserManagement_LDAP_Port",               0 );
		private static final PropertyKey SEARCH_ROOT           = PropertyKey.get( "CMS_UserManagement_LDAP_SearchRootDN",       0 );
		private static final PropertyKey PASSWORD              = PropertyKey.get( "CMS_UserManagement_LDAP_RootBindPassword",   0 );
		private static final PropertyKey USER                  = PropertyKey.get( "CMS_UserManagement_LDAP_RootBindUser",       0 );
		private static final PropertyKey SECURITY              = PropertyKey.get( "CMS_UserManagement_LDAP_Security",           0 );
		private static final PropertyKey USER_DN               = PropertyKey.get( "CMS_UserManagement_LDAP_UserDN",             0 );
		private static final PropertyKey USER_NAME_ATTRIBUTE   = PropertyKey.get( "CMS_UserManagement_LDAP_UserNameAttribute",  0 );
		private static final PropertyKey USERS_OBJECT_CLASS    = PropertyKey.get( "CMS_UserManagement_LDAP_UsersObjectClass",   0 );

		private static final List LDAP_KEYS
			= Collections.unmodifiableList( Arrays.asList(
				SERVER,
				PORT,
				SEARCH_ROOT,
				PASSWORD,
				USER,
				SECURITY,
				USER_DN,
				USER_NAME_ATTRIBUTE,
				USERS_OBJECT_CLASS ));
		
		@Override
		public void visitProject( ProjectNode projectNode ) throws CommandFailedException
		{
			// Non-CMS projects set no result, so the caller gets whatever execute() returns when
			// no result is set.
			if (!projectNode.isCMSProject()) return;
			
			try
			{
				// The event is fired only for progress reporting; a veto is swallowed, so the read
				// cannot be cancelled this way.
				super.getHandler().fireOperationEvent( null, getClass().getName(), true, null, 2 );
			}
			catch (OperationVetoException vetoException)
			{
				// a veto is ignored
			}
			
			// The LDAP settings are stored as properties of the users special folder, not of the
			// project.
			UserGroupNode usersRoot = (UserGroupNode) projectNode.getSpecialFolder( ProjectNode.FolderType.FOLDER_USERS );
			if (usersRoot == null) throw new NullPointerException( "usersRoot" );
			
			// All nine keys are fetched in one call rather than one request per key.
			PropertyMap props = usersRoot.properties().getAll( LDAP_KEYS );
			LdapConfiguration config = new LdapConfiguration();

			// Each setting falls back to the value of a new LdapConfiguration, so a missing
			// property keeps its default.
			config.setServer        ( props.getString ( SERVER              , config.getServer        () ));
			config.setPort          ( props.getInt    ( PORT                , config.getPort          () ));
			config.setSslEnabled    ( props.getBoolean( SECURITY            , config.isSslEnabled     () ));
			config.setSearchRoot    ( props.getString ( SEARCH_ROOT         , config.getSearchRoot    () ));
			config.setUser          ( props.getString ( USER                , config.getUser          () ));
			config.setPassword      ( props.getString ( PASSWORD            , config.getPassword      () ));
			config.setNameAttribute ( props.getString ( USER_NAME_ATTRIBUTE , config.getNameAttribute () ));
			// The USER_DN property is stored as the user postfix.
			config.setUserPostfix   ( props.getString ( USER_DN             , config.getUserPostfix   () ));
			config.setObjectClass   ( props.getString ( USERS_OBJECT_CLASS  , config.getObjectClass   () ));

			setResult( config );
		}
	}

	
	/** For internal use only. */
	static class GetUnityConfigurationVisitorCommand extends AbstractVisitorCommand
	{
		/** The Unity servers */
		static final PropertyKey SERVER = PropertyKey.get( "CMS_UserManagement_UNITY_Server", 0 );
		
		@Override
		public void visitProject( ProjectNode projectRoot )
			throws CommandFailedException
		{
			if (!projectRoot.isCMSProject()) return;
			
			try
			{
				super.getHandler().fireOperationEvent( null, getClass().getName(), true, null, 3 );
			}
			catch (OperationVetoException vetoException)
			{
				// a veto is ignored
			}
			
			UnityConfiguration config = new UnityConfiguration();
			// A missing property leaves the server list of the new configuration unset.
			String value = projectRoot.properties().getString( SERVER, null );
			if (value != null)
			{
				// the servers are stored as a '|'-separated list, optionally enclosed in '|'
				if (value.startsWith( "|" ))
				{
					// Stripping the enclosing bars stops split from yielding an empty first item;
					// for "|a|b|" the result is [a, b].
					value = value.substring( 1 );
				}
				if (value.endsWith( "|" ))
				{
					value = value.substring( 0, value.length()-1 );
				}
				// split drops trailing empty strings, but an empty value still yields one empty
				// item, so "|" gives [""].
				String[] items = value.split( "\\|" );
				// Arrays.asList gives a fixed-size list backed by the array; elements can be set
				// but not added or removed.
				List<String> servers = Arrays.asList( items );
				config.setUnityServers( servers );				
			}
			setResult( config );
		}
	}
}
