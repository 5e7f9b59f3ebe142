/*
 * Sets or removes automatic transfer on a folder through the transcode action's flow. The executor
 * hooks are overridden so that the choices come from the project's enabled workgroup transfer
 * presets instead of a DMS broker lookup. The executor also supplies the transfer folder key, the
 * transfer timestamp key, its own messages, and the transfer status keys that are cleared from or
 * written to child clips. getName is overridden to return the localized title directly, and the
 * base constructor already calls it when it names the action.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvPluginUtils;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.gui.model.WorkgroupTransferPreset;
import com.dratetro.workgroup.gui.util.associations.WorkgroupIconMutator;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.ResponseHandler;

import org.jetbrains.annotations.NonNls;

//------------------------------------------------------------------------------------------------------
/**
* request 'set automatic transfer'
*/

public class SetAutoTransferAction extends SetAutoTranscodeAction
{
	public SetAutoTransferAction()
		throws Exception
	{
		super();

		putValue("SmallIcon", WorkgroupIconMutator.getAutoTransferIcon(16));
		putValue("LargeIcon", WorkgroupIconMutator.getAutoTransferIcon(48));
	}
	

	protected ActionEnableChecker createEnableChecker()
	{
		AutoTransferFolderFilter filter = new AutoTransferFolderFilter();
		return new NodeFilterEnableChecker(filter, true);
	}

	protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event)
	{
		return new SetAutoTransferActionExecutor(event);
	}

	private class SetAutoTransferActionExecutor extends SetAutoTranscodeAction.SetAutoTranscodeActionExecutor
	{
		public SetAutoTransferActionExecutor(ActionEvent event)
		{
			super(event);
			// Replaces the base transcode entries with the transfer success, error and last-status
			// keys, each mapped to null, for setProp to apply to child clips.
			pList.clear();
			pList.put(AvPropertyKeys.AUTOTRANSFESUCCESSDIRECT, null);
			pList.put(AvPropertyKeys.AUTOTRANSFEERRORDIRECT, null);
			PropertyKey LASTAUTOTRANSFESUCCESSFORWARD = PropertyKey.get("com.dratetro.workgroup.Property.User.LastAutoTransferStatus", 16);
			pList.put(LASTAUTOTRANSFESUCCESSFORWARD, null);
		}
	
		protected String getMSGText(String folderName,String profileName)
		{
			if(profileName == null)
				return GuiLocalization.getInstance().formatMessage(
					"com.dratetro.workgroup.actions.SetAutoTransferAction.Dialog.Text", 
					new Object[]{folderName});
			else
				return GuiLocalization.getInstance().formatMessage(
					"com.dratetro.workgroup.actions.SetAutoTransferAction.Dialog.Text1",
					new Object[]{folderName, profileName});
		}
	
		protected String getErrMsg()
		{
			return GuiLocalization.getInstance().getString(
				"com.dratetro.workgroup.actions.SetAutoTransferAction.Dialog.ErrText");
		}
		
		protected PropertyKey getPropertyKey()
		{
			return AvPropertyKeys.AUTOTRANSFERDIRECT;
		}
		
		@NonNls
		protected PropertyKey getServicePropertyKey(){
			// Timestamp key that isEnabled reads to decide whether to warn that a transfer ran
			// within the idle window.
			return PropertyKey.get("autotransfertime", 16);
		}
		
		protected Object[] getProfile(ResponseHandler handler, ProjectNode currentProject)
			throws CommandFailedException
		{
			List presetList = Collections.emptyList();
			try
			{
				// Runs with no broker host check and no progress message, unlike the base lookup.
				presetList = AvPluginUtils.getWorkgroupTransferPresets(currentProject);
			}
			catch(PropertyNotSetException pnse)
			{
				// A project without the presets property yields an empty array, which
				// performAction turns into a failure carrying getErrMsg.
				return new Object[0];
			}
			ArrayList<String> returnList = new ArrayList<String>();
			// Only presets flagged enabled contribute their names; for example, presets A
			// (enabled) and B (disabled) give the list [A].
			for(Object aPresetList : presetList)
			{
				WorkgroupTransferPreset preset = (WorkgroupTransferPreset) aPresetList;
				if(preset.isEnabled)
				{
					returnList.add(preset.name);
				}
			}
			return returnList.toArray();
		}
		
		protected Collection getRemoveProperties()
		{
			ArrayList<PropertyKey> result = new ArrayList<PropertyKey>();
			
			// Keys cleared from each child clip by removeProp when the transfer automation is
			// removed or replaced.
			result.add(PropertyKey.get("com.dratetro.workgroup.Property.System.AutoTransferStatus", 16));
			result.add(AvPropertyKeys.AUTOTRANSFESUCCESSDIRECT);
			result.add(AvPropertyKeys.AUTOTRANSFEERRORDIRECT);
			result.add(PropertyKey.get("LastAutoTransferCompletedDate", 16));
		
			return Collections.unmodifiableCollection(result);
		}	
	}

	/**
	 * Also called from the base constructor's setName before this class's constructor body runs;
	 * it reads only the localization lookup and no fields of this class.
	 */
	public String getName()
	{
		return GuiLocalization.getInstance().getString("com.dratetro.workgroup.actions.SetAutoTransferAction.Dialog.Title");
	}
	
	protected String getNameLocalizationKey(){return "com.dratetro.workgroup.actions.SetAutoTransferAction.Dialog.Title";}
	
	protected static class AutoTransferFolderFilter extends SetAutoArchiveAction.AutoArchiveFolderFilter
	{
		protected Collection<PropertyKey> getRejectList()
		{
			// Hands back the archive, transcode and copy-media keys as this filter's reject list,
			// and adds no extra keys in getKeys as the transcode filter does.
			return Collections.unmodifiableList(
				Arrays.asList(new PropertyKey[]{
				AvPropertyKeys.AUTOARCHIVEDIRECT,
					AvPropertyKeys.AUTOTRANSCODEDIRECT,
					AvPropertyKeys.AUTOCOPYMEDIADIRECT}));
		}
	}
}
