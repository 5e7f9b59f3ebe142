package net.lorrerel.JXDK.authorization;

/**
 * All permissions which grant a general permission for a service.
 *
 *
 *
 */
public enum SitewidePermission
{
  /**
   * can send to playback
   */
  SEND_TO_PLAYBACK( 0 ),
  /**
   * can read all logs
   */
  READ_ALL_LOGS( 1 ),
  /**
   * can use high resolution
   */
  USE_HIGH_RESOLUTION( 2 ),
  /**
   * can use low resolution
   */
  USE_LOW_RESOLUTION( 3 ),
  /**
   * can restore an asset from archive
   */
  ARCHIVE_RESTORE( 4 ),
  /**
   * can manage user attributes
   */
  USER_ATTRIBUTE_MANAGEMENT( 5 ),
  /**
   * has permission to create new columns
   */
  CAN_CREATE_COLUMNS( 6 ),
  /**
   * has permission to modify columns
   */
  CAN_MODIFY_COLUMNS( 7 ),
  /**
   * can modify properties in access
   */
  CAN_MODIFY_PROPERTIES_IN_ACCESS( 8 );

  /**
   * The value assigned and returned on getValue().
   */
  final int value;

  /**
   * The private constructor to be used in this enumeration only.
   *
   * @param val the integral value of the object.
   */
  private SitewidePermission( int val )
  {
    // The values run 0 to 8 in declaration order, so a new constant should take the next free
    // number.
    value = val;
  }

  /**
   * returns the value of the permission.
   *
   * @return the value of the permission
   */
  public int getValue()
  {
    // The field is package visible, so code in this package can read it without calling this
    // method.
    return value;
  }
}
