/*
 * Action that forwards to whatever action the enclosing JAnnotationPane maps under a stored key,
 * so that a button inside a rendered cell triggers the pane's own action.
 */
package com.dratetro.editor.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

class AnnotationPaneForwardAction extends AbstractAction {

	private final Object actionKey;

	public AnnotationPaneForwardAction(Object actionKey) {
		if (actionKey == null) throw new NullPointerException("actionKey");
		this.actionKey = actionKey;
	}

	public Object getActionKey() {
		return this.actionKey;
	}

	/**
	 * Does nothing if there is no JAnnotationPane ancestor, the key is unmapped, or the action is
	 * disabled. Otherwise it re-sources the event to the pane, keeping its id, command, time and
	 * modifiers.
	 */
	public void actionPerformed(ActionEvent e) {
		JAnnotationPane pane = (JAnnotationPane) SwingUtilities.getAncestorOfClass(JAnnotationPane.class, (Component) e.getSource());
		if (pane != null) {
			Action action = pane.getActionMap().get(this.actionKey);
			if (action != null && action.isEnabled()) {
				action.actionPerformed(new ActionEvent(pane, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers()));
			}
		}
	}
}
