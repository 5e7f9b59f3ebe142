package net.lorrerel.JXDK.authorization;

import java.util.EnumSet;
import java.util.Set;

/**
 * Permissions for nodes.
 *
 *
 *
 */
public enum Permission
{
  /**
   * Can read/view a node.
   */
  READ( 0 ),
  /**
   * can copy the file.
   */
  COPY( 1 ),
  /**
   * Can add files.
   */
  ADD_FILES( 2 ),
  /**
   * Can add sub folders
   */
  ADD_FOLDERS( 3 ),
  /**
   * Can write attributes of file.
   */
  WRITE_ATTRIBUTES( 4 ),
  /**
   * Can Write User Defined attributes of file.
   */
  WRITE_USER_ATTRIBUTES( 5 ),
  /**
   * Can Write new Versions of File.
   */
  WRITE_NEW_VERSIONS( 6 ),
  /**
   * Can Write locators
   */
  WRITE_LOCATORS( 7 ),
  /**
   * Can Write restrictions
   */
  WRITE_DRMS( 8 ),
  /**
   * Can delete assets
   */
  DELETE_ASSETS( 9 ),
  /**
   * Can destroy assets
   */
  DESTROY_ASSETS( 10 ),
  /**
   * Can destroy media
   */
  DESTROY_MEDIA( 11 ),
  /**
   * can reserve assets
   */
  RESERVE( 12 ),
  /**
   * can override reservations
   */
  OVERRIDE_RESERVATION( 13 ),
  /**
   * can manage permissions
   */
  PERMISSION_MANAGEMENT( 14 ),
  /**
   * can create new locators
   */
  CAN_CREATE_LOCATORS( 15 ),
  /**
   * can modify locators
   */
  CAN_MODIFY_LOCATORS( 16 ),
  /**
   * can create new drms
   */
  CAN_CREATE_DRMS( 17 ),
  /**
   * can modify drms
   */
  CAN_MODIFY_DRMS( 18 );

  /**
   * the assigned value of permission.
   */
  private final int value;

  /**
   * Constructor to set the private instance variables.
   *
   * @param val the value of the permission
   */
  private Permission( int val )
  {
    // The value matches the declaration order, 0 for READ through 18 for CAN_MODIFY_DRMS, so
    // adding a constant in the middle means renumbering the ones after it.
    value = val;
  }

  /**
   * get the value of permission.
   *
   * @return the value of permission
   */
  public int getValue()
  {
    // The value is fixed per constant, so it stays the same if the declaration order changes.
    return value;
  }

  /**
   * These public mutable sets group the constants by kind; code that reassigns or modifies them
   * changes the grouping for every caller.
   */
  public static Set<Permission> ALL_READ_PERMISSIONS = EnumSet.of( READ, COPY );
  /**
   * RESERVE is counted as a write permission here, not as an admin one.
   */
  public static Set<Permission> ALL_WRITE_PERMISSIONS = EnumSet
          .of( ADD_FILES, ADD_FOLDERS, WRITE_ATTRIBUTES, WRITE_USER_ATTRIBUTES, WRITE_NEW_VERSIONS, WRITE_DRMS, WRITE_LOCATORS, CAN_CREATE_DRMS, CAN_CREATE_LOCATORS, CAN_MODIFY_DRMS, CAN_MODIFY_LOCATORS, RESERVE );
  public static Set<Permission> ALL_DELETE_PERMISSIONS = EnumSet
          .of( DELETE_ASSETS, DESTROY_ASSETS, DESTROY_MEDIA );
  /**
   * OVERRIDE_RESERVATION and PERMISSION_MANAGEMENT are grouped as admin; together the four sets
   * cover every constant exactly once.
   */
  public static Set<Permission> ALL_ADMIN_PERMISSIONS = EnumSet.of( OVERRIDE_RESERVATION, PERMISSION_MANAGEMENT );

}
