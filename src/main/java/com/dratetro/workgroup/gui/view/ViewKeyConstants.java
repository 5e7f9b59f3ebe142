/*
 * Registers the application's view factories with the shared DefaultViewManager and holds the
 * string keys and queues that other code uses to address those views. initViewFactories wraps each
 * real factory class name in a LazyViewFactory. The real factory is loaded through the plugin
 * class loader only when a view is first created, or when view information is first asked for and
 * none was supplied. Names for the entries that get a ViewInfo are looked up through
 * GuiLocalization once, at registration time. initViewFactories has to run before any of these
 * keys can be resolved by the manager.
 */
package com.dratetro.workgroup.gui.view;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.vcf.DefaultViewManager;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.ViewManager;
import net.lorrerel.common.PluginClassLoader;
import net.lorrerel.common.job.Dispatchers;

/**
 * This class contains all view key constants which are needed to identify concrete view implementations.
 * Beyond that this class is able to initialize all view factories so that the correct view implementation and 
 * view information can be displayed.
 */
public class ViewKeyConstants {

    /**
     * Helper method for easy localization.
     * @param key the message key
     * @return the localized message
     */
    private static String localize(String key) {
        // Each call goes to the shared GuiLocalization instance. Because it is used only inside
        // initViewFactories, the view names are fixed when the factories are registered.
        return GuiLocalization.getInstance().getString(key);
    }
    
    // Identifies the object inspector selection.
    public static final int OBJECT_INSPECTOR_SELECTION_ID = 100;
    
    // Identifies the main tree selection.
    public static final int MAIN_TREE_SELECTION_ID = 50;
   
    /**
     * Each of these two fields holds the result of its own Dispatchers.createQueue call, made once
     * during class initialization.
     */
    public static final ExecutorService OBJECT_INSPECTOR_QUEUE_ID = Dispatchers.createQueue();

    public static final ExecutorService LOW_PRIO_VIEW_QUEUE_ID = Dispatchers.createQueue();

    /**
     * The string constants below are the keys under which initViewFactories registers the
     * factories, so a constant and its registration call must stay in step.
     */
    public static final String SEARCH_FAVORITES_VIEW = "com.dratetro.workgroup.gui.view.SearchFavoritesView";

    public static final String DELETED_ITEMS_VIEW = "com.dratetro.workgroup.gui.view.DeletedItemsView"; 

    public static final String HEAD_FRAME_VIEW = "com.dratetro.workgroup.gui.view.HeadFrameView"; 

    public static final String CLIP_SEARCH_VIEW = "com.dratetro.workgroup.gui.view.ClipSearchView"; 
    
    public static final String ASSOCIATIONS_VIEW = "com.dratetro.workgroup.gui.view.ClipAssociationsView"; 
    
    public static final String EDIT_CATEGORIES_VIEW = "com.dratetro.workgroup.gui.view.EditCategoriesView"; 
    
    public static final String PROPERTIES_VIEW = "com.dratetro.workgroup.gui.view.AvPropertyView"; 
    
    public static final String CLIPS_VIEW = "com.dratetro.workgroup.gui.view.ClipsView"; 
    
    public static final String RELATIVES_FW_VIEW = "com.dratetro.workgroup.gui.view.RelativesFWView";
    public static final String RELATIVES_BW_VIEW = "com.dratetro.workgroup.gui.view.RelativesBWView";
    
    public static final String FILE_LOCATIONS_VIEW = "com.dratetro.workgroup.gui.view.FileLocationsView";

    /**
     * These two keys equal the class names of the factories that initViewFactories registers under
     * them.
     */
    public static final String RESERVATION_VIEW = "com.dratetro.workgroup.gui.view.ReservationViewFactory";

    public static final String DEPENDENCY_VIEW = "com.dratetro.workgroup.gui.view.DependencyViewFactory";
    
    /**
     * This lazy view factory loads the real view factory by class name through the plugin class loader
     * the first time it is needed.
     */
    private static class LazyViewFactory implements ViewFactory {

        /**
         * Fully qualified name of the real factory class, resolved only when getFactory first
         * runs.
         */
        private String className;

        /**
         * Stays null until getFactory succeeds; after that, every call reuses the same factory
         * instance.
         */
        private ViewFactory factory;

        /**
         * When non-null, it is answered directly by getViewInfo and also handed to the real
         * factory's ViewInfo constructor.
         */
        private final ViewInfo info;

        /**
         * Creates a new lazy view factory.
         * @param className the name of the view factory implementation
         */
        public LazyViewFactory(String className) {
            this(className, null);
        }
        
        /**
         * Creates a new lazy view factory which creates views with the given view information. 
         * @param className the name of the view factory implementation
         * @param info the view information
         */
        public LazyViewFactory(String className, ViewInfo info) {
            // Rejecting a null name here makes a bad registration fail in initViewFactories rather
            // than later, at the first view creation.
            if (className == null) {
                throw new NullPointerException("className");
            }
            
            this.className = className;
            this.info = info;
        }
        
