package com.dratetro.extensions.workgroup.federatedsearch;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.common.DebugUtilities;

/**
 * Base class for <code>RemoteSearchPlugin</code> implementation.
 * <p/>
 * It shows a progress bar while search process is active.
 */
public abstract class AbstractRemoteSearchPlugin implements RemoteSearchPlugin {

    private RemoteSearchContext context;
    private ProgressPane progressPane;
    private AvidSwingWorker searchWorker;
    private boolean executed = false;
    private JFrame frame;
    private Point windowLocation;
    private Dimension windowSize;

    protected AbstractRemoteSearchPlugin() {
        this(null, null);
    }

    protected AbstractRemoteSearchPlugin(Point point,
                                         Dimension dimension) {
        if (dimension == null) {
            dimension = new Dimension(500, 300);
        }
        windowLocation = point;
        windowSize = dimension;
    }

    /**
     * Abstract method to layout content.
     * <p/>
     * Subclasses should layout all needed UI-elements.
     * This method is called within the GUI thread as soon as the search method finished.
     *
     * @param result The result of the search process.
     * @return The main component which represents the plugins content pane.
     */
    protected abstract JComponent layoutContent(Object result);

    /**
     * Abstract method to implement the remote search process.
     * I.) It's not necessary to call this method within the GUI thread.
     * II.) Subclasses should not make any GUI changes within this method.
     * <p/>
     *
     * @param context The context for this remote search process.
     * @return The result of the search should be returned to pass it uncasted into 'layoutContent' method.
     * Since the return type is declared as <code>Object</code> no conversion is done.
     * @throws Exception Return <code>Exception</code> if any error occurs during server call.
     */
    protected abstract Object search(RemoteSearchContext context) throws Exception;

    /**
     * The resources should be cleaned up.
     */
    protected abstract void cleanUp();


