/*
 * Shows the media part of a delete summary as a tree table under a hidden root. The root holds one
 * category node per non-empty media group, and the tree is rebuilt whenever the delete panel it
 * registers with reports new DeletableAssetsData. Updates reuse existing category nodes by name
 * and carry each quality row's checkbox state to its replacement node, so user choices survive
 * refreshes. The permission and disabled-storage categories are built non-editable and disabled.
 * An overlay covers the table when loading starts on an empty tree and when an update leaves it
 * empty.
 */
package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.components.TriStateModel;
import net.lorrerel.GUI.model.attributes.FileSize;
import net.lorrerel.GUI.util.OverlayMessageHandler;

/**
 * Panel that handles the media options when delete validation is performed
 *
 */
public class MediaOptionsPanel extends JPanel implements DeletableAssetsDataListener {

    private static final String UNSHARED_MEDIA_TOOLTIP = "Media that is not used by any other Assets. This is media that will be unused if the selected Assets are" +
            " deleted.";
    private static final String SHARED_MEDIA_TOOLTIP = "Media that may be used but is not reserved by any other Assets.";
    private static final String RESERVED_MEDIA_TOOLTIP = "Media that the current user has the permission to override reservations for.";

    private OverlayMessageHandler overlayHandler = new OverlayMessageHandler();
    private JTreeTable mediaOptionsTable;
    private MediaOptionsTableModel mediaOptionsTableModel;
    /**
     * Shared with the table model as its root and hidden in the tree, so the category nodes appear
     * as top-level rows.
     */
    private DeleteOptionsRootNode root = new DeleteOptionsRootNode();

    public static final String MEDIA_OPTIONS_TABLE = "enhanced.delete.dialog.media.options.table";

    /**
     * initComponents must run before registering as a listener, since every update uses the table
     * and model it creates.
     */
    public MediaOptionsPanel(DeletePanel deletePanel) {
        initComponents();
        deletePanel.addDeletableAssetsDataListener(this);
    }

    public MediaOptionsTableModel getMediaOptionsTableModel() {
        return mediaOptionsTableModel;
    }

    /**
     * Only an empty tree gets the loading overlay, so existing rows stay visible during a reload.
     * The overlay is cleared first so any earlier overlay is replaced by overlay 0.
     */
    public void loadingStarted() {
        if (root.getChildCount() <= 0) {
            overlayHandler.clearOverlay(mediaOptionsTable);
            overlayHandler.showOverlay(mediaOptionsTable, 0);
        }
    }

