package net.lorrerel.GUI.list;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.renderers.DefaultNodeRenderer;
import net.lorrerel.GUI.util.icons.DefaultIconFactory;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.Node;

/**
 * Renderer that renders list elements as nodes. Elements that are neither a Node nor a NodeValue
 * are rendered as a localized error message.
 */
public class NodeListCellRenderer extends DefaultNodeRenderer implements ListCellRenderer {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Shared by all instances. It keeps a one pixel inset when the cell has no focus.
	 */
	protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	private IconFactory iconFactory;
	private boolean showSelection = true;

	public NodeListCellRenderer() {
		this(DefaultIconFactory.getInstance());
	}
	
	public NodeListCellRenderer(IconFactory iconFactory) {
		this.iconFactory = iconFactory;
	}
	
	/**
	 * Returns the icon factory that getIcon consults, despite the name.
	 */
	public IconFactory getAssociationList() {
		return iconFactory;
	}

	public void setAssociationList(IconFactory iconFactory) {
		this.iconFactory = iconFactory;
	}
	
	/**
	 * Set if the list element rendering should let on graphically if the element is selected or not.
	 * Default is <code>true</code>.
	 * 
	 * @param flag
	 *            true iff list element selections should let on graphically
	 */
	public void setShowSelection(boolean flag) {
		showSelection = flag;
	}

	/**
	 * Return a component that has been configured to display the specified
	 * Node object.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
		boolean hasFocus) {

		// Forcing both flags off makes selected and focused cells render like plain cells.
		if (!showSelection) {
			isSelected = false;
			hasFocus = false;
		}

		// These are copied from the list on every call, so the renderer follows the list's current
		// colors and font.
		setDefaultForeground(list.getForeground());
		setSelectionForeground(list.getSelectionForeground());
		setSelectionBackground(list.getSelectionBackground());
		setFont(list.getFont());

		if (hasFocus) {
			setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
		} else {
			setBorder(noFocusBorder);
		}

		// A null value also takes this branch and shows the error message.
		if (!(value instanceof Node || value instanceof NodeValue)) {
				String errorMessage = GuiLocalization.getInstance()
						.getString("net.lorrerel.GUI.list.NodeListCellRenderer.getListCellRendererComponent.errorMessage");
				setValue(errorMessage, isSelected);
		} else  {
			setValue(value, isSelected);
		}

		return getComponent();
	}

	/*
	 * Returns the icon factory's icon for Node values, otherwise null.
	 */
	public Icon getIcon(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (value instanceof Node) {
			Node node = (Node) value;

			return iconFactory.getIcon(node);
		}
		return null;
	}
}
