package com.dratetro.player.ui.media;

import com.dratetro.player.ui.controls.PlayerLookAndFeel;

import javax.swing.KeyStroke;

import net.lorrerel.GUI.GuiLocalization;

/**
 * Lists the player's actions, each carrying a localization resource key and the keystrokes that
 * trigger it. The keystrokes are fetched from PlayerLookAndFeel once, when each constant is built,
 * while the localized name is looked up on every call.
 */
public enum ActionType {

	Play("com.dratetro.player.ui.media.ActionType.Play"),
	PlayInOut("com.dratetro.player.ui.media.ActionType.PlayInOut"),
	StepForward("com.dratetro.player.ui.media.ActionType.StepForward"),
	StepBackward("com.dratetro.player.ui.media.ActionType.StepBackward"),
	FastForward("com.dratetro.player.ui.media.ActionType.FastForward"),
	FastBackward("com.dratetro.player.ui.media.ActionType.FastBackward"),
	SetMarkIn("com.dratetro.player.ui.media.ActionType.SetMarkIn"),
	SetMarkOut("com.dratetro.player.ui.media.ActionType.SetMarkOut"),
	SetMarkAll("com.dratetro.player.ui.media.ActionType.SetMarkAll"),
	JumpToMarkIn("com.dratetro.player.ui.media.ActionType.JumpToMarkIn"),
	JumpToMarkOut("com.dratetro.player.ui.media.ActionType.JumToMarkOut"),
	OpenGain("com.dratetro.player.ui.media.ActionType.OpenGain"),
	OpenMixer("com.dratetro.player.ui.media.ActionType.OpenMixer"),
	CreateLocator("com.dratetro.player.ui.media.ActionType.CreateLocator"),
	CreateSubclip("com.dratetro.player.ui.media.ActionType.CreateSubclip"),
	NextLocator("com.dratetro.player.ui.media.ActionType.NextLocator"),
	PreviousLocator("com.dratetro.player.ui.media.ActionType.PreviousLocator"),
	/**
	 * Shares NextLocator's resource key, so both show the same localized name;
	 * PreviousLocatorAndEdit shares PreviousLocator's key in the same way.
	 */
	NextLocatorAndEdit("com.dratetro.player.ui.media.ActionType.NextLocator"),
	PreviousLocatorAndEdit("com.dratetro.player.ui.media.ActionType.PreviousLocator"),
	AddToShotlist("com.dratetro.player.ui.media.ActionType.AddToShotlist");


	private final KeyStroke[] accelerators;

	private final KeyStroke[] playerAccelerators;

	private final String nameResource;

	ActionType(String nameResource) {
		if (nameResource == null) {
			throw new NullPointerException("nameResource");
		}

		this.nameResource = nameResource;

		// Resolved once per constant during enum class initialization and kept from then on.
		this.accelerators = PlayerLookAndFeel.getKeyStokes(this);
		this.playerAccelerators = PlayerLookAndFeel.getPlayerKeyStokes(this);
	}

	public KeyStroke getAccelerator() {
		// The first keystroke serves as the primary accelerator; when none is configured, null is
		// returned.
		if (accelerators.length > 0) {
			return accelerators[0];
		}

		return null;
	}

	public KeyStroke[] getPlayerAccelerators() {
			return playerAccelerators;
	}

	public KeyStroke[] getAccelerators() {
		return accelerators;
	}

	public String getLocalizedName() {
		// Looked up on each call through the current localization instance; nothing is cached
		// here.
		return GuiLocalization.getInstance().getString(nameResource);
	}
}