    /**
     * The five categories are handled in a fixed order. addChildNode moves an existing category to
     * the end of the root's children, so after each update they sit in this order. Example: if
     * only shared and disabled-storage media are non-empty, the root holds those two, shared
     * first.
     */
    public void deletableAssetsDataUpdated(DeletableAssetsData data) {
        // Unused media to be deleted
        List<MediaSummaryBean> unsharedMedia = data.getUnsharedMediaBeans();
        if (!unsharedMedia.isEmpty()) {
            // The first three categories and their rows are created editable and enabled, so their
            // checkboxes can be changed.
            DeleteCategoryTreeNode deleteCategoryTreeNode = addChildNode(root, "Media used by selected assets only", true, true);

            // Replacement nodes are built before removeChildren because createChildNode looks up
            // the old child by name to copy its selection; clearing first would lose every
            // checkbox state.
            List<DeleteSummaryTreeNode> unsharedMediaNodes = new ArrayList<DeleteSummaryTreeNode>();
            for (MediaSummaryBean bean : unsharedMedia) {
                unsharedMediaNodes.add(createChildNode(deleteCategoryTreeNode, bean, true, true));
            }

            deleteCategoryTreeNode.removeChildren();
            deleteCategoryTreeNode.addChildren(unsharedMediaNodes);

            mediaOptionsTableModel.nodeStructureChanged(root);
            // The root is notified for the category being added or moved, then the category for
            // its replaced children.
            mediaOptionsTableModel.nodeStructureChanged(deleteCategoryTreeNode);
        }
        else {
            // With no beans the category disappears entirely; removeChild does nothing if it was
            // never added.
            removeChild(root, "Media used by selected assets only");
            mediaOptionsTableModel.nodeStructureChanged(root);
        }

        // Shared media to be deleted
        List<MediaSummaryBean> sharedMediaBeans = data.getSharedMediaBeans();
        if (!sharedMediaBeans.isEmpty()) {
            DeleteCategoryTreeNode deleteCategoryTreeNode = addChildNode(root, "Media used by other assets", true, true);

            List<DeleteSummaryTreeNode> sharedMediaNodes = new ArrayList<DeleteSummaryTreeNode>();
            for (MediaSummaryBean bean : sharedMediaBeans) {
                sharedMediaNodes.add(createChildNode(deleteCategoryTreeNode, bean, true, true));
            }

            deleteCategoryTreeNode.removeChildren();
            deleteCategoryTreeNode.addChildren(sharedMediaNodes);

            mediaOptionsTableModel.nodeStructureChanged(root);
            mediaOptionsTableModel.nodeStructureChanged(deleteCategoryTreeNode);
        }
        else {
            removeChild(root, "Media used by other assets");
            mediaOptionsTableModel.nodeStructureChanged(root);
        }

        // Reserved media
        List<MediaSummaryBean> reservedMediaBeans = data.getReservedMediaBeans();
        if (!reservedMediaBeans.isEmpty()) {
            DeleteCategoryTreeNode deleteCategoryTreeNode = addChildNode(root, "Media reserved by other assets", true, true);

            List<DeleteSummaryTreeNode> reservedMediaNodes = new ArrayList<DeleteSummaryTreeNode>();
            for (MediaSummaryBean bean : reservedMediaBeans) {
                reservedMediaNodes.add(createChildNode(deleteCategoryTreeNode, bean, true, true));
            }

            deleteCategoryTreeNode.removeChildren();
            deleteCategoryTreeNode.addChildren(reservedMediaNodes);

            mediaOptionsTableModel.nodeStructureChanged(root);
            mediaOptionsTableModel.nodeStructureChanged(deleteCategoryTreeNode);
        }
        else {
            removeChild(root, "Media reserved by other assets");
            mediaOptionsTableModel.nodeStructureChanged(root);
        }

        // Insufficient delete permission media
        List<MediaSummaryBean> insufficientPermissionMediaBeans = data.getInsufficientPermissionMediaBeans();
        if (!insufficientPermissionMediaBeans.isEmpty()) {
            // Media the user lacks permission to delete is listed read-only: category and rows are
            // non-editable and disabled.
            DeleteCategoryTreeNode deleteCategoryTreeNode = addChildNode(root, "Insufficient delete permission media", false, false);

            List<DeleteSummaryTreeNode> insufficientPermissionMediaNodes = new ArrayList<DeleteSummaryTreeNode>();
            for (MediaSummaryBean bean : insufficientPermissionMediaBeans) {
                insufficientPermissionMediaNodes.add(createChildNode(deleteCategoryTreeNode, bean, false, false));
            }

            deleteCategoryTreeNode.removeChildren();
            deleteCategoryTreeNode.addChildren(insufficientPermissionMediaNodes);

            mediaOptionsTableModel.nodeStructureChanged(root);
            mediaOptionsTableModel.nodeStructureChanged(deleteCategoryTreeNode);
        }
        else {
            removeChild(root, "Insufficient delete permission media");
            mediaOptionsTableModel.nodeStructureChanged(root);
        }

        // Media on disabled storage
        List<MediaSummaryBean> disabledStorageMediaBeans = data.getDisabledStorageMediaBeans();
        if (!disabledStorageMediaBeans.isEmpty()) {
            // Disabled-storage media is likewise shown read-only.
            DeleteCategoryTreeNode deleteCategoryTreeNode = addChildNode(root, "Media on disabled storage", false, false);

            List<DeleteSummaryTreeNode> disabledStorageMediaNodes = new ArrayList<DeleteSummaryTreeNode>();
            for (MediaSummaryBean bean : disabledStorageMediaBeans) {
                disabledStorageMediaNodes.add(createChildNode(deleteCategoryTreeNode, bean, false, false));
            }

            deleteCategoryTreeNode.removeChildren();
            deleteCategoryTreeNode.addChildren(disabledStorageMediaNodes);

            mediaOptionsTableModel.nodeStructureChanged(root);
            mediaOptionsTableModel.nodeStructureChanged(deleteCategoryTreeNode);
        }
        else {
            removeChild(root, "Media on disabled storage");
            mediaOptionsTableModel.nodeStructureChanged(root);
        }

        // These are the same widths set in createQualityOptionsTablePanel, applied again after the
        // structure changes.
        mediaOptionsTable.getColumnModel().getColumn(0).setMaxWidth(30);
        mediaOptionsTable.getColumnModel().getColumn(1).setPreferredWidth(200);
        mediaOptionsTable.getColumnModel().getColumn(2).setPreferredWidth(100);
        mediaOptionsTable.getColumnModel().getColumn(3).setPreferredWidth(100);

        // Expands every category so all quality rows are visible without user action.
        mediaOptionsTable.expandTree();
        mediaOptionsTable.repaint();

        // Runs after all five categories are settled, so the overlay choice sees the final child
        // count.
        loadingFinished();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        JPanel qualityOptionsTitlePanel = createQualityOptionsTitlePanel();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(4, 4, 4, 4);
        add(qualityOptionsTitlePanel, c);

        JPanel qualityOptionsPanel = createQualityOptionsTablePanel();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0, 0, 0, 0);
        add(qualityOptionsPanel, c);
    }

    private JPanel createQualityOptionsTitlePanel() {
        JPanel panel = new JPanel(new BorderLayout());

        JLabel label = new JLabel("Select media");
        panel.add(label, BorderLayout.WEST);

        return panel;
    }

    /**
     * The model must exist before the table, which is built on it, and it is created on the same
     * root the update code edits.
     */
    private JPanel createQualityOptionsTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());

        mediaOptionsTableModel = new MediaOptionsTableModel(root);

        mediaOptionsTable = new JTreeTable(mediaOptionsTableModel);
        mediaOptionsTable.setName(MEDIA_OPTIONS_TABLE);
        mediaOptionsTable.getTree().setRootVisible(false);
        mediaOptionsTable.getTree().setCellRenderer(new DeleteOptionsTreeCellRenderer());
        // Column 0 holds TriStateModel.State values, so these editor and renderer entries give the
        // checkbox column its look and editing; the other renderers cover size and count columns.
        mediaOptionsTable.setDefaultEditor(TriStateModel.State.class, new DeleteOptionsTriStateTableCellEditor());
        mediaOptionsTable.setDefaultRenderer(TriStateModel.State.class, new DeleteOptionsTriStateTableCellRenderer());
        mediaOptionsTable.setDefaultRenderer(FileSize.class, new DeleteOptionsFileSizeTableCellRenderer());
        mediaOptionsTable.setDefaultRenderer(Integer.class, new DeleteOptionsIntegerTableCellRenderer());

        mediaOptionsTable.getColumnModel().getColumn(0).setMaxWidth(30);
        mediaOptionsTable.getColumnModel().getColumn(1).setPreferredWidth(200);
        mediaOptionsTable.getColumnModel().getColumn(2).setPreferredWidth(100);
        mediaOptionsTable.getColumnModel().getColumn(3).setPreferredWidth(100);

        NXNScrollPane scrollPane = new NXNScrollPane(mediaOptionsTable);
        // Keeps the scroll pane at least 500 by 60 pixels when the layout shrinks.
        scrollPane.setMinimumSize(new Dimension(500,60));
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    /**
     * A negative index means no child has that name, and nothing is removed.
     */
    private void removeChild(DeleteOptionsTreeNode parent, String childName) {
        int index = parent.getChildIndex(childName);
        if (index >= 0) {
            parent.removeChild(index);
        }
    }

    /**
     * An existing category is removed and re-added to move it to the end, keeping its own node and
     * flags; editable and enabled apply only when a new node is made. Its children are then
     * replaced by the caller.
     */
    private DeleteCategoryTreeNode addChildNode(DeleteOptionsRootNode parent, String childName, boolean editable, boolean enabled) {
        DeleteCategoryTreeNode childNode;
        int index = parent.getChildIndex(childName);
        if (index >= 0) {
            childNode = (DeleteCategoryTreeNode) parent.getChildAt(index);
            parent.removeChild(index);
            parent.addChild(childNode);
        }
        else {
            childNode = new DeleteCategoryTreeNode(parent, new DeleteCategoryBean(childName), editable, enabled);
            parent.addChild(childNode);
        }
        return childNode;
    }

    /**
     * Does not attach the node to the category; the caller adds it. A new node is always built,
     * but if a child with the bean's name exists, its selected flag is copied into the new bean
     * first. Example: if a quality row was checked before the refresh, its replacement starts
     * checked.
     */
    private DeleteSummaryTreeNode createChildNode(DeleteCategoryTreeNode deleteCategoryTreeNode, MediaSummaryBean bean, boolean editable, boolean enabled) {
        int index = deleteCategoryTreeNode.getChildIndex(bean.getName());
        DeleteSummaryTreeNode node;
        if (index >= 0) {
            DeleteSummaryTreeNode oldNode = (DeleteSummaryTreeNode) deleteCategoryTreeNode.getChildAt(index);
            bean.setSelected(oldNode.getBean().isSelected());
            node = new DeleteSummaryTreeNode(deleteCategoryTreeNode, bean, editable, enabled);
        }
        else {
            node = new DeleteSummaryTreeNode(deleteCategoryTreeNode, bean, editable, enabled);
        }
        return node;
    }

    /**
     * Overlay 1 marks an update that produced no categories; otherwise any overlay is removed.
     */
    private void loadingFinished() {
        if (root.getChildCount() <= 0) {
            overlayHandler.showOverlay(mediaOptionsTable, 1);
        }
        else {
            overlayHandler.clearOverlay(mediaOptionsTable);
        }
    }

}
