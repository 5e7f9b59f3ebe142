package com.dratetro.workgroup.gui.util;

import java.util.Collection;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Role;
import net.lorrerel.JXDK.attributes.EffectivePermissionsAttribute;
import net.lorrerel.JXDK.authorization.Permission;

/**
 * Utility class for authorization.
 */
public abstract class AuthorizationUtils
{

   /**
    * Get the equivalent {@link Role} to the given {@link Node}.
    * @param node not null
    * @return equivalent Role or null if no permissions are available
    */
   @SuppressWarnings("unchecked")
   public static Role getEquivalentRole(final Node node) throws CommandFailedException
   {
      // Administrators get ADMINISTRATOR straight away, whatever their permissions are.
      boolean isAdministrator = JXDKUtilities.isCurrentUserAdmin(node, true);
      Collection<Permission> permissions = EffectivePermissionsAttribute.getInstance().get(node);

      return getEquivalentRole(isAdministrator, permissions);
   }


   /**
    * Each role needs at least one permission from every lower level: read, then write, then
    * delete, then admin. For example, read and delete without write gives READ.
    */
   public static Role getEquivalentRole(boolean isAdministrator, final Collection<Permission> permissions)
   {
      if (isAdministrator)
      {
         return Role.ADMINISTRATOR;
      }
      else
      {
         if (permissions == null)
         {
            // Null permissions mean the role is unknown, and the result is null.
            return null;
         }
         if (containsAnyRolePermissions(permissions, Permission.ALL_READ_PERMISSIONS))
         {
            if (containsAnyRolePermissions(permissions, Permission.ALL_WRITE_PERMISSIONS))
            {
               if (containsAnyRolePermissions(permissions, Permission.ALL_DELETE_PERMISSIONS))
               {
                  if (containsAnyRolePermissions(permissions, Permission.ALL_ADMIN_PERMISSIONS))
                  {
                     return Role.ADMINISTRATOR;
                  }
                  else
                  {
                     return Role.READ_WRITE_DELETE;
                  }
               }
               else
               {
                  return Role.READ_WRITE;
               }
            }
            else
            {
               return Role.READ;
            }
         }
         else
         {
            // A non-null permission set with no read permission gives no role, and the result is
            // null; an empty set also ends here.
            return null;
         }
      }
   }


   /**
    * Returns true when the two collections share at least one permission; an empty rolePermissions
    * gives false.
    */
   public static boolean containsAnyRolePermissions(final Collection<Permission> permissions,
      final Set<Permission> rolePermissions)
   {
      for (Permission permission : rolePermissions)
      {
         if (permissions.contains(permission))
         {
            return true;
         }
      }
      return false;
   }
}
