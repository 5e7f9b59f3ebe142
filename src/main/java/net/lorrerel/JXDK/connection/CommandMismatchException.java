package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;

/**
 *	Exception raised when trying to parse an object upon receiving an unexpected command opcode.
 *
 */

@SuppressWarnings("serial")
public class CommandMismatchException extends CommandFailedException {
    /**
     * The arguments reach the message in reverse order: outOpCode first, then inOpCode.
     */
    public CommandMismatchException(String inOpCode, String outOpCode) {
        super(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.CommandMismatchException.Message", outOpCode, inOpCode);
    }
}
