package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import javax.swing.Icon;

import net.lorrerel.GUI.components.TriStateModel;
import net.lorrerel.GUI.model.attributes.FileSize;

/**
 * Abstract bean representing a summary of a selected asset / category / action ...
 * 
 * 
 */
public abstract class DeleteSummaryBean {

  /**
   * Can hold a partial state (OTHER_SELECTED_STATE), but setSelected only ever writes full states.
   */
  private TriStateModel.State selectedState = TriStateModel.State.NOT_SELECTED_STATE;

  /**
   * Constructor
   * 
   * @param selected
   */
  public DeleteSummaryBean(boolean selected) {
    if (selected) {
      selectedState = TriStateModel.State.SELECTED_STATE;
    } else {
      selectedState = TriStateModel.State.NOT_SELECTED_STATE;
    }
  }

  /**
   * Returns true is the asset/category is selected
   * 
   * @return selected
   */
  public Boolean isSelected() {
    // True only when fully selected; a partial state counts as not selected.
    return selectedState == TriStateModel.State.SELECTED_STATE;
  }

  /**
   * Set the asset/category selection state
   * 
   * @param selected selected
   */
  public void setSelected(Boolean selected) {
    // Auto-unboxing here means a null argument throws NullPointerException.
    if (selected) {
      selectedState = TriStateModel.State.SELECTED_STATE;
    } else {
      selectedState = TriStateModel.State.NOT_SELECTED_STATE;
    }
  }

  /**
   * Returns the selected state the asset/category
   * 
   * @return the selected state
   */
  public TriStateModel.State getSelectedState() {
    return selectedState;
  }

  /**
   * Sets the selected state of the asset/category
   * 
   * @param selectedState
   */
  public void setSelectedState(TriStateModel.State selectedState) {
    this.selectedState = selectedState;
  }

  /**
   * Return asset count
   * 
   * @return count
   */
  public abstract Integer getCount();

  /**
   * Return asset size
   * 
   * @return size
   */
  public abstract FileSize getSize();

  /**
   * Return the name of the summary
   * 
   * @return name
   */
  public abstract String getName();

  /**
   * 
   * @return associated icon
   */
  public abstract Icon getIcon();

}
