/*
 * Base class for the actions that edit the phonetic integration service configuration. It holds
 * the project node that commands run against, and it offers helpers that fetch and store the whole
 * configuration object. Subclasses call runGetCommand, change the returned object, then pass it to
 * runSetCommand. setProject must be called before either command runs.
 */
package com.dratetro.workgroup.adminplugins.phoneticService;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.AbstractAction;

import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.phonetic.GetPhoneticIntegrationServiceConfigurationCommand;
import net.lorrerel.JXDK.commands.phonetic.SetPhoneticIntegrationServiceConfigurationCommand;
import net.lorrerel.JXDK.services.phonetic.PhoneticIntegrationServiceConfiguration;

public abstract class AbstractPhoneticServiceConfigurationAction extends AbstractAction {

	/**
	 * Stays null until setProject is called; both commands execute against whatever value it holds
	 * at that moment.
	 */
	protected ProjectNode project;


	protected AbstractPhoneticServiceConfigurationAction(String name) {
		super(name);
	}

	public ProjectNode getProject() {
		return project;
	}
	public void setProject(ProjectNode project) {
		this.project = project;
	}

	/**
	 * Only the parents are tested, not the component itself; the method returns the nearest Frame
	 * ancestor, or null when no parent is a Frame.
	 */
	protected Frame getParentFrame(Component component) {
		Component p = component;
		// walk up the parents until a frame is found or there are no more parents
		while ((p = p.getParent()) != null && !(p instanceof Frame)) {
		}

		return (Frame) p;
	}

	protected PhoneticIntegrationServiceConfiguration runGetCommand() throws Exception {
		GetPhoneticIntegrationServiceConfigurationCommand cmd = GetPhoneticIntegrationServiceConfigurationCommand.create();
		// The responses are discarded through NULL_RESPONSE_HANDLER; the configuration arrives as
		// the command's return value.
		return cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, project);
	}

	protected void runSetCommand(PhoneticIntegrationServiceConfiguration conf) throws Exception {
		SetPhoneticIntegrationServiceConfigurationCommand cmd = SetPhoneticIntegrationServiceConfigurationCommand.create(conf);
		cmd.execute(
				ResponseHandler.NULL_RESPONSE_HANDLER, project);
	}
}
