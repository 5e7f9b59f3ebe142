package net.lorrerel.GUI.search.model;

/**
 * Generic exception thrown by SearchModel providers.
 */
public class SearchModelException extends Exception {
  
  /**
   * Carries a message only, with no cause.
   */
  public SearchModelException(String msg) {
    super(msg);
  }
}
