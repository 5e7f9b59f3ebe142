package net.lorrerel.GUI.search.model;

import java.util.List;

/**
 * Interface for grouping elements in a SearchModel
 */
public interface SearchModelElementContainer extends SearchModelElement {
  /**
   * Child elements of this group, in the order added.
   */
  public List<SearchModelElement> getElements();
}
