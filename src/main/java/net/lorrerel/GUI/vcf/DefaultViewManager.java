/*
 * Keeps a process-wide registry mapping string keys to ViewFactory instances. getInstance creates
 * it on first use, and construction registers tree, list and preview factories built from
 * localized names. Lookups return null for unregistered keys, which includes
 * DEFAULT_SEARCH_VIEW_KEY until something registers it.
 */
package net.lorrerel.GUI.vcf;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.vcf.factory.DefaultNodeListViewFactory;
import net.lorrerel.GUI.vcf.factory.DefaultNodePreviewFactory;
import net.lorrerel.GUI.vcf.factory.DefaultNodeTreeViewFactory;

/**
 * Default implementation of ViewManager.
 * It supports three views
 */
public class DefaultViewManager implements ViewManager {
	private static ViewManager INSTANCE;
	public static final String DEFAULT_TREE_VIEW_KEY = "Application.DefaultTreeView";
	public static final String DEFAULT_LIST_VIEW_KEY = "Application.DefaultListView";
	public static final String DEFAULT_PREVIEW_VIEW_KEY = "Application.DefaultPreviewView";
	public static final String DEFAULT_SEARCH_VIEW_KEY = "Application.DefaultSearchView";

	/**
	 * Hashtable rejects null keys and null factories with a NullPointerException.
	 */
	private Map<String, ViewFactory> viewMap = new Hashtable<String, ViewFactory>();

	private DefaultViewManager() {
		initDefaults();
	}

	private void initDefaults() {
		ViewInfo treeInfo = new ViewInfo(GuiLocalization.getInstance().getString("net.lorrerel.GUI.vcf.DefaultViewManager.initDefaults.treeView"));
		ViewInfo listInfo = new ViewInfo(GuiLocalization.getInstance().getString("net.lorrerel.GUI.vcf.DefaultViewManager.initDefaults.listView"));
		ViewInfo previewInfo =new ViewInfo(GuiLocalization.getInstance().getString("net.lorrerel.GUI.vcf.DefaultViewManager.initDefaults.preview"));
		registerViewFactory(new DefaultNodeTreeViewFactory(treeInfo), DEFAULT_TREE_VIEW_KEY);
		registerViewFactory(new DefaultNodeListViewFactory(listInfo), DEFAULT_LIST_VIEW_KEY);
		registerViewFactory(new DefaultNodePreviewFactory(previewInfo), DEFAULT_PREVIEW_VIEW_KEY);
	}

	public static ViewManager getInstance() {
		// The first call builds the instance, which runs initDefaults and so reads GuiLocalization
		// at that moment.
		if (INSTANCE == null) {
			INSTANCE = new DefaultViewManager();
		}
		return INSTANCE;
	}

	public ViewFactory getViewFactory(String key) {
		return viewMap.get(key);
	}

	public void registerViewFactory(ViewFactory factory, String key) {
		// Registering under an existing key replaces its factory.
		viewMap.put(key, factory);
	}	

	public Set<String> getKeys() {
		// Returns a read-only view backed by the map, so it reflects later registrations.
		return Collections.unmodifiableSet(viewMap.keySet());
	}

}
