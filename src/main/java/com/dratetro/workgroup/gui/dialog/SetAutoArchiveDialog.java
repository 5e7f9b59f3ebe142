/*
 * Lets the user pick folders in a node tree and mark or unmark them as auto-archive folders
 * through AutoArchiveConfiguration. The tree shows only nodes of the folder MIME type and allows
 * several separate paths to be selected. Set All and Unset All pass the current selection on and
 * leave the window open, reporting any CommandFailedException in a message dialog. Cancel hides
 * the window. The layout puts a header row across the top, the tree below it taking the spare
 * space, and a button column to its right.
 */
package com.dratetro.workgroup.gui.dialog;

import com.dratetro.workgroup.abplugins.archivemgr.AutoArchiveConfiguration;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;
import net.lorrerel.common.l10n.Localization;

public class SetAutoArchiveDialog extends NXNFrame {
	/**
	 * Gap in pixels on every side of each cell in the content grid.
	 */
	private static final int BORDER_WIDTH = 4;

	/**
	 * Created by getNodeTreeView; both button actions read its selected nodes at the moment they
	 * run.
	 */
	private NodeTree nodeTree;

	private JLabel headerLabel;

	/**
	 * Starts true, and CancelAction sets it again before hiding; showDialog reports its negation.
	 */
	private boolean canceled = true;

	
	/**
	 * Builds every component at construction, so rootNode is set on the tree before the window is
	 * first shown.
	 */
	public SetAutoArchiveDialog(Frame parent, Node rootNode) {
		super(true);
		initComponents(rootNode);
	}
	
	public SetAutoArchiveDialog(Dialog parent, Node rootNode) {
		super(true);
		initComponents(rootNode);
	}
		
	/**
	 * Reads canceled only after show() returns; CancelAction writes it before hiding the window.
	 */
	public boolean showDialog() {
		super.show();
		return !canceled;
	}

	@SuppressWarnings("unchecked")
	private void initComponents(Node rootNode) {
		Localization localization = GuiLocalization.getInstance();

		setTitle(localization.getString("com.dratetro.workgroup.actions.SetAutoArchiveAction.Dialog.Title"));

		JButton cancelButton = new JButton(new CancelAction());
		JButton setButton = new JButton(new SetAllAction());
		JButton unSetButton = new JButton(new UnSetAllAction());

		// Enter presses the default button, so Enter cancels rather than applying a change.
		getRootPane().setDefaultButton(cancelButton);

		// layout of the right hand button column
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new VerticalFlowLayout(4));
		buttonPanel.add(setButton);
		buttonPanel.add(unSetButton);
		buttonPanel.add(cancelButton);

		// layout of the dialog
		Container content = getContentPane();
		content.setLayout(new GridBagLayout());

		Insets defaultInsets = new Insets(
				BORDER_WIDTH,
				BORDER_WIDTH,
				BORDER_WIDTH,
				BORDER_WIDTH
			);

		GridBagConstraints constrains = new GridBagConstraints();

		headerLabel = new JLabel(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.SetAutoArchiveDialog.Label.HeaderLabel"), JLabel.CENTER);
		// Keeps the label's default font family, bold and 4 points larger, so a 12-point default
		// becomes 16.
		headerLabel.setFont(new Font(headerLabel.getFont().getName(), Font.BOLD, headerLabel.getFont().getSize()+4));
		
		// Row 0, column 0: stretches only horizontally, and weighty 0 keeps it at its preferred
		// height so extra vertical space goes to the tree row.
		constrains.fill = GridBagConstraints.HORIZONTAL;
		constrains.insets = defaultInsets;
		constrains.weightx = 1.;
		constrains.weighty = 0.;
		constrains.gridx = 0;
		constrains.gridy = 0;
		content.add(headerLabel, constrains);
		
		// Row 1, column 0: fills both ways with weight 1, so enlarging the window grows the tree.
		constrains = new GridBagConstraints();
		constrains.fill = GridBagConstraints.BOTH;
		constrains.insets = defaultInsets;
		constrains.weightx = 1.;
		constrains.weighty = 1.;
		constrains.gridx = 0;
		constrains.gridy = 1;
		content.add(getNodeTreeView(rootNode), constrains);

		// Row 1, column 1: weightx stays at its default of 0, so the button column keeps its width
		// while stretching vertically; REMAINDER ends the row.
		constrains = new GridBagConstraints();
		constrains.fill = GridBagConstraints.VERTICAL;
		constrains.gridwidth = GridBagConstraints.REMAINDER;
		constrains.insets = defaultInsets;
		constrains.weighty = 1.;
		constrains.gridx = 1;
		constrains.gridy = 1;
		content.add(buttonPanel, constrains);
	}

	private Component getNodeTreeView(Node rootNode) {
		nodeTree = new NodeTree();
		nodeTree.setRootNode(rootNode);

		MimeTypeNodeFilter filter = new MimeTypeNodeFilter();
		// Registers the folder MIME type with the filter that is then set on the tree.
		filter.accept(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
		nodeTree.setFilter(filter);

		// Allows several unrelated paths to be selected, so one button press can act on more than
		// one folder.
		nodeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// Registers both the tree and its node selection model with the shared SelectionManager
		// instance.
		SelectionManager.getInstance().register(
				nodeTree,
				nodeTree.getNodeSelectionModel()
			);

		return new NXNScrollPane(nodeTree);
	}

	private class SetAllAction extends AbstractAction {

		public SetAllAction() {
			super(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.SetAutoArchiveDialog.Button.SetAll"));
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// Applies to every selected node; an empty selection passes an empty selection
				// through. A CommandFailedException is shown in an error message and the dialog
				// stays open.
				AutoArchiveConfiguration.setAutoArchiveFolder(nodeTree.getSelectedNodes());
			} catch(CommandFailedException ex) {
				ShowMessageDialogInvoker.handleException(SetAutoArchiveDialog.this, ex);
			}
		}
	}

	private class UnSetAllAction extends AbstractAction {

		public UnSetAllAction() {
			super(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.SetAutoArchiveDialog.Button.UnSetAll"));
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// Passes the current selection to unsetAutoArchiveFolder; a failure is reported
				// the same way and the window stays open.
				AutoArchiveConfiguration.unsetAutoArchiveFolder(nodeTree.getSelectedNodes());
			} catch(CommandFailedException ex) {
				ShowMessageDialogInvoker.handleException(SetAutoArchiveDialog.this, ex);
			}
		}
	}

	private class CancelAction extends AbstractAction {

		public CancelAction() {
			super(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));
		}

		public void actionPerformed(ActionEvent e) {
			// Hides rather than disposes, so the instance keeps its components and tree.
			canceled = true;
			setVisible(false);
		}
	}

}
