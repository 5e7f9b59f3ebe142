package com.dratetro.workgroup.abplugins.hm;

import java.util.HashMap;
import java.util.Map;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.commands.CreateFolderCommand;

/**
 * The folders of a workgroup: its top folders, found by their mime type (catalogs, incoming media,
 * orphan clips), and folders found or created by name.
 */
public final class AvFolder
{
	private AvFolder()
	{
	}

	/** The child folder with the name, created with the mime type if missing. */
	public static FolderNode createFolderNode(FolderNode parent, String name, String mimeType) throws CommandFailedException, OperationVetoException
	{
		return createFolderNode(parent, name, null, mimeType);
	}

	/** The child folder with the name, created with the display name and mime type if missing. */
	public static FolderNode createFolderNode(FolderNode parent, String name, String displayName, String mimeType)
		throws CommandFailedException, OperationVetoException
	{
		// An existing child folder with that exact name is returned as it is; its mime type and
		// display name are neither checked nor changed. A child with the name that is not a folder
		// does not count, so creation is attempted.
		for (Node child : Algorithms.toCollection(parent.children()))
			if (child instanceof FolderNode && name.equals(child.getName()))
				return (FolderNode) child;
		// The first overload passes a null display name, so only the mime type is set then.
		Map<PropertyKey, Object> properties = new HashMap<PropertyKey, Object>();
		properties.put(PropertyKey.MIMETYPE_DIRECT, mimeType);
		if (displayName != null)
			properties.put(PropertyKey.DISPLAY_NAME_FORWARD, displayName);
		CreateFolderCommand create = CreateFolderCommand.create(name);
		create.setProperties(properties);
		// This runs with the null handler, so creation responses do not reach any caller's
		// handler.
		return create.execute(ResponseHandler.NULL_RESPONSE_HANDLER, parent);
	}

	/** The top folder of the project with the mime type, or null. */
	static FolderNode getTopFolder(ProjectNode project, String mimeType) throws CommandFailedException
	{
		// The first matching top folder wins, and the mime type is compared ignoring case. A
		// folder without the property is read with an empty default, so it never matches a
		// non-empty mime type.
		for (Node child : Algorithms.toCollection(project.children()))
			if (child instanceof FolderNode && mimeType.equalsIgnoreCase(child.properties().getString(PropertyKey.MIMETYPE_DIRECT, "")))
				return (FolderNode) child;
		return null;
	}

	public static FolderNode getCatalogsNode(ProjectNode project) throws CommandFailedException
	{
		return getTopFolder(project, AvConstants.AB_PROPERTY_MIME_TYPE_CATALOG);
	}

	public static FolderNode getAvidDisassociatedMediaNode(ProjectNode project) throws CommandFailedException
	{
		return getTopFolder(project, AvConstants.AB_PROPERTY_MIME_TYPE_AVID_DISASSOCIATEDMEDIA);
	}

	public static FolderNode getWorkspacesNode(ProjectNode project) throws CommandFailedException
	{
		return getTopFolder(project, AvConstants.AB_PROPERTY_MIME_TYPE_WORKSPACE);
	}

	/** The path of the node below its project, by display names: "/Catalogs/News/clip". */
	public static String getPathAsDisplayNames(DbNode node) throws CommandFailedException
	{
		StringBuilder path = new StringBuilder();
		// The walk stops at the project or at the first parent that is not a DbNode, so the
		// project name is not part of the path. A project passed in itself gives an empty path.
		for (Node n = node; n instanceof DbNode && !(n instanceof ProjectNode); n = n.getParent())
			path.insert(0, "/" + n.getDisplayName());
		return path.toString();
	}
}
