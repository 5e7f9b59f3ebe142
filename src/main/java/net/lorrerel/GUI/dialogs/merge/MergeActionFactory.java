package net.lorrerel.GUI.dialogs.merge;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.activation.ActivationUtilities;
import net.lorrerel.GUI.activation.MultipleFilesDataSource;
import net.lorrerel.GUI.eventhandler.OptionPaneUserListener;
import net.lorrerel.GUI.util.NXNDialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.events.UserEvent;
import net.lorrerel.JXDK.merge.DataType;
import net.lorrerel.JXDK.merge.MergeConflict;
import net.lorrerel.JXDK.merge.MergeData;
import net.lorrerel.JXDK.merge.ResultType;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformFile;

/**
 * Builds one instance of each merge action per factory and keeps it under its key, so every caller
 * asking for the same key gets the same action object and the same selection and enable state.
 */
class MergeActionFactory
{
	//The compoent used as a parent for other components like progress monitor.
	private Component parent;

	//A hashtable to contain the actions names and thier actions.
	private Hashtable actionMap;

	/**
	 * The keys of the actions provided by this factory.
	 */
	public static final String SET_RESULT_ACTION = "SetResultAction", SET_CONTENT_RESULT_ACTION = "SetContentResultAction",
		SET_STRUCTURE_RESULT_ACTION = "SetStructureResultAction", AUTO_CONTENT_MERGE_ACTION = "AutoContentMerge",
		CLEAR_ACTION = "ClearAction", VIEW_ACTION = "ViewAction", VISUAL_CONTENT_MERGE_ACTION = "VisualContentMerge";
	/**
	 * Creates a new instance of MergeActionFactory
	 */
	public MergeActionFactory(Component parent)
	{
		this.parent = parent;
		initActions();
	}

	private void initActions()
	{
		// The capacity of 6 is below the seven actions put here, so the table grows once during
		// setup; this only costs a rehash.
		actionMap = new Hashtable(6);
		actionMap.put(SET_RESULT_ACTION, new SetResultAction());
        actionMap.put(SET_CONTENT_RESULT_ACTION, new SetContentResultAction());
        actionMap.put(SET_STRUCTURE_RESULT_ACTION, new SetStructureResultAction());
        actionMap.put(AUTO_CONTENT_MERGE_ACTION, new AutoContentMergeAction());
        actionMap.put(CLEAR_ACTION, new ClearResultAction());
		actionMap.put(VIEW_ACTION, new ViewAction());
		actionMap.put(VISUAL_CONTENT_MERGE_ACTION, new VisualContentMergeAction());
	}

	/**
	 * Returns the specified action.
	 * @param key The key of the desired action.
	 * @throws IllegalArgumentException if no action exists for the key.
	 */
	public AbstractGUIAction getAction(String key)
	{
		AbstractGUIAction action = (AbstractGUIAction)actionMap.get(key);
		
		if (action == null)
		{
			throw new IllegalArgumentException("Illegal Key:" + key);
		}

		// This looks the key up again instead of returning the local; both give the same action
		// because nothing changes the table between the two lookups.
		return (AbstractGUIAction)actionMap.get(key);
	}
	
	/**
	 * Sets the selection for all actions of this class, which is so responsible for the actions enable/disable logic as it delegate the
	 * enable state computation to the actions.
	 * @parms selection The current GUI merge selection.
	 */
	public void setSelection(MergeSelection selection)
	{
		Object obj;
		// Only entries that are AbstractMergeAction get the selection; every action put in the
		// table today is one, so each action recomputes its enabled state on every selection
		// change.
		for(Enumeration actions = actionMap.elements(); actions.hasMoreElements();)
		{
			obj = actions.nextElement();
			if (obj instanceof AbstractMergeAction)
			{
				AbstractMergeAction action = (AbstractMergeAction)obj;
				action.setSelection(selection);
			}
		}
	}

