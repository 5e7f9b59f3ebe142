package com.dratetro.workgroup.abplugins.commands.delete;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.PropertyKey;

/**
 * The kinds of assets a delete tells apart: the clip types of the editors (by mime type), other
 * assets, broken links and folders.
 */
public enum AssetType
{
	SEQUENCE(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE), SUBCLIP(AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP),
	STEREOSCOPIC_SUBCLIP(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP), EFFECT(AvConstants.AB_PROPERTY_MIME_TYPE_EFFECT),
	MOTIONEFFECT(AvConstants.AB_PROPERTY_MIME_TYPE_MOTIONEFFECT), GROUP(AvConstants.AB_PROPERTY_MIME_TYPE_GROUP),
	MASTERCLIP(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP), STEREOSCOPIC_MASTERCLIP(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP),
	RENDEREDEFFECT(AvConstants.AB_PROPERTY_MIME_TYPE_RENDEREDEFFECT), ARCHIVED_FILE_ASSET(AvConstants.AB_PROPERTY_MIME_TYPE_ARCHIVED_FILE_ASSET),
	/**
	 * Without a mime type these are never matched by fromMimeType and are not mobs. They are told
	 * apart by node kind, or REGULAR_ASSET as the fallback.
	 */
	REGULAR_ASSET(null), BROKEN_LINK(null), FOLDER_ASSET(null);

	private final String mimeType;

	private AssetType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public String getLocalizedName()
	{
		// The key ends in the constant name, so renaming a constant means renaming its
		// localization key.
		return InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.commands.delete.AssetType." + name());
	}

	/** Whether clips of this type have media files of their own. */
	boolean hasMedia()
	{
		// Only these types have media looked up, both for deletion and for counting in
		// DeleteDataModel.
		return this == MASTERCLIP || this == STEREOSCOPIC_MASTERCLIP || this == RENDEREDEFFECT || this == ARCHIVED_FILE_ASSET;
	}

	/** Whether the assets of this type are mobs of the editors. */
	boolean isMob()
	{
		return mimeType != null;
	}

	static AssetType fromMimeType(String mimeType)
	{
		// Matches ignoring case, first in declaration order. A null or unknown mime type gives
		// REGULAR_ASSET.
		for (AssetType type : values())
			if (type.mimeType != null && type.mimeType.equalsIgnoreCase(mimeType))
				return type;
		return REGULAR_ASSET;
	}

	/** The type of a node: folder, broken link, or by the mime type of its target. */
	static AssetType of(DbNode node) throws CommandFailedException
	{
		// Folders are checked first. A link counts as broken only when its property says so,
		// otherwise not. All other nodes go by the target's mime type, and a missing one gives
		// REGULAR_ASSET.
		if (node instanceof FolderNode)
			return FOLDER_ASSET;
		if (node instanceof LinkNode && node.properties().getBoolean(PropertyKey.LINKBROKEN_DIRECT, false))
			return BROKEN_LINK;
		return fromMimeType(node.properties().getString(PropertyKey.MIMETYPE_FORWARD, ""));
	}
}
