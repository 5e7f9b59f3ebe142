package net.lorrerel.JXDK.cache;

import net.lorrerel.JXDK.NodeAccessor;

/**
 * Accessor to all package protected methods of the JXDK Node class.
 *
 *
 *
 */
class CacheNodeAccessor extends NodeAccessor
{
  /**
   * The single instance of the accessor class.
   */
  public static final NodeAccessor instance = new CacheNodeAccessor();
}
