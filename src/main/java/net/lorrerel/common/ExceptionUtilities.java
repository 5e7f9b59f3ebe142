package net.lorrerel.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for handling the thrown exceptions.
 */
public class ExceptionUtilities {
    private ExceptionUtilities() {
    }

    /**
     * Rethrows the cause of the given exception if it is a runtime exception
     * or an Error; otherwise does nothing.
     */
    public static void forwardUncheckedCause(final Throwable targetException) {
        // A null cause or a checked cause leaves this method returning normally, so callers must
        // still handle the outer exception.
        Throwable cause = targetException.getCause();
        if (cause instanceof RuntimeException)
            throw (RuntimeException) cause;

        if (cause instanceof Error)
            throw (Error) cause;
    }

    /**
     * Rethrows the cause of the given exception if it is an instance of the
     * given type; otherwise does nothing.
     */
    public static <E extends Throwable> void forwardCauseOfType(
            final Throwable targetException, final Class<E> clazz) throws E {
        // A null cause is never an instance, so nothing is thrown.
        Throwable e = targetException.getCause();
        if (clazz.isInstance(e))
            throw clazz.cast(e);
    }

    /**
     * Returns the caller's stack: every frame up to and including this method is dropped.
     */
    public static StackTraceElement[] getCurrentStackTrace() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        List<StackTraceElement> result = new ArrayList<StackTraceElement>(elements.length);
        boolean addElement = false;
        for (StackTraceElement element : elements) {
            if (!addElement) {
                // Once this method's own frame is seen, all later frames are kept.
                addElement = element.getClassName().equals(ExceptionUtilities.class.getName()) &&
                        element.getMethodName().equals("getCurrentStackTrace");
            } else {
                result.add(element);
            }
        }
        return result.toArray(new StackTraceElement[result.size()]);
    }

    static interface StackTraceFilter {
        public boolean accept(StackTraceElement element);

    }
}
