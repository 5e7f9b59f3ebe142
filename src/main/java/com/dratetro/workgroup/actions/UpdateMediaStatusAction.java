/*
 * Provides a toolbar button that collects every DbNode row of a switch pane's table model and runs
 * a background job that updates their clip status. If Shift is held and the tracking setting is
 * on, the job updates their tracking state instead. Clicking while the job runs interrupts it, and
 * the job is also aborted when the owning view is deselected or destroyed. The job's start and end
 * listeners swap the button between running and enabled icons through setIcon. setIcon always
 * applies changes on the event dispatch thread and, when asked, delays leaving the running icon by
 * one second with a Timer. The action is disabled while the model is grouping or sorting.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.commands.UpdateClipStatusCommand;
import com.dratetro.workgroup.gui.components.ViewButtonHeader;
import com.dratetro.workgroup.gui.dialog.LogonRemoteHostDialog;
import com.dratetro.workgroup.gui.model.tracking.CreateTrackingGraphParamCmd;
import com.dratetro.workgroup.gui.model.tracking.TrackingGraphParam;
import com.dratetro.workgroup.gui.model.tracking.UpdateTrackingStateCmd;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.AbstractNodeActionJob;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

/**
 * <p>
 * This <code>UpdateMediaStatusAction</code> drives the spinner button that
 * updates the status of all database nodes shown in a switch pane.
 * </p>
 */
public class UpdateMediaStatusAction extends AbstractGUIAction {

    //~ Static fields/initializers ---------------------------------------------

    /** This class' Logger */
    private static final Logger LOG =
        Logger.getLogger(UpdateMediaStatusAction.class.getName());

    /**
     * Read once when the class loads, with a default of false; a tracking update runs only when
     * this is true and the click also had Shift held.
     */
    private static final boolean TRACKING_FEATURE_ENABLED = Configuration.getInstance().getBoolean("com.dratetro.workgroup.actions.UpdateMediaStatusAction.Feature.Tracking.enabled", false);

    private static final String TOOLTIP_MEDIA_UPDATE_ENABLED = GuiLocalization
        .getInstance().getString(
            "com.dratetro.workgroup.actions.UpdateMediaStatusAction.tooltip.mediastatusupdate.enabled");

    private static final String TOOLTIP_MEDIA_UPDATE_RUNNING = GuiLocalization
        .getInstance().getString(
            "com.dratetro.workgroup.actions.UpdateMediaStatusAction.tooltip.mediastatusupdate.running");

    //~ Instance fields --------------------------------------------------------

    /** Job to do the actual work */
    private UpdateStatusJob updateStatusJob;

    /**
     * Holds the pending delayed icon change; setIcon replaces it, and cancelTimer cancels it
     * before any new icon is applied.
     */
    private Timer initialCycleTimer;

    /**
     * Cached from the switch pane in the constructor; startJob reads its rows, and a null model
     * means no job is started.
     */
    private GroupableTableModel groupableTableModel;

    private NodeSwitchPane switchPane;

    private AbstractButton button;

    //~ Constructors -----------------------------------------------------------

    /**
     * Create an <code>UpdateMediaStatusAction</code>.
     * 
     * @param view
     *            <code>View</code> which holds this Action.
     */
    public UpdateMediaStatusAction(View view, NodeSwitchPane switchPane) {
        super(false);
        this.switchPane = switchPane;
        this.groupableTableModel = switchPane.getModel();
        setName("UpdateMediaStatusAction");
        // init must run before setIcon because it creates the button that setIcon writes to;
        // reversing the order would fail with a NullPointerException.
        init(view);
        setIcon(getEnabledIcon(), TOOLTIP_MEDIA_UPDATE_ENABLED);
        setEnabled(true);
    }

    /**
     * Only the button is returned; the action stays reachable through the button, which init bound
     * to it with setAction.
     */
    public static AbstractButton createUpdateStatusButton(View view,
            NodeSwitchPane switchPane) {
        final UpdateMediaStatusAction action = new UpdateMediaStatusAction(
            view, switchPane);
        return action.getButton();
    }

    private AbstractButton getButton() {
        return button;
    }

