/*
 * Shows a busy icon while counted server activity is pending and a still icon otherwise, with a
 * tooltip giving round-trip and pending counts from ActivityInfo. In debug mode the label text
 * also shows the activity count. The activity listener is registered in addNotify and removed in
 * removeNotify. Its GUI work is posted with SwingTask.invokeLater or a Swing Timer, and the busy
 * flag is read through synchronized accessors. A start event switches to the busy icon when
 * commands are pending; an end event restarts a 400 ms timer that switches back to still if
 * nothing is pending. A double click opens the server activity window.
 */
package net.lorrerel.GUI.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.ServerActivityDialog;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.connection.ActivityInfo;
import net.lorrerel.JXDK.events.ServerActivityEvent;
import net.lorrerel.JXDK.events.ServerActivityListener;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;

public class BusyLabel extends JLabel {
    private static final String ROUND_TRIPS =
            GuiLocalization.getInstance().getString("net.lorrerel.GUI.BusyLabel.RoundTrips.text");

    private static final String PENDING =
            GuiLocalization.getInstance().getString("net.lorrerel.GUI.BusyLabel.Pending.text");

    // room for the two labels plus the counts and separators
    private static final int TOOLTIP_LENGTH = ROUND_TRIPS.length() + PENDING.length() + 20;

    private static final String BUSY_GIF = "BusyLabel.busy.icon";
    private static final String STILL_GIF = "BusyLabel.still.icon";

    // delay in ms before the busy icon is switched back to the still icon
    private static final int STOP_DELAY = 400;
    /**
     * Minimum time in milliseconds between two refreshes of the debug count text.
     */
    private static final long UPDATE_TIME = 100;

    static final String COMPONENT_NAME = "access.BusyLabel";

    /**
     * Written only by the activity listener, to throttle debug text updates.
     */
    private long lastUpdateTime;
    private Icon busyIcon;
    private Icon stillIcon;
    /**
     * Guarded by this object's monitor through isBusy and setBusy, because the listener reads it
     * inside handleServerActivity before posting work with invokeLater.
     */
    private boolean isBusy;

    private ServerActivityListener activityListener;

