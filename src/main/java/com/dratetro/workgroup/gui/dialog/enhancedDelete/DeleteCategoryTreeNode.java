package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.util.Enumeration;

import net.lorrerel.GUI.components.TriStateModel;

/**
 * Represents a tree node for a category of objects
 * 
 */
public class DeleteCategoryTreeNode extends DeleteOptionsTreeNode {

  /**
   * Constructor
   * 
   * @param parent   parent node
   * @param bean    DeleteCategoryBean describing the category
   * @param editable if true the node is editable
   * @param enabled if true the node is enabled
   */
  public DeleteCategoryTreeNode(DeleteOptionsRootNode parent, DeleteCategoryBean bean,
      boolean editable, boolean enabled) {
    super(parent, bean, editable, enabled);
  }

  /*
   * (non-Javadoc)
   * @see javax.swing.tree.TreeNode#getAllowsChildren()
   */
  @Override
  public boolean getAllowsChildren() {
    return true;
  }

  /*
   * (non-Javadoc)
   * @see com.dratetro.workgroup.gui.dialog.enhancedDelete.DeleteOptionsTreeNode#getName()
   */
  @Override
  public String getName() {
    return getBean().getName();
  }

  /*
   * (non-Javadoc)
   * @see com.dratetro.workgroup.gui.dialog.enhancedDelete.DeleteOptionsTreeNode#setSelectionState(boolean)
   */
  @Override
  public void setSelectionState(boolean isSelected) {
    // A direct toggle on a category pushes the state down to its children and leaves the root
    // alone.
    setSelectionState(isSelected, false, true);
  }

  /*
   * (non-Javadoc)
   * @see com.dratetro.workgroup.gui.dialog.enhancedDelete.DeleteOptionsTreeNode#setSelectionState(boolean, boolean, boolean)
   */
  @Override
  public void setSelectionState(boolean isSelected, boolean setParent, boolean setChildren) {
    // If the bean is already fully in the requested state, return early; this also ends any
    // bounce-back from child to parent.
    if (isSelected
        && getBean().getSelectedState() == TriStateModel.State.SELECTED_STATE) { return; }
    if (!isSelected
        && getBean().getSelectedState() == TriStateModel.State.NOT_SELECTED_STATE) { return; }
    // The children state is computed before any change, so on the parent-update path it reflects
    // what the children already hold.
    TriStateModel.State childrenState = getChildrenState();
    if (setChildren) {
      if (isSelected) {
        getBean().setSelectedState(TriStateModel.State.SELECTED_STATE);
      } else {
        getBean().setSelectedState(TriStateModel.State.NOT_SELECTED_STATE);
      }

      @SuppressWarnings("unchecked")
      Enumeration<DeleteOptionsTreeNode> children = children();
      while (children.hasMoreElements()) {
        DeleteOptionsTreeNode child = children.nextElement();
        // Each child gets setParent=true. Once the category is set first, the child's call back to
        // it hits the early return.
        child.setSelectionState(isSelected, true, false);
      }
    } else {
      // On an update driven by a child, the category ends up as all, none or partial, depending on
      // its children.
      getBean().setSelectedState(childrenState);
    }
  }

  /**
   * Return the state of children selection
   * 
   * @return the selection state derived from the selected children
   */
  private TriStateModel.State getChildrenState() {
    // The children are counted as selected only when they are fully SELECTED, because isSelected
    // ignores partial states.
    int selectedChildrenCount = 0;
    @SuppressWarnings("unchecked")
    Enumeration<DeleteOptionsTreeNode> children = children();
    while (children.hasMoreElements()) {
      DeleteOptionsTreeNode child = children.nextElement();
      if (child.getBean().isSelected()) {
        selectedChildrenCount++;
      }
    }
    // A category with no children falls here and shows as not selected.
    if (selectedChildrenCount == 0) { 
    	return TriStateModel.State.NOT_SELECTED_STATE; 
    }
    // For example, 3 of 3 selected gives SELECTED and 1 of 3 gives OTHER_SELECTED_STATE.
    if (selectedChildrenCount == getChildCount()) {
    	return TriStateModel.State.SELECTED_STATE;
    }
    return TriStateModel.State.OTHER_SELECTED_STATE;
  }

}
