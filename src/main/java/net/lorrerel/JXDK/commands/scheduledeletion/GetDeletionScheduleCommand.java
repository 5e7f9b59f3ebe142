/*
 * Reads a project's scheduled deletion settings from the server and returns them as a Result. The
 * Result holds the current and the saved DeletionSchedule and a flag for day-based support.
 * executeGetDeletionSchedule hands off to the inherited execute, and the visitor from
 * internalCommand then does the work in visitProject. visitProject checks capabilities, calls the
 * server with an empty parameter list and retries on one error code. It then parses both returned
 * XML strings before publishing the Result through setResult.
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
import net.lorrerel.JXDK.connection.RequiredParameterMissingException;

public class GetDeletionScheduleCommand extends
		AbstractCommand<GetDeletionScheduleCommand.Result> {
	
	private static final Logger LOG = Logger.getLogger(GetDeletionScheduleCommand.class.getName());
	
	/**
	 * Number of retries after the first attempt, so at most four server calls are made.
	 */
	private static final int maxretries = 3;
	
	public static class Result {
		/**
		 * Slot 0 holds the current schedule and slot 1 the saved one, indexed by the constants
		 * below; both stay null until the visitor fills them.
		 */
		private DeletionSchedule [] schedules = new DeletionSchedule[2];
		private boolean byDayCapable = false;
		
		public static final int CURRENT_SCHEDULE = 0;
		public static final int SAVED_SCHEDULE = 1;
		
		/**
		 * The setters are private, so only the enclosing command's visitor can fill a Result;
		 * callers can only read it.
		 */
		private void setbyDayCapable(boolean bydaycapable) {
			byDayCapable = bydaycapable;
		}
		
		public boolean isByDayCapable () {
			return byDayCapable;
		}
		
		private void setCurrentSchedule (DeletionSchedule ds) {
			schedules[CURRENT_SCHEDULE] = ds;
		}
		
		public DeletionSchedule getCurrentSchedule () {

			return schedules[CURRENT_SCHEDULE];
		}
		
		private void setSavedSchedule (DeletionSchedule ds) {
			schedules[SAVED_SCHEDULE] = ds;
		}
		
		public DeletionSchedule getSavedSchedule () {
			return schedules[SAVED_SCHEDULE];
		}
	}

	public static GetDeletionScheduleCommand create () {
		return new GetDeletionScheduleCommand();
	}
	
	public Result executeGetDeletionSchedule(ResponseHandler handler, ProjectNode project)
			throws CommandFailedException, OperationVetoException {			
		return execute (handler, project);
		
	}
	
	@Override
	protected AbstractVisitorCommand<GetDeletionScheduleCommand.Result> internalCommand() {
		return new AbstractVisitorCommand<GetDeletionScheduleCommand.Result>() {

			@Override
			public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
				// Without scheduled deletion support this fails before any server call, with an
				// unchecked exception rather than CommandFailedException.
				if (!node.hasCapability(CapabilityType.SCHEDULED_DELETION_CAPABLE)) {
					throw new IllegalArgumentException("Server does not support Scheduled Deletion!");
				}
				
				boolean bydaycapable = false;
				
				// Day-based support is a separate capability; it is only reported in the Result
				// and does not change the request sent.
				if (node.hasCapability(CapabilityType.SCHEDULED_DELETIONDAYBASED_CAPABLE)) {
					bydaycapable = true;
				}
				
				ParamList inparams = new ParamList();
				ParamList outParams = null;
				
				
				String current = null;
				String saved = null;
				
				boolean succeeded = false;
				int retries = 0;
				while (!succeeded) {
					try {
						outParams = node.runCommand(this.getHandler(), "NxNServer_GetScheduledDeletionOptions", inparams);
						succeeded = true;
					} catch (ServerCommandFailedException e) {
						// Only this error code is retried; any other server failure is wrapped and
						// thrown at once.
						if (e.getErrorCode() == -1986461664) {
							
							if (retries < maxretries) {
								// Server is not ready yet
								LOG.fine("Server is not ready yet. Retrying...");
								retries ++;
								try {
									// The wait grows with each retry: 10 s, then 20 s, then 30 s.
									// A server that never gets ready costs four calls and 60 s of
									// waiting before the else branch throws.
									Thread.sleep(10000*retries);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							} else {
								throw new CommandFailedException(e);
							}
						} else {
							throw new CommandFailedException(e);
						}
					}
				}
				
				Result result = new Result();
				result.setbyDayCapable(bydaycapable);
				

				// Both keys must be present; a missing one aborts with CommandFailedException
				// before anything is parsed.
				try {
					current = (String) outParams.getRequired("Options"); 
					saved = (String) outParams.getRequired("OptionsPrevious");
				} catch (RequiredParameterMissingException rpme) {
					LOG.severe("Required paramter \"Options\" not contained in Server response!" );
					throw new CommandFailedException ("Required paramters \"Options\" or \"OptionsPrevious\" not contained in Server response!", rpme);
				}
				
				DeletionSchedule schedule = null;
				
				// The current schedule is parsed first, so if it is malformed the saved one is
				// never parsed; the parser's IllegalArgumentException is wrapped.
				try {
					schedule = DeletionSchedule.getDeletionScheduleFromXMLString(current);
					
					result.setCurrentSchedule(schedule);
					
				} catch (IllegalArgumentException e) {
					LOG.severe("Exeption while parsing deletion schedule XML from Server!");
					throw new CommandFailedException("Exeption while parsing current deletion schedule XML from Server!" , e) ;
				}
				
				try {
					schedule = DeletionSchedule.getDeletionScheduleFromXMLString(saved);
					
					result.setSavedSchedule(schedule);
					
				} catch (IllegalArgumentException e) {
					LOG.severe("Exeption while parsing deletion schedule XML from Server!");
					throw new CommandFailedException("Exeption while parsing saved deletion schedule XML from Server!", e) ;
				}
				
				
				// Reached only after both schedules have been parsed and stored.
				setResult(result);
			}
			
		};
	}
	
	
}
