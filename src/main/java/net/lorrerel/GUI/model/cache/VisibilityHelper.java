package net.lorrerel.GUI.model.cache;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.Log;

/**
 * This class is a helper class to test if a value is visible. Outside
 * the Swing's Event Dispatch Thread the test is run on that thread.
 */
class VisibilityHelper implements Runnable {

    /**
     * Result of the operation {@link #isVisible(CacheEntry)}.
     */
    private boolean isVisible;
    /**
     * Entry to test.
     */
    private CacheEntry entry;

    /**
     * {@inheritDoc}
     */
    public void run() {
        // Runs on the Event Dispatch Thread when called through invokeAndWait.
        final AbstractViewIconCache cache = entry.getIconCache();
        this.isVisible = cache.isEntryVisible(entry);
    }

    /**
     * Tests if a value is visible or not. The cache of the entry is asked.
     *
     * @param entry CacheEntry to render.
     * @return <code>true</code> iff the value is visible, <code>false</code> otherwise.
     * @throws InterruptedException If the code was interrupted during testing.
     */
    public boolean isVisible(final CacheEntry entry) throws InterruptedException {
        if (entry == null) {
            throw new NullPointerException("entry");
        }

        // Reset first, so a failed invokeAndWait returns false and not a result left from an
        // earlier call.
        this.isVisible = false;
        this.entry = entry;

        try {
            // The visibility test must run on the Event Dispatch Thread; calling invokeAndWait
            // from that thread would not work, so there it runs inline.
            if (! SwingUtilities.isEventDispatchThread()) {
                SwingTask.invokeAndWait(this);
            } else {
                final AbstractViewIconCache cache = entry.getIconCache();
                this.isVisible = cache.isEntryVisible(entry);
            }
        } catch (InvocationTargetException ex) {
            // A failure inside the test is logged and shown to the user, and the method then
            // returns false.
            Log.write(ex);
            ShowMessageDialogInvoker.handleException(ex);
        } finally {
            // The entry is dropped so this helper does not hold on to it. The instance keeps state
            // between calls, so it must not be used by two threads at once.
            this.entry = null;
        }
        return this.isVisible;
    }
}
