/*
 * Collects string names for search view components, in a class that cannot be instantiated.
 */
package com.dratetro.workgroup.gui.search;

public final class FestConstants
{
    FestConstants()
    {
        // The constructor is package-private and throws, so not even code in this package can
        // create an instance.
        throw new AssertionError();
    }

    static final String TABBED_SEARCH_PANE = "search.tabbed.pane";
    public static final String VIEW_NAME = "search.view";
    public static final String VIEW_HEADER_NAME = "search.view.header.panel";
    static final String SEARCH_ROOT_BUTTON = "BrowseSearchRoot";
    static final String SEARCH_STOP_BUTTON = "StartStopSearch";
    static final String CLEAR_BUTTON = "ClearSearch";
    static final String SAVE_SEARCH_BUTTON = "saveSearch";
    static final String TOGGLE_BUTTON = "SearchExpressionExpander";
    public static final String EXTENDED_SEARCH_PANE = "extended.search.pane";
    public static final String RENDERED_EFFECT_SEARCH_PANE = "rendered.effect.search.pane";
    public static final String FILE_SEARCH_PANE = "file.search.pane";
    public static final String REMOTE_SEARCH_CHECKBOX = "RemoteSettingsFlag";

}
