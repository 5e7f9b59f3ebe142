/*
 * Registers every admin icon in the Swing UIManager defaults under a string key, each bound to an
 * IconResourceLazyValue that wraps an image path, and lets callers look icons up by key.
 * Registration runs once, in the static initializer, when the class is initialized. getIcon is the
 * reliable entry point because calling a static method triggers that initialization. The key
 * constants are compile-time constants, so reading one alone does not initialize the class. A
 * direct UIManager lookup made before anything else touches this class therefore finds no entry.
 */
package net.lorrerel.GUI.admin.util;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.GUI.platf.basic.IconResourceLazyValue;

import org.jetbrains.annotations.NonNls;

/**
 * Holds shortcuts to resource objects used in the admin framework.
 */
public final class AdminResources {
    /**
     * The image path registered for ICON_UNKNOWN; getIcon never falls back to it for missing keys.
     */
    private static final String UNKNOWN_ICON_RESOURCE = "images/admin/unknown.png";
    /**
     * The only key here without the admin. prefix that all the other keys share.
     */
    public static final String ICON_UNKNOWN = "icon.unknown";

    /**
     * These key strings are exactly what goes into UIManager. Callers should use the constants
     * rather than retype the text, because the text does not always match the constant name. Every
     * constant in this class is registered exactly once below.
     */
    public static final String ICON_CREATE_PROJECT = "admin.ICON_CREATE_PROJECT";
    public static final String ICON_SCHEDULE_BACKUP = "admin.ICON_SCHEDULE_BACKUP";
    public static final String ICON_BACKUP_ACTIVE = "admin.ICON_BACKUP_ACTIVE";
    public static final String ICON_BACKUP_HISTORY_UNKNOWN = "admin.ICON_BACKUP_HISTORY_UNKNOWN";
    public static final String ICON_BACKUP_HISTORY_HEALTHY = "admin.ICON_BACKUP_HISTORY_HEALTHY";
    public static final String ICON_BACKUP_HISTORY_PROBLEM = "admin.ICON_BACKUP_HISTORY_PROBLEM";
    public static final String ICON_SCHEDULE_CONSISTENCY = "admin.ICON_SCHEDULE_CONSISTENCY";
    public static final String ICON_PERFORM_CONSISTENCY = "admin.ICON_PERFORM_CONSISTENCY";

    public static final String ICON_PROJECT_INFO = "admin.ICON_PROJECT_INFO";
    public static final String ICON_LOCK_PROJECT = "admin.ICON_LOCK_PROJECT";
    public static final String ICON_ACTIVATE_PROJECT = "admin.ICON_ACTIVATE_PROJECT";
    public static final String ICON_DEACTIVATE_PROJECT = "admin.ICON_DEACTIVATE_PROJECT";
    public static final String ICON_PROJECT_MAINTENANCE = "admin.ICON_PROJECT_MAINTENANCE";

    // maintenance
    public static final String ICON_PROJECT_VERIFY_LINK_CONSISTENCY = "admin.ICON_PROJECT_VERIFY_LINK_CONSISTENCY";
    public static final String ICON_PROJECT_CLEANUP_INVALID_DEPENDENCIES = "admin.ICON_PROJECT_CLEANUP_INVALID_DEPENDENCIES";
    public static final String ICON_PROJECT_CLEANUP_PARENTLESS_OBJECTS = "admin.ICON_PROJECT_CLEANUP_PARENTLESS_OBJECTS";
    public static final String ICON_PROJECT_VALIDATE_PROPERTY_OBJECTS = "admin.ICON_PROJECT_VALIDATE_PROPERTY_OBJECTS";
    public static final String ICON_PROJECT_REMOVE_DUPLICATED_LOCATORS = "admin.ICON_PROJECT_REMOVE_DUPLICATED_LOCATORS";
    public static final String ICON_PROJECT_RECOVER_LOST_MASTER_MOBS = "admin.ICON_PROJECT_RECOVER_LOST_MASTER_MOBS";
    public static final String ICON_PROJECT_DELETE_LOST_FILE_MOBS = "admin.ICON_PROJECT_DELETE_LOST_FILE_MOBS";
    public static final String ICON_PROJECT_VALIDATE_USER_TREE = "admin.ICON_PROJECT_VALIDATE_USER_TREE";
    /**
     * Its key text leaves out the PROJECT_ part of the constant's name, so the stored key is
     * admin.ICON_VALIDATE_ASSIGNED_ROLES_TABLE.
     */
    public static final String ICON_PROJECT_VALIDATE_ASSIGNED_ROLES_TABLE = "admin.ICON_VALIDATE_ASSIGNED_ROLES_TABLE";

