/*
 * Keeps a dialog's OK button enabled only while a given text component's document holds text.
 * Every insert, remove or change event recomputes the state and passes it to the AdvancedDialog.
 * Subclasses can override isOkButtonEnabled to apply another rule.
 */
package net.lorrerel.GUI.dialogs.commands;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.components.AdvancedDialog;

public class EnableOkButtonDocumentListener implements DocumentListener {
    private JTextComponent component;
    private AdvancedDialog dialog;

    public EnableOkButtonDocumentListener(JTextComponent component, AdvancedDialog dialog) {
        // Both arguments are checked here, so update never has to deal with a null component or
        // dialog.
        if(component == null) {
            throw new NullPointerException("component");
        }

        if(dialog == null) {
            throw new NullPointerException("dialog");
        }

        this.component = component;
        this.dialog = dialog;
    }

    public void changedUpdate(DocumentEvent e) {
        update(e);
    }

    public void insertUpdate(DocumentEvent e) {
        update(e);
    }

    public void removeUpdate(DocumentEvent e) {
        update(e);
    }

    private void update(DocumentEvent e) {
        // The listener serves one document; an event from any other document, including one set on
        // the component later, throws instead of setting the button from the wrong text.
        if(e.getDocument() != component.getDocument()) {
            throw new IllegalStateException("Event is from other document.");
        }
        dialog.setOkButtonEnabled(isOkButtonEnabled(e));
    }

    protected boolean isOkButtonEnabled(DocumentEvent e) {
        // An empty document disables OK and any character, even a space, enables it.
        return e.getDocument().getLength() > 0;
    }
}
