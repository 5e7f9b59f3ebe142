package net.lorrerel.JXDK.authorization;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.Role;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.cache.LocalPropertyCache;
import net.lorrerel.JXDK.commands.GetRolesCommand;

/**
 * Resolves whether a user has been granted one of the given global roles.
 */
public class AbGlobalRoleResolver 
{
	
	private static final String USER_NODE_ROLES_KEY = "roles";
	
	/**
	 * Returns true if any one of the given roles is granted; with no roles it is always false.
	 */
	public static boolean hasRole( UserNode userNode, Role... roles ) 
		throws CommandFailedException
	{
		List roleInfos;
		
		try{
	
			LocalPropertyCache lpCache = LocalPropertyCache.get(userNode);
			
			// The cache object is the lock, so this read and the later write never interleave with
			// other threads using the same cache.
			synchronized (lpCache){
				roleInfos = (List)lpCache.get(USER_NODE_ROLES_KEY);	
			}
			
			if ( roleInfos == null ){
				
				// force query roles for user
				GetRolesCommand cmd = GetRolesCommand.create();
				
				// Inherited roles are included, so roles that come through group membership also
				// count.
				cmd.setInherited(true);
				
				// Two threads that miss at the same time both query; the later put just replaces
				// the earlier, equal result.
				roleInfos = cmd.executeGetRoles( new ResponseHandler(), userNode );
				
				// cache the result for later. 
				// Out of date sometimes, like role changes, group membership changes, so it shouldn't be
				// TOO long.
				synchronized(lpCache){
					// Lifetime is in milliseconds: 10 * 60 * 1000 = 600000.
					lpCache.put( USER_NODE_ROLES_KEY, roleInfos, 10 * 60 * 1000 ); // 10 minutes    
				}
			}
			
			// contains role.
			return containsRole( roleInfos, roles );
		}
		catch ( OperationVetoException e )
		{
			// assertion
			throw new AssertionError( e );
		}	
	}
        
    /**
     * Checks the applied permission roles agains the given role.
     *
     * @param roleInfos Roles information list
     * @param roles Roles to check against. One of which must be contained in the roleInfos object.
     * @return true if user has role assigned, false otherwise.
     * @throws CommandFailedException
     * @throws OperationVetoException
     */
    @SuppressWarnings("unchecked")
    private static boolean containsRole( List roleInfos, Role... roles ) 
        throws CommandFailedException, OperationVetoException{
        
        // Every item is assumed to be a RoleInfo; anything else throws ClassCastException.
        for( Object item : roleInfos ){
            
            GetRolesCommand.RoleInfo roleInfo = (GetRolesCommand.RoleInfo)item;
    
            // is this role information explicitely granted?
            if ( roleInfo.isGranted()){
                
                for( Role role : roles ){                
                    // Roles are matched by name, not by identity, and only on granted entries.
                    if ( roleInfo.getRole().getName().equals(role.getName()))
                        return true;
                }           
            }
        }           
        
        return false;        
    }
}
