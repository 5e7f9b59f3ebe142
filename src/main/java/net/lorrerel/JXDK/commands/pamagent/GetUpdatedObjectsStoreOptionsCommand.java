/*
 * Reads the server's update-tracking options. After a capability check it runs
 * "NxNServer_GetUpdatedObjectsOptions" with no input parameters and parses the returned "Options"
 * XML string into an UpdatedObjectsStoreOptions, which becomes the command result. A server
 * failure or a parse failure is logged at severe level and rethrown as CommandFailedException with
 * the original as cause.
 */
package net.lorrerel.JXDK.commands.pamagent;

import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.UpdatedObjectsStoreOptions;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;

/**
 * Requests PAM server for the UpdatedObjectsStore options.
 */
public class GetUpdatedObjectsStoreOptionsCommand extends AbstractCommand<UpdatedObjectsStoreOptions> {
	
	private static final Logger LOG = Logger.getLogger(GetUpdatedObjectsStoreOptionsCommand.class.getName());
	
	public static GetUpdatedObjectsStoreOptionsCommand create() {
		return new GetUpdatedObjectsStoreOptionsCommand();
	}

	@Override
	protected AbstractVisitorCommand<UpdatedObjectsStoreOptions> internalCommand() {
		return new AbstractVisitorCommand<UpdatedObjectsStoreOptions>() {
			@Override
			public void visitProject(final ProjectNode node) 
					throws CommandFailedException, OperationVetoException {
				
				// Fails before contacting the server when the node lacks IN_USE_FLAG_UPDATES.
				if (!node.hasCapability(CapabilityType.IN_USE_FLAG_UPDATES)) {
					throw new CommandFailedException("Server does not support updates tracking!");
				}
				
				ParamList params = new ParamList();
				try {
					// The empty input list is replaced by the command's output list.
					params = node.runCommand(getHandler(), "NxNServer_GetUpdatedObjectsOptions", params);
					// The cast expects "Options" to be a String, and a ClassCastException is not
					// caught here. The result is set only if parsing succeeds.
					setResult(UpdatedObjectsStoreOptions.fromXml((String)params.get("Options")));
				} catch (final ServerCommandFailedException e) {
					LOG.severe("Could not get updates options!");
					throw new CommandFailedException("Could not get updates options!", e);
				} catch (final JAXBException e) {
					// The parse error's message is logged, and the exception is attached as the
					// cause.
					LOG.severe("Could not deserialize UpdatedObjectsStoreOptions: "+e.getMessage());
					throw new CommandFailedException("Could not deserialize UpdatedObjectsStoreOptions!", e);
				}
			}
		};
	}

}
