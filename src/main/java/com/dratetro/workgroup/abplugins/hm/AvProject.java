package com.dratetro.workgroup.abplugins.hm;

import com.dratetro.workgroup.abplugins.util.AvConstants;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;

/**
 * The projects folder of a workgroup, in which editor projects and their bins are folders.
 */
public class AvProject
{
	private final ProjectNode project;

	public AvProject(ProjectNode project)
	{
		this.project = project;
	}

	/** The folder with the path ("project/bin/...") below the projects folder, created as needed. */
	public FolderNode create(String path) throws CommandFailedException, OperationVetoException
	{
		// The projects folder is found by its mime type. If it is missing, that is an error; it is
		// never created here.
		FolderNode folder = AvFolder.getTopFolder(project, AvConstants.AB_PROPERTY_MIME_TYPE_PROJECT);
		if (folder == null)
			throw new CommandFailedException("No projects folder in " + project.getName());
		// Empty segments from leading, trailing or doubled slashes are skipped, so "/a//b/" yields
		// a, then b. An empty path returns the projects folder itself.
		for (String name : path.split("/"))
			if (name.length() > 0)
				folder = AvFolder.createFolderNode(folder, name, AvConstants.AB_PROPERTY_MIME_TYPE_FOLDER);
		return folder;
	}
}
