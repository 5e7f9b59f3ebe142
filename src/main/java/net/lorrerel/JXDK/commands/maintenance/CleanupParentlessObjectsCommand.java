/*
 * Runs one server-side cleanup of parentless objects for a project and returns the counts the
 * server reports. internalCommand builds a visitor whose visitProject first requires two server
 * capabilities. It then sends a single request carrying doFix as DoRemove and turns the
 * Proccessed, Removed and Restored output values into a Result stored with setResult. A server
 * command failure is logged and rethrown as CommandFailedException.
 */
package net.lorrerel.JXDK.commands.maintenance;

import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;

public class CleanupParentlessObjectsCommand extends AbstractCommand<CleanupParentlessObjectsCommand.Result> {

	private static final Logger LOG = Logger.getLogger(CleanupParentlessObjectsCommand.class.getName());

	/**
	 * Sent to the server as DoRemove; it stays false unless a caller asks for the fix, and
	 * create() with no argument also passes false.
	 */
	private Boolean doFix = false;

	private CleanupParentlessObjectsCommand(Boolean doFix) {
		this.doFix = doFix;
	}

	public static CleanupParentlessObjectsCommand create(Boolean doFix) {
		return new CleanupParentlessObjectsCommand(doFix);
	}

	public static CleanupParentlessObjectsCommand create() {
		return create(false);
	}

	public void setDoFix(Boolean doFix) {
		this.doFix = doFix;
	}

	@Override
	protected AbstractVisitorCommand<Result> internalCommand() {
		return new AbstractVisitorCommand<Result>() {
			@Override
			public void visitProject(ProjectNode projectNode) throws CommandFailedException, OperationVetoException {
				// Both capability checks run before any parameters are built, so an unsupported
				// server fails without any request being sent.
				if (!projectNode.hasCapability(CapabilityType.EXCLUSIVE_ACCESS_CAPABLE)) {
					throw new CommandFailedException("Server does not support execution of " + CleanupParentlessObjectsCommand.class.getSimpleName() + " because it has no required capability \"Exclusive Access\"!");
				}

				if (!projectNode.hasCapability(CapabilityType.VALIDATE_PROPERTY_OBJECTS_CAPABLE)) {
					throw new CommandFailedException("Server does not support execution of " + ValidatePropertyObjectsCommand.class.getSimpleName() + " because it has no required capability \"Validate Property Objects\"!");
				}

				ParamList params = new ParamList();
				params.add("DoRemove", doFix);

				try {
					// A single call with no block iteration; the returned list already holds the
					// final counts.
					ParamList outParams = projectNode.runCommand(getHandler(), "NxNServer_CleanupParentlessObjects", params);
					// Each value is read as text and then parsed, so a non-numeric value raises
					// NumberFormatException, which the catch below does not handle.
					setResult(new Result(
									Integer.parseInt(outParams.get("Proccessed").toString()),
									Integer.parseInt(outParams.get("Removed").toString()),
									Integer.parseInt(outParams.get("Restored").toString())
									)
							);
				} catch (ServerCommandFailedException e) {
					LOG.severe("Could not cleanup parentless objects!");
					throw new CommandFailedException("Could not cleanup parentless objects!", e);
				}

			}


		};
	}

	/**
	 * Value holder filled once from the server reply; it has no setters after construction.
	 */
	public static class Result {
		private Integer processed = 0;
		private Integer removed = 0;
		private Integer restored = 0;

		public Result(Integer processed, Integer removed, Integer restored) {
			this.processed = processed;
			this.removed = removed;
			this.restored = restored;
		}

		public Integer getProcessed() {
			return this.processed;
		}

		public Integer getRemoved() {
			return this.removed;
		}

		public Integer getRestored() {
			return this.restored;
		}

		@Override
		public String toString() {
			return "Result{" +
						   "processed=" + processed +
						   ", removed=" + removed +
						   ", restored=" + restored +
						   '}';
		}
	}
}
