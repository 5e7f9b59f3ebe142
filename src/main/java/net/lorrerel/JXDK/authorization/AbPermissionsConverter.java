/*
 * Turns a role string into permission sets; each role is read as granted when its fixed character
 * position holds '1'. parsePermissions adds the asset permissions of every granted base role. It
 * adds the extended per-role permissions only when the read-write or read-write-delete position is
 * set. parseSitewidePermissions does the same with the sitewide table and has no gating, and
 * isAdministrator reads a single position. The nested classes build static role-to-permission
 * tables once, and all three methods read from them.
 */
package net.lorrerel.JXDK.authorization;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.lorrerel.common.MapBuilder;

public class AbPermissionsConverter 
{
    /**
     * Every base role position must fall inside the string, and the highest base index is OWNER at
     * 8, so a string shorter than 9 characters raises AssertionError. Example: a string of 33
     * characters with '1' only at 4 and 24 gives READ, COPY, ADD_FILES, WRITE_NEW_VERSIONS from
     * READ_WRITE, plus ADD_FOLDERS from CAN_CREATE_SUBFOLDERS.
     */
    public static Set<Permission> parsePermissions(String roleString)
    {
        if (roleString == null) {
            throw new NullPointerException("roleString is null");            
        }
        
        Set<Permission> permissions = EnumSet.noneOf(Permission.class);
        Set<AbRole> roles = RoleToPermissionsMap.ROLE_TO_PERMISSIONS.keySet();
        
        for (AbRole  role : roles)
        {
            Integer index = role.getIndex();
            if (index >= roleString.length()) {
                throw new AssertionError("roleString is invalid" + roleString);
            }            
            
            if (roleString.charAt(index) == '1') {
                // Roles are combined as a union, so permissions shared by several roles appear
                // once.
                permissions.addAll(RoleToPermissionsMap.ROLE_TO_PERMISSIONS.get(role));
            }
        }
        
        /*
         * Add extended permissions if and only if the user has one of the Read-Write/Read-Write-Delete roles
         */
        if ((roleString.charAt(AbRole.READ_WRITE.getIndex()) == '1') || (roleString.charAt(AbRole.READ_WRITE_DELETE.getIndex()) == '1')) {
        	// The loop above has already asserted that the string reaches index 8, so positions 4
        	// and 6 in the condition are in range.
        	Set<AbRole> extendedRoles = RoleToPermissionsMap.ROLE_TO_EXTENDED_PERMISSIONS.keySet();
        
        	for (AbRole role: extendedRoles) {
        		Integer index = role.getIndex();
        		if ((index >= roleString.length()) || (roleString.charAt(index) == '1')) {
        			// Extended entries only add to the base permissions; for example, '1' at 12
        			// adds WRITE_ATTRIBUTES and WRITE_USER_ATTRIBUTES.
        			permissions.addAll(RoleToPermissionsMap.ROLE_TO_EXTENDED_PERMISSIONS.get(role));
        		}
        	}
        }
        return permissions;
    }
    
    /**
     * There is no minimum length and no read-write gating here; an empty string gives an empty
     * set. Example: '1' at 12 and 14 gives CAN_MODIFY_COLUMNS, CAN_CREATE_COLUMNS and
     * USER_ATTRIBUTE_MANAGEMENT once.
     */
    public static Set<SitewidePermission> parseSitewidePermissions(String roleString)
    {
        if (roleString == null) {
            throw new NullPointerException("roleString is null");            
        }
        
        Set<SitewidePermission> permissions = EnumSet.noneOf(SitewidePermission.class);
        Set<AbRole> roles = RoleToSitewidePermissionsMap.ROLE_TO_SITEWIDE_PERMISSIONS.keySet();
        
        for (AbRole  role : roles)
        {
            Integer index = role.getIndex();
            
            // Past the end of the string counts as not held, including the administrator
            // index.
            if ((index < roleString.length()) && (roleString.charAt(index) == '1')) {
                permissions.addAll(RoleToSitewidePermissionsMap.ROLE_TO_SITEWIDE_PERMISSIONS.get(role));
            }
        }
        return permissions;
    }
    
