package net.lorrerel.JXDK.util;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Receives the result blocks of a server command that answers in several blocks.
 */
public interface BlockHandler {
    /**
     * Handles the output parameters of one block.
     */
    void handleBlock(ParamList outParams) throws CommandFailedException, OperationVetoException;
}
