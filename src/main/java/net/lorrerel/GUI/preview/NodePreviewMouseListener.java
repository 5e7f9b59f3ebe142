package net.lorrerel.GUI.preview;

import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;

import net.lorrerel.GUI.actions.ActionFactory;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.EditAction;
import net.lorrerel.GUI.actions.ExploreAction;
import net.lorrerel.GUI.eventhandler.AbstractNodeMouseListener;

public class NodePreviewMouseListener extends AbstractNodeMouseListener {

	/**
	 * Create a new preview mouse listener. This listener acts on convenient actions such as
	 * EditAction and ExploreAction.
	 */
	public NodePreviewMouseListener()
	{
		ActionFactory factory = ActionManager.getActionFactory();

		// Both double-click handlers are registered with the same flag; which action runs is
		// decided by the superclass.
		addDoubleClickHandler(factory.getAction(EditAction.class), true);
		addDoubleClickHandler(factory.getAction(ExploreAction.class), true);
	}

	@Override
	protected boolean selectItem(MouseEvent evt)
	{
		JPreview preview = (JPreview) evt.getSource();

		if (preview != null)
		{
			//get the index the mouse is over
			int index = preview.getIndexForPoint(evt.getPoint());

			if (index != -1)
			{
				ListSelectionModel model = preview.getSelectionModel();

				//an already selected index keeps the current selection
				if(model.isSelectedIndex(index) == false)
				{
					model.setSelectionInterval(index, index);

					// Paints at once so the new selection is visible before any drag gesture that
					// follows.
					RepaintManager.currentManager(preview).paintDirtyRegions();
				}

				// Ends any adjusting state so that selection listeners receive a final event.
				preview.getSelectionModel().setValueIsAdjusting(false);

				// True means the point hit a cell and a selection now exists under the cursor.
				return true;
			}
		}

		return false;
	}

}
