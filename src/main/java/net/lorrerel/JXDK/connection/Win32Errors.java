/*
 * Named constants for four Windows system error codes.
 */
package net.lorrerel.JXDK.connection;

public abstract interface Win32Errors
{
  public static final int FILENOTFOUND = 2;
  public static final int FILEPATHNOTFOUND = 3;
  public static final int ACCESSDENIED = 5;
  public static final int FILEINUSE = 32;
}
