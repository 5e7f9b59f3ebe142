/*
 * Keeps two lazily created shared view filters: a tree instance that adds a show-files filter, and
 * a plain instance. Both also require one shared composite of custom filters, seeded with
 * DefaultNodeFilter. Child events named filter.changed only mark an instance as needing an update,
 * and other events pass straight through. fireFilterUpdateEvent then fires one filters-changed
 * event from each instance that has a pending change. reset discards all three singletons so the
 * next getters build fresh ones.
 */
package net.lorrerel.GUI.model.filters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.dialogs.SettingsDialogPreviewPanel;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Settings;

public class DefaultViewNodeFilter extends AbstractViewNodeFilter implements
		PropertyChangeListener {
	private static DefaultViewNodeFilter INSTANCE;
	private static DefaultViewNodeFilter TREE_INSTANCE;
	/**
	 * Shared by both instances, so the static addFilter and removeFilter change what both of them
	 * accept.
	 */
	private static CompositeViewNodeFilter COSTUM_INSTANCE;
	private FileNodeFilter fileFilter;
	/**
	 * Set by a filter.changed child event and cleared only by fireFiltersChanged.
	 */
	private boolean updateNeeded;

	protected DefaultViewNodeFilter(boolean treeInstance) {
		if (treeInstance) {
			fileFilter= new FileNodeFilter();
			fileFilter.addPropertyChangeListener(this);
		}
		// Creates the shared composite on first use, which fires a filters-changed event before
		// this instance is listening.
		getCostumFilterInstance().addPropertyChangeListener(this);
	}

	static synchronized void reset() {
		COSTUM_INSTANCE= null;
		INSTANCE= null;
		TREE_INSTANCE= null;
	}

	public boolean accept(Node node) throws CommandFailedException {
		boolean accepted= true;
		if (fileFilter != null) {
			accepted= fileFilter.accept(node);
		}
		// The file filter runs first, and a rejection short-circuits so the composite is not
		// consulted.
		accepted= accepted && getCostumFilterInstance().accept(node);
		return accepted;
	}

	public Collection<PropertyKey> getKeys() {
		Collection<PropertyKey> fileKeys= fileFilter != null ? fileFilter
				.getKeys() : Prefetchable.NO_KEYS_NEEDED;
		Collection<PropertyKey> costumKeys= getCostumFilterInstance().getKeys();
		// Capacity is the sum of both key collections, and duplicate keys are kept.
		List<PropertyKey> allKeys= new ArrayList<PropertyKey>(
				fileKeys.size() + costumKeys.size());
		allKeys.addAll(fileKeys);
		allKeys.addAll(costumKeys);
		return Collections.unmodifiableCollection(allKeys);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("filter.changed")) {
			updateNeeded= true;
		} else {
			firePropertyChanged(evt);
		}
	}

	/**
	 * Fire filter update, only if an update of this instance is needed.
	 */
	protected void fireFiltersChanged() {
		// The flag is cleared before firing, so a repeated call with no new change fires nothing.
		if (updateNeeded) {
			updateNeeded= false;
			super.fireFiltersChanged();
		}
	}

	/**
	 * Returns false when neither instance exists yet. Otherwise it returns true if either existing
	 * instance has a pending change.
	 */
	public static boolean isUpdatedNeeded() {
		boolean updateNeeded= false;
		if (TREE_INSTANCE != null) {
			updateNeeded|= TREE_INSTANCE.updateNeeded;
		}
		if (INSTANCE != null) {
			updateNeeded|= INSTANCE.updateNeeded;
		}
		return updateNeeded;
	}

	/**
	 * The tree instance fires before the plain one, and each fires only if its own flag is set.
	 */
	public static void fireFilterUpdateEvent() {
		if (TREE_INSTANCE != null) {
			TREE_INSTANCE.fireFiltersChanged();
		}
		if (INSTANCE != null) {
			INSTANCE.fireFiltersChanged();
		}
	}

	/**
	 * The composite always starts with a DefaultNodeFilter, so every view hides what that filter
	 * rejects.
	 */
	private static CompositeViewNodeFilter getCostumFilterInstance() {
		if (COSTUM_INSTANCE == null) {
			COSTUM_INSTANCE= new CompositeViewNodeFilter();
			COSTUM_INSTANCE.addFilter(new DefaultNodeFilter());
		}
		return COSTUM_INSTANCE;
	}

	public static synchronized void addFilter(NodeFilter filter) {
		getCostumFilterInstance().addFilter(filter);
	}

	public static synchronized boolean removeFilter(NodeFilter filter) {
		return getCostumFilterInstance().removeFilter(filter);
	}

	/**
	 * @return {@link DefaultViewNodeFilter} for the tree
	 */
	public static synchronized ViewNodeFilter getDefaultTreeInstance() {
		if (TREE_INSTANCE == null) {
			TREE_INSTANCE= new DefaultViewNodeFilter(true);
		}
		return TREE_INSTANCE;
	}

	/**
	 * @return default {@link DefaultViewNodeFilter} without the file filter
	 */
	public static synchronized ViewNodeFilter getDefaultInstance() {
		if (INSTANCE == null) {
			INSTANCE= new DefaultViewNodeFilter(false);
		}
		return INSTANCE;
	}

	/**
	 * Hides {@link FileNode}s unless the show-files-in-tree setting is on.
	 */
	private static class FileNodeFilter extends AbstractViewNodeFilter implements
			PropertyChangeListener {
		/**
		 * Cached copy of the show-files setting, refreshed only when that setting's change event
		 * arrives.
		 */
		private boolean showFiles;

		public FileNodeFilter() {
			Settings.getInstance().addPropertyChangeListener(this);
			showFiles= showFiles();
		}

		public boolean accept(Node node) throws CommandFailedException {
			// Nodes that are not FileNodes always pass. FileNodes pass only while showFiles is
			// true.
			return (showFiles
					|| !(node instanceof FileNode));
		}

		public Collection<PropertyKey> getKeys() {
			return Prefetchable.NO_KEYS_NEEDED;
		}

		private boolean showFiles() {
			Settings settings= Settings.getInstance();
			return settings.getBoolean(
					"net.lorrerel.GUI.PreviewDialog.ShowFilesInTree",
					SettingsDialogPreviewPanel.DEFAULT_SHOW_FILES_IN_TREE);
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// Changes to any other setting are ignored.
			if (evt.getPropertyName().equals(
					"net.lorrerel.GUI.PreviewDialog.ShowFilesInTree")) {
				showFiles= showFiles();
				// The owning DefaultViewNodeFilter receives this event through its own
				// propertyChange.
				fireFiltersChanged();
			}
		}
	}
}
