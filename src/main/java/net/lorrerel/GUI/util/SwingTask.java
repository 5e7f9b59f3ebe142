package net.lorrerel.GUI.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.ClosedByInterruptException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ExceptionUtilities;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.common.proxy.AlreadyDisposedException;

/**
 * Executes a job in the GUI Thread. Actions such as enabling a button or
 * disabling a tool bar need to be executed in the GUI Thread. This class makes
 * those actions easier to implement without having to make explicit calls to
 * {@code SwingUtilities.invokeLater}
 *
 * @see SwingUtilities#invokeLater(Runnable)
 *
 * @param <T> the return value for the job
 */
public abstract class SwingTask<T> {

    private static final long MAX_TASK_LENGTH = Configuration.getInstance().getLong("net.lorrerel.GUI.util.SwingTask.DebugCallable.MaxTaskLength", 500);
    private static final boolean THROW_EXCEPTION = Configuration.getInstance().getBoolean("net.lorrerel.GUI.util.SwingTask.DebugCallable.ThrowException", false);
    private static final SwingEventQueue NULL_QUEUE = new NullSwingEventQueue();
    private final AtomicBoolean invoked = new AtomicBoolean(false);
    private final SwingTaskCallable<T> callable;
    private final ExceptionForwardFutureTask<T> future;
    private final SwingEventQueue queue;
    /**
     * An exception is ignored if any link in its cause chain is an instance of one of these types,
     * subclasses included.
     */
    private static final List<Class<? extends Throwable>> IGNORABLE = new ListBuilder<Class<? extends Throwable>>(4).
            add(InterruptedException.class).
            add(InterruptedCommandException.class).
            add(OperationVetoException.class).
            add(ClosedByInterruptException.class).
            add(AlreadyDisposedException.class).
            create();

    /**
     * The default nullqueue has no task ordering.
     *
     * @return instance of a null queue, will not return {@code null}.
     */
    public static SwingEventQueue getNullQueue() {
        return NULL_QUEUE;
    }

