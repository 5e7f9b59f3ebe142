/*
 * Base class for the gain pop-ups. It holds the GainControl that a subclass drives and wraps each
 * instance in its own JPopupMenu, which callers open and close through togglePopup and hidePopup.
 * These two methods keep the showing flag in step with the menu. One process-wide gain level and
 * mute flag are loaded from Settings when the class initialises, and they are written back
 * whenever any instance is removed from its container.
 */
package com.dratetro.player.ui.gaincontrol;

import java.awt.Component;
import java.util.logging.Logger;

import javax.media.GainControl;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.Settings;

/**
 * GainComponent super class
 * 
 * This is the super class for GainComponent related components
 * It mostly handles the configuration data for the component
 *
 */
public abstract class GainComponent extends JPanel {

	private static final Logger LOG = Logger.getLogger(GainComponent.class.getName());

	private static final String GAIN_LEVEL_SETTINGS_KEY = "com.dratetro.player.ui.gaincontrol.GainComponent.GlobalGainLevel";
	private static final String GAIN_MUTED_SETTINGS_KEY = "com.dratetro.player.ui.gaincontrol.GainComponent.GlobalGainMuted";
	
	/**
	 * These two values are shared by every instance and subclass in the package. When nothing is
	 * stored, the defaults apply, so a first run starts at level 0.8 and unmuted.
	 */
	static float GLOBAL_GAIN_LEVEL = Settings.getInstance().getFloat(GAIN_LEVEL_SETTINGS_KEY, 0.8F);
	static boolean GLOBAL_GAIN_MUTED = Settings.getInstance().getBoolean(GAIN_MUTED_SETTINGS_KEY, false);

	static {
		LOG.fine("Restore gain level from settings: " + GLOBAL_GAIN_LEVEL);
	}

	public static final Icon LOUDSPEAKER_LOUD_ICON =
		ResourceUtilities.loadIconResource("images/mediaplayer/media_loudspeaker_loud.png");
	public static final Icon LOUDSPEAKER_SILENT_ICON =
		ResourceUtilities.loadIconResource("images/mediaplayer/media_loudspeaker_silent.png");
	public static final Icon LOUDSPEAKER_OFF_ICON =
		ResourceUtilities.loadIconResource("images/mediaplayer/media_loudspeaker_mute.png");
	protected final GainControl gainControl;

	private final JPopupMenu popup;
	private boolean showing = false;
	
	public GainComponent(final GainControl gainControl) {
		if (gainControl == null) {
			throw new NullPointerException("GainControl is null; GainComponent could not be initialized.");
		}
		this.gainControl = gainControl;

		// While the mouse is over the invoker, the requested visibility is ignored and the showing
		// flag decides instead, so a click on the invoking button cannot hide or reopen the menu
		// behind togglePopup's back.
		popup = new JPopupMenu() {
			@Override
			public void setVisible(final boolean visible) {
				if (GainComponent.this.popup.getInvoker() != null && GainComponent.this.popup.getInvoker().getMousePosition() != null) {
					super.setVisible(GainComponent.this.showing);
				}
				else {
					super.setVisible(visible);
				}
			}
		};
		popup.setBorder(BorderFactory.createEmptyBorder());
		popup.add(this);
	}

	public void togglePopup(Component source) {
		if (popup.isVisible()) {
			hidePopup();
		}
		else {
			showing = true;
			// Opens the popup with its left edge at the source's right edge, level with the
			// source's top.
			popup.show(source, source.getWidth(), 0);
		}

	}

	public void hidePopup() {
		// The flag must be cleared before hiding, because with the mouse over the invoker the
		// overridden setVisible would otherwise keep the menu shown.
		showing = false;
		popup.setVisible(false);
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		LOG.fine("Store gain level to settings: " + GLOBAL_GAIN_LEVEL + " muted: " + GLOBAL_GAIN_MUTED);
		// Persists whatever the static values hold at removal time; with several instances, each
		// removal writes the same shared values.
		Settings.getInstance().set(GAIN_LEVEL_SETTINGS_KEY, GLOBAL_GAIN_LEVEL);
		Settings.getInstance().set(GAIN_MUTED_SETTINGS_KEY, GLOBAL_GAIN_MUTED);
	}
}
