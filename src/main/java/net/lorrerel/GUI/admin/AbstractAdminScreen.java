package net.lorrerel.GUI.admin;

import com.dratetro.ui.balloontip.BalloonTip;
import com.dratetro.ui.balloontip.BalloonTipUtils;
import com.dratetro.ui.balloontip.styles.AdvancedBalloonStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.admin.model.AdministrationModel;
import net.lorrerel.GUI.admin.util.ComponentUtilities;
import net.lorrerel.GUI.util.AvidSwingWorker;

public abstract class AbstractAdminScreen extends JPanel implements AdminScreen {

    /**
     * Read when the class loads; the fonts below call deriveFont on it, so "Label.font" must
     * already be set in UIManager.
     */
    public static final Font defaultFont = UIManager.getFont("Label.font");

    public static final Font ERROR_MESSAGE_LABEL_FONT = defaultFont.deriveFont(Font.PLAIN, 14.0f);
    public static final Font STANDARD_MESSAGE_LABEL_FONT = defaultFont.deriveFont(Font.PLAIN, 14.0f);
    public static final Color ERROR_MESSAGE_LABEL_COLOR = new Color(240, 0, 0);
    public static final Color STANDARD_MESSAGE_LABEL_COLOR = Color.BLUE;

    public static final Insets STANDARD_COMPONENT_INSET = new Insets(5, 5, 5, 5);
    public static final Insets GROUP_HEADER_INSETS = new Insets(3,2,3,5);

    /**
     * Default minimum label width
     */
    public static final int DEFAULT_MIN_LABEL_WIDTH = 100;

    /**
     * List of active Executors
     */
    private List<AsynchronousExecutor<?>> executors;

    /**
     * This map is used to keep track of all running asynchronous background tasks and provides a mechanism for 'remembering'
     * these tasks and later canceling them.
     */
    private final Map workerMap;

    public AbstractAdminScreen() {
        setOpaque(false);
        workerMap = new HashMap();
        executors = new ArrayList<AsynchronousExecutor<?>>();
    }

    public final AdministrationModel getAdministrationModel() {
        return AdministrationModel.getInstance();
    }
    /**
     * Empty by default; subclasses override to fill the screen from the model.
     */
    public void open(AdministrationModel model) {
        // nothing
    }

    /**
     * This needs to be called from overridden {@link java.awt.Component#removeNotify()} methods to
     * stop all asynchronous background workers.
     */
    public void removeNotify() {
        // Background work is interrupted before the component leaves the hierarchy, so workers do
        // not go on updating a detached screen.
        cancelAllWorkers();
        cancelAllExecutors();

        super.removeNotify();
    }

    /**
     * Interrupts all asynchronous {@link AvidSwingWorker}s and removes them from the associated
     * map.
     */
    protected void cancelAllWorkers() {
        // Removal goes through the iterator so the map can be emptied while it is traversed
        // without a ConcurrentModificationException.
        for (Iterator iter = workerMap.values().iterator(); iter.hasNext(); ) {
            AvidSwingWorker worker = (AvidSwingWorker) iter.next();

            if (worker != null) {
                worker.interrupt();
            }
            iter.remove();
        }
    }

    /**
     * Interrupts all asynchronous {@link net.lorrerel.GUI.actions.AsynchronousExecutor}s and removes them from the active list.
     */
    private void cancelAllExecutors() {
        // Every registered executor is interrupted, whether running or not, and the list ends
        // empty.
        for (Iterator<AsynchronousExecutor<?>> iter = executors.iterator(); iter.hasNext(); ) {
            AsynchronousExecutor<?> executor = iter.next();
            executor.interrupt();
            iter.remove();
        }
    }

    /**
     * Removes executors that are no longer running from the list.
     */

    private void cleanExecutors(){
        // Called on each registration so the list only grows with executors that are still
        // running.
        for (Iterator<AsynchronousExecutor<?>> iter = executors.iterator(); iter.hasNext(); ) {
            AsynchronousExecutor<?> executor = iter.next();
            if (!executor.isRunning()) {
                iter.remove();
            }
        }
    }

    /**
     * Convenience method which sets the default button for this component.
     *
     * @param button the button to set as default button.
     */
    protected void setDefaultButton(JButton button) {
            ComponentUtilities.setDefaultButton(this, button);
    }

    /**
     * Starts the given worker asynchronously, cancelling any worker previously registered
     * with the same key.
     *
     * @param key the key of the worker to start
     * @param worker the worker to start asynchronously
     */
    public final void startWorker(Object key, AvidSwingWorker worker) {

        // Any earlier worker under the same key is interrupted and dropped first, so only the
        // newest worker is registered.
        cancelWorker(key);
        workerMap.put(key, worker);
        // Started only after it is in the map, so an early isCurrentWorker check from the worker
        // finds itself.
        worker.start();

    }

    /**
     * Checks to see if the given worker is the current worker registered with the given key.
     *
     * @param key the key of the worker that is the observer of this task
     * @param worker the worker that is currently executing which decides if it should notify the observer
     * @return <code>true</code> of the given <code>worker</code> is the current worker registered
     *        with the given key and thus, the observer should be updated
     */
    public final boolean isCurrentWorker(Object key, AvidSwingWorker worker) {
        // Identity comparison: a worker replaced by a newer one under the same key gets false and
        // should not update the screen.
        return workerMap.get(key) == worker;
    }

    /**
     * Cancels the worker registered with the given key. Does nothing if no
     * worker is registered with the given key. Override if you want this method to do other work,
     * but make sure to keep this behavior.
     *
     * @param key the key of the worker to cancel
     * @return the worker that has been cancelled or <code>null</code> if no worker with the given key
     * has been registered
     */
    public AvidSwingWorker cancelWorker(Object key) {
        AvidSwingWorker worker = (AvidSwingWorker) workerMap.get(key);
        if (worker != null) {
            worker.interrupt();
            workerMap.remove(key);
        }
        return worker;
    }

