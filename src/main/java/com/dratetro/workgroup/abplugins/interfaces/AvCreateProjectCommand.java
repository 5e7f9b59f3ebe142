/*
 * Builds on the platform's project creation so that each newly created project immediately gets a
 * workgroup structure. create(projectName) builds the command and sets the name through init.
 * execute runs the inherited creation, then runs the structure command on the resulting project
 * node.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CreateProjectCommand;

/**
 * Creates a workgroup project together with its workgroup structure.
 */
public class AvCreateProjectCommand extends CreateProjectCommand {

	//
	// Constants
	//
	private static final String PROJECTNAME = "AvidWG";

	AvCreateProjectCommand() {
		super();
		setName(PROJECTNAME);
	}

	@Override
	public Object execute(ResponseHandler handler, Node context)
	        throws CommandFailedException, OperationVetoException {
		ProjectNode pn = (ProjectNode) super.execute(handler, context);
		// When creation yields null, no structure is built and null is returned unchanged.
		if (pn != null) {
			CreateWorkgroupStructureCommand cmd = new CreateWorkgroupStructureCommand();
			cmd.execute(handler, pn);
		}
		return pn;
	}

	public static AvCreateProjectCommand create() {
		return new AvCreateProjectCommand();
	}
	
	public static CreateProjectCommand create(String projectName) {
		AvCreateProjectCommand param = create();
		param.init(projectName);
		return param;
	}
	
	@Override
	protected void init(String projectName) {
		super.init(projectName);
	}
}
