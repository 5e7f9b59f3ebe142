/*
 * Stores update-tracking options on the server, the counterpart of
 * GetUpdatedObjectsStoreOptionsCommand. After the same capability check it serializes the options
 * to XML and sends them as "Options" to "NxNServer_SetUpdatedObjectsOptions". The command result
 * is the same options object that was sent. A serialization or server failure is logged and
 * rethrown as CommandFailedException with its cause.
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
 * Updates PAM server with the new UpdatedObjectsStore options.
 */
public class SetUpdatedObjectsStoreOptionsCommand extends AbstractCommand<UpdatedObjectsStoreOptions> {

	private static final Logger LOG = Logger.getLogger(SetUpdatedObjectsStoreOptionsCommand.class.getName());
	
	/**
	 * Held by reference, and toXml runs only during execution, so changes made to the object after
	 * create are what get sent.
	 */
	private UpdatedObjectsStoreOptions options;
	
	private SetUpdatedObjectsStoreOptionsCommand(final UpdatedObjectsStoreOptions options) {
		this.options = options;		
	}
	
	public static SetUpdatedObjectsStoreOptionsCommand create(final UpdatedObjectsStoreOptions options) {
		return new SetUpdatedObjectsStoreOptionsCommand(options);
	}
	
	@Override
	protected AbstractVisitorCommand<UpdatedObjectsStoreOptions> internalCommand() {
		return new AbstractVisitorCommand<UpdatedObjectsStoreOptions>() {
			@Override
			public void visitProject(final ProjectNode node) 
					throws CommandFailedException, OperationVetoException {
				
				// Fails before serializing or contacting the server when the node lacks
				// IN_USE_FLAG_UPDATES.
				if (!node.hasCapability(CapabilityType.IN_USE_FLAG_UPDATES)) {
					throw new CommandFailedException("Server does not support updates tracking!");
				}
				
				try {
					ParamList params = new ParamList();
					// Serializing inside the try maps a JAXBException to CommandFailedException. A
					// null options object would instead throw an uncaught NullPointerException.
					params.add("Options", options.toXml());
					// The output of the server command is ignored.
					node.runCommand(getHandler(), "NxNServer_SetUpdatedObjectsOptions", params);
					// Returns the local object rather than rereading the options from the server.
					setResult(options);
				} catch (final ServerCommandFailedException e) {
					LOG.severe("Could not set updates options!");
					throw new CommandFailedException("Could not set updates options!", e);
				} catch (final JAXBException e) {
					LOG.severe("Could not serialize UpdatedObjectsStoreOptions: "+e.getMessage());
					throw new CommandFailedException("Could not serialize UpdatedObjectsStoreOptions!", e);
				}
			}
		};
	}
}