    /**
     * Registers the given asynchronous executor. The screen remembers the executors and interrupts them
     * when the screen is removed.
     *
     * @param executor the executor to register
     * @return the given executor
     */
    public final AsynchronousExecutor<?> startExecutor(AsynchronousExecutor<?> executor) {

        // Only registers; the executor is not started here, and finished executors are pruned
        // first.
        cleanExecutors();
        executors.add(executor);
        return executor;
    }

    /**
     * Convenience method which creates an appropriate {@link java.awt.GridBagConstraints} object for a group header.
     * @return constraints representing what visual presentation a group header needs in a {@link javax.swing.JPanel} for it to look right
     */
    public static GridBagConstraints getGroupHeaderGridBagConstraints() {
        GridBagConstraints retval = new GridBagConstraints();
        // REMAINDER makes the header fill the rest of its row, so the next component starts on a
        // new line.
        retval.gridwidth = GridBagConstraints.REMAINDER;
        retval.insets = GROUP_HEADER_INSETS;
        retval.anchor = GridBagConstraints.WEST;
        return retval;
    }

    public static GridBagConstraints getStandardLabelGridBagConstraints() {
        GridBagConstraints retval = new GridBagConstraints();
        retval.insets = STANDARD_COMPONENT_INSET;
        // Labels are right-aligned against the component that follows them.
        retval.anchor = GridBagConstraints.EAST;
        return retval;
    }


    public static void setFixedPreferredWidth( JLabel label ) {
        Dimension dimension = label.getPreferredSize();
        // Only the width is fixed; the preferred height of the label is kept.
        dimension.width = DEFAULT_MIN_LABEL_WIDTH;
        label.setPreferredSize( dimension );
    }

    /**
     * Controls the display/hiding of a single BalloonTip instance.
     */
    protected static class BalloonTipController {
        protected BalloonTip balloonTip;

        public BalloonTipController(JComponent root) {
            // With a null root no Escape binding is installed and tips can only be closed in code.
            if (root != null) {
                // Escape anywhere in the focused window hides whichever tip is current at that
                // moment.
                root.getActionMap().put("CloseBalloonTip", new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (balloonTip != null) {
                            balloonTip.setVisible(false);
                        }
                    }
                });
                root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CloseBalloonTip");
            }
        }

        /**
         * Enforces the policy "only one BalloonTip visible at a time. This method is invoked whenever a BalloonTip instance is about to appear. If there was another BalloonTip visible before, hide it, and replace it with the new one.
         * @param balloonTip the BalloonTip instance to display.
         */
        public void setBalloonTip(BalloonTip balloonTip) {
            // Re-setting the current tip returns early so it is not hidden by its own replacement.
            if (this.balloonTip == balloonTip) {
                return;
            }

            if (this.balloonTip != null) {
                this.balloonTip.setVisible(false);
            }
            this.balloonTip = balloonTip;
        }

        public BalloonTip getBalloonTip() {
            return balloonTip;
        }
    }

    /**
     * Helper class that transforms simple feedback objects into visible BalloonTips.
     */
    protected static class BalloonTipBasedFeedbackController<T extends BalloonTipBasedFeedbackController.FeedbackObject> {
        protected JComponent root;
        protected BalloonTipController balloonTipController;
        protected BalloonTip balloonTip;
        protected T lastFeedbackObject;

        public BalloonTipBasedFeedbackController(JComponent root, BalloonTipController balloonTipController) {
            this.root = root;
            this.balloonTipController = balloonTipController;
            this.balloonTip = this.createBalloonTip();
        }

        public void reset() {
            this.lastFeedbackObject = null;
            this.balloonTip.setVisible(false);
        }

        public void feedback(T feedbackObject) {
            // Null feedback clears the state and hides the tip.
            if (feedbackObject == null) {
                this.reset();
                return;
            }

            // Equal feedback leaves the tip as shown and only stores the newer object, so repeated
            // validation does not make it flicker.
            if (this.lastFeedbackObject != null && this.lastFeedbackObject.isEqual(feedbackObject)) {
                this.lastFeedbackObject = feedbackObject;
                return;
            }

            // The tip is hidden before its contents and target change, then shown again through
            // the shared controller so any other visible tip is closed.
            this.balloonTip.setVisible(false);
            this.balloonTip.setContents(new JLabel(feedbackObject.getMessage()));
            JComponent targetComponent = feedbackObject.getFeedbackTargetComponent();
            this.balloonTip.setAttachedComponent(targetComponent);
            this.lastFeedbackObject = feedbackObject;
            this.balloonTipController.setBalloonTip(this.balloonTip);
            BalloonTipUtils.fadeInBalloon(this.balloonTip, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // No op
                }
            }, 100, 30);
        }

        protected BalloonTip createBalloonTip() {
            final AdvancedBalloonStyle style = new AdvancedBalloonStyle(5, 5, new Color(0xFF, 200, 200), new Color(255, 100, 100), new Color(64, 64, 64), Color.gray, 0.5f);
            style.setAntiAliasingEnabled(true);

            // Created hidden with empty contents; feedback fills and shows it.
            BalloonTip balloonTip = new BalloonTip(root, "", style, false);
            balloonTip.setVisible(false);
            balloonTip.setCloseButton(BalloonTip.getDefaultCloseButton(), false, false);
            return balloonTip;
        }

        public interface FeedbackObject {
            public JComponent getFeedbackTargetComponent();

            public String getMessage();

            public boolean isEqual(FeedbackObject feedbackObject);
        }
    }
}
