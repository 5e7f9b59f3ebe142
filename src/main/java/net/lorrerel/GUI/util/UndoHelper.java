/*
 * Provides undo and redo actions that share one UndoManager. Edits arrive through the
 * UndoableEditListener returned by getUndoHandler. After any change to the manager, both actions
 * call update, which sets their enabled state and label from canUndo/canRedo and the presentation
 * names.
 */
package net.lorrerel.GUI.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.common.Log;

public class UndoHelper {

	private RedoAction redoAction;
	private UndoAction undoAction;
	private UndoHandler undoHandler;
	
	/**
	 * Shared by both actions and the handler. Every path that changes it also refreshes both
	 * actions.
	 */
	protected UndoManager undo = new UndoManager();
	

	public UndoHelper(Component component) throws IOException {
		redoAction = new RedoAction();
		undoAction = new UndoAction();
		undoHandler = new UndoHandler();
	}


	public AbstractGUIAction getUndoAction()
	{
		return undoAction;
	}
	public AbstractGUIAction getRedoAction()
	{
		return redoAction;
	}
	
	public UndoableEditListener getUndoHandler()
	{
		return undoHandler;
	}
	
	
	/**
	 * Discards all history and disables both actions, restoring their default localized names.
	 */
	public void resetUndoManager() {
		undo.discardAllEdits();
		undoAction.update();
		redoAction.update();
	}
    

	class UndoHandler implements UndoableEditListener {

        public void undoableEditHappened(UndoableEditEvent e) 
        {
            //Remember the edit and update the menus.
            undo.addEdit(e.getEdit());
            // A new edit can clear pending redos in the UndoManager, so the redo action is
            // refreshed as well as undo.
            undoAction.update();
            redoAction.update();
        }
    }

	public class UndoAction extends AbstractGUIAction {

		protected static final String ICON_RESOURCE = "images/icon_undo.png";
		protected static final String LARGE_ICON_RESOURCE =	"images/icon_undo_large.png"; 
		
		public UndoAction() {
			super(ICON_RESOURCE, 90);
			setEnabled(false);
			setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.UndoHelper.UndoAction.name"));
		}

		/**
		 * A failed undo is logged rather than thrown. Both actions are refreshed either way,
		 * because a successful undo makes redo available.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				undo.undo();
			} catch (CannotUndoException ex) {
				Log.write(ex);
			}
			update();
			redoAction.update();
		}

		/**
		 * When enabled, the label comes from the UndoManager's undo presentation name. Otherwise
		 * it falls back to the localized default name.
		 */
		protected void update() {
			if (undo.canUndo()) {
				setEnabled(true);
				putValue(Action.NAME, undo.getUndoPresentationName());
			} else {
				setEnabled(false);
				putValue(Action.NAME, GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.UndoHelper.UndoAction.name"));
			}
		}
	}

	public class RedoAction extends AbstractGUIAction {

		private static final String ICON_RESOURCE = "images/icon_redo.png";
		private static final String LARGE_ICON_RESOURCE = "images/icon_redo_large.png";
		
		public RedoAction() {
			super(ICON_RESOURCE, LARGE_ICON_RESOURCE, 89);
			setEnabled(false);
			setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.UndoHelper.RedoAction.name"));
		}

		/**
		 * Mirrors UndoAction: a failed redo is logged, and then both actions refresh.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				undo.redo();
			} catch (CannotRedoException ex) {
				Log.write(ex);
			}
			update();
			undoAction.update();
		}

		protected void update() {
			if (undo.canRedo()) {
				setEnabled(true);
				putValue(Action.NAME, undo.getRedoPresentationName());
			} else {
				setEnabled(false);
				putValue(Action.NAME, GuiLocalization.getInstance().getString("net.lorrerel.GUI.util.UndoHelper.RedoAction.name"));
			}
		}
	}

}
