package net.lorrerel.GUI.components;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Clicks the <i>defaultButton</i> of the JRootPane that contains the
 * event source. The button is made non-focusable for the duration of
 * the click, so the click does not move the focus to it.
 */
public class ExecuteDefaultButtonActionListener implements ActionListener {
    public ExecuteDefaultButtonActionListener()
    {
    }

    public void actionPerformed(ActionEvent e)
    {
        // Sources that are not Components, and sources with no root pane or default button, are
        // ignored.
        if (e.getSource() instanceof Component) {
            Component source = (Component) e.getSource();
            JRootPane rootPane = SwingUtilities.getRootPane(source);

            if (rootPane != null && rootPane.getDefaultButton() != null) {
                JButton button = rootPane.getDefaultButton();
                // The button's focusable state is restored after the click, so the change only
                // lasts for this one click.
                boolean isFocusable = button.isFocusable();
                button.setFocusable(false);
                button.doClick();
                button.setFocusable(isFocusable);
            }
        }
    }
}
