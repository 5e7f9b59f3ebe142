package net.lorrerel.JXDK.util;

import net.lorrerel.JXDK.NodeAccessor;

/**
 * This NodeAccessor allows the net.lorrerel.JXDK.util classes to call functionality deemed private to that package.
 */
class UtilNodeAccessor extends NodeAccessor {
    /**
     * Single shared instance used by this package.
     */
    public static final UtilNodeAccessor instance = new UtilNodeAccessor();
}