	/**
	 * The abstract class that all merge actions inherit from.
	 */
	private abstract class AbstractMergeAction extends AbstractGUIAction
	{
		//The response handler that holds the dialog details that should show for waiting errors. 
		private ResponseHandler responseHandler;

		//The current Merge selection that provided to this action.
		private MergeSelection selection;

		/**
		 * The component that asked for this action, this component will be used for the response handler creation
		 */
		protected Component sourceComponent;

		public AbstractMergeAction()
		{
			super();
		}

		public AbstractMergeAction(String iconResource, String iconLargeResource, int acceleratorKey) throws IOException
		{
			super(iconResource, iconLargeResource, acceleratorKey);
		}

		/**
		 * Sets the selection of this action, this selection will be provided to any called actionPerformed method.
		 * 
		 * This is the mean that used by the GUI to provide the selection to the actions, so this method called by the GUI component that use the 
		 * 'MergeActionFactory' to provide the action with the GUI selected nodes.
		 * This call will modify both the 'enable' state and the selection
		 * 
		 */
		public void setSelection(MergeSelection selection)
		{
			this.selection = selection;
			// The enabled state is computed from the same selection that is stored, so an action
			// is never enabled for a selection other than the one it will later run on.
			this.setEnabled(enableFor(selection));
		}

		/**
		 * Creates a default response handler used in this action, overriders of this method may change the response handler for some different
		 * behaviour appropriate for some action.
		 */
		protected ResponseHandler createResponseHandler()
		{
			// Built with whatever sourceComponent holds at the moment of first use; later calls
			// reuse the same handler, so a later source component does not change the dialog
			// parent.
			return NXNDialogUtilities.createDefaultResponseHandler(sourceComponent, this.getName(), this.getLargeIcon());
		}

		/**
		 * Returns the response handler of this action, creating it on first use.
		 */
        protected ResponseHandler getResponseHandler()
        {
            if (responseHandler == null)
            {
                responseHandler = this.createResponseHandler();
            }

            return responseHandler;
        }

        public void actionPerformed(ActionEvent e)
        {
			// The event source must be a Component, or this cast throws before any work starts.
			this.sourceComponent = (Component)e.getSource();

            // Forces the response handler to exist on the calling thread before the worker starts,
            // because MergeThread reads the responseHandler field directly and would get null
            // otherwise.
            this.getResponseHandler();
            // The selection is passed in at this moment, so a selection change while the thread
            // runs does not affect the items being processed.
            MergeThread thread = new MergeThread(this.selection);
            thread.start();
        }

		/**
		 * Determine whether to enable this action for the selection provided.
		 */
		public abstract boolean enableFor(MergeSelection selection);

		/**
		 * Performs this action on a single item for the provided data type.
		 */
		public abstract void actionPerformed(DataType compareDataType, MergeItem item) throws CommandFailedException, OperationVetoException, FileNotFoundException, IOException;

		//To be used for computing the name to be shown for this action, 
		protected abstract String getNameLocalizationKey();

		/**
		 * Runs the per-item action off the event dispatch thread; UI updates from the items are
		 * posted back with SwingTask.
		 */
		private class MergeThread extends Thread
		{
			private MergeSelection selection;

			public MergeThread(MergeSelection selection)
			{
				this.selection = selection;
			}

