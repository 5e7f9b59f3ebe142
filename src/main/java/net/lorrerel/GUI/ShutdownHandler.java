/*
 * Runs the given exit hooks one after another on the calling thread, then terminates the JVM. Each
 * hook gets its own Timer with a TimeOut task that logs and exits with status 1 if the hook's exit
 * call takes longer than the configured timeout. A CommandFailedException is logged and makes the
 * final status 1, while a veto is ignored.
 */
package net.lorrerel.GUI;

import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.GUI.util.ApplicationLifecycle;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Configuration;

final class ShutdownHandler implements Runnable {
    private static Logger LOG = Logger.getLogger(ShutdownHandler.class.getName());

    private final Collection<? extends ApplicationLifecycle.ExitHook> hooks;
    private final ResponseHandler responseHanlder;

    public ShutdownHandler(Collection<? extends ApplicationLifecycle.ExitHook> hooks, ResponseHandler responseHanlder) {
        if (hooks == null) {
            throw new NullPointerException("hooks");
        }
        if (responseHanlder == null) {
            throw new NullPointerException("responseHanlder");
        }
        assert !hooks.contains(null);

        this.hooks = hooks;
        this.responseHanlder = responseHanlder;
    }

    public void run() {
        boolean error = false;
        final String timeoutKey = "net.lorrerel.GUI.WindowManager.ExitHook.timeout";
        // The value is in milliseconds, with 10000 as the default for the configuration key.
        int timeout = Configuration.getInstance().getInt(timeoutKey, 10000);
        try {
            for (ApplicationLifecycle.ExitHook hook : hooks) {
                // A fresh Timer per hook gives each hook a full timeout window, counted from its
                // own start.
                Timer exitTimer = new Timer();
                exitTimer.schedule(new TimeOut(hook, timeout), timeout);

                try {
                    hook.exit(responseHanlder);
                } catch (CommandFailedException e) {
                    LOG.log(Level.SEVERE, "", e);
                    error = true;
                } catch (OperationVetoException e) {
                    // a vetoed hook does not stop the shutdown
                } finally {
                    // Cancelling here ends the Timer's thread, so a hook that finished in time is
                    // never killed.
                    exitTimer.cancel();
                }
            }
        } finally {
            // Because this is in a finally block, the JVM exits even if a hook throws an unchecked
            // exception.
            System.exit(error ? 1 : 0);
        }
    }

    private static final class TimeOut extends TimerTask {
        private final ApplicationLifecycle.ExitHook hook;
        private final long timeout;

        public TimeOut(ApplicationLifecycle.ExitHook hook, long timeOut) {
            if (hook == null) {
                throw new NullPointerException("hook");
            }

            this.hook = hook;
            this.timeout = timeOut;
        }

        public void run() {
            LOG.severe("The exit hook " + hook + " was killed because it took longer than " + timeout + "ms.");
            // This ends the JVM at once, so any hooks still queued never run.
            System.exit(1);
        }
    }

}
