package net.lorrerel.GUI.eventhandler;

import java.util.Stack;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.events.FileOperationEvent;
import net.lorrerel.JXDK.events.FileOperationListener;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.common.Log;

/**
 * Turns the nested operation events of a job into one progress value from 0 to MAXIMUM: each
 * started operation gets the share of its parent's step it runs in, and each of its progress
 * events advances by its share divided by its number of children. Cancelling shows as a veto of
 * the next progress event.
 */
public abstract class AbstractProgressMonitorOperationListener implements OperationListener, FileOperationListener {

    /**
     * Progress is kept as a double between 0 and MAXIMUM and cut to an int only when shown, so
     * rounding errors do not add up over nested shares.
     */
    protected static final int MAXIMUM = 1000000;

    /**
     * One running operation: where its share starts, how large it is and how many of its steps
     * are done.
     */
    protected static class OperationState {

        final double start;

        final double span;

        final int children;

        /**
         * Counts the finished steps; it never goes above children.
         */
        int done;

        OperationState(double start, double span, int children) {
            this.start = start;
            this.span = span;
            this.children = children;
        }

        /**
         * With no children announced this is 0, so progress events of that operation do not move
         * the value. Example: span 1000000 and 4 children give 250000 per step.
         */
        double getDelta() {
            return children > 0 ? span / children : 0;
        }

        /** Starts counting the steps again. */
        public void reset() {
            done = 0;
        }

        public String toString() {
            return "[start=" + start + ", span=" + span + ", children=" + children + ", done=" + done + "]";
        }
    }

    /** Progress one step of the current operation adds. */
    protected double currentDelta = MAXIMUM;

    /**
     * Where the next started operation begins its share.
     */
    protected double currentProgress;

    /**
     * The top of the stack is the innermost running operation.
     */
    protected final Stack<OperationState> operationStack = new Stack<OperationState>();

    public abstract boolean isCancelled();

    protected abstract void updateUI(Object eventSource, boolean isIndeterminate, boolean enableCancelButton,
            String note);

    protected abstract void setProgressState(int progress, Boolean indeterminate);

    protected void handleOperationStart(OperationEvent event) {
    }

    protected void handleOperationStartBeginStage(OperationEvent event) {
    }

    protected void handleOperationEnd(OperationEvent event) {
    }

    public synchronized void operationStarted(OperationEvent evt) throws OperationVetoException {
        // Only the outermost start reaches handleOperationStart.
        if (operationStack.isEmpty())
            handleOperationStart(evt);
        // A new stage drops all nesting, so it fills the whole range again from 0.
        if ((evt.getFlags() & OperationEvent.BEGIN_STAGE) != 0) {
            handleOperationStartBeginStage(evt);
            operationStack.clear();
            currentProgress = 0;
            currentDelta = MAXIMUM;
        }
        // A top-level operation gets what is left of the range; a nested one gets one step of its
        // parent. Example: a parent at 0 with span 1000000 and 4 children gives a nested span of
        // 250000.
        double span = operationStack.isEmpty() ? MAXIMUM - currentProgress : currentDelta;
        OperationState state = new OperationState(currentProgress, span, evt.getChildren());
        operationStack.push(state);
        currentDelta = state.getDelta();
        final boolean indeterminate = (evt.getFlags() & OperationEvent.NO_PROGRESS) != 0 || evt.getChildren() <= 0;
        final Object source = evt.getSource();
        final boolean cancel = (evt.getFlags() & OperationEvent.NO_CANCEL) == 0;
        final String note = note(evt);
        onEventThread(new Runnable() {
            public void run() {
                updateUI(source, indeterminate, cancel, note);
            }
        });
    }

    /** The display is changed on the event thread, after what the handle methods queued. */
    private static void onEventThread(Runnable runnable) {
        SwingTask.invokeLater(runnable);
    }

    private void showProgress(final int progress, final Boolean indeterminate) {
        onEventThread(new Runnable() {
            public void run() {
                setProgressState(progress, indeterminate);
            }
        });
    }

    private static String note(OperationEvent evt) {
        Object parameter = evt.getParameter();
        if (parameter instanceof OperationEventContext) {
            try {
                return ((OperationEventContext) parameter).getMessage(evt);
            }
            catch (CommandFailedException ex) {
                Log.write(ex);
                return null;
            }
        }
        return parameter instanceof String ? (String) parameter : null;
    }

    public synchronized void operationProgress(OperationEvent evt) throws OperationVetoException {
        // The cancel check comes first, so a cancel is reported even when no operation is running.
        if (isCancelled())
            throw new OperationVetoException("cancelled");
        if (operationStack.isEmpty())
            return;
        OperationState state = operationStack.peek();
        // Progress events beyond the number of children do not push the value past the operation's
        // share.
        if (state.done < state.children)
            state.done++;
        // Example: start 0, delta 250000 and 3 steps done give 750000.
        currentProgress = state.start + state.done * state.getDelta();
        showProgress((int) currentProgress, null);
    }

    /**
     * Every finished event reaches handleOperationEnd, which tells the end of the whole operation
     * (no node) from the ends of nested steps; commands may send more end events than starts.
     * The end of an operation that leaves none running, such as a command run on the handler on
     * its own after the action's operation ended, ends the whole operation: it comes without its
     * node, and stops an indeterminate display.
     */
    public synchronized void operationFinished(OperationEvent evt) throws OperationVetoException {
        if (!operationStack.isEmpty()) {
            OperationState state = operationStack.pop();
            // A finished operation always ends at the end of its share, however many steps it
            // reported.
            currentProgress = state.start + state.span;
            currentDelta = operationStack.isEmpty() ? MAXIMUM : operationStack.peek().getDelta();
            if (!operationStack.isEmpty()) {
                OperationState parent = operationStack.peek();
                // The finished child counts as one step of its parent, capped like a progress
                // event.
                if (parent.done < parent.children)
                    parent.done++;
            }
            // FALSE once nothing is running any more, so an indeterminate display stops; otherwise
            // null.
            showProgress((int) currentProgress, operationStack.isEmpty() ? Boolean.FALSE : null);
        }
        if (operationStack.isEmpty() && evt.getNode() != null)
            evt = new OperationEvent(evt.getSource(), null, evt.getID(), evt.getChildren(), evt.getParameter(), evt.getFlags());
        handleOperationEnd(evt);
    }

    public void fileOperationStarted(FileOperationEvent foe) throws OperationVetoException {
        if (isCancelled())
            throw new OperationVetoException("cancelled");
    }

    /**
     * The transferred part of a file advances the progress within the current step.
     */
    public synchronized void fileOperationProgress(FileOperationEvent foe) throws OperationVetoException {
        if (isCancelled())
            throw new OperationVetoException("cancelled");
        // A length of 0 or less gives no fraction and would divide by zero.
        if (operationStack.isEmpty() || foe.getFileLength() <= 0)
            return;
        OperationState state = operationStack.peek();
        // Capped at 1, so a file reporting more than its length stays within the current step.
        // Example: start 0, 2 steps done, half the file and delta 250000 give 625000.
        double fraction = Math.min(1.0, (double) foe.getProgress() / foe.getFileLength());
        // currentProgress is not changed here; the next step recomputes it from done.
        showProgress((int) (state.start + (state.done + fraction) * state.getDelta()), null);
    }

    public void fileOperationFinished(FileOperationEvent foe) {
    }
}