			public void run()
			{
				// A null selection would throw here; actions are only enabled for a non-null
				// selection, and enableFor returns false for null.
				DataType compareDataType = selection.getDataType();
				MergeItem items[] = selection.getItems();
				try
				{
					// Start the progress tracking for all items.
					responseHandler.fireOperationEvent(null, null, items.length);
				   //actionPerformed for each item
					for (int i = 0; i < items.length; i++)
					{
						// Items are processed in selection order; the first exception stops the
						// loop, so earlier items keep their changes and later ones are not
						// touched.
						actionPerformed(compareDataType, items[i]);
					}

				}
				catch (OperationVetoException oe)
				{
					// data was already shown to user
				}
				catch (Exception ex)
				{
					// Any failure other than a veto is logged and shown to the user; a veto means
					// the user has already seen the reason.
					Log.write(ex);
					ShowMessageDialogInvoker.handleException(sourceComponent, ex);
				}
				finally
				{
					// Progress tracking is closed even on failure, so the progress display does
					// not stay open after an error.
					try
					{
						// End the progress tracking.
						responseHandler.fireOperationEvent(null, null, false);
					}
					catch (OperationVetoException operationVetoException)
					{
					}
				}
			}
		}
	}
	/**
	 * This class defines the 'Set Result' Action, that controls the action of setting the result to the item.
	 */
	private class SetResultAction extends AbstractMergeAction
	{
		@Override
		public void actionPerformed(DataType compareDataType, MergeItem item) throws CommandFailedException, OperationVetoException, IOException
		{
			// Hierarchy items carry no conflict, so they are skipped without counting as a
			// failure.
			if (!(item instanceof MergeReportItem))
			{
				return; //Nothing to changed for the hierachy item.
			}
			ResultType rt = ResultType.getResultType(compareDataType);
			final MergeReportItem mri = (MergeReportItem)item;
			MergeConflict conflict = mri.getMergeReportObject();
			// Without a structure conflict the structure result is pinned to the target, and only
			// a real structure conflict takes the branch chosen by the user.
			if (!item.isStructureConflict())
			{
				conflict.setStructureResult(getResponseHandler(), ResultType.TARGET_TYPE);
			}
			else
			{
				conflict.setStructureResult(getResponseHandler(), rt);
			}
			// The content result is set only for a content conflict on a file node that is not an
			// abstract asset, since other nodes have no content to choose.
			if (item.isContentConflict() && MergeUtilities.isFileNode(conflict, compareDataType) && !MergeUtilities.isAbstractAsset(conflict, compareDataType))
			{
				conflict.setContentResult(getResponseHandler(), rt);
			}
			// The tree update is posted to the event dispatch thread because this method runs on
			// MergeThread.
			SwingTask.invokeLater(new Runnable()
														{
            public void run()
            {
                mri.fireUpdate();
            }
        });

		}

		/**
		 * Determine whether to enable this action for the selection provided.
		 */
		public boolean enableFor(MergeSelection selection)
		{
			if (selection == null)
			{
				return false;
			}

			// Unlike the other set actions, this does not check the items, so a mixed selection
			// stays enabled and hierarchy items are skipped at run time.
			DataType type = selection.getDataType();
			//Always disabled on the Result branch.
			//Enabled for other than the Common branch size selected item.
			return (type != DataType.RESULT_BRANCH_TYPE && type != DataType.COMMON_BRANCH_TYPE);
		}

		@Override
		protected String getNameLocalizationKey()
		{
			return "net.lorrerel.GUI.dialogs.merge.MergeActionFactory.SetResultAction.Name";
		}

	}

	/**
	 * This class defines the 'Set Content Result' Action, that controls the action of setting the content for the selected item.
	 */
	private class SetContentResultAction extends AbstractMergeAction
	{
		@Override
		public void actionPerformed(DataType compareDataType, MergeItem item) throws CommandFailedException, OperationVetoException, IOException
		{
			if (!(item instanceof MergeReportItem))
			{
				return; //Nothing to changed for the hierachy item.
			}

			ResultType rt = ResultType.getResultType(compareDataType);
			final MergeReportItem mri = (MergeReportItem)item;
			MergeConflict conflict = mri.getMergeReportObject();
			// A structure result left as manual is replaced by the target, so the chosen content
			// always comes with a defined structure result.
			if (!item.isStructureConflict() || conflict.getStructureResultType() == ResultType.MANUAL_TYPE)
			{
				conflict.setStructureResult(getResponseHandler(), ResultType.TARGET_TYPE);
			}

			conflict.setContentResult(getResponseHandler(), rt);
			SwingTask.invokeLater(new Runnable()
														{
            public void run()
            {
                mri.fireUpdate();
            }
        });

		}

