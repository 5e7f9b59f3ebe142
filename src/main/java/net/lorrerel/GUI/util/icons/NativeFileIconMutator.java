/*
 * Replaces a node's icon with a 16-pixel native platform icon when one applies. getMutatorFlags
 * runs a visitor over the node; each visit method either sets a result icon or leaves it unset. A
 * non-null result is stored under a private key, and getIcon then returns that icon instead of the
 * incoming one. The constructor preloads folder, trash and unknown icons, each with a fallback, so
 * the visitor can reuse them for every node.
 */
package net.lorrerel.GUI.util.icons;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.image.RenderedImage;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.GUI.dialogs.localFileView.LocalNode;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DeletedFolderNode;
import net.lorrerel.JXDK.DeletedItemsFolderBaseNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.attributes.LocalFilePathAttribute;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.common.ListBuilder;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class NativeFileIconMutator implements IconMutator {
	private static final String NATIVEFILEICON = "NativeFileIconMutator.nativeFileIcon";

	/**
	 * Depends on the local file path attribute's keys plus the inherited MIME type, since both
	 * feed into which native icon is chosen.
	 */
	private static final List<PropertyKey> KEYS = new ListBuilder<PropertyKey>().addAll(
			LocalFilePathAttribute.getInstance().getKeys()).add(PropertyKey.MIMETYPE_INHERIT).create();

	private Icon nativeFolderIcon;
	private Icon nativeTrashIcon;
	private Icon nativeUnknownIcon;

	public NativeFileIconMutator() {
		try {
			nativeFolderIcon = RendererUtilities.createRenderedImageIcon(PlatformManager.getSpecialIcon(
					PlatformManager.IconType.FOLDER_ICON, 16));
		} catch (Exception e) {
			// Any failure is logged, and the look-and-feel closed-folder icon is used instead.
			Log.writeWarning("Could not load the native 'folder' icon.");
			nativeFolderIcon = UIManager.getIcon("Tree.closedIcon");
		}
		try {
			nativeTrashIcon = RendererUtilities.createRenderedImageIcon(PlatformManager.getSpecialIcon(
					PlatformManager.IconType.TRASH_FULL_ICON, 16));
		} catch (Exception e) {
			Log.writeWarning("Could not load the native 'trash' icon.");
			// Falls back to the folder icon, which at this point may itself be the look-and-feel
			// fallback.
			nativeTrashIcon = nativeFolderIcon;
		}
		try {
			nativeUnknownIcon = RendererUtilities.createRenderedImageIcon(PlatformManager.getSpecialIcon(
					PlatformManager.IconType.UNKNOWN_ICON, 16));
		} catch (Exception e) {
			Log.writeWarning("Could not load the native 'unknown' icon.");
			nativeUnknownIcon = UIManager.getIcon("Tree.leafIcon");
		}
	}

	public Collection<PropertyKey> getKeys() {
		return KEYS;
	}

	public Map<String, Object> getMutatorFlags(Node node, PropertyMap propertyMap, Map<String, Object> mutatorFlags)
			throws CommandFailedException {
		try {
			// Empty visit methods leave the result null, so workspaces, projects, roles, user
			// bases, asset files and links keep the icon they came with.
			Icon icon = new AbstractVisitorCommand<Icon>() {
				public void visitWorkspace(final WorkspaceNode node) throws CommandFailedException, OperationVetoException {
				}

				public void visitProject(final ProjectNode node) throws CommandFailedException, OperationVetoException {
				}

				public void visitRole(final RoleNode node) throws CommandFailedException, OperationVetoException {
				}

				public void visitDeletedItemsFolder(final DeletedItemsFolderBaseNode node) throws CommandFailedException,
						OperationVetoException {
					setResult(nativeTrashIcon);
				}

				public void visitDeletedFolder(final DeletedFolderNode node) throws CommandFailedException,
						OperationVetoException {
					setResult(nativeTrashIcon);
				}

				public void visitFolder(final FolderNode node) throws CommandFailedException, OperationVetoException {
					// Archive folders get no native folder icon and keep their existing one.
					if (!AvUtil.isArchiveNode(node)) {
						setResult(nativeFolderIcon);
					}
				}

				public void visitVersionControlFolder(final VersionControlFolderNode node) throws CommandFailedException,
						OperationVetoException {
					// Uses the local file's own icon only if the file exists and the platform
					// returns an image; otherwise the default visitor handling decides.
					if (node.getLocalFile().exists()) {
						RenderedImage iconImage = node.getLocalFile().getIcon(16);
						if (iconImage != null) {
							setResult(RendererUtilities.createRenderedImageIcon(iconImage));
							return;
						}
					}
					super.visitVersionControlFolder(node);
				}

				public void visitUserBase(final UserBaseNode node) throws CommandFailedException, OperationVetoException {
				}

				@Override
				public void visitNode(final Node node) throws CommandFailedException, OperationVetoException {
					// Only LocalNode instances are handled here; other nodes reaching this
					// fallback get no native icon.
					if (node instanceof LocalNode) {
						File file = ((LocalNode) node).getFile();
						PlatformFile platformFile = PlatformManager.fileFromLocalPath(file);
						RenderedImage iconImage = platformFile.getIcon(16);
						if (iconImage == null) {
							setResult(nativeUnknownIcon);
						} else {
							setResult(RendererUtilities.createRenderedImageIcon(iconImage));
						}
					}
				}

				public void visitAbstractAssetFile(final AbstractAssetFileNode node) throws CommandFailedException,
						OperationVetoException {
				}

				public void visitLink(final LinkNode node) throws CommandFailedException, OperationVetoException {
				}

				public void visitVersionControlFile(final VersionControlFileNode node) throws CommandFailedException,
						OperationVetoException {
					// Files with the bundle MIME type are skipped; all others use the platform
					// icon of their local file, or the unknown icon if the platform has none.
					if (!node.getMimeType().equals("bundle")) {
						PlatformFile platformFile = node.getLocalFile();
						final RenderedImage iconImage = platformFile.getIcon(16);
						if (iconImage == null) {
							setResult(nativeUnknownIcon);
						} else {
							setResult(RendererUtilities.createRenderedImageIcon(iconImage));
						}
					}
				}
			}.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
			// A null result adds no flag, so getIcon passes the original icon through.
			if (icon != null) {
				mutatorFlags.put(NATIVEFILEICON, icon);
			}
			return mutatorFlags;
		} catch (OperationVetoException e) {
			// A veto is wrapped in an AssertionError, so only CommandFailedException leaves this
			// method as a checked failure.
			throw new AssertionError(e);
		}
	}

	public Icon getIcon(Icon icon, Map<String, ?> mutatorFlags) {
		Icon nativeIcon = (Icon) mutatorFlags.get(NATIVEFILEICON);
		if (nativeIcon != null) {
			return nativeIcon;
		} else {
			return icon;
		}
	}
}
