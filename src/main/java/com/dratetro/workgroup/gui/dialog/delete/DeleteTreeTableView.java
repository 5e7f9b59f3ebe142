/*
 * Wraps a NodeTree with delete-specific cell renderer and editor in a scroll pane that fills the
 * component through a BorderLayout. The tree is built once in the constructor and is not kept in a
 * field. Two Swing actions with localized labels are created lazily on first request and cached,
 * so every caller gets the same action instance.
 */
package com.dratetro.workgroup.gui.dialog.delete;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.tree.NodeTree;

public class DeleteTreeTableView extends JComponent {
	private Action selectAllAction;
	private Action selectNoneAction;

	public DeleteTreeTableView() {
		NodeTree treeTable = new NodeTree();
		treeTable.setCellRenderer(new AvDeleteTreeCellRenderer());
		treeTable.setCellEditor(new AvDeleteTreeCellEditor());

		setLayout(new BorderLayout());
		add(new NXNScrollPane(treeTable));

	}

	/**
	 * Creates the action on the first call and returns that same instance afterwards, so buttons
	 * or menus sharing it see one enabled state and label.
	 */
	public Action getSelectAllAction() {
		if (selectAllAction == null) {
			selectAllAction = new SelectAllAction();
		}
		return selectAllAction;
	}

	public Action getSelectNoneAction() {
		if (selectNoneAction == null) {
			selectNoneAction = new SelectNoneAction();
		}
		return selectNoneAction;
	}

	/**
	 * Takes its label from GuiLocalization by key at construction time.
	 */
	class SelectAllAction extends AbstractAction {
		public SelectAllAction() {
			super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.SelectAllButtonText"));
		}

		public void actionPerformed(ActionEvent e) {
		}
	}

	class SelectNoneAction extends AbstractAction {
		public SelectNoneAction() {
			super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.SelectNoneButtonText"));
		}

		public void actionPerformed(ActionEvent e) {
		}
	}
}
