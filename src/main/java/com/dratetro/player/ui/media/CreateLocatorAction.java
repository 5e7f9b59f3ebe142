/*
 * Action that creates a locator through the player control. It is enabled only while the timeline
 * model supports annotation creation, and when the timeline feature is present it re-checks this
 * on each position change of the timeline model.
 */
package com.dratetro.player.ui.media;

import com.dratetro.editor.ui.event.TimelineModelAdapter;
import com.dratetro.editor.ui.event.TimelineModelEvent;
import com.dratetro.editor.ui.model.service.Capability;

import java.awt.event.ActionEvent;

import javax.media.Player;

import net.lorrerel.common.proxy.AlreadyDisposedException;

final class CreateLocatorAction extends AbstractPlayerAction {

	private TimelineModelAdapter modelAdapter;
        
	public CreateLocatorAction(PlayerControlImpl playerControl) {
		super(ActionType.CreateLocator, playerControl);
		// A true value still passes through evalEnableState, so annotation support is required
		// from the start.
		setEnabled(playerControl.isControlAvailable(TimelineControl.class));

		if (playerControl.isTimelineFeatureAvailable()) {

			modelAdapter = new com.dratetro.editor.ui.event.TimelineModelAdapter() {

				@Override
				public void positionHasChanged(TimelineModelEvent event) {
					updateState();
				}
			};

			playerControl.getTimelineControl().getModel().addTimelineModelListener(modelAdapter);
			// Sets the state right after registering, before any position change arrives.
			updateState();
		}
	}

	@Override
	protected boolean evalEnableState() {
		return isCreateLocatorSupported() && super.evalEnableState();
	}

	@Override
	public void dispose() {
		// modelAdapter stays null when the timeline feature was absent at construction.
		if (getPlayerControl().getTimelineControl() != null) {
			getPlayerControl().getTimelineControl().getModel()
					.removeTimelineModelListener(modelAdapter);
		}

		super.dispose();
	}

	private boolean isCreateLocatorSupported() {
		try {
			if (!getPlayerControl().isTimelineFeatureAvailable()) {
				return false;
			}

			return getPlayerControl().getTimelineControl().getModel()
					.isServiceSupported(Capability.CREATE_ANNOTATION);
		} catch (AlreadyDisposedException x) {
			return false;
		}
	}

	private void updateState() {
		setEnabled(isCreateLocatorSupported());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Before the player reaches the JMF Realized state, the timeline is first moved to
		// position zero.
		if (getPlayerControl().getPlayer().getState() < Player.Realized) {
			getPlayerControl().getTimelineControl().setPosition(0l);
		}

		getPlayerControl().createLocator();
	}

	public PlayerControlImpl getPlayerControl() {
		return (PlayerControlImpl) getControl();
	}
}
