/*
 * Shows delete candidates as a tree table of category rows, each holding one row per asset type.
 * Data arrives from DeletePanel through the listener method and is merged into nodes under a
 * hidden root that the table model shares. Rows are matched by name, so a repeated update changes
 * existing rows instead of adding duplicates. A DELETE_MODE property listener disables and
 * deselects the Files and Folders rows while only media is deleted. An overlay covers the table
 * from loadingStarted until the next data update, and stays up if the tree is still empty.
 */
package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.dratetro.workgroup.gui.dialog.enhancedDelete.DeletePanel.DeleteMode;

import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.components.TriStateModel.State;
import net.lorrerel.GUI.model.attributes.FileSize;
import net.lorrerel.GUI.util.OverlayMessageHandler;
import net.lorrerel.JXDK.commands.enhancedDelete.DeletableAssetType;

public class AssetOptionsPanel extends JPanel
	implements DeletableAssetsDataListener {

	/**
	 * Shown by loadingStarted, then either kept with another message or cleared by
	 * loadingFinished.
	 */
	private OverlayMessageHandler overlayHandler = new OverlayMessageHandler();

	private JTreeTable assetOptionsTable;
	/**
	 * Shared with assetOptionsTableModel; category nodes under it are looked up by their display
	 * names.
	 */
	private DeleteOptionsRootNode root = new DeleteOptionsRootNode();
	private AssetOptionsTableModel assetOptionsTableModel;
	private UpdateHandler updateHandler;

	/**
	 * Current delete mode; file and folder assets are disabled while
	 * only media is being deleted.
	 */
	private DeleteMode deleteMode = DeletePanel.DEFAULT_DELETE_MODE;

	/**
	 * Set as the table's component name in createAssetOptionsTablePanel.
	 */
	public static final String ASSET_OPTIONS_TABLE = "enhanced.delete.dialog.asset.options.table";

	public AssetOptionsPanel(DeletePanel deletePanel) {
		// Must run before the listeners are registered, because both callbacks use the table and
		// model it creates.
		initComponents();

		updateHandler = new UpdateHandler();
		deletePanel.addDeletableAssetsDataListener(this);
		deletePanel.addDeleteModeListener(updateHandler);
	}

	/**
	 * Expects all three asset lists to be non-null. An empty list leaves its category untouched,
	 * and rows from earlier updates that are missing from this data stay in the tree. Structure
	 * events are fired on the root, so a newly added category appears, and on the category, so its
	 * rows refresh.
	 */
	public void deletableAssetsDataUpdated(DeletableAssetsData data) {
		List<AssetSummaryBean> deletableAssetBeans = data.getDeletableAssetBeans();
		if (!deletableAssetBeans.isEmpty()) {
			DeleteCategoryTreeNode deleteCategoryTreeNode = getChild(root, "Deletable assets", true, true);
			for (AssetSummaryBean bean : deletableAssetBeans) {
				setChildValue(deleteCategoryTreeNode, bean, true, true);
			}
			assetOptionsTableModel.nodeStructureChanged(root);
			assetOptionsTableModel.nodeStructureChanged(deleteCategoryTreeNode);
		}

		List<AssetSummaryBean> deletableReservedAssetBeans = data.getDeletableReservedAssetBeans();
		if (!deletableReservedAssetBeans.isEmpty()) {
			DeleteCategoryTreeNode deleteCategoryTreeNode = getChild(root, "Deletable reserved assets", true, true);
			for (AssetSummaryBean bean : deletableReservedAssetBeans) {
				setChildValue(deleteCategoryTreeNode, bean, true, true);
			}
			assetOptionsTableModel.nodeStructureChanged(root);
			assetOptionsTableModel.nodeStructureChanged(deleteCategoryTreeNode);
		}

		List<AssetSummaryBean> nonDeletableAssetBeans = data.getNonDeletableAssetBeans();
		if (!nonDeletableAssetBeans.isEmpty()) {
			// Rows without delete permission are added neither editable nor enabled, while the two
			// deletable categories are both.
			DeleteCategoryTreeNode deleteCategoryTreeNode = getChild(root, "Insufficient delete permission assets", false, false);
			for (AssetSummaryBean bean : nonDeletableAssetBeans) {
				setChildValue(deleteCategoryTreeNode, bean, false, false);
			}
			assetOptionsTableModel.nodeStructureChanged(root);
			assetOptionsTableModel.nodeStructureChanged(deleteCategoryTreeNode);
		}
		// Applies the same widths set in createAssetOptionsTablePanel again after the structure
		// events.
		assetOptionsTable.getColumnModel().getColumn(0).setMaxWidth(30);
		assetOptionsTable.getColumnModel().getColumn(1).setPreferredWidth(200);
		assetOptionsTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		assetOptionsTable.getColumnModel().getColumn(3).setPreferredWidth(100);

		assetOptionsTable.expandTree();
		assetOptionsTable.repaint();

		loadingFinished();
	}

	public AssetOptionsTableModel getAssetOptionsTableModel() {
		return assetOptionsTableModel;
	}

	/**
	 * Covers the table until deletableAssetsDataUpdated reaches loadingFinished.
	 */
	public void loadingStarted() {
		overlayHandler.showOverlay(assetOptionsTable, 0);
	}

	private void initComponents() {
		// Two rows: the title fills horizontally only, while the table row fills both ways and
		// takes all extra height through weighty 1.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		JPanel assetOptionsTitlePanel = createAssetOptionsTitlePanel();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(4, 4, 4, 4);
		add(assetOptionsTitlePanel, c);

		JPanel assetOptionsPanel = createAssetOptionsTablePanel();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(0, 0, 0, 0);
		add(assetOptionsPanel, c);
	}

	private JPanel createAssetOptionsTitlePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Select assets");
		panel.add(label, BorderLayout.WEST);
		return panel;
	}

	private JPanel createAssetOptionsTablePanel() {
		JPanel panel = new JPanel(new BorderLayout());

		// Model is built on the shared root before the table, since the table reads its columns
		// from it.
		assetOptionsTableModel = new AssetOptionsTableModel(root);
		assetOptionsTable = new JTreeTable(assetOptionsTableModel);
		assetOptionsTable.setName(ASSET_OPTIONS_TABLE);
		// Hiding the root makes the category nodes appear as top-level rows.
		assetOptionsTable.getTree().setRootVisible(false);
		assetOptionsTable.getTree().setCellRenderer(new DeleteOptionsTreeCellRenderer());
		// Renderers and editors are chosen by the model's column classes: State for the check
		// column, Integer for the count and FileSize for the size.
		assetOptionsTable.setDefaultEditor(State.class,
				new DeleteOptionsTriStateTableCellEditor());
		assetOptionsTable.setDefaultRenderer(State.class,
				new DeleteOptionsTriStateTableCellRenderer());
		assetOptionsTable.setDefaultRenderer(FileSize.class,
				new DeleteOptionsFileSizeTableCellRenderer());
		assetOptionsTable.setDefaultRenderer(Integer.class, new DeleteOptionsIntegerTableCellRenderer());
		assetOptionsTable.getColumnModel().getColumn(0).setMaxWidth(30);
		assetOptionsTable.getColumnModel().getColumn(1).setPreferredWidth(200);
		assetOptionsTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		assetOptionsTable.getColumnModel().getColumn(3).setPreferredWidth(100);

		NXNScrollPane scrollPane = new NXNScrollPane(assetOptionsTable);
		scrollPane.setMinimumSize(new Dimension(500, 60));
		panel.add(scrollPane, BorderLayout.CENTER);

		return panel;
	}

	private void setChildValue(DeleteCategoryTreeNode parent, AssetSummaryBean childBean, boolean editable, boolean enabled) {
		// In media-only mode, Files and Folders rows are forced read-only and disabled whatever
		// the caller passed.
		if (isFileFolderAsset(childBean) && DeletePanel.DeleteMode.DELETE_MEDIA_ONLY.equals(deleteMode)) {
			editable = false;
			enabled = false;
		}

		// Rows are keyed by the bean name, which is its asset type's text, so one category holds
		// at most one row per type.
		int index = parent.getChildIndex(childBean.getName());
		if (index >= 0) {
			DeleteSummaryTreeNode childNode = (DeleteSummaryTreeNode) parent.getChildAt(index);
			// An existing row keeps its node but takes the new bean and flags.
			childNode.setBean(childBean);
			childNode.setEditable(editable);
			childNode.setEnabled(enabled);
		} else {
			parent.addChild(new DeleteSummaryTreeNode(parent, childBean, editable, enabled));
		}
	}

	private static boolean isFileFolderAsset(AssetSummaryBean asset) {
		return DeletableAssetType.Files.equals(asset.getType()) || DeletableAssetType.Folders.equals(asset.getType());
	}

	/**
	 * Reuses an existing category, so editable and enabled only take effect when the node is first
	 * created.
	 */
	private DeleteCategoryTreeNode getChild(DeleteOptionsRootNode parent, String childName, boolean editable, boolean enabled) {
		int index = parent.getChildIndex(childName);
		DeleteCategoryTreeNode childNode;
		if (index >= 0) {
			childNode = (DeleteCategoryTreeNode) parent.getChildAt(index);
		} else {
			childNode = new DeleteCategoryTreeNode(parent, new DeleteCategoryBean(childName), editable, enabled);
			parent.addChild(childNode);
		}

		return childNode;
	}

	private void loadingFinished() {
		// Zero categories under the root means nothing was added, so a different overlay stays
		// over the table.
		if (assetOptionsTableModel.getChildCount(assetOptionsTableModel.getRoot()) <= 0) {
			overlayHandler.showOverlay(assetOptionsTable, 1);
		} else {
			overlayHandler.clearOverlay(assetOptionsTable);
		}
	}

	private class UpdateHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			// Other property names are ignored.
			if (propertyChangeEvent.getPropertyName().equals("DELETE_MODE")) {
				handleDeleteModeChanged((DeleteMode) propertyChangeEvent.getOldValue(), (DeleteMode) propertyChangeEvent.getNewValue());
			}
		}

	}

	private void handleDeleteModeChanged(DeleteMode oldDeleteMode, DeleteMode newDeleteMode) {
		// Only changes into or out of DELETE_MEDIA_ONLY are handled. deleteMode is only ever
		// compared with that mode, so moving between two other modes needs no update. The
		// permission category is skipped because its rows are always disabled.
		if (oldDeleteMode.equals(DeleteMode.DELETE_MEDIA_ONLY) || newDeleteMode.equals(DeleteMode.DELETE_MEDIA_ONLY)) {
			deleteMode = newDeleteMode;
			int index = root.getChildIndex("Deletable assets");
			if (index >= 0) {
				DeleteOptionsTreeNode deletableAssetsNode = root.getChildAt(index);
				updateFileNodeState(newDeleteMode, deletableAssetsNode);
			}

			int deletableReservedAssetsIndex = root.getChildIndex("Deletable reserved assets");
			if (deletableReservedAssetsIndex >= 0) {
				DeleteOptionsTreeNode deletableReservedAssetsNode = root.getChildAt(deletableReservedAssetsIndex);
				updateFileNodeState(newDeleteMode, deletableReservedAssetsNode);
			}
		}
	}

	/**
	 * Finds the Files and Folders rows by the same type text used as row names in setChildValue. A
	 * category without such rows is left unchanged.
	 */
	private void updateFileNodeState(DeleteMode newDeleteMode, DeleteOptionsTreeNode categoryNode) {
		// Both the Files and the Folders rows are updated here.
		for (DeletableAssetType assetType : new DeletableAssetType[] { DeletableAssetType.Files, DeletableAssetType.Folders }) {
			int fileNodeIndex = categoryNode.getChildIndex(assetType.toString());
			if (fileNodeIndex >= 0) {
				DeleteOptionsTreeNode fileNode = categoryNode.getChildAt(fileNodeIndex);
				if (newDeleteMode.equals(DeleteMode.DELETE_MEDIA_ONLY)) {
					// Entering media-only mode also deselects files and folders; leaving it
					// re-enables them but does not reselect them.
					fileNode.setSelectionState(false);
					fileNode.setEditable(false);
					fileNode.setEnabled(false);
				} else {
					fileNode.setEditable(true);
					fileNode.setEnabled(true);
				}

				// Tells the tree table this row changed so its check state and enabled look are
				// redrawn.
				assetOptionsTableModel.nodeChanged(fileNode);

				assetOptionsTable.repaint();
			}
		}
	}
}
