package com.dratetro.workgroup.gui.dialog.enhancedDelete;

/**
 * DeleteSummaryTreeNode specialization of DeleteOptionsTreeNode for the Delete Options dialog
 * model.
 *
 *
 */
public class DeleteSummaryTreeNode extends DeleteOptionsTreeNode{

    /**
     * Constructor
     *
     * @param parent parent node
     * @param bean the SummaryBean object representing the node
     * @param editable if true the node is editable
     * @param enabled if true the node is enabled
     */
    public DeleteSummaryTreeNode(DeleteCategoryTreeNode parent, DeleteSummaryBean bean,
            boolean editable, boolean enabled) {
        // The parent type forces summaries to sit directly under a category.
        super(parent, bean, editable, enabled);
    }

    /* (non-Javadoc)
     * @see javax.swing.tree.TreeNode#getAllowsChildren()
     */
    @Override
    public boolean getAllowsChildren() {
        return false;
    }

    /**
     * Returns the name of the summary
     * @return name
     */
    @Override
    public String getName() {
        return getBean().getName();
    }

    /**
     * Sets the selection state of the summary
     * @param isSelected set selected state
     */
    @Override
    public void setSelectionState(boolean isSelected) {
        // A direct toggle on a summary updates its category but has no children to pass it to.
        setSelectionState(isSelected, true, false);
    }

    /* (non-Javadoc)
     * @see com.dratetro.workgroup.gui.dialog.enhancedDelete.DeleteOptionsTreeNode#setSelectionState(boolean, boolean, boolean)
     */
    @Override
    public void setSelectionState(boolean isSelected, boolean setParent, boolean setChildren) {
        // Nothing changes when the node is not editable or is already in the requested state.
        if (isEditable() && (getBean().isSelected().booleanValue() != isSelected)) {

            getBean().setSelected(isSelected);
            if (setParent) {
                // Recalculates the category from all its children. The category's own early return
                // stops the recursion.
                getParent().setSelectionState(isSelected, true, false);
            }
        }
    }

}
