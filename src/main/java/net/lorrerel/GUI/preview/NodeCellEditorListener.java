/*
 * Commits a finished in-place edit by passing the trimmed editor text to the action as a
 * NodeCellEditEvent. When the action is disabled, the edit is cancelled instead. A cancelled edit
 * needs no work.
 */
package net.lorrerel.GUI.preview;

import javax.swing.AbstractAction;
import javax.swing.CellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import net.lorrerel.GUI.events.NodeCellEditEvent;

public class NodeCellEditorListener implements CellEditorListener {
	protected JPreview preview;
	protected AbstractAction action;
	
	public NodeCellEditorListener(JPreview preview, AbstractAction action){
		this.preview = preview;
		this.action = action;
	}

	public void editingCanceled(ChangeEvent changeEvent) {
		//canceled editing
	}

	public void editingStopped(ChangeEvent changeEvent) {
		CellEditor editor = (CellEditor)changeEvent.getSource();
		// The editor value must be a non-null String, as both the cast and the trim assume.
		String newName = (String)editor.getCellEditorValue();
		newName = newName.trim();
		if(!action.isEnabled()){
			editor.cancelCellEditing();
		}else{
			action.actionPerformed(new NodeCellEditEvent(preview, newName));
		}
	}

}
