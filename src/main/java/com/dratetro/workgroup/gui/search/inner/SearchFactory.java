package com.dratetro.workgroup.gui.search.inner;

import com.dratetro.extensions.search.AvailableParameter;
import com.dratetro.extensions.search.CategoryInfo;
import com.dratetro.extensions.search.InnerSearchView;
import com.dratetro.extensions.search.InnerSearchViewFactory;
import com.dratetro.extensions.search.SearchViewInfo;
import com.dratetro.extensions.search.SearchViewModel;
import com.dratetro.workgroup.gui.search.MediaSearchPane;
import com.dratetro.workgroup.gui.util.AuthorizationUtils;

import java.util.Arrays;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.Role;
import net.lorrerel.JXDK.connection.CapabilityType;

/**
 * Encapsulate construction of different kind of searches.
 */
public class SearchFactory {
  
    /**
     * This constant controls the order of the search category in the menu.
     */
    public static final int DEFAULT_CATEGORY_SORT_ORDER = 50;
    
    
    /**
     * Non instantiable.
     */
    private SearchFactory() {
        // Thrown even for reflective calls, so the class is never instantiated.
        throw new AssertionError("Not allowed.");
    }
    

    /**
     * Factory method to create the simple search factory.
     * @return the simple search factory.
     */
    static InnerSearchViewFactory createSimpleSearch() {
        return new SimpleSearchFactory();
    }
  
    /**
     * Factory method to create the extended search factory.
     * @return the extended search factory.
     */
    static InnerSearchViewFactory createExtendedSearch() {
        return new ExtendedSearchViewFactory();
    }
    
    /**
     * Factory method to create the file search factory.
     * @return the File search factory.
     */
    static InnerSearchViewFactory createFileSearch() {
        return new FileSearchViewFactory();
    }


    /**
     * Factory method to create the media search factory.
     * @return the media search factory.
     */
    static InnerSearchViewFactory createMediaSearch() {
        return new MediaSearchViewFactory();
    }
  
    /**
     * Factory method to create render effects factory.
     * 
     * @return the render effects factory.
     */
    static InnerSearchViewFactory createRenderedEffectSearch() {
        return new RenderEffectSearchViewFactory();
    }
    
    /**
     * Gets a list with the all searches.
     * 
     * @return a list with the all searches.
     */
    public static List<InnerSearchViewFactory> getSearches() {
        // This list is fixed-size; adding or removing entries throws.
        return Arrays.asList(createSimpleSearch(),createExtendedSearch(),
     	        createFileSearch(),createMediaSearch(),createRenderedEffectSearch());
    }
    
    /** The search category for projects. */
    private static final CategoryInfo PRODUCTION_CATEGORY = CategoryInfo.create(
            GuiLocalization.getInstance().getString(
                    "com.dratetro.workgroup.gui.search.SearchPanel.InterplayProduction"),
                    DEFAULT_CATEGORY_SORT_ORDER);
      

    
    /**
     * Class containing all relevant information for the media search.
     */
    static class MediaSearchViewFactory implements InnerSearchViewFactory {

        /** {@inheritDoc} */
        public InnerSearchView createView(final SearchViewModel model) {
            // The model key given here must match the one in getViewInfo, because both name the
            // same search model.
            return new MediaSearchView(model, "AvMediaSearchModel");
        }
    
        /** {@inheritDoc} */
        public SearchViewInfo getViewInfo() {
            final String name = MediaSearchPane.getDisplayName();
            return new SearchViewInfo(name, PRODUCTION_CATEGORY,
                    "AvMediaSearchModel", 4);
        }
      
        /** {@inheritDoc} */
        public boolean isViewAvailable(final AvailableParameter parameter) 
            throws Exception {
          final ProjectNode project = parameter.getProject();
          // Media search is offered only when the project reports the find-media capability.
          return project.hasCapability(CapabilityType.FIND_MEDIA_CAPABLE);
        }
      }
    
    
    /**
     * Class containing all relevant information for the File search.
     */
    static class FileSearchViewFactory implements InnerSearchViewFactory {
      
        /** {@inheritDoc} */
        public InnerSearchView createView(final SearchViewModel model) {
            return new FileSearchView(model, "AvFileSearchModel");
        }
    
        /** {@inheritDoc} */
        public SearchViewInfo getViewInfo() {
            final String name = GuiLocalization.getInstance().getString(
                    "com.dratetro.workgroup.gui.search.SearchPanel.AssetSearch.Name");
            return new SearchViewInfo(name, PRODUCTION_CATEGORY,
                    "AvFileSearchModel", 3);
        }
    
        /** {@inheritDoc} */
        public boolean isViewAvailable(final AvailableParameter parameter) throws Exception {
            return true;
        }
    }
    
    
    /**
     * A factory used to create a view for simple Search.
     */
    static class SimpleSearchFactory implements InnerSearchViewFactory {
        
    
        /** {@inheritDoc} */
        public InnerSearchView createView(final SearchViewModel model) {
          return new SimpleSearchView(model, "AvSimpleSearchModel");
        }
        
    
        /** {@inheritDoc} */
        public SearchViewInfo getViewInfo() {
          final String name = GuiLocalization.getInstance().getString(
          	"com.dratetro.workgroup.gui.search.SearchPanel.SimpleSearch.Name");
          return new SearchViewInfo(name, PRODUCTION_CATEGORY, 
          	"AvSimpleSearchModel", 1);
        }
        
        /** {@inheritDoc} */
        public boolean isViewAvailable(final AvailableParameter parameter) throws Exception {
          return true;
        }
    }
    
    
    /**
     * A factory used to create a view for extended Search.
     */
    static class ExtendedSearchViewFactory implements InnerSearchViewFactory {
        
        /** {@inheritDoc} */
        public InnerSearchView createView(final SearchViewModel model) {
          return new ExtendedSearchView(model, "AvExtendedSearchModel");
        }
        
    
        /** {@inheritDoc} */
        public SearchViewInfo getViewInfo() {
          final String name = GuiLocalization.getInstance().getString(
          	"com.dratetro.workgroup.gui.search.SearchPanel.ExtendedSearch.Name");
          return new SearchViewInfo(name, PRODUCTION_CATEGORY, 
          	"AvExtendedSearchModel", 2);
        }
        
        /** {@inheritDoc} */
        public boolean isViewAvailable(final AvailableParameter parameter) throws Exception {
          return true;
        }
    }
    

    /**
     * A factory used to create a view for rendered effect search.
     */
    static class RenderEffectSearchViewFactory implements InnerSearchViewFactory {

        /** {@inheritDoc} */
        public InnerSearchView createView(final SearchViewModel model) {
            return new RenderedEffectSearchView(model, "AvRenderedEffectModel");
        }

        
        /** {@inheritDoc} */
        public SearchViewInfo getViewInfo() {
            final String name = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.search.SearchPanel.RenderedEffectSearch.Name");
            // The order value 2 is shared with the extended search, so how these two are ordered
            // comes from whatever sorts the views.
            return new SearchViewInfo(name, PRODUCTION_CATEGORY, "AvRenderedEffectModel", 2);
        }

        /** {@inheritDoc} */
        public boolean isViewAvailable(final AvailableParameter parameter) throws Exception {
            final ProjectNode projectNode = parameter.getProject();
            final Role role = AuthorizationUtils.getEquivalentRole(projectNode);
            // Rendered effect search is limited to the administrator and read-write-delete roles;
            // any other role, including null, hides it.
            return role == Role.ADMINISTRATOR || role == Role.READ_WRITE_DELETE;
        }
    }
}
