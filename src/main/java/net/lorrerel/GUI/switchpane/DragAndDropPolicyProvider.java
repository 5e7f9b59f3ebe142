package net.lorrerel.GUI.switchpane;

import net.lorrerel.GUI.eventhandler.DragPolicy;
import net.lorrerel.GUI.eventhandler.DropPolicy;

/**
 * Creates Drag and Drop policies for <code>SwitchPaneView</code> objects.
 * 
 */
public interface DragAndDropPolicyProvider {

	/**
	 * Creates the drag policy for the active view.
	 * 
	 * @param model
	 *            a model object associated with the switch pane
	 * @return DragPolicy drag gesture policy
	 */
	DragPolicy getDragPolicy(Object model);

	/**
	 * Creates the drop policy for the active view.
	 * 
	 * @param model
	 *            a model object associated with the switch pane
	 * @return DropPolicy - drop policy
	 */
	DropPolicy getDropPolicy(Object model);

}
