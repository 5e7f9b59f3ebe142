/*
 * Names seven kinds of permission check as constants; the enum holds no values or behavior of its
 * own.
 */
package net.lorrerel.JXDK.authorization;

/**
 * Kinds of permission checks.
 *
 */
public enum PermissionChecker
{
  CheckInPermissionChecker, CreateLocatorPermissionChecker, ModifyLocatorPermissionChecker, CreateRestrictionPermissionChecker, ModifyRestricitonPermissionChecker, SetPropertiesPermissionChecker, DeletePermissionChecker;
}
