/*
 * Runs two Swing checks, each fully on the event thread. For the operation window, it adds a
 * progress pane to the stacked pane of one source and then removes it, twice over, and checks that
 * the window shows and hides each time. For an error shown by the message handler, it checks that
 * Details grows the window by at least the configured details height and that Hide restores the
 * first height.
 */
package net.lorrerel.GUI.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

import net.lorrerel.GUI.components.StackedPane;
import net.lorrerel.GUI.platf.basic.BasicUIInit;
import net.lorrerel.GUI.util.MultiMessageDialogMessageHandler;

/**
 * The "Operations in progress" window as the progress listeners use it
 * (ProgressMonitorOperationListener.openProgressMonitor / closeProgressMonitor): the stacked pane
 * of an event source is fetched empty and gets its progress pane afterwards; and the message
 * window of an error as the editor's message handler shows it.
 */
public class MultiMessageDialogTest {

    @Test
    public void progressPaneIsShownWholeAndAgainForTheNextOperationOfItsSource() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                Object source = new Object();
                // A three-line HTML label makes the pane taller than a single line, and the height
                // check measures the window against the label's own preferred height.
                JLabel progress = new JLabel("<html>operation<br>in<br>progress</html>");
                MultiMessageDialog dialog = MultiMessageDialog.getMultiMessageDialog(MultiMessageDialog.OPERATION_DIALOG, frame);
                // The second pass shows that, once the pane is removed and the window hides, the
                // same source can get a pane again and show the window again.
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

    /**
     * Searches depth first by exact button text and returns null when no button inside the
     * container has that text.
     */
    private static AbstractButton button(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            AbstractButton inside = c instanceof Container ? button((Container) c, text) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    @Test
    public void detailsOfAnErrorGrowTheWindowAndHidingThemShrinksIt() throws Exception {
        // Sets up the UI defaults before any dialog exists. The growth check reads
        // ErrorDialog.height from UIManager, and getInt returns 0 for a missing key.
        new BasicUIInit().initUI();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                new MultiMessageDialogMessageHandler().handleExceptionGUIThread(frame, new IllegalStateException("refused"), null);
                MultiMessageDialog dialog = MultiMessageDialog.getMultiMessageDialog(MultiMessageDialog.MESSAGE_DIALOG, frame);
                int height = dialog.getHeight();
                button(dialog, "Details").doClick();
                // Worked example: a starting height of 200 with ErrorDialog.height at 150 must
                // reach at least 350 once Details is clicked.
                assertTrue("the window holds the details: " + height + " -> " + dialog.getHeight(),
                        dialog.getHeight() >= height + UIManager.getInt("ErrorDialog.height"));
                button(dialog, "Hide").doClick();
                assertEquals(height, dialog.getHeight());
                dialog.dispose();
                frame.dispose();
            }
        });
    }
}