    public static boolean isAdministrator(String roleString) {
        if (roleString == null) {
            throw new NullPointerException("roleString is null");
        }
        
        int administratorRoleIndex = AbRole.ADMINISTRATOR.getIndex();
        // As in parseSitewidePermissions, a string too short to hold the administrator index
        // means not an administrator.
        return administratorRoleIndex < roleString.length() && roleString.charAt(administratorRoleIndex) == '1';
    }
    
    /**
     * Each index is a character position in the role string; all are even except ADMINISTRATOR at
     * 1, the largest is 34, and declaration order does not follow index order.
     */
    private enum AbRole {
    	ADMINISTRATOR (1),
        READ (2),
        READ_WRITE (4),
        READ_WRITE_DELETE (6),
        OWNER (8),
        CAN_SEND_TO_PLAYBACK (10),
        CAN_MODIFY_COLUMN (12),
        CAN_CREATE_NEW_COLUMN (14),
        CAN_SEE_OTHER_USER_LOGS (16),
        CAN_USE_HIGHER_RESOLUTIONS (18),
        CAN_USE_LOWER_RESOLUTIONS (20),
        CAN_MODIFY_PROPERTY_VALUES (34),
        CAN_SET_RESERVATIONS (22),
        CAN_CREATE_SUBFOLDERS (24),
        CAN_CREATE_LOCATORS (26),
        CAN_MODIFY_LOCATORS (28),
        CAN_CREATE_RESTRICTIONS (30),
        CAN_MODIFY_RESTRICTIONS (32);
        
        private int index; 
        
        private AbRole(int index) {
            this.index = index;
        }
        
        public int getIndex() {
            return this.index; 
        }        
    }
    
    /**
     * Filled once when the class is first used; ROLE_TO_PERMISSIONS holds only the five base
     * roles.
     */
    private static class RoleToPermissionsMap {
        public static final Map<AbRole, Set<Permission>> ROLE_TO_PERMISSIONS 
                = new HashMap<AbRole, Set<Permission>>();

        public static final Map<AbRole, Set<Permission>> ROLE_TO_EXTENDED_PERMISSIONS;
        
