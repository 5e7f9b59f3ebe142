/*
 * Defines the fixed frame sets of the main window. Each constant holds a resource key, an
 * accelerator key code and an unmodifiable, ordered list of view descriptions. The resource key
 * builds both the localization key for the display name and the paths of the four toggle-button
 * icons. FramePersistHandler saves a frame set by its constant name and looks it up again with
 * valueOf, so renaming a constant makes older stored settings fall back to Browse.
 */
package com.dratetro.application;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;

/**
 * Enumeration of predefined sets of subframes in the main window.
 * Each value describes the views it contains, its accelerator key and the
 * icons of its toggle button.
 * 
 * @see #getViewDescriptions()
 */
public enum FrameSets implements FrameSet{
	/**
	 * The view lists are built by static helpers while each constant is initialized, so every
	 * constant holds its own list instance.
	 */
	Browse("browse", KeyEvent.VK_1, createBrowseList()),
	Logger("logger", KeyEvent.VK_2, createEditorList()),
	Shotlist("shotlist", KeyEvent.VK_3, createShotList()),
	/**
	 * Null has no views and uses -1 where the other constants have a key code.
	 */
	Null("null", -1, Collections.<ViewDescription> emptyList());

	private final String resourceKey;
	private final Collection<ViewDescription> viewDescriptions;
	private final int acceleratorKey;
	private final IconStates iconStates;

	FrameSets(String resourceKey, int acceleratorKey, 
			Collection<ViewDescription> viewDescriptions) {
		this.resourceKey = resourceKey;
		this.viewDescriptions = viewDescriptions;
		this.acceleratorKey = acceleratorKey;
		// For Browse, the paths are "resources/images/layouts/browse.png", "browse_rollover.png",
		// "browse_selected.png" and "browse_rollover_selected.png", and the icons are only loaded
		// when first requested.
		iconStates = new LazyIconStatesImpl("resources/images/layouts/"+ resourceKey 
				+".png",
				"resources/images/layouts/" + resourceKey + "_rollover.png",
				"resources/images/layouts/" + resourceKey + "_selected.png", 
				"resources/images/layouts/" + resourceKey + "_rollover_selected.png");
	}
	
	public String getLocalizedName() {
		// For Logger, this looks up "FrameSet.logger.Name".
		return GuiLocalization.getInstance().getString("FrameSet." + resourceKey 
				+".Name");
	}

	public int getAcceleratorKey() {
		return acceleratorKey;
	}

	/**
	 * Return list of ViewDescription that correspond to this FrameSet.
	 * 
	 * @return Returns a sorted representation (not changeable) of frame set.
	 */
	@Override
	public Collection<ViewDescription> getViewDescriptions() {
		// The same unmodifiable list is returned on every call, so callers cannot change a
		// constant's views.
		return viewDescriptions;
	}

	/**
	 * The order of the add calls is the order callers see, and it differs between the three sets.
	 */
	private static Collection<ViewDescription> createBrowseList() {
		List<ViewDescription> list = new ArrayList<>();
		list.add(ViewDescription.CombinedContentSearchPane);
		list.add(ViewDescription.PlayerView);
		list.add(ViewDescription.TreeView);
		list.add(ViewDescription.ShortCutView);
		list.add(ViewDescription.CategoryView);
		list.add(ViewDescription.SavedSearchView);
		list.add(ViewDescription.ObjectInspectorView);
		return Collections.unmodifiableList(list);
	}

	private static Collection<ViewDescription> createEditorList() {
		List<ViewDescription> list = new ArrayList<>();
		list.add(ViewDescription.CombinedContentSearchPane);
		list.add(ViewDescription.TreeView);
		list.add(ViewDescription.PlayerView);
		list.add(ViewDescription.LocatorView);
		list.add(ViewDescription.ShortCutView);
		list.add(ViewDescription.CategoryView);
		return Collections.unmodifiableList(list);
	}

	private static Collection<ViewDescription> createShotList() {
		List<ViewDescription> list = new ArrayList<>();
		list.add(ViewDescription.CombinedContentSearchPane);
		list.add(ViewDescription.TreeView);
		list.add(ViewDescription.ShotListView);
		list.add(ViewDescription.PlayerView);
		list.add(ViewDescription.ShortCutView);
		list.add(ViewDescription.CategoryView);
		return Collections.unmodifiableList(list);
	}

	public IconStates getIconStates() {
		return iconStates;
	}
}
