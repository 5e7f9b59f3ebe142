/*
 * Contract for a component that builds a SearchModel from its own state, loads its state from a
 * given model, reports whether it can handle a model, clears itself, notifies state-change
 * listeners and releases resources on dispose.
 */
package net.lorrerel.GUI.search.model;

import net.lorrerel.GUI.search.component.SearchValidateException;
import net.lorrerel.GUI.search.events.SearchStateChangedListener;

public interface SearchModelProvider {

  public void prepareSearchModel() throws InterruptedException;

  public SearchModel toSearchModel() throws SearchValidateException;

  public void fromSearchModel(SearchModel model) throws SearchModelException;

  public boolean isSearchModelSupported(SearchModel model);

  public void clearSearchModel();

  public void addSearchStateChangedListener(SearchStateChangedListener ssl);

  public void removeSearchStateChangedListener(SearchStateChangedListener ssl);

  public void dispose();

}