		/**
		 * Determine whether to enable this action for the selection provided.
		 */
		public boolean enableFor(MergeSelection selection)
		{
			if (selection == null)
			{
				return false;
			}
			DataType type = selection.getDataType();
			//Alwayes disabled on the Result branch and for types other than MergeConflict, cause these are the ones that represents content based items.
			if (type == DataType.RESULT_BRANCH_TYPE)
			{
				return false;
			}

			// Every selected item must pass; one hierarchy item or one non-content conflict
			// disables the action for the whole selection. An empty item list enables it.
			MergeItem[] items = selection.getItems();
			for (int i = 0; i < items.length; i++)
			{
				//For MergeItems other than the merge conflict, the action should be disable.
				if (!(items[i] instanceof MergeReportItem))
				{
					return false;
				}

				MergeReportItem item = (MergeReportItem)items[i];
				MergeConflict conflict = item.getMergeReportObject();

				// Disabled when the chosen branch has no database node for the conflict, because
				// there would be no content to take from it.
				if (!item.isContentConflict() || MergeUtilities.getDbNode(conflict, type) == null || MergeUtilities.isAbstractAsset(conflict, type))
				{
					return false;
				}

			}

			return true;
		}

		@Override
		protected String getNameLocalizationKey()
		{
			return "net.lorrerel.GUI.dialogs.merge.MergeActionFactory.SetContentResultAction.Name";
		}

	}

	/**
	 * This class defines the SetStructureResult action, that is responsible to Set the structure result for the selected structure conflict item
	 */
	private class SetStructureResultAction extends AbstractMergeAction
	{
		@Override
		public void actionPerformed(DataType compareDataType, MergeItem item) throws CommandFailedException, OperationVetoException, FileNotFoundException
		{
			if (!(item instanceof MergeReportItem))
			{
				return; //Nothing to do for the hierachy item.
			}

			final MergeReportItem mri = (MergeReportItem)item;
			MergeConflict conflict = mri.getMergeReportObject();
			ResultType rt = ResultType.getResultType(compareDataType);
			conflict.setStructureResult(getResponseHandler(), rt);
			SwingTask.invokeLater(new Runnable()
														{
            public void run()
            {
                mri.fireUpdate();
            }
        });

		}

		/**
		 * Determine whether to enable this action for the selection provided.
		 */
		public boolean enableFor(MergeSelection selection)
		{
			if (selection == null)
			{
				return false;
			}

			DataType type = selection.getDataType();
			//Alwayes disabled on the Result branch.
			//Enabled for other than the Common branch size selected item.
			if (type == DataType.RESULT_BRANCH_TYPE || type == DataType.COMMON_BRANCH_TYPE)
			{
				return false;
			}

			// All items must be structure conflicts; with no items at all the loop does nothing
			// and the action is enabled.
			MergeItem[] items = selection.getItems();
			for (int i = 0; i < items.length; i++)
			{
				//For MergeItems other than the merge conflict, the action should be disable.
				if (!(items[i] instanceof MergeReportItem))
				{
					return false;
				}

				MergeReportItem item = (MergeReportItem)items[i];
				if (!item.isStructureConflict())
				{
					return false;
				}

			}

			return true;
		}

		@Override
		protected String getNameLocalizationKey()
		{
			return "net.lorrerel.GUI.dialogs.merge.MergeActionFactory.SetStructureResultAction.Name";
		}
	}

