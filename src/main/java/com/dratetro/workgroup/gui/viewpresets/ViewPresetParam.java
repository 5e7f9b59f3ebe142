package com.dratetro.workgroup.gui.viewpresets;

import net.lorrerel.GUI.switchpane.ViewPreset;

/**
 * ViewPresetParam represents the data for the Create Preset, Rename Preset, and Manage Presets dialogs.
 */
public class ViewPresetParam
{
  // Whether this preset is public.
  private boolean isPublic;
  // The name of this preset.
  private String displayName; 
  // The ViewPreset encapsulated by this class.
  private final ViewPreset preset;
  // The internal name of a preset.
  private String name;
  // Whether the name of this preset is editible.
  private boolean isEditable;
  // Whether the preset can be deleted.
  private boolean isDeletable;
  // Whether the public state of this preset can be toggled.
  private boolean canTogglePublicState;
  // Whether this preset is visible in the Manage Presets dialog.
  private boolean isVisible;
  // The user which created this preset.
  private String userCreator;
  // The creation date.
  private long creationDate;
  
  /**
   * Creates a new ViewPresetParam with the given state and the given view preset.
   * @param isPublic true if the param is public 
   * @param displayName the name of the param
   * @param name the internal name of the param
   * @param preset the view preset used to create this param
   */
  protected ViewPresetParam(boolean isPublic, String displayName, String name, ViewPreset preset)
  {
    this.isPublic = isPublic;
    this.displayName = displayName;
    this.preset = preset;
    this.name = name;
  }
  /**
   * Creates a copy of the given param which shares its view preset.
   */
  protected ViewPresetParam(ViewPresetParam param)
  {
    // The view preset is shared, not copied, so changes to it through either param affect both.
    this(param.isPublic(), param.getDisplayName(), param.getName(), param.preset);
    setEditable(param.isEditable());
    setDeletable(param.isDeletable());
    setCanTogglePublicState(param.canTogglePublicState());
    setVisible(param.isVisible());
    setUserCreator(param.getUserCreator());
    setCreationDate(param.getCreationDate());
  }
  /**
   * Creates a new ViewPresetParam from an existing one and sets the name of the shared view preset
   * to the display name of the given param.
   */
  public static ViewPresetParam create(ViewPresetParam param)
  {
    ViewPresetParam newParam = new ViewPresetParam(param);
    // Because the preset is shared, this renames the preset seen by the source param as well.
    if (newParam.getViewPreset() != null)
    {
      newParam.getViewPreset().setName(param.getDisplayName());
    }
    return newParam;
  }
  /**
   * @return the internal name of this preset, or the display name if none is set
   */
  public String getName()
  {
    // Once filled from the display name, the internal name stays fixed even if the display name
    // changes later.
    if (name == null)
    {
      name = displayName;
    }
    return name;
  }
  /**
   * Sets the internal name of this preset.
   */
  public void setName(String name)
  {
    this.name = name;
  }
  /**
   * Sets whether the name of this preset is editable.
   */
  void setEditable(boolean isEditable)
  {
    this.isEditable = isEditable;
  }  
  /**
   * @return true if the name of this param is editable
   */
  public boolean isEditable()
  {
    return isEditable;
  }
  /**
   * Determines whether the current user is able to delete this preset.
   * @return whether the current user can delete this preset
   */
  public boolean isDeletable()
  {
    return isDeletable;
  }
  /**
   * Determines whether the current user can toggle whether this preset is public or private.
   * @return whether the current user can toggle whether this preset is public or private
   */
  public boolean canTogglePublicState()
  {
    return canTogglePublicState;
  }
  /**
   * @return whether this preset is public
   */
  public final boolean isPublic()
  {
    return isPublic;
  }
  /**
   * @return the name of this preset
   */
  public final String getDisplayName()
  {
    return displayName;
  }
  /**
   * @return the view preset which is encapsulated in this object
   */
  public ViewPreset getViewPreset()
  {
    return preset;
  }
  /**
   * @return whether this preset is visible in the Manage Presets dialog
   */
  public final boolean isVisible()
  {
    return isVisible;
  }
  /**
   * @return the creation date of this preset
   */
  public long getCreationDate()
  {
    return creationDate;
  }
  /**
   * @return the user which created this preset
   */
  public String getUserCreator()
  {
    return userCreator;
  }
  /**
   * Sets whether this preset is visible in the Manage Presets dialog.
   */
  final void setVisible(boolean isVisible)
  {
    this.isVisible = isVisible;
  }
  /**
   * Sets whether this preset is public.
   */
  final void setPublic(boolean isPublic)
  {
    this.isPublic = isPublic;
  }
  /**
   * Sets the name of this preset.
   */
  final void setDisplayName(String name)
  {
    displayName = name;
  }
  /**
   * Sets whether this preset can be deleted by the current user.
   */
  void setDeletable(boolean isDeletable)
  {
    this.isDeletable = isDeletable;
  }
  /**
   * Sets whether the public state of this preset can be changed.
   */
  void setCanTogglePublicState(boolean canTogglePublicState)
  {
    this.canTogglePublicState = canTogglePublicState;
  }
  /**
   * Sets the user which created this preset.
   */
  void setUserCreator(String userCreator)
  {
    this.userCreator = userCreator;
  }
  /**
   * Sets the creation date of this preset.
   */
  void setCreationDate(long creationDate)
  {
    this.creationDate = creationDate;
  }
}
