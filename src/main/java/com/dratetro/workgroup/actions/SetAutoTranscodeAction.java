/*
 * Lets the user attach, replace or remove an automation profile on a folder, with transcoding as
 * the default case that the copy-media and transfer actions extend by overriding executor hooks.
 * The executor's performAction first warns when the project's service timestamp is inside the idle
 * window, then reads the folder's current profile and fetches profile names while an operation
 * event is shown. It opens the choice dialog on the Swing thread and then applies the result on
 * the worker thread. removeProp clears the folder key and the status keys on child clips, and
 * setProp writes the new profile and the pList entries. The dialog's outcome reaches the worker
 * through the outer fields userAction and profileSelected.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvClipNodeFilter;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.DMSHelper;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;
import com.dratetro.workgroup.util.InterplayUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractNodeAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.Duration;
import net.lorrerel.common.Instant;

import org.jetbrains.annotations.NonNls;

//------------------------------------------------------------------------------------------------------
/**
* this is the base request 'set automation'
*/

public class SetAutoTranscodeAction extends AbstractNodeAction
{
	public SetAutoTranscodeAction()
	{
		super(null, -1);
		
		putValue("SmallIcon", WorkgroupIconMutator.getAutoTranscodeIcon(16));
		putValue("LargeIcon", WorkgroupIconMutator.getAutoTranscodeIcon(48));
		setName(getName());
		this.setShowsDialog(true);
	}
	
	

	protected ActionEnableChecker createEnableChecker()
	{
		AutoTranscodeFolderFilter filter = new AutoTranscodeFolderFilter();
		return new NodeFilterEnableChecker(filter, true);
	}

	protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event)
	{
		return new SetAutoTranscodeActionExecutor(event);
	}
	
	protected class SetAutoTranscodeActionExecutor extends AsynchronousExecutor
	{
		/**
		 * Entries applied to each child clip by setProp; this constructor maps three transcode
		 * status keys to null, and subclasses clear or replace them in their own constructors.
		 */
		protected PropertyList pList;
		
		public SetAutoTranscodeActionExecutor(ActionEvent event)
		{
			super(event);
			this.pList = new PropertyList();
			pList.clear();
			pList.put(PropertyKey.get("autotrasncoded", 0), null);
			pList.put(PropertyKey.get("autotranscodeerror", 0), null);
			pList.put(PropertyKey.get("com.dratetro.workgroup.Property.User.LastAutoTranscodeStatus", 16), null);
		}
		
		protected boolean showDialog(Component c,Object preparedValue)
		throws CommandFailedException
		{
			// dialog is shown in performAction()
			return true;
		}
	
		protected boolean isEnabled(ProjectNode currentProject) throws CommandFailedException
		{
			// A missing timestamp reads as 0.
			long dateLong = currentProject.properties().direct().getLong(getServicePropertyKey(), 0);
			Instant lastRunningTime = Instant.valueOf(dateLong);
			// Example: with idleTimeInseconds at 300 the duration value is 300 * 1000 = 300000, so
			// for five minutes after the stored run time this returns false and performAction asks
			// the user before going on.
			Instant expDate = lastRunningTime.add(Duration.valueOf(idleTimeInseconds * 1000));
			if(!Instant.now().after(expDate)){
				return false;
			}
			
			return true;
		}

		public void performAction(Node node,ResponseHandler responseHandler)
		throws CommandFailedException,OperationVetoException
		{
			final String folderName;
			final String currentProfile;
			final Object[] profiles;
			
			try
			{
				ProjectNode currentProject = JXDKUtilities.getProjectNode(node);
				responseHandler.fireOperationEvent(node, SetAutoTranscodeAction.this.getName(), true, null,
					1);
				
				// Only a 0 answer from the yes/no prompt lets the action continue; any other value
				// vetoes it.
				if(!isEnabled(currentProject))
				{
					if(0 != responseHandler.fireYesNoUserEvent(node,
						GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.TranscodeAction.disabledWarning",
							new Object[]{SetAutoTranscodeAction.this.getName()}), SetAutoTranscodeAction.this.getName(),
						true, 0))
						throw new OperationVetoException();
				}
			
				// get current profile selection
				folderName = DisplayNameAttribute.getInstance().get(node);
				// Null when the folder has no profile yet, which selects the two-button dialog and
				// the shorter message.
				currentProfile = getProp(node);
				profiles = getProfile(responseHandler,currentProject);
				
				// An empty profile list aborts before any dialog opens, using the subclass's error
				// message.
				if(profiles.length == 0)
					throw new CommandFailedException(getErrMsg());
			}
			finally
			{
				// Ends the progress event on every exit path, including veto and failure, before
				// the dialog is shown.
				responseHandler.fireOperationEvent(null, "", false);
			}
		
			try
			{
				// invokeAndWait blocks this worker thread until the dialog code returns, so
				// userAction and profileSelected are set before they are read below.
				SwingTask.invokeAndWait(
					new Runnable()
					{
						public void run()
						{
							userAction = showProfileDialog(folderName, currentProfile, profiles);
						}
					});
					
				// apply the choice made in the dialog
				if(userAction)
				{
					// Remove leaves profileSelected null, so only the old automation is cleared;
					// Set also clears the old keys first, then writes the new profile, so each
					// child loses the removal keys before pList is applied.
					if(profileSelected == null)
					{
						removeProp(responseHandler,node);
					}
					else
					{
						removeProp(responseHandler,node);
						setProp(responseHandler,node,currentProfile,profileSelected);
					}
					
					// Persists the changes made above, then tells listeners that the folder was
					// updated.
					node.properties().flushAll();
					
					NodeEventModel.getInstance().fireNodeUpdatedEvent(node,
						3);
				}
	            
			}
			catch(InvocationTargetException it)
			{
				throw new CommandFailedException(it.getTargetException());
			}
			catch(Exception e)
			{
				// Any other failure, including a veto or a command failure raised while applying
				// the choice, is rethrown wrapped in CommandFailedException.
				throw new CommandFailedException(e);
			}
		}
		
		/**
		 * Profile class passed to getProfileNames in getProfile; the copy-media action overrides
		 * it to list its own profiles.
		 */
		@NonNls
		protected String getProfileClass(){
			return "com.dratetro.dms.transcodeservice";
		}
		
		@NonNls
		protected PropertyKey getPropertyKey(){
			return AvPropertyKeys.AUTOTRANSCODEDIRECT;
		}
		
		/**
		 * Project property that isEnabled reads as the last run time in a long; each action
		 * supplies its own key.
		 */
		@NonNls
		protected PropertyKey getServicePropertyKey(){
			return PropertyKey.get("autotranscodetime", 16);
		}
		
		protected String getMSGText(String folderName, String profileName)
		{
			if(profileName == null)
				return GuiLocalization.getInstance().formatMessage(
					"com.dratetro.workgroup.actions.SetAutoTranscodeAction.Dialog.Text", new Object[]{folderName});
			else
				return GuiLocalization.getInstance().formatMessage(
					"com.dratetro.workgroup.actions.SetAutoTranscodeAction.Dialog.Text1", new Object[]{folderName, profileName});
		}
		
		/**
		 * Current profile name stored on the folder, or null when none is set.
		 */
		protected String getProp(Node node) throws CommandFailedException
		{
			return node.properties().getString(
				getPropertyKey(),null);
		}
		
		protected boolean showProfileDialog(String folderName,String profileName,Object[] profileList)
		{
			// Setting selection values turns the pane into a pick list of the profiles; the
			// message depends on whether a profile is already set.
			JOptionPane op = new JOptionPane(getMSGText(folderName,profileName));
			op.setSelectionValues(profileList);
			// Without a current profile only Set and Cancel are offered; with one, Remove is added
			// and the list starts on the current profile.
			if(profileName == null)
			{
				op.setOptionType(JOptionPane.OK_CANCEL_OPTION);
				Object[] buttons1 = {
					OPTIONSET,                    
					OPIONCANCEL
				};
				op.setOptions(buttons1);
			}
			else
			{
				op.setOptionType(JOptionPane.YES_NO_CANCEL_OPTION);
				Object[] buttons2 = {
					OPTIONREMOVE,
					OPTIONSET,                    
					OPIONCANCEL
				};
				op.setOptions(buttons2);
				op.setInitialSelectionValue(profileName);
			}
			op.setMessageType(JOptionPane.QUESTION_MESSAGE);
			// Makes Set the default button in both layouts.
			op.setInitialValue(OPTIONSET);
			// createDialog builds a modal dialog, so setVisible blocks until the dialog is closed.
			JDialog dialog = op.createDialog(SelectionManager.getInstance().getFocusedFrame(), SetAutoTranscodeAction.this.getName());
			dialog.setVisible(true);
			
			// Example: pressing Set with profile P chosen stores P, while Remove or Cancel stores
			// null; only Cancel makes this return false, so Remove goes on to removeProp in
			// performAction.
			profileSelected = (OPTIONSET.equals(op.getValue())) ? ((String)op.getInputValue()) : null;			
			return !OPIONCANCEL.equals(op.getValue());
		}
	
		protected String getErrMsg()
		{
			return GuiLocalization.getInstance().getString(
				"com.dratetro.workgroup.actions.SetAutoTranscodeAction.Dialog.ErrText");
		}
		
		/**
		 * Keys removed from each child clip by removeProp; an empty collection makes removeProp
		 * clear only the folder key.
		 */
		protected Collection getRemoveProperties()
		{
			ArrayList result = new ArrayList();
			
			result.add(PropertyKey.get("com.dratetro.workgroup.Property.System.AutoTranscodeStatus", 16));
			result.add(PropertyKey.get("autotrasncoded", 0));
			result.add(PropertyKey.get("autotranscodeerror", 0));
			result.add(PropertyKey.get("LastAutoTranscodeCompletedDate", 16));

			return Collections.unmodifiableCollection(result);
		}
		
		protected void removeProp(ResponseHandler responseHandler,Node node)
		throws CommandFailedException,OperationVetoException
		{
			// The folder key is removed first, so it goes even when no child keys are listed.
			node.properties().remove(getPropertyKey());
			final Collection removeList = getRemoveProperties();
			if(removeList.size() == 0)
				return;
				
			// Children are narrowed to clips, with rendered-effect clips rejected, and then each
			// remaining clip has the listed keys removed.
			AvClipNodeFilter filter = new AvClipNodeFilter();
			filter.reject(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT);
			
			node.children().select(filter).foreach(
				responseHandler,
				new Command()
				{
					public Object execute(ResponseHandler responseHandler,Node node)
					throws CommandFailedException,OperationVetoException
					{
						node.properties().removeAll(removeList);
						return node;
					}
				});
		}
		
		protected void setProp(ResponseHandler responseHandler,Node node,
			final String currentProfile,final String profileSelected)
		throws CommandFailedException,OperationVetoException
		{
			// Overwrites the folder key with the new choice; each clip child, rendered effects
			// excepted, then receives every pList entry.
			node.properties().set(getPropertyKey(),profileSelected);

			AvClipNodeFilter filter = new AvClipNodeFilter();
			filter.reject(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT);

			node.children().select(filter).foreach(
				responseHandler,
				new Command()
				{
					public Object execute(ResponseHandler responseHandler,Node node)
					throws CommandFailedException,OperationVetoException
					{
						node.properties().setAll(pList);
						return node;
					}
				});
	
		}
	
		protected Object[] getProfile(ResponseHandler responseHandler,ProjectNode currentProject) throws CommandFailedException,OperationVetoException
		{
			// The DMS broker host comes from the project's configuration; a null or empty value
			// fails with a message naming the project.
			String DMSHostname = InterplayUtil.getAvidConfigurationPropertyValue(currentProject,"DMSBrokerHost");
			UserAuthentification mAuth = currentProject.getAuthentification();
			if(DMSHostname == null || DMSHostname.length() <= 0)
				throw new CommandFailedException(GuiLocalization.getInstance().formatMessage(
					"com.dratetro.workgroup.DMS.HostPropertyError", new Object[]{currentProject.getName()}));
			
			// Shows a retrieving-profiles message during the broker round trip; the finally block
			// clears the message on every exit.
			responseHandler.fireOperationEvent(currentProject, SetAutoTranscodeAction.this.getName(), true,
				GuiLocalization.getInstance().getString(
				"com.dratetro.workgroup.actions.SetAutoTranscodeAction.getProfile.retrievingDMSProfiles"),
				1);
			
			try
			{
				DMSHelper dms = new DMSHelper();
				// Login, profile lookup and logout run in that order on a new helper; the names
				// come back as a Vector and are returned as a plain array.
				dms.login("Plug-in", DMSHostname, mAuth);
				Vector profiles = dms.getProfileNames(getProfileClass());
				dms.logout();
				return profiles.toArray();
			}
			catch(InvocationTargetException it)
			{
				throw new CommandFailedException(it.getTargetException());
			}
			catch(Exception e)
			{
				throw new CommandFailedException(e);
			}
			finally
			{
				responseHandler.fireOperationEvent(currentProject, SetAutoTranscodeAction.this.getName(), true,"");
			}
		}
	}
	
	/**
	 * Localized once when the class loads; the dialog compares the pressed button against these
	 * same strings, so each button is identified by its text.
	 */
	private static final String
		OPTIONSET = GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.SetAutoTranscodeAction.Dialog.Button.Set"),
		OPTIONREMOVE = GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.SetAutoTranscodeAction.Dialog.Button.Remove"),
		OPIONCANCEL = GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.SetAutoTranscodeAction.Dialog.Button.Cancel");
	
	protected String getNameLocalizationKey(){return "com.dratetro.workgroup.actions.SetAutoTranscodeAction.Dialog.Title";}
	protected String getMnemonicLocalizationKey(){return "com.dratetro.workgroup.actions.SetAutoTranscodeAction.Mnemonic";}
	
	protected static class AutoTranscodeFolderFilter extends SetAutoArchiveAction.AutoArchiveFolderFilter
	{
		/**
		 * Extra keys that getKeys reports beyond the parent's; they are the same three sibling
		 * automation keys as the reject list below.
		 */
		private static final List<PropertyKey> PREFETCH_KEYS = Collections.unmodifiableList(
				Arrays.asList(new PropertyKey[]{AvPropertyKeys.AUTOARCHIVEDIRECT,
				AvPropertyKeys.AUTOTRANSFERDIRECT, AvPropertyKeys.AUTOCOPYMEDIADIRECT}));

		public Collection<PropertyKey> getKeys()
		{
			// Parent keys come first, then the three sibling keys; each call builds a new list and
			// wraps it read-only.
			Collection<PropertyKey> parentKeys = super.getKeys();
			Collection<PropertyKey> results = new ArrayList<PropertyKey>(
					parentKeys.size() + PREFETCH_KEYS.size());
			results.addAll(parentKeys);
			results.addAll(PREFETCH_KEYS);

			return Collections.unmodifiableCollection(results);
		}

		protected Collection<PropertyKey> getRejectList()
		{
			return Collections.unmodifiableList(Arrays.asList(new PropertyKey[]{
					AvPropertyKeys.AUTOARCHIVEDIRECT,
					AvPropertyKeys.AUTOTRANSFERDIRECT, AvPropertyKeys.AUTOCOPYMEDIADIRECT}));
		}
	}

	// profile chosen in the dialog, null when the automation is to be removed
	private String profileSelected;
	// false when the dialog was cancelled
	private boolean userAction;

	/**
	 * Idle window in seconds used by isEnabled: 5 * 60 = 300, which is five minutes.
	 */
	private int idleTimeInseconds = 5*60;
}
