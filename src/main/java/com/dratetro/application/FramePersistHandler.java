/*
 * Saves and restores the editor frame's layout through a settings strategy created from the given
 * key. Three things are kept: the active frame set, stored by its enum name, the divider position
 * of each named split pane, stored under a "SplitterLayout." prefix, and the window state. save
 * stores the frame set, then the dividers, then the window state. restore reads the window state,
 * applies the frame set, and then queues the divider restore as a later Swing task. Divider keys
 * come from walking the content pane, so only split panes that have a name are saved or restored.
 */
package com.dratetro.application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

import net.lorrerel.GUI.persist.AbstractPersistHandler;
import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.persist.PersistStrategy;
import net.lorrerel.GUI.persist.SettingsStrategy;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.VCFUtilities;

class FramePersistHandler extends AbstractPersistHandler {
	private static Logger LOG = Logger.getLogger(FramePersistHandler.class.getName());
	private static final String LAYOUT_PREFIX = "SplitterLayout.";
	private final String key;
	private JFrame editorFrame;

	public FramePersistHandler(JFrame editorFrame, String key) {
		super(new SettingsStrategy(key));
		// Only the frame is checked here, and a null frame fails at construction instead of at
		// save or restore time.
		if(editorFrame == null)
			throw new NullPointerException("editorFrame");
		this.key = key;
		this.editorFrame = editorFrame;
	}

	public void save() {
		saveFrameset();
		storeSplitter();
		// The key + ".frameState" entry is the same one restore reads, where 1024x768 is passed as
		// the default size.
		DialogUtilities.storeWindowState(key + ".frameState", editorFrame);
	}

	public void restore() throws IncompatibleFormatException {
		DialogUtilities.restoreWindowState(key + ".frameState", editorFrame,
				new Dimension(1024, 768));
		restoreFrameSet();
		// The split panes are looked up later, when this task runs after restoreFrameSet has
		// returned and the frame set is applied.
		SwingTask.invokeLater(new Runnable() {
			@Override
			public void run() {
				restoreSplitter();
			}
		});
	}

	private void restoreSplitter() {
		Container container = editorFrame.getContentPane();
		// The current divider positions give both the keys to read and their defaults. For
		// example, a pane named "left" at 200 reads "SplitterLayout.left" with default 200, so a
		// pane with no stored value keeps its position.
		Map<String, Integer> map = collectSplitterLayout(container);
		applySplitterLayout(container, loadMap(LAYOUT_PREFIX, map));
	}

	private void restoreFrameSet() {
		PersistStrategy strategy = getStrategy();
		FrameSet frameSet = FrameSets.Browse;
		try {
			String frameSetString = strategy.get("FrameSet", 
					FrameSets.Browse.toString());
			// An unknown or renamed constant makes valueOf throw IllegalArgumentException, which
			// is caught below so that Browse is used.
			frameSet = FrameSets.valueOf(frameSetString);
		} catch (RuntimeException ex) {
			LOG.log(Level.SEVERE, "Cannot reload frame set from setting use default " 
					+ frameSet, ex);
		}
		// The frame set is applied in every case, including when the default was used.
		EditorApplication.getInstance().setFrameSet(frameSet);
	}

	private void storeSplitter() {
		Container container = editorFrame.getContentPane();
		Map<String, Integer> map = collectSplitterLayout(container);
		saveMap(LAYOUT_PREFIX, map);
	}

	private void saveFrameset() {
		PersistStrategy strategy = getStrategy();
		FrameSet currentFrameSet = EditorApplication.getInstance().getFrameSet();
		// A value is written only when the current frame set is one of the FrameSets constants.
		// Any other FrameSet implementation leaves the previously stored value unchanged.
		for (FrameSets set : FrameSets.values()) {
			if (set == currentFrameSet) {
				strategy.put("FrameSet", set.toString());
				break;
			}
		}
	}

	private Map<String, Integer> loadMap(String keyPrefix,
			Map<String, Integer> map) {
		PersistStrategy strategy = getStrategy();
		Map<String, Integer> result = new HashMap<>();
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			int value = strategy.getInt(keyPrefix + entry.getKey(),
					entry.getValue());
			result.put(entry.getKey(), value);
		}
		LOG.finest("Loaded splitpane layout: " + result);
		return result;
	}

	private void saveMap(String keyPrefix, Map<String, Integer> map) {
		PersistStrategy strategy = getStrategy();
		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			strategy.put(keyPrefix + entry.getKey(), entry.getValue());
		}
		LOG.finest("Saved splitpane layout: " + map);
	}

	private static void applySplitterLayout(Container container,
			Map<String, Integer> map) {
		if (map != null) {
			VCFUtilities.walkDown(container, new ApplySplitterInfo(map));
		}
	}

	private static Map<String, Integer> collectSplitterLayout(Container container) {
		Map<String, Integer> map = new HashMap<>();
		VCFUtilities.walkDown(container, new CollectSplitterInfo(map));
		return map;
	}

	private static class CollectSplitterInfo implements VCFUtilities.ComponentVisitor {
		private final Map<String, Integer> map;

		public CollectSplitterInfo(Map<String, Integer> map) {
			this.map = map;
		}

		@Override
		public void visitComponent(Component comp) {
			JSplitPane sp = VCFUtilities.instanceOf(comp, JSplitPane.class);
			if (sp != null) {
				if (sp.getName() == null) {
					LOG.warning("collectSplitterLayout: Splitpane divider pos "
							+ "will not saved because it has no name: " + sp);
				} else {
					if (map.containsKey(sp.getName())) {
						LOG.warning("collectSplitterLayout: Splitpane with " 
								+ "name "+ sp.getName() +" already exists. " 
								+ "Value will be overriden");
					}
					// With duplicate names, the pane visited last overwrites the earlier value.
					map.put(sp.getName(), sp.getDividerLocation());
				}
			}
		}
	}

	private static class ApplySplitterInfo implements VCFUtilities.ComponentVisitor {
		private final Map<String, Integer> map;

		public ApplySplitterInfo(Map<String, Integer> map) {
			this.map = map;
		}

		@Override
		public void visitComponent(Component comp) {
			JSplitPane sp = VCFUtilities.instanceOf(comp, JSplitPane.class);
			// Unnamed panes and panes that have no entry in the map keep their current divider
			// location.
			if (sp != null && sp.getName() != null && map.containsKey(sp.getName())) {
				int value = map.get(sp.getName());
				sp.setDividerLocation(value);
			}
		}
	}
}
