/*
 * Builds the grouped debug actions offered by the editor and decides whether the advanced ones are
 * shown. debugDevTools creates the sections once under the class lock and returns the same list
 * afterwards. showAdvancedDevTools is read at that first build, so later changes to the flag add
 * or remove no sections. SetBooleanComfigurationKeyAction maps a selectable action onto a boolean
 * configuration entry.
 */
package com.dratetro.application.debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

import net.lorrerel.GUI.actions.AbstractSelectableAction;
import net.lorrerel.GUI.actions.SwingInspectorAction;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.common.Pair;

public class EditorDebugUtils {
	private static List<Action> debugAction;
	private static List<Pair<String, List<Action>>> grouppedActions;
	
	
	public synchronized static List<Pair<String, List<Action>>> debugDevTools() {
		// Checked on every call before the cache, so returning the empty list never fills
		// grouppedActions.
		if ( !Configuration.getInstance().isDebug() && !showAdvancedDevTools() ) return Collections.emptyList();
		else if ( grouppedActions == null ) {
			grouppedActions = new ArrayList<Pair<String,List<Action>>>();
			grouppedActions.add(createSection(null, new SwingInspectorAction()));
			grouppedActions.add(createSection("com.dratetro.application.debug.EditorDebugUtils.Actions.MediaTools",
					GrabFrameTestWindow.createAction(),
					GetAssetByHandleNumberTool.createAction(),
					GrabFrameMultiRequestTestWindow.createAction(),
					new GenerateLocatorsAction(),
					new GenerateShotlistElementsAction(),
					new GenerateSubClipAction(),
					new DownloadLocatorsZipAction(),
					new RecursiveCreateMediaAction()));
			// Advanced sections are appended after the media tools, giving five sections when the
			// flag is on and two otherwise.
			if ( showAdvancedDevTools() ) {
				initAdvancedDevTools(grouppedActions);
			}
		}
		return grouppedActions;
	}
	
	private static void initAdvancedDevTools(List<Pair<String, List<Action>>> grouppedActions) {		
		grouppedActions.add(createSection("com.dratetro.application.debug.EditorDebugUtils.Actions.LocatorHeadFrames",
				new SetBooleanComfigurationKeyAction("Load form Server", "MediaSystem.LoadThumbnailsFromServer.boolean", true),
				new SetBooleanComfigurationKeyAction("Diskcache enabled", "MediaSystem.DiskCacheEnabled.boolean", true),
				new SetBooleanComfigurationKeyAction("FrameService enabled", "MediaSystem.FrameServiceEnabled.boolean", true)));
		grouppedActions.add(createSection("com.dratetro.application.debug.EditorDebugUtils.Actions.FileTools", new CopyMediaNodeFileAction(), new LocalSettingsViewAction()));
		grouppedActions.add(createSection(null, new UpdateClipStatusAction()));
			
	}
	
	private static Pair<String, List<Action>> createSection(String key, Action...actions ) {
		// Arrays.asList gives a fixed-size list backed by the varargs array.
		return Pair.<String, List<Action>>valueOf(key, Arrays.asList(actions));
	}
	
	private static List<Action> toList(Action... actions) {
		ListBuilder<Action> list = new ListBuilder<Action>();
		for ( Action action: actions ) list.add(action);
		return list.create();
	}
	
	static boolean showAdvancedDevTools() {
		// Without an explicit setting the flag follows debug mode.
		return Configuration.getInstance().getBoolean("com.dratetro.application.debug.Actions", Configuration.getInstance().isDebug() );
	}
	
	private static class SetBooleanComfigurationKeyAction extends AbstractSelectableAction {
		private String key;
		private boolean defaultValue;
		private SetBooleanComfigurationKeyAction(String name, String key, boolean defaultValue) {
			super(false);
			setEnabled(true);
			setName(name);
			this.key = key;
			this.defaultValue = defaultValue;
		}

		@Override
		public void setSelected(boolean newValue) {
			// Writes straight to Configuration; the action keeps no value of its own.
			Configuration.getInstance().put(key, newValue);
		}
		
		@Override
		public boolean isSelected() {
			// Reads the current value each time, falling back to defaultValue when the key is
			// unset.
			return Configuration.getInstance().getBoolean(key, defaultValue);
		}
	}
}
