package net.lorrerel.GUI.actions;

import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.platf.basic.BasicUIInit;
import net.lorrerel.JXDK.JXDKUtilities;

import org.junit.Test;

/** The debug menu's monitors: job dispatcher monitor, server activity monitor and memory meter open their windows. */
public class MonitorJobsTest {

    @Test
    public void monitorsOpen() throws Exception {
        JXDKUtilities.initConfiguration();
        // The look is set before the actions open their windows.
        new BasicUIInit().initUI();
        final Set<Window> before = new HashSet<Window>();
        final int[] opened = new int[1];
        // Everything runs in one event-thread call, so only windows already showing when the three
        // actions return are counted.
        SwingUtilities.invokeAndWait(() -> {
            JFrame editor = new JFrame("Editor");
            editor.setVisible(true);
            // The windows that exist before the actions, so that only new showing ones are
            // counted.
            for (Window w : Window.getWindows())
                before.add(w);
            ActionEvent event = new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "monitor");
            new JobDispatcherMonitorAction().actionPerformed(event);
            new ServerActivityMonitorAction().actionPerformed(event);
            new MemoryMeterAction().actionPerformed(event);
            for (Window w : Window.getWindows())
                if (!before.contains(w) && w.isShowing())
                    opened[0]++;
        });
        // Exactly one window per action: a missing window or an extra one both fail.
        assertTrue("three monitor windows, got " + opened[0], opened[0] == 3);
    }
}
