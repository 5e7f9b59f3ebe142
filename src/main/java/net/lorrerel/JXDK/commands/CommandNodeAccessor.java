package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.NodeAccessor;

/**
 * Gives the commands of this package access to the node internals.
 */
class CommandNodeAccessor extends NodeAccessor
{
    /**
     * The single instance of the accessor class.
     */
    public static final NodeAccessor instance = new CommandNodeAccessor();
}
