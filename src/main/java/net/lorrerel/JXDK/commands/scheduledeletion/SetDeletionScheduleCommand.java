/*
 * Sends a DeletionSchedule to the server as the project's new scheduled deletion settings.
 * executeSetDeletionSchedule runs the inherited execute, and the visitor's visitProject checks the
 * capability. It then serializes the schedule to XML and sends it under the "Options" key. The
 * result is the same schedule object that was passed to create.
 */
package net.lorrerel.JXDK.commands.scheduledeletion;

import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;

public class SetDeletionScheduleCommand extends AbstractCommand<DeletionSchedule> {
	
	private static final Logger LOG = Logger.getLogger(SetDeletionScheduleCommand.class.getName());
	
	private DeletionSchedule schedule = null;
	
	/**
	 * Private, so create is the only entry point, and this null check means the visitor never sees
	 * a null schedule.
	 */
	private SetDeletionScheduleCommand (final DeletionSchedule schedule) {
		if (schedule == null) {
			throw new IllegalArgumentException("schedule is null");
		}
		this.schedule = schedule;
	}
	
	/**
	 * 
	 * @param schedule
	 * Cannot be null
	 * @return
	 */
	public static SetDeletionScheduleCommand create (final DeletionSchedule schedule) {
		return new SetDeletionScheduleCommand(schedule);
	}
	
	public DeletionSchedule executeSetDeletionSchedule (ResponseHandler handler, ProjectNode project) throws CommandFailedException, OperationVetoException {
		return execute(handler, project);
		
	}

	/* (non-Javadoc)
	 * @see net.lorrerel.JXDK.commands.AbstractCommand#internalCommand()
	 */
	@Override
	protected AbstractVisitorCommand<DeletionSchedule> internalCommand() {
		return new AbstractVisitorCommand<DeletionSchedule> (){

			/* (non-Javadoc)
			 * @see net.lorrerel.JXDK.commands.AbstractVisitorCommand#visitProject(net.lorrerel.JXDK.ProjectNode)
			 */
			@Override
			public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
				if (!node.hasCapability(CapabilityType.SCHEDULED_DELETION_CAPABLE)) {
					throw new CommandFailedException("Server does not support Scheduled Deletion!");
				}
				
				// The schedule is serialized at execution time, so changes made to it between
				// create and execute are what get sent.
				String xml = schedule.getXMLString();
				
				ParamList params = new ParamList();
				params.add("Options", xml);
				
				try {
					node.runCommand(this.getHandler(), "NxNServer_SetScheduledDeletionOptions", params);
					// Set only after the call returns, so a failed call leaves no result; a server
					// error is logged and rethrown as CommandFailedException.
					setResult(schedule);
				} catch (ServerCommandFailedException e) {
					LOG.severe("Could net set deletion schedule!");
					throw new CommandFailedException ("Could net set deletion schedule!", e);
				}
			}
			
		};
	}
}
