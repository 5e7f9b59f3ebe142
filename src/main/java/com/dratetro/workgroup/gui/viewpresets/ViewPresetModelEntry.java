package com.dratetro.workgroup.gui.viewpresets;

import net.lorrerel.GUI.switchpane.ViewPreset;

/**
 * ViewPresetModelEntry represents the data in the Manage Presets dialog. It provides reads/writes to the data for
 * the presets in the dialog.
 */
public class ViewPresetModelEntry extends ViewPresetParam
{
  // The actual view preset param.
  private ViewPresetParam originalParam;
  // True if this param should be deleted.
  private boolean isDeleted;

  /**
   * Creates an editable copy of the given view preset param.
   * @param param the view preset param used to create instance of this class
   */
  public ViewPresetModelEntry(ViewPresetParam param)
  {
    // The superclass copy holds the editable state, while originalParam keeps the loaded values to
    // compare against.
    super(param);
    originalParam = param;
  }
  /**
   * @return true if this view preset param is different from the original param
   */
  public final boolean isModified()
  {
    // Throws if the display name is null, which the dialog allows while a text field is empty.
    return !getDisplayName().equals(originalParam.getDisplayName())
           || isPublic() != originalParam.isPublic();
  }
  /**
   * @return true if the public/private state of this param is different from the original param
   */
  public final boolean isViewModeModified()
  {
    return isPublic() != originalParam.isPublic();
  }
  /**
   * @return true if the display name of this param is different from the original param
   */
  public final boolean isDisplayNameModified()
  {
    // Same null rule as isModified: a null current display name throws here.
    return !getDisplayName().equals(originalParam.getDisplayName());
  }
  /**
   * Returns the view preset of the original param.
   * @see com.dratetro.workgroup.gui.viewpresets.ViewPresetParam#getViewPreset()
   */
  public ViewPreset getViewPreset()
  {
    // Both the view preset and internal name always come from the original, so renaming in the
    // dialog never changes them.
    return originalParam.getViewPreset();
  }  
  /**
   * Returns the internal name of the original param.
   * @see com.dratetro.workgroup.gui.viewpresets.ViewPresetParam#getName()
   */
  public String getName()
  {
    return originalParam.getName();
  }
  /**
   * @return whether this preset should be deleted    
   */
  public final boolean isDeleted()
  {
    return isDeleted;
  }
  /**
   * Sets whether this preset should be deleted.
   */
  public final void setDeleted(boolean isDeleted)
  {
    this.isDeleted = isDeleted;
  }
}
