/*
 * Shows the question of a user event modally and hands the index of the chosen option back to the
 * waiting operation thread through a one-element array. When there are no options, only a message
 * is shown and the answer is 0.
 */
package net.lorrerel.GUI.eventhandler;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.events.UserEvent;
import net.lorrerel.JXDK.events.UserListener;
import net.lorrerel.common.ExceptionUtilities;

/**
 * Asks the user the questions of an operation in an option pane (on the event thread, the
 * operation waiting for the answer) and returns the index of the chosen option. Closing the pane
 * without an answer vetoes the operation.
 */
public class OptionPaneUserListener implements UserListener {

    private final Component parent;

    private final String title;

    public OptionPaneUserListener(Component parent, String title) {
        this.parent = parent;
        this.title = title;
    }

    public Component getParent() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public int notifyUser(final UserEvent e) throws OperationVetoException {
        final int[] answer = new int[1];
        Runnable ask = new Runnable() {
            public void run() {
                String[] options = e.getOptions();
                if (options == null || options.length == 0) {
                    JOptionPane.showMessageDialog(parent, e.getMessage(), title, JOptionPane.INFORMATION_MESSAGE);
                    answer[0] = 0;
                }
                else {
                    // The default option is clamped into the options; for example, a default of 5
                    // with three options selects index 2, and -1 selects index 0.
                    answer[0] = JOptionPane.showOptionDialog(parent, e.getMessage(), title, JOptionPane.DEFAULT_OPTION,
                            JOptionPane.QUESTION_MESSAGE, null, options, options[Math.max(0, Math.min(e.getDefOption(),
                                    options.length - 1))]);
                }
            }
        };
        // When already on the event thread, the pane is shown directly, and its modal loop blocks
        // this call until the user answers.
        if (SwingUtilities.isEventDispatchThread()) {
            ask.run();
        }
        else {
            try {
                SwingTask.invokeAndWait(ask);
            }
            catch (InterruptedException ex) {
                // The interrupt flag is kept for the caller, and the operation is vetoed because
                // no answer can be awaited.
                Thread.currentThread().interrupt();
                throw new OperationVetoException();
            }
            catch (InvocationTargetException ex) {
                ExceptionUtilities.forwardUncheckedCause(ex);
                throw new AssertionError(ex);
            }
        }
        // CLOSED_OPTION means the pane was closed without a choice; a message pane never gives it,
        // as its answer is set to 0.
        if (answer[0] == JOptionPane.CLOSED_OPTION)
            throw new OperationVetoException();
        return answer[0];
    }
}
