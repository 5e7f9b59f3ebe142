/*
 * A CommandFailedException with a fixed message key and no message arguments, resolved through
 * JXDKLocalization.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;

public class RepublishRequiredException extends CommandFailedException {
    public RepublishRequiredException() {
        super(JXDKLocalization.getInstance(),
              "net.lorrerel.JXDK.ExceptionMessage.RepublishRequiredException", null);
    }

    private static final long serialVersionUID = 0L;
}
