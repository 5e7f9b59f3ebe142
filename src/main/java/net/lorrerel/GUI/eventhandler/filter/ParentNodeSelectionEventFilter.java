/*
 * Accepts node selection events whose source component lies strictly inside a given container,
 * found by walking the source's parent chain. Sources that are not components are rejected, and a
 * null container is refused at construction.
 */
package net.lorrerel.GUI.eventhandler.filter;

import java.awt.Component;
import java.awt.Container;

import net.lorrerel.GUI.events.NodeSelectionEvent;

public class ParentNodeSelectionEventFilter implements NodeSelectionEventFilter {
	private Container parentContainer;

	public ParentNodeSelectionEventFilter(Container parentContainer) {
		if (parentContainer == null) {
			throw new NullPointerException("parentContainer");
		}

		this.parentContainer = parentContainer;
	}

	public boolean accept(NodeSelectionEvent event) {
		if (event.getSource() instanceof Component) {
			Component source = (Component) event.getSource();

			return isChildOf(source, parentContainer);
		}

		return false;
	}

	/**
	 * Walks up from the child's parent to the root. A component never counts as its own child, and
	 * a parent that is not a container never matches.
	 */
	static boolean isChildOf(Component child, Component possibleParent) {
		// We shouldn't match ourselves!
		if (child != possibleParent && possibleParent instanceof Container) {
			for (Component parent = child.getParent(); parent != null; parent = parent.getParent()) {
				if (parent == possibleParent) {
					return true;
				}
			}
		}

		return false;
	}
}
