/*
 * Opens the debug monitors after a basic configuration and UI setup. One test fires the three
 * monitor actions from a visible frame and counts the new windows that show; the other puts a job
 * monitor panel in a shown frame and only then gives it a dispatcher. All Swing work runs inside
 * invokeAndWait, and the checks read their results out through small final arrays.
 */
package net.lorrerel.GUI.actions;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.Container;
import java.awt.Robot;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.dialogs.jobmonitor.MainPanel;
import net.lorrerel.GUI.platf.basic.BasicUIInit;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.common.job.DispatcherMBean;

import org.junit.Test;

/** The debug menu's monitors: job dispatcher monitor, server activity monitor and memory meter open their windows. */
public class MonitorJobsTest {

    @Test
    public void monitorsOpen() throws Exception {
        JXDKUtilities.initConfiguration();
        new BasicUIInit().initUI();
        // Windows present before the actions, the new editor frame among them, so that only
        // windows the actions open are counted.
        final Set<Window> before = new HashSet<Window>();
        final int[] opened = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame editor = new JFrame("Editor");
            editor.setVisible(true);
            for (Window w : Window.getWindows())
                before.add(w);
            ActionEvent event = new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "monitor");
            new JobDispatcherMonitorAction().actionPerformed(event);
            new ServerActivityMonitorAction().actionPerformed(event);
            new MemoryMeterAction().actionPerformed(event);
            // Counted within the same event-thread task, so a window counts only if it is showing
            // once all three actions have returned.
            for (Window w : Window.getWindows())
                if (!before.contains(w) && w.isShowing())
                    opened[0]++;
        });
        assertTrue("three monitor windows, got " + opened[0], opened[0] == 3);
    }

    /** A dispatcher given to a monitor already on screen shows its queue and threads in place of the nothing-to-monitor label. */
    @Test
    public void aDispatcherGivenToAShownMonitorIsLaidOut() throws Exception {
        JXDKUtilities.initConfiguration();
        new BasicUIInit().initUI();
        // One queued job, a maximum pool of two and one runnable pool thread.
        final DispatcherMBean dispatcher = new DispatcherMBean() {
            public int getNumberOfQueuedJobs() {
                return 1;
            }

            public int getMaximumPoolSize() {
                return 2;
            }

            public List<Thread.State> getPoolState() {
                return Arrays.asList(Thread.State.RUNNABLE);
            }
        };
        final JFrame frame = new JFrame("Monitor");
        final MainPanel monitor = new MainPanel();
        SwingUtilities.invokeAndWait(() -> {
            frame.getContentPane().add(monitor);
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
        // the frame is on screen and laid out
        new Robot().waitForIdle();
        // The model is set only after the frame is shown, which is the case under test.
        SwingUtilities.invokeAndWait(() -> monitor.setModel(dispatcher));
        // lets the layout the change asked for run
        SwingUtilities.invokeAndWait(() -> {
        });
        final int[] queueWidth = new int[1];
        // The panel's second child should hold the queue as its first component; a width above
        // zero means a layout has placed it.
        SwingUtilities.invokeAndWait(() -> {
            // the queue, left of the threads
            queueWidth[0] = ((Container) monitor.getComponent(1)).getComponent(0).getWidth();
            frame.dispose();
        });
        assertTrue("queue laid out, width " + queueWidth[0], queueWidth[0] > 0);
    }
}
