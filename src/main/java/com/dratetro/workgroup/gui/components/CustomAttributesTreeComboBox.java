/*
 * A combo box whose drop-down is a NodeTree that shows only ValueNode entries under a given root,
 * drawing childless nodes as leaves and default values in bold. Picking a node in the tree puts
 * the node's string form into the combo's own model, unless an optional selection filter rejects
 * it. setRootNode loads the root, caps the visible rows and expands every branch through a worker.
 * Outside cell-editor use, and when text selection is allowed, the popup listeners make the editor
 * non-editable while the popup is open. On close they make it editable again with a document
 * filter that blocks typing but allows clearing the whole text.
 */
package com.dratetro.workgroup.gui.components;

import com.dratetro.workgroup.abplugins.commands.customattributes.ValueNode;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.combobox.JTreeComboBox;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.model.DummyNode;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeCellRenderer;
import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;

public class CustomAttributesTreeComboBox extends JTreeComboBox {

	/**
	 * Starts with a DummyNode root; setRootNode later replaces the model's root.
	 */
	private final NodeTree tree = new NodeTree(new DummyNode()) {
	};

	/**
	 * Kept between popups: reapplied through setRootNode when the popup opens and read back from
	 * the tree model when it closes or is cancelled.
	 */
	private Node rootNode;
	private Node defaultSelectedNode;
	/**
	 * When true, the combo gets an empty mouse listener, the editor is never toggled, and
	 * finished() selects the default node after expansion.
	 */
	private final boolean usedAsCellEditor;
	private final boolean canSelectText;
	private NodeFilter selectionFilter;

	private static final Font TREE_FONT = UIManager.getFont("Label.font");
	private static final Font TREE_FONT_BOLD = TREE_FONT.deriveFont(Font.BOLD);

	/**
	 * Caps the popup height, e.g. a root with 40 descendants shows 25 rows, one with 7 shows 7.
	 */
	private static final int MAX_DISPLAY_ROWS = 25;

