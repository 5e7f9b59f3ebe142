/*
 * Starts a category search from the selected entry of a CategoriesList. The entry's text becomes a
 * search model with one condition, which is fired as a node search event with the list's project
 * and this action's view as source.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.categories.CategoriesList;
import com.dratetro.workgroup.gui.search.AvSearchUtilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.lorrerel.GUI.search.model.GroupOperator;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.search.model.SearchModelElement;
import net.lorrerel.GUI.search.model.SearchModelGroup;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewEventModel;

public class StartCategoriesSearchAction extends AbstractAction {

  private CategoriesList list;
  private View source;

  public StartCategoriesSearchAction(View source, CategoriesList list) {
    this.source = source;
    this.list = list;
  }

  public void actionPerformed(ActionEvent e) {

    Object selectedValue = list.getSelectedValue();
    // With nothing selected, the action does nothing.
    if(selectedValue != null){
      String category = selectedValue.toString();
      SearchModel model = createCategorySearch(category);

      ViewEventModel.fireNodeSearchEvent(source, true, list.getProject(), model);
    }

  }

  /**
   * Builds a model holding one AND group with one Category condition, so a selected entry Sports
   * yields a model displayed as Sports whose only condition is that category.
   */
  private SearchModel createCategorySearch(String cat){
    SearchModelElement catSearch = AvSearchUtilities.createCategorySearch("Category", cat);

    SearchModel model = new SearchModel("AvExtendedSearchModel");
    model.setDisplayName(cat);

    SearchModelGroup group = new SearchModelGroup("Group", GroupOperator.AND);
    group.add(catSearch);
    model.add(group);

    return model;
  }

}
