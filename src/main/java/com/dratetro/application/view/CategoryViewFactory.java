/*
 * Supplies views that show the categories list in a scroll pane, titled with a localized name
 * looked up once when the factory is built.
 */
package com.dratetro.application.view;

import com.dratetro.workgroup.gui.categories.CategoriesList;
import com.dratetro.workgroup.gui.view.ClientComponentFactory;

import javax.swing.JScrollPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.view.NodeView;

public class CategoryViewFactory implements ViewFactory {
	private final ViewInfo info;
	public static final String NAME_KEY = "com.dratetro.workgroup.gui.view.SearchViewFactory.SearchFavoritesViewFactory.CategoriesList.Name";

	public CategoryViewFactory() {
		final String categoriesName = GuiLocalization.getInstance().getString(NAME_KEY);
		info = new ViewInfo(categoriesName);
	}

	public ViewInfo getViewInfo() {
		return info;
	}

	public View createView(final ViewContext context) {
		// The context is unused; every call builds a fresh view with its own list.
		return new CategoryView();
	}

	class CategoryView extends NodeView {
		public CategoryView() {
			final CategoriesList list = ClientComponentFactory.createCategoriesView(this);
			final JScrollPane pane = new NXNScrollPane(list);
			getContentPane().add(pane);
			// The list rather than its scroll pane is registered as the default focus component.
			setDefaultFocusComponent(list);
		}
	}
}
