/*
 * Supplies the shortcuts view, a favorites node table without a header in a borderless scroll
 * pane. It is built anew on each createView call, and the context is ignored. Its display name
 * comes from the localization bundle when the factory is constructed.
 */
package com.dratetro.application.view;

import com.dratetro.workgroup.gui.view.ClientComponentFactory;

import javax.swing.JScrollPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.favorites.FavoriteNodeTable;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.view.NodeView;

public class ShortCutViewFactory implements ViewFactory
{

   public static final String NAME_KEY = "com.dratetro.workgroup.gui.view.SearchFavoritesViewFactory.Favorites.Name";

   private final ViewInfo info;

   /**
    * Package-visible component name set on the table so it can be identified by name.
    */
   static final String SHORTCUT_VIEW_TABLE_NAME = "shortcuts.view.shortcuts.table";

   public ShortCutViewFactory()
   {
      String typeName = GuiLocalization.getInstance().getString(NAME_KEY);
      info = new ViewInfo(typeName);
   }

   @Override
   public ViewInfo getViewInfo()
   {
      return info;
   }

   public View createView(ViewContext context)
   {
      return new ShortCutView();
   }

   /**
    * Inner, non-static class, so each view keeps a reference to its creating factory.
    */
   class ShortCutView extends NodeView
   {
      private static final long serialVersionUID = 7262296482094628865L;

      public ShortCutView()
      {
         FavoriteNodeTable table = ClientComponentFactory.createFavoritesView(this);
         table.setName(SHORTCUT_VIEW_TABLE_NAME);
         table.setTableHeader(null);
         JScrollPane scroller = new NXNScrollPane(table);
         // The scroll pane and its viewport both lose their borders so the table sits flush in the
         // view.
         scroller.setBorder(null);
         scroller.getViewport().setBorder(null);
         getContentPane().add(scroller);
         setDefaultFocusComponent(table);
      }
   }
}