    /**
     * Invokes a {@link Callable} in the GUI Thread. The method will complete
     * once the GUI Thread has completed handling of the {@code Callable}. If
     * the calling thread is the GUI Thread, the method will execute the
     * {@code Callable} from the same thread.
     *
     * @param <T> the type of the {@code Callable}
     * @param run {@code Callable} should not be {@code null}/
     * @return the value computed by the {@code Callable}
     * @throws InterruptedException if calling thread is interrupted while
     * waiting for completion.
     * @see #invokeAndWait(Callable)
     */
    public static <T> T invokeAndWaitIfNeeded(Callable<T> run) throws InvocationTargetException, InterruptedException {
        if (run == null) {
            throw new NullPointerException("run");
        }
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                // Any checked or runtime exception is wrapped, matching what invokeAndWait reports
                // for a failure off the thread. Errors propagate unwrapped.
                return run.call();
            } catch (Exception e) {
                throw new InvocationTargetException(e);
            }
        } else {
            return invokeAndWait(run);
        }
    }

    /**
     * Executes a non-blocking {@link Runnable} in the GUI Thread. The method
     * will return immediately. If the calling thread is the GUI Thread, the
     * method will execute the {@code Runnable} from the same thread.
     *
     * @param run {@code Runnable} should not be {@code null}/
     * @see #invokeLater(Runnable)
     */
    public static void invokeLaterIfNeeded(Runnable run) {
        if (run == null) {
            throw new NullPointerException("run");
        }
        if (SwingUtilities.isEventDispatchThread()) {
            run.run();
        } else {
            invokeLater(run);
        }
    }

    /**
     * Executes a non-blocking {@link Runnable} in the GUI Thread. The method
     * will return immediately.
     *
     * @param runnable Runnable should not be {@code null}.
     */
    public static void invokeLater(final Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException("runnable");
        }
        // This task is built with the null queue, so it cannot be cancelled through a
        // SwingEventQueue.
        SwingTask<Void> task = new SwingTask<Void>() {

            @Override
            protected Void execute() {
                // The runnable's own class decides debug timing, so an IgnoreDebugMode annotation
                // on it disables the duration check.
                setDebugMode(runnable.getClass());
                runnable.run();
                return null;
            }
        };
        task.invokeLater();
    }

    /**
     * Invokes a {@link Callable} in the GUI Thread. The method will complete
     * once the GUI Thread has completed handling of the {@code Callable}.
     *
     * @param <T> the type of the {@code Callable}
     * @param callable should not be {@code null}.
     * @return the value computed by the {@code Callable}
     * @throws InterruptedException if calling thread is interrupted while
     * waiting for completion.
     * @throws InvocationTargetException if execution of the callable threw an
     * exception
     * @see #invokeAndWaitIfNeeded(Callable)
     */
    public static <T> T invokeAndWait(final Callable<T> callable) throws InvocationTargetException, InterruptedException {
        if (callable == null) {
            throw new NullPointerException("callable");
        }
        SwingTask<T> task = new SwingTask<T>() {

            @Override
            protected T execute() throws Exception {
                setDebugMode(callable.getClass());
                return callable.call();
            }
        };

        try {
            return task.invokeAndWait();
        } catch (ExecutionException ex) {
            // The ExecutionException itself is unwrapped when it has a cause, so callers see the
            // callable's own exception as the target.
            if (ex.getCause() != null) {
                throw new InvocationTargetException(ex.getCause());
            } else {
                throw new InvocationTargetException(ex);
            }
        }
    }

    /**
     * Invokes a {@link Runnable} in the GUI Thread. The method will complete
     * once the GUI Thread has completed execution of the Runnable.
     *
     * @param runnable should not be {@code null}.
     * @throws InterruptedException if calling thread is interrupted while
     * waiting for completion.
     * @throws InvocationTargetException if execution of the runnable threw an
     * exception
     */
    public static void invokeAndWait(final Runnable runnable) throws InvocationTargetException, InterruptedException {
        if (runnable == null) {
            throw new NullPointerException("runnable");
        }
        invokeAndWait(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                setDebugMode(runnable.getClass());
                runnable.run();
                return null;
            }
        });
    }

    /**
     * Creates a {@code SwingTask} with the null queue.
     */
    public SwingTask() {
        this(getNullQueue());
    }

    /**
     * Creates a {@code SwingTask} with the provided {@link SwingEventQueue}.
     *
     * @param queue should not be {@code null}
     */
    public SwingTask(SwingEventQueue queue) {
        this.queue = queue;
        // Debug mode is fixed at construction time, so changing the configuration afterwards does
        // not affect an existing task.
        this.callable = createCallable();
        this.future = new ExceptionForwardFutureTask<T>(callable);
    }

    private SwingTaskCallable<T> createCallable() {
        if (isDebugMode()) {
            return new DebugCallable();
        } else {
            return new DefaultCallable();
        }
    }

    /**
     * In debug mode, every task is timed unless its concrete class carries IgnoreDebugMode.
     */
    boolean isDebugMode() {
        if (Configuration.getInstance().isDebug()) {
            IgnoreDebugMode ignoreDebug = getClass().getAnnotation(IgnoreDebugMode.class);
            return ignoreDebug == null;
        } else {
            return false;
        }
    }

    static boolean isDebugMode(Class clazz) {
        if (Configuration.getInstance().isDebug()) {
            IgnoreDebugMode ignoreDebug = (IgnoreDebugMode) clazz.getAnnotation(IgnoreDebugMode.class);
            return ignoreDebug == null;
        } else {
            return false;
        }
    }

    /**
     * Determines if this job has cancelled.
     *
     * @return {@code true} if this job has been cancelled otherwise
     * {@code false}
     * @see FutureTask#isCancelled()
     */
    public boolean isCancelled() {
        return future.isCancelled();
    }

    /**
     * Returns {@code true} if this job has completed. Completion may be due to
     * normal termination, an exception, or cancellation; in all of these cases,
     * this method will return {@code true}. If this job has not been invoked,
     * return {@code false}.
     *
     * @return {@code true} if this job completed.
     * @see FutureTask#isDone() 
     * @see #invokeLater()
     * @see #invokeAndWait()
     */
    public boolean isDone() {
        return future.isDone();
    }

    /**
     * Cancels this job. If it has not been started, it will never run.
     *
     * @return {@code false} if the task could not be cancelled, typically
     * because it has already completed normally; {@code true} otherwise.
     */
    public boolean cancel() {
        return future.cancel(false);
    }

    /**
     * Waits if necessary for the job to complete, then returns the result.
     *
     * @return the result of the underlying background job
     * @throws InterruptedException if current thread was interrupted while
     * waiting
     * @throws ExecutionException if the computation threw an exception
     * @see java.util.concurrent.Future#get()
     * @throws IllegalStateException if task has not been started.
     * @throws IllegalThreadStateException if called from the UI thread.
     */
    public final T get() throws InterruptedException, ExecutionException {
        checkUIThread();
        if (!invoked.get()) {
            throw new IllegalStateException("Task is not invoked.");
        }
        return future.get();
    }

    /**
     * Runs {@link #execute()} in the GUI Thread. The method will complete
     * once it has been executed in the GUI Thread.
     *
     * @return the value returned from {@code execute}
     * @throws IllegalStateException if this method is called more than once.
     * @throws IllegalThreadStateException if this method is called from the GUI
     * Thread.
     * @throws InterruptedException if calling thread is interrupted while
     * waiting for the task's completion
     * @throws ExecutionException if execute method decided to throw an exception.
     */
    public final T invokeAndWait() throws InterruptedException, ExecutionException {
        // The thread is checked before scheduling. Otherwise get would fail only after the task
        // had already been queued.
        checkUIThread();
        invokeLater(false);
        return get();
    }

    /**
     * Schedules {@link #execute()} in the GUI Thread. The method will return
     * once it has been scheduled.
     * <p>
     * This method cannot be invoked twice.
     *
     * @throws IllegalStateException if this method is called more than once.
     */
    public final void invokeLater() {
        invokeLater(true);
    }

    private void invokeLater(boolean reportFailures) {
        // getAndSet makes the single-invocation check atomic across threads.
        if (invoked.getAndSet(true)) {
            throw new IllegalStateException("Gui task is invoked already");
        }
        // The task is queued and the caller's stack is captured before posting, so executeInternal
        // can always remove the task and the debug data is present when call runs.
        queue.add(this);
        callable.preStart();
        // Only invokeLater-scheduled tasks report failures from done; invokeAndWait leaves them
        // to its waiting caller.
        future.setInvokeLater(reportFailures);
        SwingUtilities.invokeLater(future);
    }

    private void checkUIThread() {
        if (SwingUtilities.isEventDispatchThread()) {
            throw new IllegalThreadStateException("Invoke and wait is not allowed to be called in the ui thread.");
        }
    }

    private T executeInternal() throws Exception {
        // The task leaves the queue before the cancel check, so a cancelled task is also removed.
        queue.remove(this);
        if (isCancelled()) {
            return null;
        }
        return execute();
    }

    protected abstract T execute() throws Exception;

    static class NullSwingEventQueue implements SwingEventQueue {

        @Override
        public void add(SwingTask<?> task) {
        }

        @Override
        public boolean remove(SwingTask<?> task) {
            return true;
        }

        @Override
        public void cancelAll() {
        }

        @Override
        public boolean cancel(SwingTask<?> task) {
            return true;
        }
    }

    private interface SwingTaskCallable<T> extends Callable<T> {

        void preStart();
    }

    private class DefaultCallable implements SwingTaskCallable<T> {

        @Override
        public T call() throws Exception {
            return executeInternal();
        }

        @Override
        public void preStart() {
        }
    }
    /**
     * Lets the static setDebugMode reach the DebugCallable running on the current thread. It is
     * set only for the duration of its call.
     */
    private static ThreadLocal<DebugContext> debugContextThreadLocal = new ThreadLocal<DebugContext>();

    /**
     * This can only turn debug timing off, never on. Without an active debug context it does
     * nothing.
     */
    private static void setDebugMode(Class clazz) {
        DebugContext debugContext = debugContextThreadLocal.get();
        if (debugContext != null) {
            if (!isDebugMode(clazz)) {
                debugContext.setDebugMode(false);
            }
        }
    }

    private class DebugCallable extends DefaultCallable implements DebugContext {

        private StackTraceElement[] invokerStackTrace;
        private String invokerThreadName;
        private boolean debugMode = true;

        @Override
        public boolean isDebugMode() {
            return debugMode;
        }

        @Override
        public void setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
        }

        @Override
        public T call() throws Exception {
            debugContextThreadLocal.set(this);
            try {
                long start = System.currentTimeMillis();
                final T result = super.call();
                long stop = System.currentTimeMillis();
                // The duration is checked only when the task returns normally. A task that throws
                // is never timed.
                checkDuration(stop - start);
                return result;
            } finally {
                debugContextThreadLocal.remove();
            }
        }

        @Override
        public void preStart() {
            super.preStart();
            invokerThreadName = Thread.currentThread().getName();
            invokerStackTrace = ExceptionUtilities.getCurrentStackTrace();
        }

        private void checkDuration(long duration) {
            if (!isDebugMode()) {
                return;
            }

            long maxLength = getMaxLength();
            if (duration > maxLength) {
                UiBlockedException exception = new UiBlockedException(maxLength, duration, invokerThreadName, invokerStackTrace);
                if (THROW_EXCEPTION) {
                    // With THROW_EXCEPTION set, the task fails with UiBlockedException even though
                    // its result was computed.
                    throw exception;
                }
                Logger.getLogger(SwingTask.class.getName()).log(Level.WARNING, "", exception);
            }
        }

        private long getMaxLength() {
            return MAX_TASK_LENGTH;
        }
    }

    static boolean ignoreException(Throwable ex) {
        Throwable exception = ex;
        while (exception != null) {
            if (isTypeOfIgnorable(exception)) {
                return true;
            }
            exception = exception.getCause();
        }
        return false;
    }

    private static boolean isTypeOfIgnorable(Throwable ex) {
        for (Class<? extends Throwable> clazz : IGNORABLE) {
            if (clazz.isAssignableFrom(ex.getClass())) {
                return true;
            }
        }
        return false;
    }

    static class UiBlockedException extends RuntimeException {

        private static final long serialVersionUID = -5087309878729824718L;

        public UiBlockedException(long maxAllowedBlockTime, long blockedSince, String invokerThreadName, StackTraceElement[] invokerStackTrace) {
            super(toMessage(maxAllowedBlockTime, blockedSince, invokerThreadName));
            // The stack trace is replaced with the caller's stack, so the log shows who scheduled
            // the slow task rather than the event thread.
            setStackTrace(invokerStackTrace);
        }

        private static String toMessage(long maxAllowedBlockTime, long blockedSince, String invokeThreadName) {
            // For a limit of 500 and a duration of 812, the message starts "UI has been blocked
            // for 812ms (Max allowed: 500.".
            return "UI has been blocked for " + blockedSince + "ms (Max allowed: " + maxAllowedBlockTime + ". "
                    + "SwingTask caller stack (Thread: " + invokeThreadName + "):";
        }
    }

    private interface DebugContext {

        boolean isDebugMode();

        void setDebugMode(boolean debugMode);
    }

    @Retention(RetentionPolicy.RUNTIME)
    public static @interface IgnoreDebugMode {
    }

    /**
     * Makes failures of invokeLater tasks visible, since no caller is waiting on get to see them.
     */
    private static class ExceptionForwardFutureTask<V> extends FutureTask<V> {

        boolean invokeLater = false;

        public ExceptionForwardFutureTask(Callable<V> callable) {
            super(callable);
        }

        public void setInvokeLater(boolean invokeLater) {
            this.invokeLater = invokeLater;
        }

        @Override
        protected void done() {
            // Reports an exception thrown by the task to the user unless it is ignorable.
            if (invokeLater && !isCancelled()) {
                // get does not block here, because done runs after completion.
                try {
                    get();
                } catch (InterruptedException ex) {
                } catch (ExecutionException e) {
                    // Unchecked causes are passed to forwardUncheckedCause before the ignorable
                    // check, so what it does with them happens before any logging or dialog.
                    ExceptionUtilities.forwardUncheckedCause(e);
                    if (!ignoreException(e)) {
                        Logger.getLogger(SwingTask.class.getName()).log(Level.SEVERE, "", e);
                        ShowMessageDialogInvoker.handleException(ApplicationServicesManager.getInstance().getMainWindow(), e);
                    }
                }
            }
        }
    }
}