    public BusyLabel() {
        setVerticalAlignment(SwingConstants.CENTER);
        setName(COMPONENT_NAME);
        // The label starts with the still icon until activity arrives.
        setIcon(getStillIcon());
        updateRoundTripText();
        updateToolTipText();

        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    showActivityDialog();
                }
            }

            public void mouseEntered(MouseEvent e) {
                // The tooltip is rebuilt on each hover, so the counts are current when it appears.
                updateToolTipText();
            }
        });

        setBackground(UIManager.getColor("ToolBar.background"));
        setOpaque(true);
    }

    public void addNotify() {
        super.addNotify();
        // A new listener is created each time the label joins a displayed hierarchy, and
        // removeNotify unregisters it.
        activityListener = new ActivityListener();
        ActivityInfo.getInstance().addServerActivityListener(activityListener);
    }

    public void removeNotify() {
        if (activityListener != null) {
            ActivityInfo.getInstance().removeServerActivityListener(activityListener);
        }

        super.removeNotify();
    }

    public void updateRoundTripText() {
        DebugUtilities.assertIsGuiThread();

        // Outside debug mode the text is never set, so only the icon shows.
        if (Configuration.getInstance().isDebug()) {
            setText(String.valueOf(ActivityInfo.getInstance().getActivityCount()));
        }
    }

    public void updateToolTipText() {
        DebugUtilities.assertIsGuiThread();

        long roundTripCount = 0;
        long pendingCommands = 0;
        // Both counts are read under the ActivityInfo monitor, so no other code that synchronizes
        // on that instance runs between the two reads.
        synchronized (ActivityInfo.getInstance()) {
            roundTripCount = ActivityInfo.getInstance().getActivityCount();
            pendingCommands = ActivityInfo.getInstance().getPendingActivityCount();
        }

        String roundTripCountString = String.valueOf(roundTripCount);
        String pendingCommandsString = String.valueOf(pendingCommands);
        // The result has the form ROUND_TRIPS + " 12, " + PENDING + " 3" for 12 round trips and 3
        // pending commands.
        StringBuffer sb = new StringBuffer(TOOLTIP_LENGTH);
        sb.append(ROUND_TRIPS);
        sb.append(" ");
        sb.append(roundTripCountString);
        sb.append(", ");
        sb.append(PENDING);
        sb.append(" ");
        sb.append(pendingCommandsString);

        setToolTipText(sb.toString());
    }

    synchronized boolean isBusy() {
        return isBusy;
    }

    private synchronized void setBusy(boolean isBusy) {
        this.isBusy = isBusy;
    }

    private void setIconBusy() {
        // The early return makes repeated busy requests cheap; the flag is set only after the icon
        // has changed.
        if (isBusy()) {
            return;
        }

        DebugUtilities.assertIsGuiThread();

        // An identity check skips setIcon, and the repaint it triggers, when the icon is already
        // shown.
        if (getIcon() != getBusyIcon()) {
            setIcon(getBusyIcon());
        }

        setBusy(true);
    }

    private void setIconStill() {
        if (!isBusy()) {
            return;
        }

        DebugUtilities.assertIsGuiThread();

        if (getIcon() != getStillIcon()) {
            setIcon(getStillIcon());
        }
        setBusy(false);
    }

    private Icon getBusyIcon() {
        // Icons are loaded from UIManager on first use and then cached.
        if (busyIcon == null) {
            busyIcon = UIManager.getIcon(BUSY_GIF);
        }

        return busyIcon;
    }

    private Icon getStillIcon() {
        if (stillIcon == null) {
            stillIcon = UIManager.getIcon(STILL_GIF);
        }

        return stillIcon;
    }

    private void showActivityDialog() {
        NXNFrame frame = new ServerActivityDialog();
        frame.pack();
        frame.setVisible(true);
    }

    private class ActivityListener implements ServerActivityListener, ActionListener {
        /**
         * A one-shot timer. Each accepted end event restarts it, so the icon reverts only after
         * 400 ms with no further end events.
         */
        private final Timer iconStopTimer = new Timer(STOP_DELAY, this);

        public ActivityListener() {
            iconStopTimer.setRepeats(false);

        }

        public void actionPerformed(ActionEvent evt) {
            // Reverts only when nothing is pending. If commands are still pending, the icon stays
            // busy until a later end event restarts the timer.
            if (ActivityInfo.getInstance().getPendingActivityCount() <= 0) {
                setIconStill();
            }
        }

        public void handleServerActivity(ServerActivityEvent event) {
            long currentTime = System.currentTimeMillis();

            if (event.isStartEvent()) {
                // Throttles debug updates to at most one every 100 ms. For example, start events
                // at t, t+50 and t+120 ms update the text at t and t+120 only.
                if (Configuration.getInstance().isDebug() &&
                    currentTime - lastUpdateTime > UPDATE_TIME) {
                    lastUpdateTime = currentTime;

                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            updateRoundTripText();
                        }
                    });
                }

                // The busy check avoids posting work when the icon is already busy. The pending
                // count is checked again inside the task, because the activity may have finished
                // before the task runs.
                if (!isBusy() && accept(event)) {
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            if (ActivityInfo.getInstance().getPendingActivityCount() > 0) {
                                setIconBusy();
                            }
                        }
                    });
                }
            } else if (isBusy() && accept(event)) {
                // Only an end event seen while busy restarts the timer; an end event while still
                // does nothing.
                iconStopTimer.restart();
            }
        }

        // message polling does not count as activity
        private boolean accept(ServerActivityEvent event) {
            return !event.getActivityName().equals("PollMessage");
        }
    }
}
