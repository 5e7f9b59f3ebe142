package net.lorrerel.GUI.switchpane;

import com.dratetro.workgroup.gui.switchpane.menu.ViewPresetMenuBuilder;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import net.lorrerel.GUI.persist.AbstractPersistHandler;
import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.persist.PersistStrategy;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.common.job.Dispatchers;

public class SwitchPanePersistHandler extends AbstractPersistHandler {

	// prefix of the persisted key
	private final static String PROPERTY_NAME_LAST_USED_VIEW_PRESET_SETTINGS = "NXN_Java_Client_Last_ViewPreset_Settings_";

	// the switch pane
	private final NodeSwitchPane switchPane;

	// the switch pane persisted key
	private final String switchPanePersistKey;

	// whether 'save' creates a new view preset from the current state
	private final boolean forceViewPresetCreation;

	/**
	 * The {@link ExecutorService} used for persisting.
	 */
	public final static ExecutorService PERSIST_QUEUE = Dispatchers.createQueue();

	public SwitchPanePersistHandler(PersistStrategy strategy, NodeSwitchPane switchPane) {
		this(strategy, switchPane, false);
	}

	public SwitchPanePersistHandler(PersistStrategy strategy, NodeSwitchPane switchPane, boolean forceViewPresetCreation) {
		super(strategy);
		this.switchPane = switchPane;
		// One persisted entry per switch pane name; panes sharing a name share saved settings.
		this.switchPanePersistKey = PROPERTY_NAME_LAST_USED_VIEW_PRESET_SETTINGS + this.switchPane.getName();
		this.forceViewPresetCreation = forceViewPresetCreation;
	}

	public void save() {
		// Either a new preset built from the pane's current state or the pane's current preset.
		ViewPreset preset = forceViewPresetCreation ? switchPane.createCurrentViewPreset() : switchPane
				.getCurrentViewPreset();
		saveDirectly(preset);
	}

	public void saveDirectly(ViewPreset preset) {
		getStrategy().toXml(switchPanePersistKey, ViewPreset.asMap(preset));
	}

	public void restore() throws IncompatibleFormatException {
		// collect map
		Map map = (Map) getStrategy().fromXml(switchPanePersistKey);

		// from map gather view presets
		ViewPreset restoredPreset = ViewPreset.createFrom(map);

		// avoid restoring presets without any columns
		if (!(restoredPreset instanceof ViewPreset)
				|| restoredPreset.getGroupableTableProfile().getColumnIdentifiers().isEmpty()) {

			// loaded definition wasn't a valid ViewPreset instance or had no columns
			switchPane.setToDefault(null, null);

		} else {

			// to be used in the worker
			final ViewPreset restoredPreset_f = restoredPreset;

			// test if we have a default view preset
			final boolean isDefault = restoredPreset.getName().startsWith(ViewPresetMenuBuilder.DEFAULT_VIEW_PRESET_NAME);

			// test if view preset was locally modified
			final boolean isLocallyModified = restoredPreset.isLocallyModified();

			// by default set the persisted preset on the main panel
			if (isDefault) {
				// A default preset is applied at once; the worker below applies it again only if
				// it was locally modified.
				switchPane.setToDefault(restoredPreset_f);
			}

			// defer applying the preset until the persist queue has run the worker
			new AvidSwingWorker(PERSIST_QUEUE) {
				@Override
				public Object construct() throws Exception {
					return null;
				}

				@Override
				public void finished() {
					// set view preset
					// only if above indicated one of the following ->
					// modified, or,
					// non default
					if (isLocallyModified || !isDefault) {
						switchPane.applyViewPreset(restoredPreset_f);
						switchPane.setStoredViewPreset(restoredPreset_f);
					}
				}
			}.start();

		}

	}
}
