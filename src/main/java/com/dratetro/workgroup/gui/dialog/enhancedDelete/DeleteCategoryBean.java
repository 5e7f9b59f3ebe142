package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import javax.swing.Icon;

import net.lorrerel.GUI.model.attributes.FileSize;

/**
 * Bean representing a category of objects selected for deletion
 * 
 * 
 */
public class DeleteCategoryBean extends DeleteSummaryBean {

  @SuppressWarnings("javadoc")
  static public final String INSUFFICIENT_DELETE_PERMISSION_ASSETS = "Insufficient delete permission assets";

  @SuppressWarnings("javadoc")
  static public final String DELETABLE_RESERVED_ASSETS = "Deletable reserved assets";

  @SuppressWarnings("javadoc")
  static public final String DELETABLE_ASSETS = "Deletable assets";

  @SuppressWarnings("javadoc")
  static public final String UNSHARED_MEDIA = "Media used by selected assets only";

  @SuppressWarnings("javadoc")
  static public final String SHARED_MEDIA = "Media used by other assets";

  @SuppressWarnings("javadoc")
  static public final String RESERVED_MEDIA = "Media reserved by other assets";

  @SuppressWarnings("javadoc")
  static public final String DISABLED_STORAGE_MEDIA = "Media on disabled storage";

  @SuppressWarnings("javadoc")
  static public final String INSUFFICIENT_PERMISSION_MEDIA = "Insufficient delete permission media";

  private String categoryName;

  /**
   * Constructor
   * 
   * @param categoryName category name
   */
  public DeleteCategoryBean(String categoryName) {
    // Categories always start out not selected; their state is later derived from their children's
    // states.
    super(false);
    this.categoryName = categoryName;
  }

  /**
   * File category
   * 
   * @return the category name, one of the constants declared in this class
   */
  public String getCategoryName() {
    // The returned name is used both as the display label and, in
    // DeleteOptionsTreeNode.getChildIndex, as the lookup key.
    return categoryName;
  }

  /*
   * (non-Javadoc)
   * @see com.dratetro.workgroup.gui.dialog.enhancedDelete.DeleteSummaryBean#getCount()
   */
  @Override
  public Integer getCount() {
    // A category row has no count of its own, so the count column cell stays empty.
    return null;
  }

  /*
   * (non-Javadoc)
   * @see com.dratetro.workgroup.gui.dialog.enhancedDelete.DeleteSummaryBean#getSize()
   */
  @Override
  public FileSize getSize() {
    // A category has no aggregate size, so the size column shows nothing for it.
    return null;
  }

  /*
   * (non-Javadoc)
   * @see com.dratetro.workgroup.gui.dialog.enhancedDelete.DeleteSummaryBean#getIcon()
   */
  @Override
  public Icon getIcon() {
    // The tree renderer clears the icon for category nodes anyway; null keeps the bean consistent
    // with that.
    return null;
  }

  /**
   * Returns the name of the category
   * @return the category name, one of the constants declared in this class
   */
  @Override
  public String getName() {
    // This matches getCategoryName, so a lookup by display name finds the category.
    return categoryName;
  }
}
