/*
 * Marks a workgroup folder for automatic archiving by reusing the auto-transcode action's flow
 * with archive settings. The executor supplies the archive property key, service key, profile
 * class, messages, and the set of status properties to remove. AutoArchiveFolderFilter enables the
 * action only for version-control folders of the workgroup folder type. The folder must be in a
 * connected project whose user holds the archive/restore permission, must not be an archive node,
 * and must have none of the auto-transcode, result-folder, auto-transfer or auto-copy-media
 * properties set.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.AsynchronousExecutor;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.authorization.SitewidePermission;
import net.lorrerel.JXDK.commands.GetEffectiveSitewidePermissionsCommand;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;

import org.jetbrains.annotations.NonNls;

public class SetAutoArchiveAction extends SetAutoTranscodeAction {

	/**
	 * Instance keys for the completion and failure times. The executor lists them among the
	 * properties to remove.
	 */
	public final PropertyKey AUTO_ARCHIVE_COMPLETED_TIME = PropertyKey.get(
			"AutoArchiveCompletedTime", 16);

	public final PropertyKey AUTO_ARCHIVE_FAILED_TIME = PropertyKey.get(
			"AutoArchiveFailedTime", 16);

	public SetAutoArchiveAction() {
		super();
		setIcon("images/icon_autoarchive.png");
		setLargeIcon("images/icon_autoarchive_large.png");

		setName(getName());

		setShowsDialog(true);
	}

	protected ActionEnableChecker createEnableChecker() {
		AutoArchiveFolderFilter filter = new AutoArchiveFolderFilter();
		return new NodeFilterEnableChecker(filter, false);
	}

	/** {@inheritDoc} */
	protected AsynchronousExecutor createAsynchronousExecutor(ActionEvent event) {
		return new SetAutoArchiveActionExecutor(event);
	}

	private class SetAutoArchiveActionExecutor extends
			SetAutoTranscodeActionExecutor {

		public SetAutoArchiveActionExecutor(ActionEvent event) {
			super(event);
			// Empties the inherited pList after the superclass constructor has run, so nothing
			// that constructor placed in it is kept.
			pList.clear();
		}

		protected PropertyKey getPropertyKey() {
			return AvPropertyKeys.AUTOARCHIVEDIRECT;
		}

		@NonNls
		protected PropertyKey getServicePropertyKey() {
			return PropertyKey.get("autoarchivetime", 16);
		}

		protected String getProfileClass() {
			return "com.dratetro.dms.archive";
		}

		protected String getMSGText(String folderName, String profileName) {

			// A null profile name selects the message that names only the folder. Otherwise the
			// profile name is filled into the message too.
			if (profileName == null) {
				return GuiLocalization
						.getInstance()
						.formatMessage(
								"com.dratetro.workgroup.actions.SetAutoArchiveAction.Dialog.Text",
								new Object[] { folderName });
			} else {
				return GuiLocalization
						.getInstance()
						.formatMessage(
								"com.dratetro.workgroup.actions.SetAutoArchiveAction.Dialog.Text1",
								new Object[] { folderName,
										profileName });

			}
		}

		/**
		 * The failed count and both time keys are returned together as a read-only collection.
		 */
		protected Collection getRemoveProperties() {
			return Collections.unmodifiableCollection(Arrays.asList(new PropertyKey[] {
					AvPropertyKeys.AUTOARCHIVEFAILEDCOUNTFORWARD, AUTO_ARCHIVE_COMPLETED_TIME,
					AUTO_ARCHIVE_FAILED_TIME }

			));
		}

		protected String getErrMsg() {
			return GuiLocalization
					.getInstance()
					.getString(
							"com.dratetro.workgroup.actions.SetAutoArchiveAction.Dialog.ErrText");
		}
	}

	protected String getNameLocalizationKey() {
		return "com.dratetro.workgroup.actions.SetAutoArchiveAction.Name";
	}

	protected String getMnemonicLocalizationKey() {
		return "com.dratetro.workgroup.actions.SetAutoArchiveAction.Mnemonic";
	}

	public static class AutoArchiveFolderFilter extends MimeTypeNodeFilter {

		protected Collection<PropertyKey> PREFETCH_KEYS;

		public AutoArchiveFolderFilter() {
			// Only accept workgroup folders
			accept(AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
			// Filled once, by calling getRejectList during construction. getKeys and check both
			// read it, so an override of getRejectList changes the keys prefetched and the keys
			// that reject a folder.
			PREFETCH_KEYS = getRejectList();
		}

		protected Collection<PropertyKey> getRejectList() {
			return Collections.unmodifiableCollection(Arrays.asList(new PropertyKey[] {
					AvPropertyKeys.AUTOTRANSCODEDIRECT, AvPropertyKeys.AUTORESULTFOLDERS,
					AvPropertyKeys.AUTOTRANSFERDIRECT, AvPropertyKeys.AUTOCOPYMEDIADIRECT }));
		}

		public boolean accept(Node node) throws CommandFailedException {
			if (!super.accept(node)) {
				return false;
			}

			// can only do autoarchive if this is an AB server
			// and the user has permission to do autoarchive
			ProjectNode prj = JXDKUtilities.getProjectNode(node);
			Set<SitewidePermission> sitewidePermissions = null;

			try {
				// Permissions are fetched from the server on every accept call that passes the
				// type filter. A veto is turned into an AssertionError.
				sitewidePermissions = GetEffectiveSitewidePermissionsCommand
						.create().execute(
								ResponseHandler.NULL_RESPONSE_HANDLER, prj);
			} catch (OperationVetoException e) {
				throw new AssertionError(e);
			}

			// skip the action if the archive/restore permission is missing
			if (prj == null
					|| !prj.isConnected()
					|| !sitewidePermissions
							.contains(SitewidePermission.ARCHIVE_RESTORE)) {
				return false;
			}

			if (AvUtil.isArchiveNode(node)) {
				return false;
			}

			// Only accept version control folders that have none of the
			// reject-list properties set.
			if (node instanceof VersionControlFolderNode) {
				// Only version-control folders reach the property check. Every other node type is
				// rejected below.
				return check(node);
			}

			return false;
		}

		public Collection<PropertyKey> getKeys() {
			Collection<PropertyKey> parentKeys = super.getKeys();

			// Sized for both collections up front, and returned read-only with the parent's keys
			// first.
			Collection<PropertyKey> result = new ArrayList<PropertyKey>(
					parentKeys.size() + PREFETCH_KEYS.size());
			result.addAll(parentKeys);
			result.addAll(PREFETCH_KEYS);

			return Collections.unmodifiableCollection(result);
		}

		protected boolean check(Node node) throws CommandFailedException {
			// All reject-list properties are read in one call. A folder with, for example, an
			// auto-transfer value set gets a non-null string for that key and is rejected. Only a
			// folder with all four keys unset passes.
			PropertyMap pmap = node.properties().getAll(PREFETCH_KEYS);

			for (Iterator iter = PREFETCH_KEYS.iterator(); iter.hasNext();) {
				PropertyKey element = (PropertyKey) iter.next();
				if (null != pmap.getString(element, null)) {
					return false;
				}
			}
			return true;
		}

	}
}
