/*
 * Signals that memory is low. testAndThrow asks a checker shared by all callers and throws this
 * exception when the checker reports a low-memory condition. The setting name and the default
 * value are both handed to that checker.
 */
package net.lorrerel.JXDK;

import java.util.logging.Logger;

import net.lorrerel.JXDK.util.MemoryLowChecker;

import org.jetbrains.annotations.NonNls;

public class MemoryLowException extends CommandFailedException {

    private static final Logger LOG = Logger.getLogger(MemoryLowException.class.getName());

    @NonNls public static final String MIN_MEMORY_CONSTRAINT = "net.lorrerel.JXDK.minMemoryPercent";

    public static final int MIN_MEMORY_DEFAULT = 5;

    private static final MemoryLowChecker CHECKER = new MemoryLowChecker(MIN_MEMORY_CONSTRAINT, MIN_MEMORY_DEFAULT, LOG);

    public static void testAndThrow() throws MemoryLowException {
        if (CHECKER.isLowMemoryCondition()) {
            throw new MemoryLowException();
        }
    }

    public MemoryLowException() {
        // The cast to Object[] makes the varargs parameter receive a null array, not an array
        // holding one null.
        super(JXDKLocalization.getInstance(), "net.lorrerel.JXDK.ExceptionMessage.MemoryLowException", (Object[]) null);
    }

    public static long getLowMemoryLimit() {
        return CHECKER.getLowMemoryLimit(Runtime.getRuntime());
    }
}
