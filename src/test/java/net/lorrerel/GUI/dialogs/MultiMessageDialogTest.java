package net.lorrerel.GUI.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import net.lorrerel.GUI.components.StackedPane;

/**
 * The "Operations in progress" window as the progress listeners use it
 * (ProgressMonitorOperationListener.openProgressMonitor / closeProgressMonitor): the stacked pane
 * of an event source is fetched empty and gets its progress pane afterwards.
 */
public class MultiMessageDialogTest {

    @Test
    public void progressPaneIsShownWholeAndAgainForTheNextOperationOfItsSource() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                Object source = new Object();
                JLabel progress = new JLabel("<html>operation<br>in<br>progress</html>");
                MultiMessageDialog dialog = MultiMessageDialog.getMultiMessageDialog(MultiMessageDialog.OPERATION_DIALOG, frame);
                for (int operation = 0; operation < 2; operation++) {
                    StackedPane pane = OperationDialogHelper.getStackedPane(frame, source);
                    pane.add(new StackedPane.Helper(progress));
                    assertTrue("operation " + operation + " is shown", dialog.isVisible());
                    assertTrue("the window holds the whole pane: " + dialog.getHeight(),
                            dialog.getHeight() > progress.getPreferredSize().height);
                    pane.remove(progress);
                    assertFalse(dialog.isVisible());
                }
                dialog.dispose();
                frame.dispose();
            }
        });
    }
}
