package net.lorrerel.GUI.search.component;

import net.lorrerel.GUI.search.events.SearchStateChangedListener;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelException;

/**
 * A search component displays some kind of control to the user in order to perform a search. 
 * 
 */
public interface SearchComponent
{
  /**
   * Component name used to find the list value field of a chooser component.
   */
  String LIST_VALUE_FIELD = "search.condition.chooser.field";
  
  String getIdentifier();
  
  /**
   * Sets the current search component values from the given search model element.
   *  
   * @param element the search model element.
   * 
   * @throws SearchModelException if the element does not represent a correct element for this search component.
   */
  void fromSearchModelElement(SearchModelElement element) throws SearchModelException;
  
  /**
   * Converts the search component to a <code>SearchModelElement</code>.
   * 
   * @return the converted <code>SearchModelElement</code>.
   */
  SearchModelElement toSearchModelElement();
  
  /**
   * Called before the search runs; it may block and can be interrupted.
   */
  void prepareSearch() throws InterruptedException;
    
  /**
   * Throws when the current input cannot form a search, before the search is started.
   */
  void validateSearch() throws SearchValidateException;
  
  /**
   * @return <code>true</code> if the search component is enabled; <code>false</code> otherwise.
   */
  boolean isSearchComponentEnabled();
  
  /**
   * Adds a listener which will be notified if the search state changes. 
   * 
   * @param l the listener.
   */
  void addSearchStateChangedListener(SearchStateChangedListener l);

  /**
   * Removes a listener which will be notified if the search state changes. 
   * 
   * @param l the listener.
   */
  void removeSearchStateChangedListener(SearchStateChangedListener l);
}
