/*
 * Lists the application's fixed views, each tied to one or more factory or view ids and to a
 * ViewDetails carrying a flag, a localized display name and, for two constants, a ViewLocation.
 * The constants are built when the enum class is first loaded, so every localize call runs then
 * and GuiLocalization must already be usable at that point. The constructors reject null details
 * and null, empty or null-containing id collections, and the getters expose what was stored. Each
 * constant's name also yields its visibility-settings key and its AWT hierarchy name.
 */
package com.dratetro.application;

import com.dratetro.application.view.ViewDetails;
import com.dratetro.extensions.ViewLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;

/**
 * <p>This enumerable class defines concrete views which can be added to one of the regions (locations) defined
 * by ViewLocation class. There are several descriptions of several already registered views and serves as
 * a container for names of ids of these views created from a particular factory.</p>
 */
public enum ViewDescription {

    /**
     * Single-id constants go through the String constructor, which wraps the id in a one-element
     * list.
     */
    PlayerView("PlayerViewFactory", new ViewDetails(true, localize("com.dratetro.application.ViewDescription.Player.Name"))),
    /**
     * Combined views list several ids under one constant, and their details also carry a
     * ViewLocation.
     */
    CombinedContentSearchPane(createContentSearchList(), createContentSearchDetails()),
    ShortCutView("ShortCutViewFactory",shortcutDetails()),
    CategoryView("CategoryViewFactory",categoryDetails()),
    SavedSearchView("SavedSearchViewFactory",savedSearchesDetails()),
    TreeView("Application.DefaultTreeView",treeDetails()),
    ObjectInspectorView(createObjectInspectorList(), createObjectInspectorDetails()),
    LocatorView("LocatorViewFactory", new ViewDetails(true,localize("com.dratetro.application.ViewDescription.Logger.Name"))),
    ShotListView("ShotListView",new ViewDetails(true,localize("com.dratetro.application.ViewDescription.Shotlist.Name")));

    /**
     * Stored as passed in; never empty and never containing null.
     */
    private final Collection<String> ids;
    private final ViewDetails details;
    
    /**
     * These helpers are static methods rather than static fields because an enum's constants are
     * created before its other static fields are initialized, while static methods can be called
     * from constant initializers.
     */
    private static ViewDetails treeDetails() {
        return new ViewDetails(true, localize("com.dratetro.application.ViewDescription.Tree.Name"));        
    }
    
    private static ViewDetails shortcutDetails(){
        return new ViewDetails(false, localize("com.dratetro.workgroup.gui.view.SearchFavoritesViewFactory.Favorites.Name"));

    }
    private static ViewDetails categoryDetails(){
        return new ViewDetails(false, localize("com.dratetro.workgroup.gui.view.SearchViewFactory.SearchFavoritesViewFactory.CategoriesList.Name"));
    }
    private static ViewDetails savedSearchesDetails(){
        return new ViewDetails(false, localize("com.dratetro.workgroup.gui.view.SearchFavoritesViewFactory.SavedSearches.Name"));
    }

    /**
     * Looks the key up in the GuiLocalization singleton at the moment of the call, which for the
     * constants is class load time.
     */
    private static String localize(String key) {
        return GuiLocalization.getInstance().getString(key);
    }

    ViewDescription(String id, ViewDetails details) {
        this(Collections.singletonList(id),details);
    }

    /**
     * The order of the checks decides which exception is thrown: null details first, then null
     * ids, then an empty collection, then a null element.
     */
    ViewDescription(Collection<String> ids, ViewDetails details) {
        if (details == null)
            throw new NullPointerException("details");
        if (ids == null) {
            throw new NullPointerException("ids");
        }
        if (ids.isEmpty()) {
            throw new IllegalArgumentException("ids is empty");
        }
        if (ids.contains(null)) {
            throw new IllegalArgumentException("ids contains null");
        }
        this.ids = ids;
        this.details = details;
    }

    /**
     * Returns the view details of this view.
     */
    public ViewDetails getDetails() {
        return details;
    }

    Collection<String> getIds() {
        return ids;
    }

    /**
     * Returns a string which is used in corresponding visibility settings to remember if
     * a view is on or off
     */
    public String toVisiblitySettingsKey() {
        // Built from the constant's string form; for example PlayerView gives
        // "View.PlayerViewvisible".
        return new StringBuffer()
                .append("View.")
                .append(toString())
                .append("visible").toString();
    }

    public String getAwtHierarchyName() {
        // For example TreeView gives "TreeView.view".
        return name() + ".view";
    }
    
    /**
     * The order of the entries here is the order getIds returns them in.
     */
    private static List<String> createContentSearchList() {
        List<String> list = new ArrayList <String> ();
        list.add("Application.DefaultListView");
        list.add("Application.DefaultSearchView");
        return list;
    }
    
    private static ViewDetails createContentSearchDetails(){
        return new ViewDetails(true, localize("com.dratetro.application.ViewDescription.Content.Name"),ViewLocation.CONTENT);        
    }
    
    private static ViewDetails createObjectInspectorDetails() {
        return new ViewDetails(false, localize("com.dratetro.application.ViewDescription.ObjectInspector.Name"),ViewLocation.OBJECT_INSPECTOR);        
    }

    /**
     * Wrapped as unmodifiable, so callers of getIds cannot change this constant's ids.
     */
    private static Collection<String> createObjectInspectorList() {
        return Collections.unmodifiableList(Arrays.asList(
                "com.dratetro.workgroup.gui.view.AvPropertyView",
                            "com.dratetro.workgroup.gui.view.ClipsView",
                            "com.dratetro.workgroup.gui.view.RelativesFWView",
                            "com.dratetro.workgroup.gui.view.RelativesBWView",
                            "com.dratetro.workgroup.gui.view.ClipAssociationsView",
                            "ObjectInspectorLocatorViewFactory",
                            "ObjectInspectorDRMViewFactory",
                            "PhoneticSearchResultViewFactory",
                            "com.dratetro.workgroup.gui.view.EditCategoriesView",
                            "com.dratetro.workgroup.gui.view.ReservationViewFactory",
                            "com.dratetro.workgroup.gui.view.FileLocationsView"));
    }


}
