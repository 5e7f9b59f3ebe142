package net.lorrerel.GUI.util;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

/**
 * Interface to implement by all applications using the GUI-Framework to be able
 * to react on lifecycle-events which cannot be provided by plain Swing.
 */
public interface ApplicationLifecycle {
    /**
     * Add an exithook which will be executed in the order the hooks are added.
     *
     * @param hook
     *            a valid hook
     */
    public void addExitHook(ExitHook hook);

    /**
     * Interface to implement by objects willing to handle an application exit
     * request (before it really happens, of course). As with a WindowListeners
     * of type WindowClosing, the exithooks will be called in the order they
     * were added.
     */
    public interface ExitHook {
        /**
         * is called before execution of the "exit" callback.
         * This method is meant to be used to clean up before anything else is
         * done. Additionally and in contrast to the "exit" method, this method
         * is not part of a JXDK command execution request and may provide immediate UI feedback.
         */
        public void prepareExit();

        /**
         * Is called when an exit request has been detected to run actions necessary for clean up of e.g. open files.
         *
         * @param handler
         *            The ResponseHandler that must be called, when the exit
         *            request is either accepted or rejected
         * @throws CommandFailedException
         * @throws OperationVetoException
         */
        public void exit(ResponseHandler handler) throws CommandFailedException, OperationVetoException;
    }
}
