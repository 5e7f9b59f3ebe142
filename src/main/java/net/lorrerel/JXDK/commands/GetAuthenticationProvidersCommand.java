package net.lorrerel.JXDK.commands;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Gets a list of the authentication providers available for a node.
 */
public class GetAuthenticationProvidersCommand extends AbstractCommand<Map<AuthenticationProvider,Boolean>>
{
	private static final Logger LOG = Logger.getLogger( GetAuthenticationProvidersCommand.class.getName() );
	
// -------------------------------------------------------------------------------------------------------
// Static factory method

	/**
	 * Creates a new <code>GetAuthenticationProvidersCommand</code> instance.
	 * @return The new <code>GetAuthenticationProvidersCommand</code> instance created
	 */
	public static GetAuthenticationProvidersCommand create()
	{
		return CommandFactory.getInstance().createParam( GetAuthenticationProvidersCommand.class );
	}

// -------------------------------------------------------------------------------------------------------
// Internal constructors

	/**
	 * Protected constructor. To create a new instance of this class, use 
	 * the {@link #create()} method instead.
	 */
	protected GetAuthenticationProvidersCommand()
	{
	}

// -------------------------------------------------------------------------------------------------------
// Public methods

	/**
	 * Gets a list of the authentication providers available for a node.
	 * @param responseHandler the response handler
	 * @param node the node on which to operate
	 * @return a map of all possible authentication providers, and whether they are available or not.
	 * @throws CommandFailedException if an error occurred executing the command.
	 * @throws OperationVetoException if the operation is vetoed by the operator.
	 */
	public Map<AuthenticationProvider,Boolean> executeGetAuthenticationProviders( ResponseHandler responseHandler, Node node )
		throws CommandFailedException, OperationVetoException
	{
		return execute( responseHandler, node );
	}
	
	
	/**
	 * Gets the internal command implementation.
	 * @see AbstractCommand#internalCommand()
	 */
	@Override
	protected AbstractVisitorCommand<Map<AuthenticationProvider,Boolean>> internalCommand()
	{
		return new AbstractVisitorCommand<Map<AuthenticationProvider,Boolean>>()
		{
			@Override
			public void visitProject( ProjectNode node ) throws CommandFailedException
			{
				try
				{
					// Only the project path fires the progress event; a veto is ignored, so the
					// query always runs.
					super.getHandler().fireOperationEvent( node, GetAuthenticationProvidersCommand.this.getOperationId(), true, null, 3 );
				}
				catch (OperationVetoException vetoException)
				{
					// a veto is ignored
				}
				setResult( getProviders( getHandler(), node ) );
			}
			
			@Override
			public void visitUser( UserNode node )
				throws CommandFailedException
			{
				setResult( getProviders( getHandler(), node ) );
			}
		};
	}
	
	
	private Map<AuthenticationProvider,Boolean> getProviders( ResponseHandler handler, UserNode user )
		throws CommandFailedException
	{
		ParamList inParams = new ParamList();
		// Both provider queries send the same fixed result limit of 42.
		inParams.set( "MaxResults", 42 ); 
		inParams.set( "GetHandle", 0 );

		ParamList outParams = user.runCommand( handler, "CMS_UserManagement_GetUAPs", inParams );
		
		List<AuthenticationProvider> allProviders = AuthenticationProvider.VALUES;
		// Every known provider is first mapped to FALSE, so the map always holds all of them and
		// only the ones the server reports become TRUE.
		Map<AuthenticationProvider,Boolean> providers = new HashMap<AuthenticationProvider,Boolean>( allProviders.size() );
		
		Iterator<AuthenticationProvider> iter = allProviders.iterator();
		while (iter.hasNext()) 
		{
			providers.put( iter.next(), Boolean.FALSE );
		}
		
		int count = outParams.getInt( "NofResults" );
		for (int i = 0; i < count; i++)
		{
			String uap = outParams.getString( "UAP", i );
			// A duplicate name just sets TRUE again; whether an unknown name throws here depends
			// on valueOf.
			providers.put( AuthenticationProvider.valueOf( uap ), Boolean.TRUE );
		}
		
		return providers;
	}
	
	private Map<AuthenticationProvider,Boolean> getProviders( ResponseHandler handler, ProjectNode centralProject )
		throws CommandFailedException
	{
		UserGroupNode usersRoot = (UserGroupNode) centralProject.getSpecialFolder( ProjectNode.FolderType.FOLDER_USERS );
		// The project asks through its users folder; a missing folder passes null to the group
		// overload.
		return getProviders( handler, usersRoot );
	}

	private Map<AuthenticationProvider,Boolean> getProviders( ResponseHandler handler, UserGroupNode usersRoot )
		throws CommandFailedException
	{
		ParamList inParams = new ParamList();
		inParams.set( "MaxResults", 42 ); 
		inParams.set( "GetHandle", 0 );

		ParamList outParams = usersRoot.runCommand( handler, "CMS_UserManagement_GetUAPInfo", inParams );
		
		// Unlike the user overload, this map holds only the providers the server reports, each
		// mapped to its State flag rather than to TRUE.
		Map<AuthenticationProvider,Boolean> providers = new HashMap<AuthenticationProvider,Boolean>();
		// The count of UAP entries is used here, not a NofResults value as in the user query.
		int uapCount = outParams.getCount( "UAP" );
		for (int i = 0; i < uapCount; i++)
		{
			ParamList uap 				 = (ParamList) outParams.get( "UAP", i );
			String name                  = uap.getString( "Provider" );
			String importGroup			 = (String) uap.get( "ImportGroup" );
			boolean enabled              = uap.getBoolean( "State" );
			
			AuthenticationProvider provider = AuthenticationProvider.valueOf( name );
			// The null check assumes valueOf returns null for an unknown name; such names are
			// logged at FINE and skipped.
			if (provider != null)
			{
				// The import group is stored on the shared provider constant, so it is visible to
				// every user of that value, and the last call sets it.
				provider.setImportGroupLocation(importGroup);
				providers.put( provider, enabled );
			}
			else
			{
				LOG.log( Level.FINE, "Unknown authentication provider: " + name );
			}
		}
		
		return providers;
	}

}
