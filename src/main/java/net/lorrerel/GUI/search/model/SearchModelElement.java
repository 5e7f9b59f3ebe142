package net.lorrerel.GUI.search.model;

/**
 * @noinspection UNCHECKED_WARNING
 */
public interface SearchModelElement {

  public <T> T accept(SearchModelElementVisitor<T> visitor);

  /**
   * Identifies the element within its model and is not shown to the user.
   */
  public String getIdentifier();

  /**
   * Returns <code>true</code> if this element is to be used for display
   * purposes only and should not be sent to the server.
   *
   * @return <code>true</code> if this element is to be used for display
   *         purposes only and should not be sent to the server, else <code>false</code>.
   */
  public boolean isDisplayOnlyCondition();
}
