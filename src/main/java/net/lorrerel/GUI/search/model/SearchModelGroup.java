package net.lorrerel.GUI.search.model;

import org.jetbrains.annotations.NonNls;

/**
 * Contains logically connected search elements. The group elements are
 * related by the boolean operator held in this group.
 */
public class SearchModelGroup extends AbstractSearchModelContainer {


  /**
   * Creates a new group with the supplied operator and the identifier
   * identifier is not visible to the user but uniquely identifies the search
   * group within the search model.
   *
   * @param identifier the search element identifier
   * @param operator the group boolean operator, either OR or AND.
   */
  public SearchModelGroup(@NonNls String identifier, GroupOperator operator) {
    // The operator joins the elements of this group.
    super(identifier, operator);
  }

  public void add(SearchModelElement element) {
    // Overridden only to make add public on the group.
    super.add(element);
  }

  public <T> T accept(SearchModelElementVisitor<T> visitor) {
    return visitor.visitSearchModelGroup(this);
  }
}