        public View createView(ViewContext context) {
            // Creating a view always forces the real factory class to be loaded.
            return getFactory().createView(context);
        }

        public ViewInfo getViewInfo() {
            // A preset ViewInfo is returned without loading the class, so listing views with a
            // supplied name costs no class loading; without one, the real factory is loaded just
            // to answer.
            if (info != null) {
                return info;
            }
            
            return getFactory().getViewInfo();
        }
        
        private ViewFactory getFactory() {
            if (factory == null) {
                // Create the factory.
                try {
                    // Passing true initializes the class, and using the plugin class loader means
                    // factory classes are resolved through that loader.
                    Class clazz = Class.forName(className, true, PluginClassLoader.getInstance());
                    
                    // With info supplied, the class must have a public constructor taking exactly
                    // a ViewInfo; otherwise it needs an accessible no-argument constructor for
                    // newInstance.
                    if (info != null) {
                        Constructor c = clazz.getConstructor(new Class[]{ViewInfo.class});
                        
                        factory = (ViewFactory)c.newInstance(new Object[]{info});
                    } else {
                        factory = (ViewFactory)clazz.newInstance();
                    }
                    
                } catch (ClassNotFoundException ex) {
                    // Each reflective failure is rethrown as an AssertionError, which is an Error,
                    // so it passes through catch (Exception) handlers in callers. Because factory
                    // is still null, the next call tries to load the class again.
                    throw new AssertionError(ex);
                } catch (NoSuchMethodException ex) {
                    throw new AssertionError(ex);
                } catch (InvocationTargetException ex) {
                    throw new AssertionError(ex);
                } catch (InstantiationException ex) {
                    throw new AssertionError(ex);
                } catch (IllegalAccessException ex) {
                    throw new AssertionError(ex);
                }
            }
            
            return factory;
        }
    }
    
    /**
     * Initializes all view factories.
     */
    public static void initViewFactories() {
        // Every registration creates only a LazyViewFactory wrapper, so this method loads none of
        // the named factory classes itself.
        final ViewManager manager = DefaultViewManager.getInstance();
        
        // The first six registrations pass no ViewInfo, so any getViewInfo call on them loads the
        // real factory class. The two Application keys are literal strings, not constants of this
        // class.
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.SearchViewFactory"), "Application.DefaultSearchView");
        
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.NodeSwitchPaneViewFactory"), "Application.DefaultListView");
        
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.SearchFavoritesViewFactory"), SEARCH_FAVORITES_VIEW);
        
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.DeletedItemsViewFactory"), DELETED_ITEMS_VIEW);
        
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.ClipSearchViewFactory"), CLIP_SEARCH_VIEW);
        
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.HeadFrameViewFactory"), HEAD_FRAME_VIEW);
             
        // Localized names are read once here and copied into each ViewInfo; later lookups of a
        // view name return these same strings.
        final String propertiesView = localize("com.dratetro.workgroup.gui.view.AvPropertyViewFactory.Name");
        final String categoriesView = localize("com.dratetro.workgroup.gui.view.AvPropertyViewFactory.EditCategoriesViewFactory.Name");   
               
        final String locationView = localize("com.dratetro.workgroup.gui.view.ClipAssociationsViewFactory.Name");
        final String clipView = localize("com.dratetro.workgroup.gui.view.ClipSearchViewFactory.Name");
        final String fileLocations= localize("com.dratetro.workgroup.gui.view.FileLocationsViewFactory.Name");
        final String relatives = localize("com.dratetro.workgroup.gui.view.ViewKeyConstants.RelativesView.Name");
        final String dependency = localize("com.dratetro.workgroup.gui.view.DependencyViewFactory.Name");
        
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.AvPropertyViewFactory", new ViewInfo(propertiesView)), PROPERTIES_VIEW);
        
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.EditCategoriesViewFactory", new ViewInfo(categoriesView)), EDIT_CATEGORIES_VIEW);
       
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.ClipAssociationsViewFactory", new ViewInfo(locationView)), ASSOCIATIONS_VIEW);

        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.ClipsViewFactory", new ViewInfo(clipView)), CLIPS_VIEW);

        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.FileLocationsMobMediaViewFactory", new ViewInfo(fileLocations)), FILE_LOCATIONS_VIEW);

        // The forward and backward relatives views share one localized name, so they can only be
        // told apart by their keys.
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.RelativesFWViewFactory", new ViewInfo(relatives)), RELATIVES_FW_VIEW);
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.RelativesBWViewFactory", new ViewInfo(relatives)), RELATIVES_BW_VIEW);
        
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.DependencyViewFactory", new ViewInfo(dependency)), DEPENDENCY_VIEW);

        // The default tree view factory
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.AvMainTreeViewFactory", new ViewInfo("Tree view")), "Application.DefaultTreeView");

        // This entry, like the default tree view above, gets a fixed literal as its ViewInfo name
        // instead of a localized lookup.
        manager.registerViewFactory(new LazyViewFactory("com.dratetro.workgroup.gui.view.ReservationViewFactory", new ViewInfo("Reservations")), RESERVATION_VIEW);
    }
    
}
