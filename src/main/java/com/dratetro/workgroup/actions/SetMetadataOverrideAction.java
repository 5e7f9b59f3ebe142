/*
 * Toggles the metadata-inheritance override on archive folders after asking the user to confirm.
 * The enable checker lets the action run only on nodes that are both archive nodes and FolderNode
 * instances. When it runs, the executor's showDialog starts a Job that reads
 * OVERRIDE_METADATA_INHERIT from the first working node and waits for it. It then asks a yes/no
 * question worded for unsetting or for setting, and records the opposite of the value read in
 * doOverride. performAction later writes doOverride to OVERRIDE_METADATA_DIRECT, so the key that
 * is read and the key that is written differ.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**
 * Toggles the metadata override flag of a folder. The action is only enabled
 * for FolderNodes that are ArchiveNodes.
 */
public class SetMetadataOverrideAction extends AbstractNodeAction
{

	/**
	 * Looked up once when the class loads and shared by both confirmation dialogs.
	 */
	private static final String dialogTitle = GuiLocalization.getInstance()
		.getString("com.dratetro.workgroup.actions.SetMetadataOverrideAction.Dialog.Title");  //$NON-NLS-1$
	public SetMetadataOverrideAction()
	{
		// Marks the action as one that opens a dialog; the executor's showDialog does the
		// confirming.
		setShowsDialog(true);
	 
	}

	@Override
	protected String getNameLocalizationKey()
	{
		
		return "com.dratetro.workgroup.actions.SetMetadataOverrideAction.Name";
	}

	@Override
	protected String getMnemonicLocalizationKey()
	{
		
		return "com.dratetro.workgroup.actions.SetMetadataOverrideAction.Mnemonic";
	}

	@Override
	protected ActionEnableChecker createEnableChecker()
	{
		FolderInAMFilter filter = new FolderInAMFilter();
		return new NodeFilterEnableChecker(filter, false);		
	}

	@Override
	protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event)
	{
		return new SetMetadataOverrideActionExecutor(event);
	}

	private class SetMetadataOverrideActionExecutor extends
			AsynchronousExecutor
	{
		/**
		 * Written on the Job's thread and read after join on the calling thread, hence volatile.
		 */
		private volatile boolean overrideFlag;

		/**
		 * Set in showDialog and read in performAction, which the executor may call on another
		 * thread.
		 */
		private volatile boolean doOverride;

		public SetMetadataOverrideActionExecutor(ActionEvent event)
		{
			super(event);
		}

		@Override
		protected boolean showDialog(Component parent, Object preparedValue)
				throws CommandFailedException, InterruptedException
		{
			Job job = new Job()
			{
				@Override
				public void run()
				{
					// Only the first working node is considered
					Node node = getWorkingNodes().get(0);
					// Only checked when assertions are enabled; otherwise a null node fails in the
					// next call.
					assert node != null;
					try
					{
						// Flushes the cached value of the key so the following getBoolean reads it
						// afresh.
						node.properties().flush(AvPropertyKeys.OVERRIDE_METADATA_INHERIT);
						// Defaults to true when the property has no value, which leads to the
						// unset prompt.
						overrideFlag = node.properties().getBoolean(AvPropertyKeys.OVERRIDE_METADATA_INHERIT,
								true);
						Log.writeDebug( "Metadata override flag=" + overrideFlag );
					}
					catch (CommandFailedException e)
					{
						// On failure overrideFlag keeps its earlier value, false on first use, so
						// the set prompt is shown.
						Log.write(e);
						ShowMessageDialogInvoker.handleException(e);
					}
				}
			};
			// join makes showDialog wait for the Job, so overrideFlag is assigned before it is
			// tested below.
			job.start();
			job.join();

			// Example: flag read as true, user picks Yes, doOverride becomes false and
			// performAction writes false.
			if (overrideFlag)
			{
				String msg = GuiLocalization.getInstance().getString(
					"com.dratetro.workgroup.action.SetMetadataOverrideAction.ussetmsg");  //$NON-NLS-1$

				// Any answer other than Yes, including closing the dialog, falls
				// through and returns false.
				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(SelectionManager
					.getInstance().getFocusedFrame(), msg, dialogTitle,
					JOptionPane.YES_NO_OPTION))
				{
					doOverride = false;
					return true;
				}
			}
			else
			{
	
				String msg = GuiLocalization.getInstance().getString(
					"com.dratetro.workgroup.action.SetMetadataOverrideAction.setmsg");  //$NON-NLS-1$

				// 0 is the value of JOptionPane.YES_OPTION, so this matches the Yes test in the
				// other branch.
				if (0 == JOptionPane.showConfirmDialog(SelectionManager
					.getInstance().getFocusedFrame(), msg, dialogTitle,
					JOptionPane.YES_NO_OPTION))
				{
					doOverride = true;
					return true;
				}
			}
			// Reached for No or a closed dialog; doOverride is left unchanged and true is returned
			// only after setting it.
			return false;
		}

		@Override
		public void performAction(Node node, ResponseHandler responseHandler)throws CommandFailedException, OperationVetoException
		{
			// Writes the value decided from the first working node to whatever node the executor
			// passes in.
			node.properties().set(AvPropertyKeys.OVERRIDE_METADATA_DIRECT, doOverride);
		}
	}

	// Accepts folders that are archive nodes
	private static class FolderInAMFilter implements NodeFilter
	{
		/**
		 * Property keys the filter reports through getKeys; accept itself reads none of them
		 * directly.
		 */
		private static Collection<PropertyKey> keys = Arrays.asList(
			new PropertyKey[] {PropertyKey.DBPATH_DIRECT, AvPropertyKeys.OVERRIDE_METADATA_DIRECT });

		public boolean accept(Node node) throws CommandFailedException
		{
			// Both tests must pass: an archive node that is not a FolderNode is rejected, and so
			// is a non-archive folder.
			if (AvUtil.isArchiveNode(node) && node instanceof FolderNode) {
				return true;
			}
			return false;
		}

		public Collection<PropertyKey> getKeys()
		{
			return keys;
		}
	}
}
