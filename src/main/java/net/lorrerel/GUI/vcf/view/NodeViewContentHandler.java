package net.lorrerel.GUI.vcf.view;

import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.event.ViewStateListener;
import net.lorrerel.common.DebugUtilities;

/**
 * A class for processing showNodeEvents
 * and nodeSelectionEvents in specific NodeViews.
 * The main method is {@link #evaluate(ContentHandlerEvent)}
 * The View (e.g. DefaultSwitchPaneView) may query whether
 * determinated type of event should be processed by the handler
 * or given way to the default processing methods
 */
public abstract class NodeViewContentHandler<T> {
    private boolean ignoreShowNodeEvents = false;
    private boolean ignoreNodeSelectionEvents = false;

    private NodeView view;
    private T evaluatedResult;
    private T lazyResult;
    private boolean vetoExceptionThrown = false;
    private boolean lazyInit = false;

    private ViewStateListener viewListener = new ViewStateAdapter() {
        public void viewSelected(ViewStateEvent event) {
            try {
                // A result computed while the view was hidden is applied when the view is
                // selected. The lazy slot is cleared in every case, even if setContent throws.
                if (lazyInit)
                    setContent(getLazyValue());
            }
            finally {
                clearLazyValue();
            }
        }
    };

    public NodeViewContentHandler() {
    }

    private synchronized void clearLazyValue() {
        lazyResult = null;
        lazyInit = false;
    }

    private synchronized void setLazyValue(T value) {
        lazyResult = value;
        lazyInit = true;
    }

    private synchronized void setEvalResult(T result) {
        evaluatedResult = result;
    }

    private synchronized T getEvalResult() {
        return evaluatedResult;
    }

    private synchronized T getLazyValue() {
        return lazyResult;
    }

    final void setNodeView(NodeView view) {
        if (this.view != view) {
            NodeView oldView = this.view;
            this.view = view;

            if (oldView != null)
                oldView.removeViewStateListener(viewListener);
            if (this.view != null)
                this.view.addViewStateListener(viewListener);
        }
    }

    /**
     * Evaluates the ContentHandlerEvent and throws EventVetoException
     * if the event should be handled by default View handling methods,
     * e.g. viewers will maintain state when fails to handle the event
     *
     * @param e the content handler event used to evaluate
     * @throws EventVetoException the event should be handled
     *                            by the default view handler
     * @throws InterruptedException The thread has been interrupted.
     */
    public final void evaluate(ContentHandlerEvent e) throws EventVetoException, InterruptedException {
        try {
            // When a kind of event is set to be ignored, it is vetoed before evaluation, so the
            // view's default handling takes over.
            if ((isIgnoreNodeSelectionEvents() && e.getUsageId() == ContentHandlerEvent.UsageId.Selection) ||
                    (isIgnoreShowNodeEvents() && e.getUsageId() == ContentHandlerEvent.UsageId.GoTo)) {
                throw new EventVetoException();
            }

            // The flag is reset only for events that reach evaluation. A veto sets it again, and
            // finished then skips applying any content.
            vetoExceptionThrown = false;
            setEvalResult(evaluateEvent(e));
            // A fresh evaluation replaces any pending deferred result, so an older result can't be
            // applied later.
            clearLazyValue();
        }
        catch (EventVetoException ex) {
            vetoExceptionThrown = true;
            throw ex;
        }
    }

    public final void finished() {
        // A detached handler or a vetoed evaluation leaves the content untouched.
        if (view == null)
            return;

        if (vetoExceptionThrown)
            return;

        // apply now if the view is selected, otherwise defer until it gets selected
        T result = getEvalResult();
        if (view.isViewSelected())
            setContent(result);
        else
            setLazyValue(result);
    }

    protected abstract void setContent(T content);

    protected abstract T evaluateEvent(ContentHandlerEvent event) throws InterruptedException, EventVetoException;

    public void setIgnoreNodeSelectionEvents(boolean ignore) {
        this.ignoreNodeSelectionEvents = ignore;
    }

    public void setIgnoreShowNodeEvents(boolean ignore) {
        this.ignoreShowNodeEvents = ignore;
    }

    public boolean isIgnoreShowNodeEvents() {
        return ignoreShowNodeEvents;
    }

    public boolean isIgnoreNodeSelectionEvents() {
        return ignoreNodeSelectionEvents;
    }

    /**
     * Only checks which thread it runs on and changes nothing else.
     */
    public void notifyContentChange() {
        DebugUtilities.isGuiThread();
    }

    public static class EventVetoException extends Exception {
    }
}
