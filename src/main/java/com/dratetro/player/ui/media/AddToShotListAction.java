/*
 * Action that exports the player's media as a copy into the shot list and then switches the
 * application to the shot list frame set. It is enabled only while the exporter can export and a
 * shot list controller exists.
 */
package com.dratetro.player.ui.media;

import com.dratetro.application.EditorApplication;
import com.dratetro.application.FrameSets;
import com.dratetro.application.ShotListController;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;

final class AddToShotListAction extends AbstractPlayerAction {

	private PlayerControlImpl playerControl;

	public AddToShotListAction(PlayerControlImpl playerControl) {
		super(ActionType.AddToShotlist, playerControl);
		this.playerControl = playerControl;
		setEnabled(checkEnabled());
	}

	private boolean checkEnabled() {
		return playerControl.getExporter().canExport() && EditorApplication.getInstance().getShotListController() != null;
	}
        
	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ShotListController controller = EditorApplication.getInstance().getShotListController();
		MediaHelper exporter = playerControl.getExporter();

		if (exporter.canExport()) {
			// A null transferable is skipped, but the frame set switch below still happens.
			Transferable transfer = exporter.export(DnDConstants.ACTION_COPY);

			if (transfer != null) {
				controller.transferToShotlist(transfer);
			}
		}

		EditorApplication.getInstance().setFrameSet(FrameSets.Shotlist);
	}

	@Override
	protected boolean evalEnableState() {
		// Adds the export and controller conditions to the control's own enabled state.
		return super.evalEnableState() && checkEnabled();
	}
}
