/*
 * Builds on the platform's project creation: the new project is flagged as an archive manager
 * project and, if requested, given a default structure. create(projectName,
 * createDefaultStructure) builds the command and initializes it. execute first runs the inherited
 * creation, then marks and populates the resulting project node.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateProjectCommand;

/**
 * Creates an archive manager project, optionally with its default structure.
 */
public class AvCreateArchiveProjectCommand extends CreateProjectCommand {
	//
	// Constants
	//
	private static final String PROJECTNAME = "AvidAM";

	//
	// Members
	//
	private boolean createDefaultStructure;

	/**
	 * Constructs a Command object
	 */
	AvCreateArchiveProjectCommand() {
		super();
		setName(PROJECTNAME);
	}

	@Override
	public Object execute(ResponseHandler handler, Node context)
	        throws CommandFailedException, OperationVetoException {

		ProjectNode pn = (ProjectNode) super.execute(handler, context);
		if (pn != null) {
			// The flag is stored as the string form of TRUE. It is skipped entirely when creation
			// returned null.
			pn.properties().set(AvPropertyKeys.IS_ARCHIVE_MANAGER_DIRECT, Boolean.TRUE.toString());

			if (createDefaultStructure) {
				CreateArchiveStructureCommand cmd = new CreateArchiveStructureCommand();
				// This runs with the same handler against the new project node, and its return
				// value is ignored.
				cmd.execute(handler, pn);
			}
		}
		return pn;
	}

	/**
	 * Creates an AvCreateArchiveProjectCommand object
	 * 
	 * @return an AvCreateArchiveProjectCommand object
	 */
	public static AvCreateArchiveProjectCommand create() {
		return new AvCreateArchiveProjectCommand();
	}

	public static CreateProjectCommand create(String projectName, boolean createDefaultStructure) {
		AvCreateArchiveProjectCommand param = create();
		// init sets the project name and the flag that execute reads. Without it,
		// createDefaultStructure stays false and no structure is built.
		param.init(projectName, createDefaultStructure);
		return param;
	}

	protected void init(String projectName, boolean createDefaultStructure) {
		super.init(projectName);
		this.createDefaultStructure = createDefaultStructure;
	}
}
