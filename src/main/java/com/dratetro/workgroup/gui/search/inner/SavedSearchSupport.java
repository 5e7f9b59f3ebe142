/*
 * Lets a view restore its search state from a saved search model, or fail with a model exception.
 */
package com.dratetro.workgroup.gui.search.inner;

import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchModelException;

public interface SavedSearchSupport {

  void fromSearchModel (SearchModel searchModel) throws SearchModelException;

}
