/*
 * Reports the text of a JTextField to valueChanged on every document change, but only while the
 * field has focus and the focus gain has been settled. The constructor registers the instance as
 * both a focus listener and a document listener on the field.
 */
package net.lorrerel.GUI.util;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class TextFieldChangeListener implements DocumentListener, FocusListener {

	private final JTextField field;
	private boolean active = false;

	public TextFieldChangeListener(JTextField field) {
		if (field == null)
			throw new NullPointerException("textField");


		this.field = field;
		this.field.addFocusListener(this);
		this.field.getDocument().addDocumentListener(this);

	}

	public abstract void valueChanged(Object value);
	
	public void detectChange(DocumentEvent e) {
		if (active)
			valueChanged(field.getText());
	}

	public void insertUpdate(DocumentEvent e) {
		detectChange(e);
	}

	public void removeUpdate(DocumentEvent e) {
		detectChange(e);
	}

	public void changedUpdate(DocumentEvent e) {
		detectChange(e);
	}

	public void focusGained(FocusEvent e) {
		// Changes that arrive before the Runnable passed to SwingTask.invokeLater runs, such as
		// text set while focus is being gained, are not reported.
		active = false;
		SwingTask.invokeLater(new Runnable() {
			public void run() {
				active = true;
			}
		});
	}

	public void focusLost(FocusEvent e) {
		// Edits made while the field is unfocused, for example programmatic setText, are never
		// reported.
		active = false;
	}

}
