package net.lorrerel.JXDK.security;

import java.util.Locale;

/**
 * Base class for all node permission implementations.
 * 
 */
public abstract class AbstractNodePermission implements NodePermission {

  /**
   * An empty language and country, used when no locale is given.
   */
  private static final Locale DEFAULT_LOCALE = new Locale("", "");

  /**
   * Delegates to the locale-aware name using the empty locale.
   */
  public String getName() {
    return getName(DEFAULT_LOCALE);
  }

}