    // end of maintenance

    public static final String ICON_PROJECT_ROOT = "admin.ICON_PROJECT_ROOT";

    public static final String ICON_SERVER_INFO = "admin.ICON_SERVER_INFO";
    public static final String ICON_LOCK_SERVER = "admin.ICON_LOCK_SERVER";
    public static final String ICON_UNLOCK_SERVER = "admin.ICON_UNLOCK_SERVER";
    public static final String ICON_RESTART_SERVER = "admin.ICON_RESTART_SERVER";
    public static final String ICON_CONFIGURE_LICENSE = "admin.ICON_CONFIGURE_LICENSE";
    public static final String ICON_CONFIGURE_CCS = "admin.ICON_CONFIGURE_CCS";

    public static final String ICON_CREATE_USER = "admin.ICON_CREATE_USER";
    public static final String ICON_EDIT_USER = "admin.ICON_EDIT_USER";
    public static final String ICON_DELETE_USER = "admin.ICON_DELETE_USER";
    public static final String ICON_ASSIGN_USER = "admin.ICON_ASSIGN_USER";
    public static final String ICON_MANAGE_ROLES = "admin.ICON_MANAGE_ROLES";
    public static final String ICON_CONFIGURE_UAP = "admin.ICON_CONFIGURE_UAP";

    public static final String ICON_SERVER = "admin.ICON_SERVER";
    public static final String ICON_ADMIN_SERVER = "admin.ICON_ADMIN_SERVER";
    public static final String ICON_LOGIN_SERVER = "admin.ICON_LOGIN_SERVER";
    public static final String ICON_PROJECT = "admin.ICON_PROJECT";

    public static final String ICON_RIGHT_ARROW_SMALL = "admin.ICON_RIGHT_ARROW_SMALL";

    // users
    public static final String ICON_CREATE_GROUPUSER = "admin.ICON_CREATE_GROUPUSER";
    public static final String ICON_DELETE_USER_OR_GROUP = "admin.ICON_DELETE_USER_OR_GROUP";

    // table icons
    public static final String ICON_DELETE_SMALL = "admin.ICON_DELETE_SMALL";
    public static final String ICON_EDIT_SMALL = "admin.ICON_EDIT_SMALL";
    public static final String ICON_ADD_SMALL = "admin.ICON_ADD_SMALL";

    // Server archive
    public static final String ICON_ARCHIVE_SERVER = "admin.ICON_ARCHIVE_SERVER";
    public static final String ICON_SET_ROLE = "admin.ICON_SET_ROLE";
    public static final String ICON_REMOVE_ROLE = "admin.ICON_REMOVE_ROLE";
    public static final String ICON_REFRESH_ROLE = "admin.ICON_REFRESH_ROLE";
    public static final String ICON_PLUS = "admin.ICON_PLUS";

