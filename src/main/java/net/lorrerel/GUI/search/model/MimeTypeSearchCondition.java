package net.lorrerel.GUI.search.model;

import com.dratetro.workgroup.gui.search.MimeTypeArgumentListModel;

import net.lorrerel.GUI.search.component.ArgumentListModel;
import net.lorrerel.JXDK.PropertyKey;

/**
 * Model element which matches objects by MIME type, either a standard MIME type
 * or a virtual one such as ALL_CLIPS_TYPE.
 */
public class MimeTypeSearchCondition implements SearchModelElement {

  // FIXME this should be added to the PropertyKeys class.
  public static final String TYPE_PROPERTY = PropertyKey.MIMETYPE_DIRECT.getPropertyName();
  /**
   * Virtual type names that are not real MIME types; pair them with a real MIME type through the
   * four-argument constructor.
   */
  public static final String ALL_CLIPS_TYPE = "all-clips";
  public static final String ALL_STEREOSCOPIC_CLIPS_TYPE = "all-stereoscopic-clips";
  private final ConditionOperator operator;
  private String type;
  private String mimeType;
  private final String id;

  /**
   * Create a new MimeTypeSearchCondition argument model.
   * @param supportAllTypes passed on to the created argument model.
   * @return a new MimeTypeSearchCondition argument model.
   */
  public static ArgumentListModel createArgumentModel(boolean supportAllTypes) {
    return new MimeTypeArgumentListModel(supportAllTypes);
  }

  /**
   * Construct an MimeTypeSearchCondition whose type and real MIME type are the same.
   * @param type the type that is being searched.  
   */
  public MimeTypeSearchCondition(String id, String type, ConditionOperator operator) {
    // Type and MIME type are the same string here, so getType and getMimeType return the same
    // value.
    this(id, type, type, operator);
  }

  /**
   * Construct an MimeTypeSearchCondition.
   * @param mimeType the real MIME type.
   * @param type the type that is being searched.
   */
  public MimeTypeSearchCondition(String id, String type, String mimeType, ConditionOperator operator) {
    this.id = id;
    this.type = type;
    this.mimeType = mimeType;
    this.operator = operator;
  }

  @Override
  public <T> T accept(SearchModelElementVisitor<T> visitor) {
    // Each element type dispatches to its own visitor method, so adding an element type means
    // adding a method to every visitor.
    return visitor.visitMimeTypeSearchCondition(this);
  }

  public ConditionOperator getOperator() {
    return operator;
  }

  /**
   * Get the type being searched for.
   * @return the type being searched for, or the real MIME type if no type is set.
   */
  public String getType() {
    // Falls back to mimeType only when type is null; neither value is checked for null on
    // construction.
    return (type != null) ? type : mimeType;
  }

  /**
   * Get the real MIMEtype of the file.
   * @return the real MIMEtype of the file
   */
  public String getMimeType() {
    return mimeType;
  }

  public String getIdentifier() {
    return id;
  }

  @Override
  public boolean isDisplayOnlyCondition() {
    return false;
  }
}
