package net.lorrerel.GUI.list;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.SortableTableModel;
import net.lorrerel.GUI.model.TableRow;
import net.lorrerel.GUI.util.ColorFactoryAttribute;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.GUI.util.icons.DefaultIconFactory;
import net.lorrerel.JXDK.DeletedItemsFolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;

/**
 * Provides utilities for functionality related to objects that inherit from the JList class.
 */
public class ListUtilities {

	/** Default node attributes to display in a basic Node list. */
	public static final NodeAttribute[] defaultNodeAttributes = {
		DefaultIconFactory.getInstance(),
		(NodeAttribute)DisplayNameAttribute.getInstance(),
		new ColorFactoryAttribute(RendererUtilities.getDefaultNodeNameColorStrategy())
	};

	// the column in the default node table model used for displaying the node icon
	public static final int STANDARD_ICON_COLUMN = 0;
	// the column in the default node table model used for displaying the node name
	public static final int STANDARD_NAME_COLUMN = 1;
	// the column in the default node table model used for drawing node names in a certain color
	public static final int STANDARD_COLOR_COLUMN = 2;

	/**
	 * Holds static helpers only, so it is never instantiated.
	 */
	private ListUtilities() {
	}

	/**
	 * Create a sortable table model for the given node producer and node attributes
	 * (DefaultComparator is used to sort node lists).
	 */
	public static SortableTableModel createDefaultModel(NodeProducer nodeProducer, List nodeAttributes) {
		NodeAttributeTableModel tableModel = new NodeAttributeTableModel(nodeProducer, nodeAttributes);
		// These three columns are the ones DefaultRenderer and DefaultComparator read from each
		// row, so the attribute list must supply icon, name and color in exactly this order.
		tableModel.setPrefetchColumns(new int[] {STANDARD_ICON_COLUMN, STANDARD_NAME_COLUMN, STANDARD_COLOR_COLUMN});

		SortableTableModel sortableTableModel = new SortableTableModel(tableModel);
		// The comparator throws AssertionError for anything but TableRow pairs, so every element
		// of this model must be a TableRow.
		sortableTableModel.setComparator(new DefaultComparator());
		return sortableTableModel;
	}

	/**
	 * Set the selection of the JList <code>list</code> to the Nodes in the collection <code>nodes</code> that are
	 * present in the list.
	 */
	public static void setSelectedNodes(JList list, Collection nodes) {
		// Sized for the case where every node is found. It is trimmed below when some nodes are
		// missing from the list.
		int[] indices = new int[nodes.size()];
		int count = 0;
		SortableTableModel model = (SortableTableModel)list.getModel();

		for (Iterator i = nodes.iterator(); i.hasNext(); ) {
			Node node = (Node)i.next();

			// lookup the index of this node in the list by search through the table model
			for (int j = 0; j < model.getSize(); j++) {
				// This is a linear scan per node, so the cost is nodes times rows.
				TableRow tableRow = (TableRow)model.getElementAt(j);
				// Column -1 yields the row's Node itself. The same convention is used by
				// getSelectedNodes and DefaultComparator.
				Node listNode = (Node)tableRow.getValueAt(-1);

				// Matching is by identity, so an equal but distinct Node instance is not selected.
				if (listNode == node) {
					indices[count++] = j;
					break;
				}
			}
		}
		// in case not all Nodes in <code>nodes</code> is present in the list, reduce <code>indices[]</code>
		if (count != nodes.size()) {
			// Only the first count slots were filled. Copying them avoids selecting index 0
			// through the trailing zeros.
			int[] tempIndices = new int[count];
			System.arraycopy(indices, 0, tempIndices, 0, count);
			indices = tempIndices;
		}
		// An empty array clears the selection.
		list.setSelectedIndices(indices);
	}

	/**
	 * Return the selected Node objects in this JList.
	 */
	public static List getSelectedNodes(JList list) {
		// Nodes are returned in ascending list index order, the order getSelectedIndices reports.
		ArrayList nodes = new ArrayList();
		// Extract all indices that are currently selected in the list
		int[] indices = list.getSelectedIndices();
		SortableTableModel model = (SortableTableModel)list.getModel();

		// Extract all Node objects from the list model for the selected indices
		for (int i = 0; i < indices.length; i++) {
			int index = indices[i];
			TableRow tableRow = (TableRow)model.getElementAt(index);
			Node node = (Node)tableRow.getValueAt(-1);
			nodes.add(node);
		}
		return nodes;
	}

	/**
	 * Default renderer that renders TableRow list elements as nodes, using the icon, name and color
	 * columns of the row. The color is only applied to non-selected list items.
	 */
	public static class DefaultRenderer extends DefaultListCellRenderer {

		/**
		 * Return a component that has been configured to display the specified
		 * Node object.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
			// The super call applies the list's selection colors and font. Values that are not
			// TableRow keep the default toString rendering.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if (value instanceof TableRow) {
				TableRow tableRow = (TableRow)value;
				super.setIcon((Icon)tableRow.getValueAt(STANDARD_ICON_COLUMN));
				super.setText((String)tableRow.getValueAt(STANDARD_NAME_COLUMN));

				// if the list item is not selected then set the text color according to the
				// color column
				if (!isSelected) {
					// The color is skipped for selected cells so the selection foreground keeps
					// its contrast. A null color leaves the default foreground.
					Color c = (Color)tableRow.getValueAt(STANDARD_COLOR_COLUMN);
					if (c != null) {
						super.setForeground(c);
					}
				}
			}
			return this;
		}
	}

	/**
	 * Orders nodes such that DeletedItemsFolderNode are always located at the end of the list.
	 * In all other cases, the display name is used as ordering.
	 */
	public static class DefaultComparator implements Comparator {

		/**
		 * Compares two TableRow objects for ordering in the list.
		 *
		 * @param o1 TableRow
		 * @param o2 TableRow
		 * @return int
		 */
		public int compare(Object o1, Object o2) {
			if (o1 == o2) {
				return 0;
			}

			if ((o1 instanceof TableRow) && (o2 instanceof TableRow)) {
				TableRow row1 = (TableRow)o1;
				TableRow row2 = (TableRow)o2;
				Node node1 = (Node)row1.getValueAt(-1);
				Node node2 = (Node)row2.getValueAt(-1);

				// Exactly one trash row decides the order. Two trash rows fall through to the name
				// comparison.
				boolean isTrash1 = node1 instanceof DeletedItemsFolderNode;
				boolean isTrash2 = node2 instanceof DeletedItemsFolderNode;

				// make sure trash is always placed last in the list
				if (isTrash1 && !isTrash2) {
					return 1;
				}

				if (!isTrash1 && isTrash2) {
					return -1;
				}

				String name1 = (String)row1.getValueAt(STANDARD_NAME_COLUMN);
				String name2 = (String)row2.getValueAt(STANDARD_NAME_COLUMN);

				if ((name1 == null) && (name2 == null)) {
					return 0;
				}

				// Rows without a name sort after named rows.
				if (name1 == null) {
					return 1;
				}

				if (name2 == null) {
					return -1;
				}

				// compare on the base of the list item name (the name column in the table)
				return name1.compareToIgnoreCase(name2);
			}

			// Only TableRow pairs can be ordered.
			throw new AssertionError();
		}
	}
}