    private void init(View view) {
        button = new SpinnerButton(getEnabledIcon());
        button.setPressedIcon(getPressedIcon());
        button.setDisabledIcon(getDisabledIcon());
        // Binding routes clicks to actionPerformed and makes the button follow this action's
        // enabled state, so later setEnabled calls reach it.
        button.setAction(UpdateMediaStatusAction.this);
        // setIcon announces the tooltip as a "tooltip" property change, and this listener copies
        // the new value onto the button.
        addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if ("tooltip".equals(evt.getPropertyName())) {
                    button.setToolTipText((String)evt.getNewValue());
                }
            }
        });
        ViewButtonHeader.setButtonDefaults(button);
        button.setEnabled(true);

        // Stops the job and any pending icon timer when the view goes away or loses selection, so
        // neither outlives the visible pane.
        view.addViewStateListener(new ViewStateAdapter() {

            @Override
            public void viewDestroyed(ViewStateEvent event) {
                abortJob();
            }

            @Override
            public void viewDeselected(ViewStateEvent event) {
                abortJob();
            }
        });

        this.switchPane.getModel().addPropertyChangeListener(
            new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals("state")) {
                        /*
                         * enable the action, if there is currently no grouping
                         * and no sorting done
                         */
                        setEnabled(!switchPane.getModel()
                            .isGroupingOrSorting());
                    }
                }
            });
    }

    //~ Methods ----------------------------------------------------------------

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Toggles the button: while a job runs, a click restores the enabled icon at once (no
        // delay) and interrupts the job; otherwise it starts a new one.
        if(updateStatusJob != null && updateStatusJob.isRunning()) {
            setIcon(getEnabledIcon(), TOOLTIP_MEDIA_UPDATE_ENABLED);
            abortJob();
        } else {
            startJob(isShiftPressed(e));
        }
    }

    /**
     * For example, a click made with Shift held sets SHIFT_MASK in the modifiers, so this returns
     * true and startJob(true) is called.
     */
    public boolean isShiftPressed(final ActionEvent e) {
        return (e.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
    }

    /**
     * Cancels the pending icon timer first and then interrupts the job; calling it when no job
     * exists only cancels the timer.
     */
    private void abortJob() {
        cancelTimer();
        if (updateStatusJob != null) {
            updateStatusJob.interrupt();
        }
    }

    /**
     * 
     * @return <code>true</code> if some error happened and the job should not
     *         be started anymore, <code>false</code> otherwise.
     */
    private boolean abortOnError() {
        // Expects updateStatusJob to be set; it is called only from the end listener of the job
        // that startJob created.
        final Throwable lastError = updateStatusJob.getError();
        if (lastError != null) {
            LOG.log(Level.SEVERE, "Error in update job", lastError);
            ShowMessageDialogInvoker.handleException(getParentFrame(),
                lastError);
            return true;
        }
        return false;
    }

    /**
     * Get all DbNodes out of the group table model
     * 
     * @param model
     *            the model
     * @return all DbNodes
     */
    private static List<Node> getAllDbNodes(GroupableTableModel model) {
        // The cast assumes the wrapped model is a NodeAttributeTableModel. Rows are read in that
        // model's order and non-DbNode rows are skipped; for example, 3 rows with one folder-less
        // plain Node give a list of 2.
        final NodeAttributeTableModel tableModel =
            (NodeAttributeTableModel)model.getModel();
        final List<Node> nodes = new ArrayList<Node>(tableModel.getRowCount());
        final int size = tableModel.getRowCount();
        for (int idx = 0; idx < size; idx++) {
            final Node node = tableModel.getNodeForRow(idx);
            if (node instanceof DbNode) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * A job has to be started. Before that, all nodes off the switch pane are collected.
     * Also an error handler ist started in case something fails during running the job
     * 
     * @param updateTrackingState <code>true</code> if the tracking state has to refreshed
     */
    private void startJob(final boolean updateTrackingState) {
        // Stops any earlier job and timer before the field is replaced, so an old job is not left
        // running without a reference.
        abortJob();
        List<Node> nodes = null;

        if(groupableTableModel != null)
            nodes = getAllDbNodes(groupableTableModel);

        // With no DbNode rows no job is created, and the button keeps its current icon and state.
        if(nodes != null && !nodes.isEmpty()) {
            // Both conditions must hold; for example, Shift held with the setting false still
            // gives a plain clip status update.
            updateStatusJob = new UpdateStatusJob(getParentFrame(), TRACKING_FEATURE_ENABLED && updateTrackingState);

            updateStatusJob.setNodes(nodes);

            updateStatusJob
                .addAsynchronousOperationListener(new AsynchronousOperationListener() {

                    public void asynchronousOperationStarted(
                            AsynchronousOperationEvent e) {
                        // The running flag is set here, when the operation reports that it
                        // started, not by start(); until then a click is treated as a start.
                        updateStatusJob.setIsRunning(true);
                        setIcon(getRunningIcon(),
                            TOOLTIP_MEDIA_UPDATE_RUNNING, true);
                    }

                    public void asynchronousOperationEnded(
                            AsynchronousOperationEvent e) {
                        try {
                            // abortOnError logs the error and shows it in a dialog; abortJob then
                            // cancels the timer before the finally block schedules the delayed
                            // enabled icon.
                            if (abortOnError()) {
                                abortJob();
                            }
                        } finally {
                            setIcon(getEnabledIcon(),
                                TOOLTIP_MEDIA_UPDATE_ENABLED, true);
                            // Kept in finally so the running flag is cleared even if error
                            // handling throws.
                            updateStatusJob.setIsRunning(false);
                        }
                    }
                });
            updateStatusJob.start();
        }
    }

    /**
     * Each getter looks the icon up in UIManager by key on every call; setIcon relies on the same
     * instance being returned when it compares icons.
     */
    private Icon getEnabledIcon() {
        return UIManager.getIcon("UpdateMediaStatusAction.spinnerEnabledIcon");
    }
    
    private Icon getPressedIcon() {
        return UIManager.getIcon("UpdateMediaStatusAction.spinnerPressedIcon");
    }

    private Icon getDisabledIcon() {
        return UIManager.getIcon("UpdateMediaStatusAction.spinnerDisabledIcon");
    }

    private Icon getRunningIcon() {
        return UIManager.getIcon("UpdateMediaStatusAction.spinnerAnimIcon");
    }

    /**
     * Sets the icon and tooltip without the delayed initial cycle.
     * 
     * @param icon
     *            to use
     * @param tooltip
     *            to use
     */
    public void setIcon(final Icon icon, final String tooltip) {
        // With initialCycle false, any pending delayed change is cancelled and the icon is set
        // immediately.
        setIcon(icon, tooltip, false);
    }

    /**
     * Set an Icon for this Action. Changes for this Action will propagate to
     * all JComponents associated with this Action.
     * 
     * Note: the caller of this method MUST be prepared that the Icon is not set
     * immediately when this method returns.
     * 
     * @param icon
     *            to use, must NOT be <code>null</code>
     * @param tooltip
     *            to use
     * @param initialCycle
     *            if the running icon is currently shown, the icon change is
     *            delayed by one second
     */
    public void setIcon(final Icon icon, final String tooltip,
            final boolean initialCycle) {

        // Off the event dispatch thread the call re-posts itself, so the icon and tooltip are both
        // applied later on that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            // Compares by identity: the change is delayed only while the running icon itself is
            // showing; otherwise it is applied at once.
            if(initialCycle && button.getIcon() == getRunningIcon()){
                cancelTimer();
                // Each delayed change gets a new Timer with its own thread; the previous one is
                // cancelled first, so only the latest delayed icon fires.
                initialCycleTimer = new Timer();
                initialCycleTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's thread, so the icon change is posted back
                        // to the event dispatch thread.
                        SwingTask.invokeLater(new Runnable() {
                            public void run() {
                                button.setIcon(icon);
                            }
                        });
                    }
                }, 1000l);
            } else {
                cancelTimer();
                this.button.setIcon(icon);
            }
            // The tooltip is announced at once, even when the icon change is delayed.
            this.firePropertyChange("tooltip", "", tooltip);
        } else {
            // Use invokeLater() to enqueue the method call and return
            // immediately.
            // This make sure the icon and tooltip are set atomically.
            SwingTask.invokeLater(new Runnable() {
                public void run() {
                    setIcon(icon, tooltip, initialCycle);
                }
            });
        }
    }

    /**
     * Cancelling leaves the field pointing at a cancelled Timer; a later cancel on it does
     * nothing.
     */
    private void cancelTimer() {
        if(initialCycleTimer != null) {
            initialCycleTimer.cancel();
        }
    }

    /**
     * Runs the update for the list given by setNodes; its running flag is driven by the outer
     * class's listener and cleared by interrupt.
     */
    private static final class UpdateStatusJob extends AbstractNodeActionJob {

        private List<Node> nodeList;

        /**
         * Volatile so that writes made from the listener callbacks are seen when actionPerformed
         * reads the flag.
         */
        private transient volatile boolean isRunning = false;

        private boolean updateTrackingState;

        //~ Constructors -----------------------------------------------------------

        /**
         * Create an <code>UpdateStatusJob</code>.
         * 
         * @param parent
         *            <code>Component</code> to use for displaying dialogs.
         */
        public UpdateStatusJob(Component parent, boolean updateTrackingState) {
            super(parent);

            // Error handling and transactions are switched on in the base job; abortOnError later
            // reads the recorded error through getError.
            this.setHandleError(true);
            this.setUseTransaction(true);

            this.updateTrackingState = updateTrackingState;
        }

        //~ Methods ----------------------------------------------------------------

        /**
         * {@inheritDoc}
         */
        protected void performAction(List<? extends Node> nodeList)
                throws Exception {

            // In tracking mode, graph parameters are built from the field that setNodes filled,
            // which is also what createNodeList returns; each resulting parameter then gets its
            // own UpdateTrackingStateCmd.
            if(nodeList.isEmpty()) 
                return;

            if(updateTrackingState) {
                final CreateTrackingGraphParamCmd cmd = new CreateTrackingGraphParamCmd(ArrayUtilities.checkedListCast(this.nodeList, DbNode.class));
                // Uses the logon dialog's authentication handler, so the command can ask for
                // credentials for a remote host.
                cmd.setUserAuthentificationHandler(LogonRemoteHostDialog
                    .createUserAuthentificationHandler());

                final List<TrackingGraphParam> params = cmd
                    .execute(getResponseHandler());
                for (final TrackingGraphParam param : params) {
                    final UpdateTrackingStateCmd updateCommand = new UpdateTrackingStateCmd(param);
                    updateCommand.execute(getResponseHandler());
                }

            } else {
                // Without tracking, the work goes to the base class, whose per-node hook is
                // overridden below.
                super.performAction(nodeList);
            }
        }

        /**
         * {@inheritDoc}
         */
        protected void performAction(Node node)
                throws Exception {
            // A new command is created for each node.
            final UpdateClipStatusCommand command = UpdateClipStatusCommand.create();
            command.execute(getResponseHandler(), node);
        }

        /**
         * {@inheritDoc}
         */
        protected List<Node> createNodeList() throws Exception {
            return this.nodeList;
        }

        /**
         * Sets the list of nodes, interrupting the job if it is running
         * 
         * @param nodes
         *            the node list
         */
        public void setNodes(List<Node> nodes) {
            // Replacing the list of a running job interrupts it first; startJob calls this on a
            // new job, so the branch is not taken there.
            if (this.isRunning()) {
                this.interrupt();
            }
            this.nodeList = nodes;
        }

        /** ! @inheritDoc */
        @Override
        public void interrupt() {
            // Clears the flag after interrupting, so isRunning reports false as soon as interrupt
            // returns.
            super.interrupt();
            isRunning = false;
        }
        
        /** ! @inheritDoc */
        @Override
        public boolean isRunning() {
            return isRunning;
        }

        public void setIsRunning(final boolean isRunning) {
            this.isRunning = isRunning;
        }
    }

    /**
     * A JCheckBox given a plain DefaultButtonModel, so a click does not leave it selected. Its
     * selected and rollover icons are cleared, so only the normal, pressed and disabled icons
     * show.
     */
    private static final class SpinnerButton extends JCheckBox {

        //~ Constructors -----------------------------------------------------------

        /**
         * Create new button for use on 'UpdateMediaStatusAction' CheckBox.
         */
        SpinnerButton(final Icon icon) {
            this.setModel(new DefaultButtonModel());
            // AbstractButton's init is called with no text and the given icon.
            init(null, icon);
            this.setIcon(icon);
            this.setSelectedIcon(null);
            this.setRolloverIcon(null);
        }
    }
}
