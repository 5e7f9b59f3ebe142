package net.lorrerel.GUI.util;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * Selects the whole text of a text component when it gains the focus, so typing replaces it.
 */
public class SelectTextFocusListener extends FocusAdapter {

    public void focusGained(FocusEvent e) {
        // Temporary focus changes, such as to a popup menu or another window, leave the selection
        // as it was.
        if (e.getComponent() instanceof JTextComponent && !e.isTemporary())
            ((JTextComponent) e.getComponent()).selectAll();
    }
}