	/**
	 * Clears the results on the result branch for the selected items and, recursively, for
	 * everything below them.
	 */
	private class ClearResultAction extends AbstractMergeAction
	{
		@Override
		public void actionPerformed(DataType compareDataType, MergeItem item) throws CommandFailedException, OperationVetoException, IOException
		{
			//Recursive: resets the item and all of its children
			if (item instanceof MergeReportItem)
			{
				// Hierarchy items have nothing to reset, but their children are still walked
				// below.
				MergeConflict conflict = ((MergeReportItem)item).getMergeReportObject();
				conflict.resetResult();
				SwingTask.invokeLater(new Runnable()
															{
                public void run()
                {
                    // Reads the item parameter inside the Runnable, which works because it is
                    // effectively final.
                    item.fireUpdate();
                }
            });

			}

			// The recursion depth follows the tree depth; a very deep tree uses an equally deep
			// call stack.
			int n = item.getChildCount();
			for (int i = 0; i < n; i++)
			{
				actionPerformed(compareDataType, (MergeItem)item.getChildAt(i));

			}

		}

		/**
		 * Determine whether to enable this action for the selection provided.
		 */
		public boolean enableFor(MergeSelection selection)
		{
			if (selection == null)
			{
				return false;
			}

			return (selection.getDataType() == DataType.RESULT_BRANCH_TYPE);
		}

		@Override
		protected String getNameLocalizationKey()
		{
			return "net.lorrerel.GUI.dialogs.merge.MergeActionFactory.ClearResultAction.Name";
		}

	}

	private class VisualContentMergeAction extends AbstractMergeAction
	{
		@Override
		public void actionPerformed(DataType type, MergeItem item) throws CommandFailedException, OperationVetoException, IOException
		{
			// enableFor only allows a single MergeReportItem on the result branch, so this cast
			// holds when the action is run from the GUI.
			MergeConflict mergeConflict = ((MergeReportItem)item).getMergeReportObject();

			PlatformFile targetFile = mergeConflict.getLocalFile(getResponseHandler(), DataType.TARGET_BRANCH_TYPE);
			PlatformFile sourceFile = mergeConflict.getLocalFile(getResponseHandler(), DataType.SOURCE_BRANCH_TYPE);
			PlatformFile resultFile = null;
			// An existing manual result is reused so earlier hand edits are kept; in every other
			// case a fresh result file is built.
			if (mergeConflict.getData(DataType.RESULT_BRANCH_TYPE) != null && mergeConflict.getContentResultType() == ResultType.MANUAL_TYPE)
			{
				resultFile = mergeConflict.getLocalFile(getResponseHandler(), DataType.RESULT_BRANCH_TYPE);
			}
			else
			{
				resultFile = mergeConflict.createEmptyResultFile(getResponseHandler());

				// Overwrite the contents of the result file with the common ancestor
				PlatformFile ancestorFile = mergeConflict.getLocalFile(getResponseHandler(), DataType.COMMON_BRANCH_TYPE);
				// When there is no common ancestor the new result file stays empty, and the merge
				// tool starts from nothing.
				if (ancestorFile != null && ancestorFile.exists())
				{
					// The empty file is deleted first so that the copy can create the result file.
					resultFile.deleteFile();
					ancestorFile.copyFile(resultFile);
				}

				// Set the content result
				mergeConflict.setContentResult(resultFile);
			}

			// A manual structure result is set to the target so that the structure result is
			// defined before the content merge.
			if (mergeConflict.getStructureResultType() == ResultType.MANUAL_TYPE)
			{
				//Set the structure result to the target.
				mergeConflict.setStructureResult(this.getResponseHandler(), ResultType.TARGET_TYPE);
			}

			// If the merge result file isn't writable, need to mark it as writable so that it isn't readonly in the visual merge applications
			if (!resultFile.canWrite())
			{
				resultFile.setReadOnly(false);
			}

			// The order is target, source, result; the merge command receives the files in this
			// order.
			File[] files = new File[]{targetFile.toFile(), sourceFile.toFile(), resultFile.toFile()};

			MultipleFilesDataSource mfds = new MultipleFilesDataSource(files);
			try
			{
				if (ActivationUtilities.getCommand("merge", mfds) == null)
				{
					// no application available
					String msg = GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.activation.NoApplicationAvailable", new Object[]{"merge"});
					throw new IOException(msg);
				}
			}
			catch (IOException ex)
			{
				// failed to launch merge application
				mergeConflict.resetResult();
				item.fireUpdate();
				// rethrow exception, for proper handling
				throw ex;
			}

			//This row is used to update the merge item which properties could be reseted.
			item.fireUpdate();
		}

