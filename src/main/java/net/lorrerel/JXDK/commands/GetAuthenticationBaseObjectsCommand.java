/*
 * Fetches a project's admin role, owner role and system action category, each as a name and a
 * handle, and caches the result per project. The visitor first looks in the project's
 * LocalPropertyCache under the server command name. On a miss it runs that command with no input
 * parameters, builds a BaseObjectInfo from the six output values and stores it for half an hour.
 * executeGetAuthenticationBaseObjects returns whatever result the visitor set.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.cache.LocalPropertyCache;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.ToStringHelper;

/**
 * Gets the authentications base objects
 */
public class GetAuthenticationBaseObjectsCommand extends AbstractCommand
{
	/**
	 * Serves both as the server command that is run and as the key of the cached result in the
	 * LocalPropertyCache.
	 */
	private static final String COMMAND = "NxNServer_AuthGetBaseObjects";
	
	/**
	 * Output parameter names read from the server reply, one name and one handle per base object.
	 */
	private static final String ADMIN_ROLE_NAME = "AdminRoleName";
	private static final String ADMIN_ROLE_HANDLE = "AdminRoleHandle";
	private static final String OWNER_ROLE_NAME = "OwnerRoleName";
	private static final String OWNER_ROLE_HANDLE = "OwnerRoleHandle";
	private static final String SYSTEM_ACTION_CATEGORY_NAME = "SystemActionCategoryName";
	private static final String SYSTEM_ACTION_CATEGORY_HANDLE = "SystemActionCategoryHandle";
	
	/**
	 * Cache lifetime in milliseconds: (60 * 60) * 1000 = 3,600,000, halved to 1,800,000, which is
	 * 30 minutes.
	 */
	private static final long CACHINGTIME = (60 * 60) * 1000 / 2; // 0.5 hours
// ---------------------------------------------------------------------------------------------------------
// Factory method

	/**
	 * Creates a new <code>GetAuthenticationBaseObjectsCommand</code> instance.
	 * @return the new <code>GetAuthenticationBaseObjectsCommand</code> instance created
	 */
	public static GetAuthenticationBaseObjectsCommand create()
	{
		CommandFactory factory = CommandFactory.getInstance();
		return factory.createParam( GetAuthenticationBaseObjectsCommand.class );
	}
	
// ---------------------------------------------------------------------------------------------------------
// Constructors

	/**
	 * Instance constructor. You created a new <code>GetAuthenticationBaseObjectsCommand</code> instance, 
	 * use the {@link #create()} factory method.
	 */
	protected GetAuthenticationBaseObjectsCommand()
	{
	}
	
// ---------------------------------------------------------------------------------------------------------
// Public methods
	
	/**
	 * Gets the authentication base objects.
	 * @param responseHandler the response handler
	 * @param projectNode the project node
	 * @return the retrieved information
	 * @throws CommandFailedException if an error occurred executing the command.
	 * @throws OperationVetoException if the operation was vetoed by the operator
	 */
	public BaseObjectInfo executeGetAuthenticationBaseObjects( 
			ResponseHandler responseHandler, ProjectNode projectNode )
		throws CommandFailedException, OperationVetoException
	{
		// The cast assumes the visitor set a BaseObjectInfo result, and visitProject is the only
		// visit method this command overrides.
		return (BaseObjectInfo)execute( responseHandler, projectNode );
	}
	
	@Override
	protected AbstractVisitorCommand internalCommand()
	{
		return new GetAuthenticationBaseObjectsVisitorCommand();
	}
	
	@Override
	public String toString()
	{
		// Appends no fields because the command keeps no state of its own.
		ToStringHelper h = new ToStringHelper( this );
		return h.toString();
	}
	
// ----------------------------------------------------------------------------------------------------------
// Inner classes
	
	private class GetAuthenticationBaseObjectsVisitorCommand extends AbstractVisitorCommand
	{
		@Override
		public void visitProject( ProjectNode node ) throws CommandFailedException, OperationVetoException
		{
			LocalPropertyCache lpCache = LocalPropertyCache.get( node );
			// The cast holds as long as only BaseObjectInfo objects are stored under the COMMAND
			// key, which the put below ensures.
			BaseObjectInfo baseObjectInfo = (BaseObjectInfo) lpCache.get( COMMAND );
			// A missing entry means either no earlier call for this project or an expired one, so
			// the server is asked again.
			if( baseObjectInfo == null )
			{
				// The command takes no input, so an empty ParamList is sent, and the response
				// handler comes from the surrounding command.
				ParamList outParams = node.runCommand( getHandler(), COMMAND, new ParamList() );
				baseObjectInfo = new BaseObjectInfo(
						outParams.getString( ADMIN_ROLE_NAME ), outParams.getHandle( ADMIN_ROLE_HANDLE ), 
						outParams.getString( OWNER_ROLE_NAME ), outParams.getHandle( OWNER_ROLE_HANDLE ), 
						outParams.getString( SYSTEM_ACTION_CATEGORY_NAME ), outParams.getHandle( SYSTEM_ACTION_CATEGORY_HANDLE ) );
				// Caching only after a successful build means a failing server call throws before
				// anything is stored.
				lpCache.put( COMMAND, baseObjectInfo, CACHINGTIME );
			}
			setResult( baseObjectInfo );
		}
	}

	/**
	 * Holds the base objects as final fields, and its private constructor lets only this command
	 * create instances.
	 */
	public static class BaseObjectInfo
	{
		private final String adminRoleName;
		private final Handle adminRoleHandle;
		private final String ownerRoleName;
		private final Handle ownerRoleHandle;
		private final String systemActionCategoryName;
		private final Handle systemActionCategoryHandle;
		
		private BaseObjectInfo(
				String adminRoleName, Handle adminRoleHandle, 
				String ownerRoleName, Handle ownerRoleHandle,
				String systemActionCategoryName, Handle systemActionCategoryHandle)
		{
			this.adminRoleName = adminRoleName;
			this.adminRoleHandle = adminRoleHandle;
			this.ownerRoleName = ownerRoleName;
			this.ownerRoleHandle = ownerRoleHandle;
			this.systemActionCategoryName = systemActionCategoryName;
			this.systemActionCategoryHandle = systemActionCategoryHandle;
		}
				
		/**
		 * @return the adminRoleName
		 */
		public String getAdminRoleName()
		{
			return adminRoleName;
		}

		/**
		 * @return the adminRoleHandle
		 */
		public Handle getAdminRoleHandle()
		{
			return adminRoleHandle;
		}

		/**
		 * @return the ownerRoleName
		 */
		public String getOwnerRoleName()
		{
			return ownerRoleName;
		}

		/**
		 * @return the ownerRoleHandle
		 */
		public Handle getOwnerRoleHandle()
		{
			return ownerRoleHandle;
		}

		/**
		 * @return the systemActionCategoryName
		 */
		public String getSystemActionCategoryName()
		{
			return systemActionCategoryName;
		}

		/**
		 * @return the systemActionCategoryHandle
		 */
		public Handle getSystemActionCategoryHandle()
		{
			return systemActionCategoryHandle;
		}

		@Override
		public String toString()
		{
			ToStringHelper h = new ToStringHelper( this );
			h.append( "adminRoleName", adminRoleName );
			h.append( "adminRoleHandle", adminRoleHandle );
			h.append( "ownerRoleName", ownerRoleName );
			h.append( "ownerRoleHandle", ownerRoleHandle );
			h.append( "systemActionCategoryName", systemActionCategoryName );
			h.append( "systemActionCategoryHandle", systemActionCategoryHandle );
			return h.toString();
		}
	}
}
