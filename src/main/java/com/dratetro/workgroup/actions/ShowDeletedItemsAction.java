/*
 * Opens a dialog listing deleted items for a database node. The constructor takes the platform's
 * full-trash icon at 16 pixels for the small icon and at 48 pixels for the large one. The action
 * is enabled only for DbNode instances, and showDialog opens a DeletedItemsDialog on the first
 * working node. performAction does nothing.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.gui.search.DeletedItemsDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.image.RenderedImage;

import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.common.ImageUtilities;
import net.lorrerel.platform.PlatformManager;

public class ShowDeletedItemsAction extends AbstractNodeAction
{
	public ShowDeletedItemsAction()
	{
		putValue(SMALL_ICON, RendererUtilities
				.createRenderedImageIcon(PlatformManager
						.getSpecialIcon(PlatformManager.IconType.TRASH_FULL_ICON, 16)));

		RenderedImage image = PlatformManager.getSpecialIcon(PlatformManager.IconType.TRASH_FULL_ICON, 48);

		// Only the width is checked; a 32-wide image, for example, is scaled to exactly 48×48 in
		// both dimensions.
		if (image.getWidth() != 48)
		{
			image = ImageUtilities.getScaledRenderedImage(image, 48, 48);
		}

		// Stores the large icon under the literal key "LargeIcon".
		putValue("LargeIcon", RendererUtilities.createRenderedImageIcon(image));
	}

	@Override
	protected ActionEnableChecker createEnableChecker()
	{
		// Enables the action only when the nodes are DbNode instances or subclasses.
		ClassNodeFilter filter = new ClassNodeFilter(DbNode.class);
		return new NodeFilterEnableChecker(filter, false);
	}
	
	@Override
	protected AsynchronousExecutor<Void> createAsynchronousExecutor(ActionEvent event)
	{
		return new ShowDeletedItemsActionExecutor(event);
	}

	private class ShowDeletedItemsActionExecutor extends AsynchronousExecutor<Void>
	{
		/**
		 * Creates a new instance of ShowDeletedItemsAction$ShowDeletedItemsActionExecutor
		 * 
		 * @param event the action event that caused the action to be performed
		 */
		public ShowDeletedItemsActionExecutor(ActionEvent event)
		{
			super(event);
		}

		@Override
		protected void performAction(Node node, ResponseHandler responseHandler)
		{
			// Nothing to do here.
		}

		@Override
		protected boolean showDialog(Component parent, Void preparedValue) throws Exception
		{
			// The cast depends on the enable checker having accepted only DbNode instances.
			DeletedItemsDialog dialog = new DeletedItemsDialog((DbNode) getWorkingNodes().get(0));

			dialog.pack();
			dialog.setVisible(true);

			// The dialog does all the work, so false is returned and performAction stays empty.
			return false;
		}
	}
}