		/**
		 * Determine whether to enable this action for the selection provided.
		 */
		public boolean enableFor(MergeSelection selection)
		{
			if (selection == null)
			{
				return false;
			}

			try
			{
				// Limited to exactly one conflict item on the result branch, since a single merge
				// tool is launched for a single result file.
				if (selection.getDataType() != DataType.RESULT_BRANCH_TYPE || selection.length() != 1 || !(selection.getItems()[0] instanceof MergeReportItem))
				{
					return false;
				}

				MergeItem mergeItem = selection.getItems()[0];
				return mergeItem.isTextBasedContent();
			}
			catch (CommandFailedException ex)
			{
				Log.write(ex);
				// enableFor runs on every selection change, so a failing query shows a dialog each
				// time and leaves the action disabled.
				ShowMessageDialogInvoker.handleException(sourceComponent, ex);
				return false;
			}
		}

		@Override
		protected String getNameLocalizationKey()
		{
			return "net.lorrerel.GUI.dialogs.merge.MergeActionFactory.VisualContentMergeAction.Name";
		}
	}

	/**
	 * Action 'AutoContentMerge' perform the JXDK function 'performAutoContentMerge' on the selected item.
	 * It is only enabled for a single text based content conflict selected on the result branch.
	 */
	private class AutoContentMergeAction extends AbstractMergeAction
	{
		@Override
		public void actionPerformed(DataType type, MergeItem item) throws CommandFailedException, OperationVetoException, FileNotFoundException, IOException
		{
			MergeConflict mergeConflict = ((MergeReportItem)item).getMergeReportObject();
			// A refusal from the handler comes back as an OperationVetoException, which
			// MergeThread passes over without another message.
			mergeConflict.performAutoContentMerge(this.getResponseHandler());

			//This row is used to update the merge item which properties could be reseted.
			item.fireUpdate();
		}

		/**
		 * Determine whether to enable this action for the selection provided.
		 */
		public boolean enableFor(MergeSelection selection)
		{
			if (selection == null)
			{
				return false;
			}

			try
			{
				// Same rule as for the visual merge, and in addition the item has to be a content
				// conflict.
				if (selection.getDataType() != DataType.RESULT_BRANCH_TYPE || selection.length() != 1 || !(selection.getItems()[0] instanceof MergeReportItem))
				{
					return false;
				}

				MergeItem mergeItem = selection.getItems()[0];
				return mergeItem.isContentConflict() && mergeItem.isTextBasedContent();
			}
			catch (CommandFailedException ex)
			{
				Log.write(ex);
				ShowMessageDialogInvoker.handleException(sourceComponent, ex);
				return false;
			}
		}

		@Override
		protected String getNameLocalizationKey()
		{
			return "net.lorrerel.GUI.dialogs.merge.MergeActionFactory.AutoContentMergeAction.Name";
		}

		/**
		 * Creates the response handler used for performing the AutoContentMerge action.
		 */
		@Override
		protected ResponseHandler createResponseHandler()
		{
			return NXNDialogUtilities.createDefaultResponseHandler(sourceComponent, this.getName(), this.getLargeIcon());
		}
	}

	/**
	 * A special OptionPaneUserListener that shows a warning to the user for the 'Merge.Content' event and then vetoes the operation.
	 */
	private class MergeOptionPaneUserListener extends OptionPaneUserListener
	{
		public MergeOptionPaneUserListener(Component parent, String title)
		{
			super(parent, title);
		}

