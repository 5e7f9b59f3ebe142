/*
 * Sets or removes automatic media copying on a folder by reusing the transcode automation flow.
 * The base executor still runs the warning, the profile lookup and the dialog, while this subclass
 * supplies the copy-media folder key, its timestamp key, the DMS profile class and its own
 * messages. The localized display name read in the constructor feeds every executor message. The
 * three instance keys declared below are what the executor strips from child clips. The executor
 * empties the inherited child-property list, so setting a profile hands an empty list to each
 * child clip.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.JXDK.PropertyKey;

import org.jetbrains.annotations.NonNls;

//------------------------------------------------------------------------------------------------------
/**
* request 'set automatic copy media'
*/

public class SetAutoCopyMediaAction extends SetAutoTranscodeAction
{
	protected String displayName;
	
	public SetAutoCopyMediaAction()
	{
		super();

		putValue("SmallIcon", WorkgroupIconMutator.getAutoCopyMediaIcon(16));
		putValue("LargeIcon", WorkgroupIconMutator.getAutoCopyMediaIcon(48));
		setName(getName());

		this.setShowsDialog(true);
		
		// Read once per action instance and reused by each executor message below; the key takes
		// no arguments.
		displayName = GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.SetAutoCopyMediaAction.Name", new Object[0]);
	}
	protected ActionEnableChecker createEnableChecker()
	{
		AutoCopyMediaFolderFilter filter = new AutoCopyMediaFolderFilter();
		// Passes false as the second argument, where the transcode and transfer actions pass true.
		return new NodeFilterEnableChecker(filter, false);
	}

	protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event)
	{
		return new SetCopyMediaActionExecutor(event);
	}
	
	private class SetCopyMediaActionExecutor extends SetAutoTranscodeAction.SetAutoTranscodeActionExecutor
	{
		public SetCopyMediaActionExecutor(ActionEvent event)
		{
			super(event);
			// Drops the three transcode status keys that the base constructor put into pList, so
			// setProp applies an empty list to each child clip.
			pList.clear();
		}
	
		protected PropertyKey getPropertyKey()
		{
			return AvPropertyKeys.AUTOCOPYMEDIADIRECT;
		}
		
		@NonNls
		protected PropertyKey getServicePropertyKey()
		{
			// Project property read by the base isEnabled as the last copy-media run time; the
			// five-minute idle window is added to it before the action runs without a warning.
			return PropertyKey.get("autocopymediatime", 16);
		}
		
		protected String getProfileClass()
		{	
			// Profile class passed to the DMS lookup in the base getProfile, so the dialog lists
			// copy-media profiles.
			return "com.dratetro.dms.CopyMedia";
		}
		
		protected String getMSGText(String folderName,String profileName)
		{
			// Null means no profile is set, so the message gets only the folder and the display
			// name; otherwise the current profile is added and the display name is also passed as
			// the fourth argument.
			if(profileName == null)
				return GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.SetAutoAction.Dialog.Text", 
					new Object[]{folderName, SetAutoCopyMediaAction.this.displayName});
			else
				return GuiLocalization.getInstance().formatMessage("com.dratetro.workgroup.actions.SetAutoAction.Dialog.Text1", 
					new Object[]{folderName, SetAutoCopyMediaAction.this.displayName,profileName,SetAutoCopyMediaAction.this.displayName});
		}
		
		protected Collection getRemoveProperties()
		{
			ArrayList result = new ArrayList();
			
			result.add(AUTO_NEARLINEARCHIVE_SUCCESS_FORWARD);
			result.add(AUTO_NEARLINE_FAILDE_COUNT);
			result.add(AUTO_NEARLINE_ARCHIVE_COMPLETED_TIME);

			// The base removeProp clears these three keys from each child clip, whether the user
			// removes the profile or replaces it.
			return Collections.unmodifiableCollection(result);
		}
		
		protected String getErrMsg()
		{
			return GuiLocalization.getInstance().formatMessage(
				"com.dratetro.workgroup.actions.SetAutoAction.Dialog.ErrText",
				new Object[]{SetAutoCopyMediaAction.this.displayName});
		}
	};
	
	/**
	 * Instance fields, initialized before the constructor body runs; the executor reads them
	 * through the outer instance.
	 */
	public final PropertyKey AUTO_NEARLINEARCHIVE_SUCCESS_FORWARD = PropertyKey.get("com.dratetro.workgroup.Property.User.AutoCopyStatus",16);
	public final PropertyKey AUTO_NEARLINE_FAILDE_COUNT = PropertyKey.get("AutoCopyMediaFailedCount",0);
	public final PropertyKey AUTO_NEARLINE_ARCHIVE_COMPLETED_TIME = PropertyKey.get("AutoCopyMediaCompletedTime", 0);

	protected String getNameLocalizationKey(){return "com.dratetro.workgroup.actions.SetAutoCopyMediaAction.Dialog.Title";}
	protected String getMnemonicLocalizationKey(){return "com.dratetro.workgroup.actions.SetAutoCopyMediaAction.Mnemonic";}
	
	public static class AutoCopyMediaFolderFilter extends SetAutoArchiveAction.AutoArchiveFolderFilter
	{
		protected Collection<PropertyKey> getRejectList()
		{
			// Hands back archive, transcode, transfer and copy-media result-folder keys as this
			// filter's reject list; unlike the transcode filter, this one adds no extra keys in
			// getKeys.
			return Collections.unmodifiableCollection(
				Arrays.asList(new PropertyKey[]{AvPropertyKeys.AUTOTRANSCODEDIRECT,
					AvPropertyKeys.AUTOARCHIVEDIRECT, AvPropertyKeys.AUTOTRANSFERDIRECT, AvPropertyKeys.AUTOCOPYMEDIARESULTFOLDERS}));
		}
	}
}
