/*
 * Supplies the saved-searches view, a node table without a header inside a scroll pane, created
 * afresh for each request. The view name is read from the localization bundle once, when the
 * factory is built.
 */
package com.dratetro.application.view;

import com.dratetro.workgroup.gui.search.SavedSearchNodeTable;
import com.dratetro.workgroup.gui.view.ClientComponentFactory;

import java.awt.Dimension;

import javax.swing.JScrollPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.view.NodeView;

public class SavedSearchViewFactory implements ViewFactory
{
   private final ViewInfo info;

   public static final String NAME_KEY = "com.dratetro.workgroup.gui.view.SearchFavoritesViewFactory.SavedSearches.Name";

   /**
    * Package-visible so other classes here can refer to the table by this component name.
    */
   static final String SAVED_SEARCHES_TABLE_NAME = "saved.searches.view.saved.searches.table";

   public SavedSearchViewFactory()
   {
      String typeName = GuiLocalization.getInstance().getString(NAME_KEY);
      info = new ViewInfo(typeName);
   }

   @Override
   public ViewInfo getViewInfo()
   {
      return info;
   }

   @Override
   public View createView(ViewContext context)
   {
      return new SavedSearchView();
   }

   /**
    * Inner, non-static class, so each view holds a reference to the factory that created it.
    */
   class SavedSearchView extends NodeView
   {
      private static final long serialVersionUID = -128927322781347089L;

      public SavedSearchView()
      {
         // The table is created with this view as its argument, then named and made the default
         // focus target.
         SavedSearchNodeTable table = ClientComponentFactory.createSavedSearchNodeTable(this);
         table.setName(SAVED_SEARCHES_TABLE_NAME);
         setDefaultFocusComponent(table);
         table.setTableHeader(null);

         JScrollPane scroller = new NXNScrollPane(table);
         getContentPane().add(scroller);

         // Keeps the view from shrinking below 50 by 50 pixels in the surrounding layout.
         setMinimumSize(new Dimension(50, 50));
      }
   }
}
