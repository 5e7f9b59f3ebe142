package net.lorrerel.GUI.eventhandler;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Key listener for the editor of a combo box: Enter, while the popup is closed, makes the typed
 * text the selected item and presses the default button of the window, as Enter in a text field
 * does.
 */
public class ActivateDefaultButtonListener extends KeyAdapter {

    private final JComboBox comboBox;

    public ActivateDefaultButtonListener(JComboBox comboBox) {
        this.comboBox = comboBox;
    }

    public void keyPressed(KeyEvent e) {
        // With the popup open, Enter is left to the combo box to pick the highlighted entry.
        if (e.getKeyCode() != KeyEvent.VK_ENTER || comboBox.isPopupVisible())
            return;
        JRootPane rootPane = SwingUtilities.getRootPane(comboBox);
        JButton button = rootPane == null ? null : rootPane.getDefaultButton();
        // Without an enabled default button, the event is not consumed and Enter works as usual.
        if (button != null && button.isEnabled()) {
            e.consume();
            // the combo box takes over the typed text first, as Enter in its editor does
            comboBox.setSelectedItem(comboBox.getEditor().getItem());
            button.doClick();
        }
    }
}