    static {
        // Icon resources
        UIManager.put(ICON_UNKNOWN, new IconResourceLazyValue(UNKNOWN_ICON_RESOURCE));

        // map icons roles
        UIManager.put(ICON_SET_ROLE, new IconResourceLazyValue("images/admin/scroll_ok.png"));
        // UIManager.put replaces any value already held under a key, so whatever these keys held
        // before class initialization is overwritten here.
        UIManager.put(ICON_REMOVE_ROLE, new IconResourceLazyValue("images/admin/scroll_delete.png"));
        UIManager.put(ICON_REFRESH_ROLE, new IconResourceLazyValue("images/admin/scroll_refresh.png"));

        // Common
        UIManager.put(ICON_PLUS, new IconResourceLazyValue("images/admin/navigate_plus_smaller.png"));

        // Project creation
        UIManager.put(ICON_CREATE_PROJECT, new IconResourceLazyValue("images/admin/data_add.png"));
        // backup
        UIManager.put(ICON_SCHEDULE_BACKUP, new IconResourceLazyValue("images/admin/data_time.png"));
        // The only entry in the backup group whose image does not come from the data_ image set.
        UIManager.put(ICON_BACKUP_ACTIVE, new IconResourceLazyValue("images/admin/gears_24.png"));
        // data.png also backs ICON_PROJECT, so the unknown-history icon and the plain project icon
        // look the same.
        UIManager.put(ICON_BACKUP_HISTORY_UNKNOWN, new IconResourceLazyValue("images/admin/data.png"));
        // data_ok.png is shared by this key, ICON_ACTIVATE_PROJECT and all nine maintenance keys,
        // so replacing that one file changes every one of those icons.
        UIManager.put(ICON_BACKUP_HISTORY_HEALTHY, new IconResourceLazyValue("images/admin/data_ok.png"));
        UIManager.put(ICON_BACKUP_HISTORY_PROBLEM, new IconResourceLazyValue("images/admin/data_warning.png"));
        // consistency
        UIManager.put(ICON_SCHEDULE_CONSISTENCY, new IconResourceLazyValue("images/admin/date-time_preferences.png"));
        UIManager.put(ICON_PERFORM_CONSISTENCY, new IconResourceLazyValue("images/admin/data_preferences.png"));
        // project actions
        UIManager.put(ICON_PROJECT_INFO, new IconResourceLazyValue("images/admin/data_information.png"));
        UIManager.put(ICON_LOCK_PROJECT, new IconResourceLazyValue("images/admin/data_lock.png"));
        // It uses the same image as the healthy backup history and the maintenance actions, so
        // these states can only be told apart by context.
        UIManager.put(ICON_ACTIVATE_PROJECT, new IconResourceLazyValue("images/admin/data_ok.png"));
        UIManager.put(ICON_DEACTIVATE_PROJECT, new IconResourceLazyValue("images/admin/data_forbidden.png"));
        UIManager.put(ICON_PROJECT_MAINTENANCE, new IconResourceLazyValue("images/admin/data_gear.png"));
        // maintenance
        UIManager.put(ICON_PROJECT_VERIFY_LINK_CONSISTENCY, new IconResourceLazyValue("images/admin/data_ok.png"));
        UIManager.put(ICON_PROJECT_CLEANUP_INVALID_DEPENDENCIES, new IconResourceLazyValue("images/admin/data_ok.png"));
        UIManager.put(ICON_PROJECT_CLEANUP_PARENTLESS_OBJECTS, new IconResourceLazyValue("images/admin/data_ok.png"));
        UIManager.put(ICON_PROJECT_VALIDATE_PROPERTY_OBJECTS, new IconResourceLazyValue("images/admin/data_ok.png"));
        UIManager.put(ICON_PROJECT_REMOVE_DUPLICATED_LOCATORS, new IconResourceLazyValue("images/admin/data_ok.png"));
        UIManager.put(ICON_PROJECT_RECOVER_LOST_MASTER_MOBS, new IconResourceLazyValue("images/admin/data_ok.png"));
        UIManager.put(ICON_PROJECT_DELETE_LOST_FILE_MOBS, new IconResourceLazyValue("images/admin/data_ok.png"));
        UIManager.put(ICON_PROJECT_VALIDATE_USER_TREE, new IconResourceLazyValue("images/admin/data_ok.png"));
        UIManager.put(ICON_PROJECT_VALIDATE_ASSIGNED_ROLES_TABLE, new IconResourceLazyValue("images/admin/data_ok.png"));
        // end maintenance

        UIManager.put(ICON_PROJECT_ROOT, new IconResourceLazyValue("images/admin/folder_gear.png"));
        // Server actions
        UIManager.put(ICON_SERVER_INFO, new IconResourceLazyValue("images/admin/server_information.png"));
        UIManager.put(ICON_LOCK_SERVER, new IconResourceLazyValue("images/admin/server_lock.png"));
        // Unlocking uses server_ok.png, not an unlocked image, while locking uses server_lock.png.
        UIManager.put(ICON_UNLOCK_SERVER, new IconResourceLazyValue("images/admin/server_ok.png"));
        UIManager.put(ICON_RESTART_SERVER, new IconResourceLazyValue("images/admin/server_connection.png"));
        UIManager.put(ICON_CONFIGURE_LICENSE, new IconResourceLazyValue("images/admin/server_certificate.png"));
        UIManager.put(ICON_CONFIGURE_CCS, new IconResourceLazyValue("images/admin/gear_preferences.png"));
        // User actions
        UIManager.put(ICON_CREATE_USER, new IconResourceLazyValue("images/admin/user1_add.png"));
        // The group-user and combined delete keys are listed with the user actions here but
        // declared separately under the users heading above.
        UIManager.put(ICON_CREATE_GROUPUSER, new IconResourceLazyValue("images/admin/users.png"));
        UIManager.put(ICON_DELETE_USER_OR_GROUP, new IconResourceLazyValue("images/admin/delete2.png"));
        UIManager.put(ICON_EDIT_USER, new IconResourceLazyValue("images/admin/user1_preferences.png"));
        UIManager.put(ICON_DELETE_USER, new IconResourceLazyValue("images/admin/user1_delete.png"));
        UIManager.put(ICON_ASSIGN_USER, new IconResourceLazyValue("images/admin/user1_into.png"));
        UIManager.put(ICON_MANAGE_ROLES, new IconResourceLazyValue("images/admin/users_into.png"));
        UIManager.put(ICON_CONFIGURE_UAP, new IconResourceLazyValue("images/admin/gear_replace.png"));
        // common
        UIManager.put(ICON_SERVER, new IconResourceLazyValue("images/admin/server.png"));
        UIManager.put(ICON_ADMIN_SERVER, new IconResourceLazyValue("images/admin/gear_server.png"));
        // ICON_LOGIN_SERVER reuses server.png from ICON_SERVER, so the two look identical, while
        // ICON_ADMIN_SERVER has its own image.
        UIManager.put(ICON_LOGIN_SERVER, new IconResourceLazyValue("images/admin/server.png"));
        UIManager.put(ICON_PROJECT, new IconResourceLazyValue("images/admin/data.png"));

        // navigation arrows
        UIManager.put(ICON_RIGHT_ARROW_SMALL, new IconResourceLazyValue("images/admin/arrow_right_blue.png"));
        // small table actions
        UIManager.put(ICON_DELETE_SMALL, new IconResourceLazyValue("images/admin/delete_16.png"));
        // The edit and delete table icons use files marked _16, but the add icon uses add2.png, so
        // its size is whatever that file holds.
        UIManager.put(ICON_EDIT_SMALL, new IconResourceLazyValue("images/admin/edit_16.png"));
        UIManager.put(ICON_ADD_SMALL, new IconResourceLazyValue("images/admin/add2.png"));
        // archive
        UIManager.put(ICON_ARCHIVE_SERVER, new IconResourceLazyValue("images/admin/safe.png"));
    }

    public static Icon getIcon(@NonNls String resource) {
        Icon icon = UIManager.getIcon(resource);
        return icon;
    }
}
