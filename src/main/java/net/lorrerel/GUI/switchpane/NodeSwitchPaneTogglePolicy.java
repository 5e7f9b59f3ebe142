/*
 * Cycles a NodeSwitchPane through an ordered array of view types, wrapping around at both ends. By
 * default the order is table, card, thumbnail. Panes of any other type are ignored.
 */
package net.lorrerel.GUI.switchpane;

public class NodeSwitchPaneTogglePolicy implements TogglePolicy {

	private ViewType[] types;

	public NodeSwitchPaneTogglePolicy() {
		this(new ViewType[] { ViewType.TABLE_VIEW, ViewType.CARD_VIEW, ViewType.THUMBNAIL_VIEW });
	}

	public NodeSwitchPaneTogglePolicy(ViewType[] types) {
		if (types == null) {
			throw new NullPointerException("types");
		}
		if (types.length == 0) {
			throw new IllegalArgumentException("types must contains at least one ViewType");
		}
		// The given array is kept as is; the constructor checks ensure it is never null or empty.
		this.types = types;
	}

	private int indexOf(ViewType type) {
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void selectNextView(JSwitchPane switchPane) {
		if (switchPane instanceof NodeSwitchPane) {
			NodeSwitchPane nodeSwitchPane = (NodeSwitchPane) switchPane;
			ViewType type = ((SwitchPaneView) nodeSwitchPane.getSelectedView()).getViewType();
			// If the current type is not in the array, indexOf gives -1, so next goes to types[0].
			int index = indexOf(type);
			index++;
			if (index >= types.length) {
				index = 0;
			}
			nodeSwitchPane.setViewType(types[index]);
		}
	}

	@Override
	public void selectPreviousView(JSwitchPane switchPane) {
		if (switchPane instanceof NodeSwitchPane) {
			NodeSwitchPane nodeSwitchPane = (NodeSwitchPane) switchPane;
			ViewType type = ((SwitchPaneView) nodeSwitchPane.getSelectedView()).getViewType();
			// An unknown current type gives -1, then -2 after the decrement, which wraps to the
			// last entry.
			int index = indexOf(type);
			index--;
			if (index < 0) {
				index = types.length - 1;
			}
			nodeSwitchPane.setViewType(types[index]);
		}
	}
}