        static {
        	Set<Permission> readPermissions = EnumSet.of(Permission.READ, Permission.COPY);
        	Set<Permission> writePermissions = EnumSet.of(Permission.ADD_FILES, Permission.WRITE_NEW_VERSIONS);
        	Set<Permission> deletePermissions = EnumSet.of(Permission.DELETE_ASSETS, Permission.DESTROY_ASSETS, Permission.DESTROY_MEDIA);
        	Set<Permission> ownerPermissions = EnumSet.of(Permission.CAN_CREATE_LOCATORS,
        			Permission.CAN_MODIFY_LOCATORS,
        			Permission.WRITE_LOCATORS,
        			Permission.CAN_CREATE_DRMS,
        			Permission.CAN_MODIFY_DRMS,
        			Permission.WRITE_DRMS,
        			Permission.WRITE_ATTRIBUTES,
        			Permission.WRITE_USER_ATTRIBUTES);
            
        	Set<Permission> readRolePermissions = EnumSet.noneOf(Permission.class);
        	readRolePermissions.addAll(readPermissions);
        	
        	Set<Permission> readWriteRolePermissions = EnumSet.noneOf(Permission.class);
        	readWriteRolePermissions.addAll(readPermissions);
        	readWriteRolePermissions.addAll(writePermissions);
        	
        	Set<Permission> readWriteDeleteRolePermissions = EnumSet.noneOf(Permission.class);
        	readWriteDeleteRolePermissions.addAll(readPermissions);
        	readWriteDeleteRolePermissions.addAll(writePermissions);
        	readWriteDeleteRolePermissions.addAll(deletePermissions);
        	
        	// Position 1 alone therefore yields every asset Permission.
        	ROLE_TO_PERMISSIONS.put(AbRole.ADMINISTRATOR, EnumSet.allOf(Permission.class));
        	ROLE_TO_PERMISSIONS.put(AbRole.READ, readRolePermissions);
        	ROLE_TO_PERMISSIONS.put(AbRole.READ_WRITE, readWriteRolePermissions);
        	ROLE_TO_PERMISSIONS.put(AbRole.READ_WRITE_DELETE, readWriteDeleteRolePermissions);
        	ROLE_TO_PERMISSIONS.put(AbRole.OWNER, ownerPermissions);
        	
        	
            
            // Only the reservation, subfolder, locator, restriction and modify-column roles have
            // extended entries, so the playback, new-column, log, resolution and property roles
            // affect sitewide permissions only.
            ROLE_TO_EXTENDED_PERMISSIONS = (new MapBuilder<AbRole, Set<Permission>>())
                .put(AbRole.CAN_SET_RESERVATIONS, EnumSet.of(Permission.RESERVE))
                .put(AbRole.CAN_CREATE_SUBFOLDERS, EnumSet.of(Permission.ADD_FOLDERS))
                .put(AbRole.CAN_CREATE_LOCATORS, EnumSet.of(Permission.CAN_CREATE_LOCATORS, Permission.WRITE_LOCATORS))
                .put(AbRole.CAN_MODIFY_LOCATORS, EnumSet.of(Permission.CAN_MODIFY_LOCATORS, Permission.WRITE_LOCATORS))
                .put(AbRole.CAN_CREATE_RESTRICTIONS, EnumSet.of(Permission.CAN_CREATE_DRMS, Permission.WRITE_DRMS))
                .put(AbRole.CAN_MODIFY_RESTRICTIONS, EnumSet.of(Permission.CAN_MODIFY_DRMS, Permission.WRITE_DRMS))
                .put(AbRole.CAN_MODIFY_COLUMN, EnumSet.of(Permission.WRITE_ATTRIBUTES, Permission.WRITE_USER_ATTRIBUTES))
                .create();
        }
    }
    
    private static class RoleToSitewidePermissionsMap {
        /**
         * Both column roles map to USER_ATTRIBUTE_MANAGEMENT, so either one alone grants it.
         */
        public static final Map<AbRole, Set<SitewidePermission>> ROLE_TO_SITEWIDE_PERMISSIONS 
                = new MapBuilder<AbRole, Set<SitewidePermission>>()
                    .put(AbRole.ADMINISTRATOR, EnumSet.allOf(SitewidePermission.class))
                    .put(AbRole.CAN_SEND_TO_PLAYBACK, EnumSet.of(SitewidePermission.SEND_TO_PLAYBACK))
                    .put(AbRole.CAN_MODIFY_COLUMN, EnumSet.of(SitewidePermission.CAN_MODIFY_COLUMNS, SitewidePermission.USER_ATTRIBUTE_MANAGEMENT))
                    .put(AbRole.CAN_CREATE_NEW_COLUMN, EnumSet.of(SitewidePermission.CAN_CREATE_COLUMNS, SitewidePermission.USER_ATTRIBUTE_MANAGEMENT))
                    .put(AbRole.CAN_SEE_OTHER_USER_LOGS, EnumSet.of(SitewidePermission.READ_ALL_LOGS))
                    .put(AbRole.CAN_USE_HIGHER_RESOLUTIONS, EnumSet.of(SitewidePermission.USE_HIGH_RESOLUTION))
                    .put(AbRole.CAN_USE_LOWER_RESOLUTIONS, EnumSet.of(SitewidePermission.USE_LOW_RESOLUTION))
                    .put(AbRole.CAN_MODIFY_PROPERTY_VALUES, EnumSet.of(SitewidePermission.CAN_MODIFY_PROPERTIES_IN_ACCESS))
                    .create();
    }

}