	/**
	 * Inserts and replaces are dropped, so typing or pasting never changes the text once this
	 * filter is installed.
	 */
	private static final DocumentFilter NO_EDIT_DOCUMENT_FILTER = new DocumentFilter() {
		@Override
		public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {

		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		}

		@Override
		public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
			if (fb.getDocument().getLength() == length) {
				// only when deleting whole inputfield contents,  not if a single char is selected and deleted using the backspace
				super.remove(fb, offset, length);
			}
		}
	};


	public CustomAttributesTreeComboBox(boolean usedAsCellEditor) {
		this(usedAsCellEditor, true);
	}

	public CustomAttributesTreeComboBox(boolean usedAsCellEditor, boolean canSelectText) {

		this.usedAsCellEditor = usedAsCellEditor;
		this.canSelectText = canSelectText;

		// A node counts as a leaf when it has no children, so such nodes are drawn without an
		// expand handle.
		tree.setLeafFilter(new NodeFilter() {
			@Override
			public boolean accept(Node node) throws CommandFailedException {
				return node.children().size() <= 0;
			}

			@Override
			public Collection<PropertyKey> getKeys() {
				return NO_KEYS_NEEDED;
			}
		});

		// Only ValueNode instances pass this filter and appear in the tree.
		final NodeFilter filter = new ClassNodeFilter(ValueNode.class);
		tree.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
		tree.setFilter(filter);
		tree.setRootVisible(false);
		tree.setExpandWhenHidden(true);
		tree.setRootNodeCollapsible(false);
		tree.setPopupBuilder(null);

		TreeCellRenderer cellRenderer = new NodeTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean focus) {
				Component cellRendererComponent = super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, focus);
				if (cellRendererComponent instanceof JLabel) {
					JLabel label = (JLabel) cellRendererComponent;
					// The plain font is reset on every call so a bold font set for an earlier
					// default-value row does not carry over if the same label is reused.
					label.setFont(TREE_FONT);
					setIcon(null);
					if (value instanceof TreeNodeWrapper) {
						Node node = ((TreeNodeWrapper) value).getNode();
						if (node instanceof ValueNode && ((ValueNode) node).isDefaultValue()) {
							label.setFont(TREE_FONT_BOLD);
						}
					}
				}
				return cellRendererComponent;
			}
		};

		tree.setCellRenderer(cellRenderer);

		// A prototype makes the combo size itself from this text instead of measuring every item.
		setPrototypeDisplayValue("dfjdkfjdkfjd lfdkfjkdjk ikjk");
		setRequestFocusEnabled(false);
		setFocusable(true);

		this.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// With no root set yet, opening the popup does nothing.
				if (rootNode != null) {
					try {
						if (!usedAsCellEditor && canSelectText) {
							Component editorComp = getEditor().getEditorComponent();
							if (isEditable() && editorComp instanceof JTextComponent) {
								Document doc = ((JTextComponent) editorComp).getDocument();
								if (doc instanceof AbstractDocument) {
									((AbstractDocument) doc).setDocumentFilter(null);
								}
							}
							setEditable(false);
						}
						// Marking the selection as adjusting makes the selection listener ignore
						// the changes caused by reloading the root and reselecting the default;
						// the finally block clears the flag even if loading throws.
						tree.getNodeSelectionModel().setValueIsAdjusting(true);
						setRootNode(rootNode, defaultSelectedNode);

						if (defaultSelectedNode != null) {
							tree.setSelectedNodes(Collections.singletonList(defaultSelectedNode));
						}
					} finally {
						tree.getNodeSelectionModel().setValueIsAdjusting(false);
					}
				}
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				rootNode = tree.getNodeModel().getRootNode();
				try {
					tree.getNodeSelectionModel().setValueIsAdjusting(true);
				} finally {
					// The adjusting flag is cleared on a later event-thread turn, so selection
					// changes raised while the popup is closing are still ignored by the listener.
					SwingTask.invokeLater(new Runnable() {
						public void run() {
							tree.getNodeSelectionModel().setValueIsAdjusting(false);
							if(!usedAsCellEditor && canSelectText) {
								setEditable(true);
								// The text is selected before the filter goes back on, so one
								// delete removes the whole content, which is the only removal the
								// filter allows.
								getEditor().selectAll();
								Component editorComp = getEditor().getEditorComponent();
								if (editorComp instanceof JTextComponent) {
									Document doc = ((JTextComponent) editorComp).getDocument();
									if (doc instanceof AbstractDocument) {
										((AbstractDocument) doc).setDocumentFilter(NO_EDIT_DOCUMENT_FILTER);
									}
								}
							}
						}
					});
				}
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
				rootNode = tree.getNodeModel().getRootNode();
			}
		});

		tree.getNodeSelectionModel().addNodeSelectionListener(new NodeSelectionListener() {
			public void valueChanged(NodeSelectionEvent e) {
				// Adjusting events, such as those while the popup is opened or closed, are
				// skipped.
				if (!e.getValueIsAdjusting()) {
					List<Node> list = e.getSelection();
					if (!list.isEmpty()) {
						final Node node = list.get(0);
						// A rejected node clears the tree selection and leaves the combo value
						// unchanged; if the filter itself fails, the error is logged and the node
						// is used anyway.
						if (selectionFilter != null) {
							try {
								if (!selectionFilter.accept(node)) {
									tree.setSelectionPath(null);
									return;
								}
							} catch (CommandFailedException ex) {
								Log.write(ex);
							}
						}
						// The combo holds the node's string form, not the Node itself, so
						// getSelectedValue returns text.
						final String value = node + "";
						SwingTask.invokeLater(new Runnable() {
							public void run() {
								setSelectedItem(value);
							}
						});
					}
				}
			}

			public void nodeUpdated(NodeSelectionEvent e) {
			}
		});
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		tree.dispose();
	}

	public void setSelectionFilter(NodeFilter selectionFilter) {
		this.selectionFilter = selectionFilter;
	}

	@Override
	public void setSelectedItem(Object anObject) {
		// A null item is ignored, so the selection cannot be cleared through this method.
		if (anObject != null) {
			getModel().setSelectedItem(anObject);
		}
	}

	public String getSelectedValue() {
		Object selection = getSelectedItem();
		if (selection != null) {
			return selection.toString();
		}
		return null;
	}

	public void setDefaultSelectedNode(Node defaultSelectedNode) {
		this.defaultSelectedNode = defaultSelectedNode;
	}

	/**
	 * The root must be a ValueNode, since it is cast for its total child count; the given selected
	 * node also replaces the default selection.
	 */
	public void setRootNode(Node rootNode, Node selectedNode) {
		defaultSelectedNode = selectedNode;
		this.rootNode = rootNode;
		tree.getNodeModel().setRootNode(rootNode);

		Integer integer = ((ValueNode) rootNode).getTotalChildCount();
		setMaximumRowCount(integer > MAX_DISPLAY_ROWS ? MAX_DISPLAY_ROWS : integer);

		setPopupComponent(tree);
		doLayout();

		new AvidSwingWorker<ValueNode>() {

			@Override
			public ValueNode construct() throws Exception {
				// Walks the whole tree through expandRecursive; the worker's result is always
				// null.
				expandRecursive(rootNode);
				return null;
			}

			@Override
			public void finished() {
				if (usedAsCellEditor) {
					if (defaultSelectedNode != null) {
						tree.setSelectedNodes(Collections.singletonList(defaultSelectedNode));
					}
				}
				invalidate();
				doLayout();
				repaint();
			}
		}.start();
	}

	@Override
	protected MouseListener createMouseListener() {
		// As a cell editor the combo gets an empty mouse listener, so the base class's mouse
		// handling is not installed.
		if (usedAsCellEditor) {
			return new MouseAdapter() {
			};
		} else {
			return super.createMouseListener();
		}
	}

	@Override
	protected ComboBoxModel createComboBoxModel(JTree tree) {
		// Passing the current selected item lets a recreated model keep the existing selection.
		return createComboBoxModel((NodeTree) tree, getSelectedItem());
	}
	
	
	protected ComboBoxModel createComboBoxModel(NodeTree tree, Object selectedValue) {
		return new CustomAttributesTreeComboBoxModel(tree, selectedValue);
	}
	
	
	/**
	 * Schedules expansion of this node on the event thread, waits 20 ms, then recurses depth-first
	 * into each child that has children, so a tree with 10 branch nodes takes at least 200 ms.
	 */
	private void expandRecursive(final Node node) throws CommandFailedException, OperationVetoException {
		// this is to expand the nodes async
		SwingTask.invokeLater(new Runnable() {
			public void run() {
				tree.expandNode(node);
			}
		});
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}

		node.children().foreach(new ResponseHandler(), new Command<Object>() {
			@Override
			public Integer execute(ResponseHandler rh, Node child) throws CommandFailedException, OperationVetoException {
				if (child.children().size() > 0) {
					expandRecursive(child);
				}
				return null;
			}
		});
	}
	
	
	/**
	 * Stores the selected value itself; a TreePath item is also expanded and selected in the tree.
	 */
	private class CustomAttributesTreeComboBoxModel extends TreeComboBoxModel {

		private Object selectedValue;
		private final NodeTree tree;

		public CustomAttributesTreeComboBoxModel(NodeTree tree, Object selectedValue) {
			super(tree);
			this.selectedValue = selectedValue;
			this.tree = tree;
		}
		
		
		@Override
		public void setSelectedItem(Object item) {
			if(item instanceof TreePath) {
				tree.expandPath(((TreePath)item));
				tree.getSelectionModel().setSelectionPath((TreePath)item);
			}
			// Identity comparison, not equals: a different String object with the same text still
			// counts as a change and fires the item event.
			if (selectedValue != item) {
				selectedValue = item;
				fireItemStateChanged(new ItemEvent(CustomAttributesTreeComboBox.this, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
			}
		}

		@Override
		protected void selectedValueChanged(Object source) {
		}

		@Override
		public Object getSelectedItem() {
			return selectedValue;
		}

	}
}
