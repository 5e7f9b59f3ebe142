/*
 * Holds the counts, size, handles and type of one asset type for a row in the asset options tree,
 * and maps that type to an icon looked up in the UIManager defaults.
 */
package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import java.util.Set;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.GUI.model.attributes.FileSize;
import net.lorrerel.JXDK.commands.enhancedDelete.DeletableAssetType;
import net.lorrerel.JXDK.connection.Handle;

import org.jetbrains.annotations.NonNls;

/**
 * Summary of one asset type, shown as a row of the asset options tree table.
 */
public class AssetSummaryBean extends DeleteSummaryBean {
	private Set<Handle> candidates;
	private DeletableAssetType type;
	private Integer count;
	private FileSize size;

	public AssetSummaryBean(boolean selected, @NonNls DeletableAssetType type, Long size, @NonNls Set<Handle> candidates) {
		super(selected);

		this.type = type;
		// Count is the number of candidate handles, so candidates must not be null.
		this.count = candidates.size();
		// A null size leaves the size empty instead of failing.
		if(size != null) {
			this.size = new FileSize(size);
		}
		this.candidates = candidates;
	}

	public Integer getCount() {
		// Folders rows report no count, so that cell stays empty.
		return (DeletableAssetType.Folders.equals(type)) ? null : count;
	}

	public FileSize getSize() {
		return size;
	}

	public Set<Handle> getCandidates() {
		return candidates;
	}

	public DeletableAssetType getType() {
		return type;
	}

	/**
	 * Also serves as the row key that AssetOptionsPanel uses to find and update existing rows.
	 */
	public String getName() {
		return type.toString();
	}

	public Icon getIcon() {
		return getIcon(getType());
	}

	/**
	 * Builds the key as "Tree." + mimeType + "Icon", so "file" looks up "Tree.fileIcon". When that
	 * key has no icon it falls back to Tree.folderIcon.
	 */
	private static Icon getIcon(String mimeType) {
		String key = "Tree." + mimeType + "Icon";
		Icon icon = UIManager.getIcon(key);
		return (icon != null) ? icon : UIManager.getIcon("Tree.folderIcon");
	}

	private static Icon getIcon(DeletableAssetType type) {
		switch (type) {
			case Masterclips:
				return getIcon(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP);
			case Sequences:
				return getIcon(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE);
			case Subclips:
				return getIcon(AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP);
			case Effects:
				return getIcon(AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT);
			case Groups:
				return getIcon(AvConstants.AB_PROPERTY_MIME_TYPE_GROUP);
			case Files:
				return getIcon("file");
			case Folders:
				return getIcon("folder-deldlg");
		}

		// Types not listed in the switch get no icon.
		return null;
	}
}
