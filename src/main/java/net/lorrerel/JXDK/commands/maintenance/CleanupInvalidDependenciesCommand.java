package net.lorrerel.JXDK.commands.maintenance;

import java.util.EventObject;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.util.BlockHandler;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;

/**
 * Runs the server-side invalid dependency cleanup on a project, block by block, and reports
 * processed, found and removed counts. With doCleanup false the server is only asked to find
 * invalid dependencies, so the removed count stays 0.
 */
public class CleanupInvalidDependenciesCommand extends AbstractCommand<CleanupInvalidDependenciesCommand.Result> {
    private static final Logger LOG = Logger.getLogger(CleanupInvalidDependenciesCommand.class.getName());
    
    private boolean doCleanup;
    private ResultListener listener;
    
    private CleanupInvalidDependenciesCommand(boolean doCleanup) {
	setDoCleanup(doCleanup);
    }

    public static CleanupInvalidDependenciesCommand create(boolean doCleanup) {
	return new CleanupInvalidDependenciesCommand(doCleanup);
    }

    public static CleanupInvalidDependenciesCommand create() {
	return create(true);
    }

    public void setDoCleanup(boolean doCleanup) {
	this.doCleanup = doCleanup;
    }
    
    public boolean isDoCleanup() {
	return doCleanup;
    }

    public ResultListener getResultListener() {
        return listener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.listener = resultListener;
    }
    
    public Result executeCleanupInvalidDependencies(ResponseHandler handler, ProjectNode project) throws OperationVetoException, CommandFailedException {
	return execute(handler, project);
    }

    @Override
    protected AbstractVisitorCommand<Result> internalCommand() {
	return new InternalCommand();
    }
    
    private class InternalCommand extends AbstractVisitorCommand<Result> {
	/**
	 * One Result per internal command; each block overwrites its counts, so it always holds the
	 * latest totals sent by the server rather than a sum.
	 */
	Result result = new Result();
	
	@Override
	public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
	    // The command needs a server reporting EXCLUSIVE_ACCESS_CAPABLE; without it the command
	    // fails before any request is sent.
	    if (!node.getConnection().getServerInfo().getCapabilities().contains(CapabilityType.EXCLUSIVE_ACCESS_CAPABLE)) {
		throw new CommandFailedException("Server does not support execution of " + CleanupInvalidDependenciesCommand.class.getSimpleName() + " because it has no required capabilities !");
	    }

	    ParamList inParams = new ParamList();
	    inParams.add("DoCleanup", isDoCleanup());

	    try {
		BlockIteratorUtilities.foreachIterationBlock(getHandler(),
						node,
						"NxNServer_CleanupInvalidDependencies",
						inParams,
						new BlockHandler() {
						    @Override
						    public void handleBlock(ParamList params) throws CommandFailedException, OperationVetoException {
							// The key is spelled "Proccessed" and must be read exactly like this
							// to match the server's output parameter.
							int processed = params.getInt("Proccessed");
							// The server reports the matches under "Removed" even in a dry run, so
							// the value is treated as the found count.
							int found = params.getInt("Removed");
							// Removals only count when cleanup was requested; for example found=7
							// with doCleanup false gives removed=0.
							int removed = (isDoCleanup()) ? found : 0;

							result.update(processed, found, removed);

							if (listener != null) {
							    // The event copies the counts at this moment, so later blocks do
							    // not change an event a listener still holds.
							    ResultEvent resultEvent = new ResultEvent(CleanupInvalidDependenciesCommand.this, result);
							    listener.handleIntermediateResult(resultEvent);
							}

							// Progress advances by 4 per block received.
							getHandler().fireOperationProgressEvent(node, getOperationId(), 4);
						    }
						});

		// The result is only set once every block was handled; a veto skips this and goes to the
		// catch.
		setResult(result);

	    } catch (OperationVetoException ex) {
		// On a veto the listener gets the partial result before the exception is rethrown to the
		// caller.
		if (listener != null) {
		    listener.handleOperationCanceled(result);
		}
		throw ex;
	    }
	}
    }
    
    /**
     * Snapshot of the running counts, sent to a ResultListener after each block.
     */
    public static class ResultEvent extends EventObject {
	private final int processed;
	private final int found;
	private final int removed;
	
	public ResultEvent(CleanupInvalidDependenciesCommand source, Result result) {
	    super(source);
	    processed = result.getTotalProcessedCount();
	    found = result.getTotalFoundCount();
	    removed = result.getTotalRemovedCount();
	}

	public int getProcessed() {
	    return processed;
	}

	public int getFound() {
	    return found;
	}

	public int getRemoved() {
	    return removed;
	}

	@Override
	public String toString() {
	    StringBuilder sb = new StringBuilder(128);
	    sb.append("[");
	    sb.append("processedCount=").append(processed).append(", ");
	    sb.append("foundCount=").append(found).append(", ");
	    sb.append("removedCount=").append(removed).append(", ");
	    sb.append("]");

	    return sb.toString();
	}
    }
    
    /**
     * Latest totals of the cleanup; update replaces the values instead of adding to them, because
     * the server sends running totals.
     */
    public static class Result {
	private int totalProcessedCount = 0;
	private int totalFoundCount = 0;
	private int totalRemovedCount = 0;

	public void update(int processedLocatorsCount, int foundDuplicateLocatorsCount, int removedDuplicateLocatorsCount) {
	    totalProcessedCount = processedLocatorsCount;
	    totalFoundCount = foundDuplicateLocatorsCount;
	    totalRemovedCount = removedDuplicateLocatorsCount;
	}

	public int getTotalProcessedCount() {
	    return totalProcessedCount;
	}

	public int getTotalFoundCount() {
	    return totalFoundCount;
	}

	public int getTotalRemovedCount() {
	    return totalRemovedCount;
	}

	@Override
	public String toString() {
	    StringBuilder sb = new StringBuilder(128);
	    sb.append("\n[");
	    sb.append("totalProcessedCount=").append(totalProcessedCount).append(", ");
	    sb.append("totalFoundCount=").append(totalFoundCount).append(", ");
	    sb.append("totalRemovedCount=").append(totalRemovedCount);
	    sb.append("]");
	    
	    return sb.toString();
	}
    }

    /**
     * Interface for receiving intermediate results of the {@code CleanupInvalidDependenciesCommand}.
     * <p>
     * Specify a {@code ResultListener} implementation on your command if you want to be notified
     * of the processed and found counts while the operation runs.
     * <p>
     * If {@code doCleanup} was {@code true}, the notification will indicate the count of removed invalid
     * dependencies.
     */
    public interface ResultListener {
	/**
	 * Handle an intermediate result.
	 * <p>
	 * This method will be invoked for every block returned by the cleanup invalid dependency 
	 * operation.
	 * @param resultEvent the counts reached so far
	 * @throws OperationVetoException 
	 */
	void handleIntermediateResult(ResultEvent resultEvent) throws OperationVetoException;
	
	/**
	 * Handle a cancelation during execution of the {@code CleanupInvalidDependenciesCommand}.
	 * <p>
	 * This can happen for example in case of user interaction ; when the user cancels the operation.
	 * @param result the result as it was until the command was canceled
	 * @throws OperationVetoException 
	 */
	void handleOperationCanceled(Result result) throws OperationVetoException;
    }
}