    public final void dispose() {
        // All frame and worker state is touched only on the GUI thread; from other threads the
        // call is re-posted, so dispose may finish after it returns.
        if (SwingUtilities.isEventDispatchThread()) {
            // first interrupt the search worker
            if (searchWorker != null) {
                // The worker is interrupted before the frame is hidden, so a search still running
                // can't lay out content into a frame that is going away.
                searchWorker.interrupt();
            }
            // hide the frame then
            if (frame != null) {
                frame.setVisible(false);
            }
            // cleanUp runs on every dispose, and dispose can be reached more than once (worker
            // failure, frame disposal), so subclasses should make cleanUp tolerate repeated calls.
            cleanUp();
        } else {
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    dispose();
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void startSearch(final RemoteSearchContext context) {
        // Callers may use any thread; the real start always runs on the GUI thread.
        if (SwingUtilities.isEventDispatchThread()) {
            impl_startSearch(context);
        } else {
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    impl_startSearch(context);
                }
            });
        }
    }

    /**
     * Real implementation to start search.
     *
     * @param context The search context.
     */
    private void impl_startSearch(RemoteSearchContext context) {
        DebugUtilities.assertIsGuiThread();

        if (context == null) {
            throw new NullPointerException("context");
        }
        // A plugin instance runs at most one search; a second start throws even after the first
        // search has ended.
        if (executed) {
            throw new IllegalStateException("RemoteSearchPlugin already excuted.");
        }
        executed = true;

        this.context = context;
        // The progress pane is created before the frame is shown, so setProgressMessage works once
        // the search starts.
        progressPane = new ProgressPane();

        JFrame frame = getFrame();
        frame.getContentPane().add(progressPane);
        frame.show();

        // The worker starts last, so search() always sees the context already stored.
        searchWorker = new SearchWorker();
        searchWorker.start();
    }

    /**
     * Subclasses can update the progressbar and set its message.
     *
     * @param message The progress message.
     */
    protected void setProgressMessage(final String message) {
        // This check runs on the calling thread before any hand-off to the GUI thread, so calling
        // before startSearch throws at once.
        if (progressPane == null) {
            throw new IllegalStateException("Method can only called during search process.");
        }

        if (SwingUtilities.isEventDispatchThread()) {
            if (progressPane != null) {
                progressPane.setMessage(message);
            }
        } else {
            // Off the GUI thread the message is queued, so messages appear in the order they were
            // sent.
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    setProgressMessage(message);
                }
            });
        }
    }

    /**
     * Subclasses can set the title of this plugin.
     *
     * @param title The new title.
     */
    protected void setTitle(final String title) {
        // A title set before the frame exists creates the frame here, which needs the context;
        // setting a title before startSearch fails when getNickName is read.
        if (SwingUtilities.isEventDispatchThread()) {
            getFrame().setTitle(title);
        } else {
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    setTitle(title);
                }
            });
        }
    }

    /**
     * Returns the frame to set content pane.
     *
     * @return The <code>JFrame</code> instance.
     */
    private final JFrame getFrame() {
        DebugUtilities.assertIsGuiThread();

        if (frame == null) {
            frame = new PluginFrame();
            // A null nickname or server name shows as "null" in the title.
            frame.setTitle(context.getNickName() + " : " + context.getServerName());
            frame.setSize(windowSize);
            if (windowLocation != null) {
                frame.setLocation(windowLocation);
            } else {
                // Without a given location the frame is centred, using the stored size rather than
                // the frame's current size.
                DialogUtilities.centerOnScreen(frame, windowSize);
            }
        }
        return frame;
    }

    /**
     * The worker thread which do the search.
     */
    class SearchWorker extends AvidSwingWorker<Object> {

        public Object construct() throws Exception {
            try {
                // search runs off the GUI thread; on failure the plugin is disposed and the
                // exception is rethrown for the worker to handle.
                return search(context);
            } catch (Exception ex) {
                AbstractRemoteSearchPlugin.this.dispose();
                throw ex;
            }
        }

        public void finished() {
            // get() returns the value from construct, which is passed on without any cast.
            JComponent component = layoutContent(get());
            if (component == null) {
                // A null layout result throws on the GUI thread and leaves the progress pane
                // showing.
                throw new NullPointerException("method 'layoutContent' returns null.");
            } else {
                // get frame and change content pane
                JFrame frame = getFrame();
                // The progress pane is removed so the result replaces it rather than sitting
                // beside it.
                frame.getContentPane().removeAll();
                frame.getContentPane().add(component);
                frame.show();
            }
        }
    }

    /**
     * Helper class to create the main frame.
     * <p/>
     * Disposing the frame also disposes the plugin.
     */
    public class PluginFrame extends NXNFrame {

        public PluginFrame() {
            // This frame's storeSettings and restoreSettings do nothing.
            super(false);
        }

        /**
         * {@inheritDoc}
         */
        protected void storeSettings() {
        }

        /**
         * {@inheritDoc}
         */
        protected void restoreSettings() {
        }

        /**
         * {@inheritDoc}
         */
        public void dispose() {
            super.dispose();
            // Closing the window also disposes the plugin; the plugin's own dispose only hides the
            // frame, so the two don't call each other endlessly.
            AbstractRemoteSearchPlugin.this.dispose();
        }
    }

    /**
     * Panel which represents a progress bar and a search related message.
     */
    static class ProgressPane extends JPanel {

        private final JLabel label = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.extensions.workgroup.federatedsearch.AbstractRemoteSearchPlugin.jlabel.searching"));
        private final JProgressBar bar;

        public ProgressPane() {
            super(new GridBagLayout());
            label.setHorizontalAlignment(SwingConstants.CENTER);
            bar = new JProgressBar();
            bar.setIndeterminate(true);
            // Two rows with 4 pixel gaps: the label above, the bar below; GridBagLayout keeps this
            // block centred at its preferred size.
            JPanel container = new JPanel(new GridLayout(2, 1, 4, 4));
            container.add(label);
            container.add(bar);
            this.add(container);
        }

        /**
         * Sets the message which indicates what the plugin is currently doing.
         *
         * @param message The progress message which is set to the label.
         */
        public void setMessage(final String message) {
            DebugUtilities.assertIsGuiThread();
            label.setText(message);
        }
    }
}