		/**
		 * A "Merge.Content" event is never allowed to go on: the user is warned and the operation
		 * is always vetoed. Other events go to the default listener.
		 */
		public int notifyUser(UserEvent e) throws OperationVetoException
		{
			if ("Merge.Content".equals(e.getID()))
			{
				//If the comming notification event is fired from the event dispatcher thread, we should show the message box in that same thread,
				//otherwise it is shown on the event dispatcher thread and waited for.
				if (SwingUtilities.isEventDispatchThread())
				{
					showMessage();
					throw new OperationVetoException();
				}
				else
				{
					try
					{
						// Blocks the worker until the user closes the warning, so the veto follows
						// after the message has been seen.
						SwingTask.invokeAndWait(new Runnable()
																	{
                        public void run()
                        {
                            showMessage();
                        }
                    });
					}
					catch (InterruptedException ex)
					{
					}
					catch (InvocationTargetException ex)
					{
						Log.write(ex);
						ShowMessageDialogInvoker.handleException(getParent(), ex);
					}
					// The veto is thrown even when showing the message was interrupted or failed.
					throw new OperationVetoException();

				}

			}

			return super.notifyUser(e);
		}

		private void showMessage()
		{
			String msg = GuiLocalization.getInstance().getString("net.lorrerel.JXDK.ErrorMessage.MergeActionFactory.AutoContentMergeAction.Failed");
			JOptionPane.showMessageDialog(getParent(), msg, getTitle(), JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * The view action which displays the one of the revisions of content (conflicting version, or the common ancestor) to the user (if possible)
	 */
	private class ViewAction extends AbstractMergeAction
	{
		@Override
		public void actionPerformed(final DataType type, final MergeItem item) throws CommandFailedException, OperationVetoException
		{
			MergeConflict mergeConflict = ((MergeReportItem)item).getMergeReportObject();

            // The data for the branch is fetched before the local file is asked for; the value
            // returned here is not used.
            mergeConflict.getData(type);
			try
			{
                PlatformFile conflictFile = mergeConflict.getLocalFile(getResponseHandler(), type);
				if (conflictFile == null)
				{
					// enableFor checks that data is present, so a missing file here means the
					// state changed after the action was enabled.
					throw new IllegalStateException("View action should not enabled when no file is exists");
				}
				FileMimeTypeDataSource mtds = new FileMimeTypeDataSource(conflictFile.toFile());

				if (ActivationUtilities.getCommand("view", mtds) == null)
				{
					// no application available
					String msg = GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.activation.NoApplicationAvailable", new Object[]{"view"});
					// No viewer is not an error of the operation: it is reported here and the
					// remaining items still run.
					ShowMessageDialogInvoker.handleException(sourceComponent, new Exception(msg));
				}
			}
			catch (SingleOperationVetoException operationVetoException)
			{
			}
			catch (IOException e)
			{
				Log.write(e);
				ShowMessageDialogInvoker.handleException(sourceComponent, e);
			}
		}

		/**
		 * Determine whether to enable this action for the selection provided.
		 */
		public boolean enableFor(MergeSelection selection)
		{

			if (selection == null)
			{
				return false;
			}

			//Only enabled for a single merge report item.
			if ((selection.length() != 1) || (!(selection.getItems()[0] instanceof MergeReportItem)))
			{
				return false;
			}

			MergeReportItem mergeReportItem = (MergeReportItem)selection.getItems()[0];
			MergeConflict obj = mergeReportItem.getMergeReportObject();

			//making sure that the data is available for the selected branch
            MergeData branchData = obj.getData(selection.getDataType());
            if (branchData == null) {
                return false;
            }
            if (selection.getDataType() == DataType.RESULT_BRANCH_TYPE) {

                // On the result branch the action is enabled only once a content file for the
                // result exists.
                return (obj.getResult().getContentFile() != null);
            } else {

                return ((MergeUtilities.isFileNode(obj, selection.getDataType())) && !MergeUtilities.isAbstractAsset(obj, selection.getDataType()));
            }

		}

		@Override
		protected String getNameLocalizationKey()
		{
			return "net.lorrerel.GUI.dialogs.merge.MergeActionFactory.ViewAction.Name";
		}
	}
}
