/*
 * Wraps a JMF Player and lets extra Control objects be attached at runtime. Lookups check the
 * added controls first, in insertion order, and fall back to the player's own controls. It also
 * carries display data for the player: a name, an optional video source, a progress indicator and
 * an offline message. Controller listeners go through ExtendedPlayer's handler hook when the
 * wrapped player supports it.
 */
package com.dratetro.player.ui.media;

import java.awt.Component;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.Control;
import javax.media.ControllerListener;
import javax.media.Player;

import net.lorrerel.GUI.media.VideoSource;
import net.lorrerel.GUI.media.components.ProgressIndicator;

public class DefaultPlayerAdapter implements ModifiablePlayerExtension, OfflinablePlayerExtension {

	private static final Logger LOG = Logger.
			getLogger(DefaultPlayerAdapter.class.getName());

	/**
	 * Copy-on-write, so lookups can iterate while controls are added or removed from another
	 * thread without locking.
	 */
	private final CopyOnWriteArrayList<Control> controls = new CopyOnWriteArrayList<Control>();

	private final Player player;

	private String offlineMessage;

	private final VideoSource source;

	/**
	 * Starts empty and never becomes null, since the setter rejects null.
	 */
	private String playerName = "";

	private final ProgressIndicator progressIndicator = new ProgressIndicator();

	public DefaultPlayerAdapter(final Player player) {
		// The adapter has no video source, so getVideoSource returns null.
		this(player, null);
	}

	DefaultPlayerAdapter(final Player player, final VideoSource source) {
		if (player == null) {
			throw new NullPointerException("player");
		}

		this.player = player;
		this.source = source;
	}

	protected Player getPlayer() {
		return player;
	}


	public Component getControlPanelComponent() {
		// A registered PlayerControl supplies the panel; otherwise the player's own control panel
		// is used.
		if (isControlAvailable(PlayerControl.class)) {
			final PlayerControl control = getControl(PlayerControl.class);
			return control.getControlComponent();
		}

		return player.getControlPanelComponent();
	}


	@Override
	public <T extends Control> boolean isControlAvailable(final Class<T> interfaceClass) {
		return getControl(interfaceClass) != null;
	}


	@Override
	public <T extends Control> T getControl(final Class<T> interfaceClass) {
		// Checked only when assertions are enabled.
		assert interfaceClass.isInterface() : "Class must be a Interface: " + interfaceClass.getName();

		for (Control control : controls) {
			// The first added control that implements the interface wins; with two PlayerControl
			// instances added in turn, the first is returned until it is removed.
			if (interfaceClass.isAssignableFrom(control.getClass())) {
				return interfaceClass.cast(control);
			}
		}

		final Control control = player.getControl(interfaceClass.getName());
		// Casting a null result gives null, so an unknown control yields null, which
		// isControlAvailable depends on.
		return interfaceClass.cast(control);
	}

	@Override
	public void removeControl(final Control control) {
		if (control == null) {
			throw new NullPointerException("control");
		}

		controls.remove(control);
	}


	@Override
	public void addControl(final Control control) {
		if (control == null) {
			throw new NullPointerException("control");
		}

		controls.add(control);
	}


	public Control getControl(final String className)  {
		try {
			@SuppressWarnings("unchecked")
			final Class<Control> clazz = (Class<Control>)Class.forName(className);
			return getControl(clazz);
		} catch (final ClassNotFoundException ex) {
			LOG.log(Level.SEVERE, "Control class not found.", ex);
		} catch (final ClassCastException ex) {
			LOG.log(Level.SEVERE, "Class must implement" + Control.class.getName() + "interfce", ex);
		}

		return null;
	}


	public VideoSource getVideoSource() {
		return source;
	}


	public void setPlayerName(final String playerName) {
		if (playerName == null) {
			throw new NullPointerException("playerName");
		}

		this.playerName = playerName;
	}

	public String getPlayerName() {
		return playerName;
	}


	public ProgressIndicator getProgressIndicator() {
		return progressIndicator;
	}


	public void addControlHandler(final ControllerListener controllerListener) {
		// An ExtendedPlayer receives the listener through its own handler hook; any other player
		// gets a plain controller listener.
		if (player instanceof ExtendedPlayer) {
			((ExtendedPlayer)player).addControlHandler(controllerListener);
		} else {
			player.addControllerListener(controllerListener);
		}
	}

	/**
	 * Liefert true, wenn diese Player wegen offline keine Bilder anzeigen darf.
	 *
	 * @return true, wenn bei diesem Player offline gilt
	 */
	public boolean isOfflinePlayer() {
		return player instanceof OfflinePlayer;
	}

	/**
	 * Liefert den bei offline anzuzeigenden Text.
	 *
	 * @return den Offline Text
	 */
	public String getOfflineMessage() {
		// Null until setOfflineMessage is called.
		return offlineMessage;
	}

	public void setOfflineMessage(final String offlineMessage) {
		this.offlineMessage = offlineMessage;
	}
}
