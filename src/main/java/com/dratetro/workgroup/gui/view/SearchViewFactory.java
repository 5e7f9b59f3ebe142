/*
 * Creates the search view and picks its search root from the view context. When the context's root
 * is a connected FolderNode, that folder becomes the root, and a SearchModel stored under the key
 * SearchModel starts a search at once. Otherwise the view takes each new project as its root.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.workgroup.gui.search.SearchView;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.search.model.SearchModel;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.factory.AbstractViewFactory;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;

public class SearchViewFactory extends AbstractViewFactory {

    public SearchViewFactory() {
        super(new ViewInfo(localizedName()));
    }

    private static String localizedName() {
        return GuiLocalization.getInstance()
            .getString("com.dratetro.workgroup.gui.view.SearchViewFactory.Name");
    }

    @Override
    public View createView(ViewContext context) {
        final String name = getViewInfo().getName();
        final SearchView view = new SearchView(name);

        // Both checks must pass; a FolderNode that is not connected falls through to project
        // tracking.
        if(context.getRootNode() instanceof FolderNode &&
            JXDKUtilities.isConnected(context.getRootNode())){
            FolderNode searchRoot = (FolderNode) context.getRootNode();
            view.setSearchRoot(searchRoot);
            Object o = context.getValue("SearchModel");
            // Any other value under this key, including none, opens the view without running a
            // search.
            if (o instanceof SearchModel) {
                view.startSearch((SearchModel) o);
            }
        } else {
            // Each project change replaces the search root and shows the view.
            new DefaultProjectHandler(){
                @Override
                protected void projectChanged(ProjectNode project) {
                    view.setSearchRoot(project);
                    view.setViewVisible(true);
                }
            };
        }

        return view;
    }
}
