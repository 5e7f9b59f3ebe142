/*
 * Asks the server to find lost file mobs in a project and optionally delete them and their media,
 * reading the reply block by block. visitProject checks the exclusive-access capability, sends the
 * two delete flags and the MaxOut limit, and hands a BlockHandler to BlockIteratorUtilities. For
 * each block, the handler turns the indexed LostFileMobs values into MobEntry objects and
 * classifies their error codes. It then folds the counts into the single Result owned by
 * InternalCommand, notifies an optional ResultListener with a ResultEvent snapshot and fires a
 * progress event. On a veto, the listener receives the partial Result before the exception is
 * rethrown.
 */
package net.lorrerel.JXDK.commands.maintenance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class DeleteLostFileMobsCommand extends AbstractCommand<DeleteLostFileMobsCommand.Result> {
    private static final Logger LOG = Logger.getLogger(DeleteLostFileMobsCommand.class.getName());
    
    /**
     * Labels for media error codes a MobEntry may report; 0 means success and is not listed, so
     * get returns null for it and for any other unlisted code.
     */
    public static final Map<Integer, String> mediaDeletionErrorCodes = new HashMap<Integer, String>();
    /**
     * Filled in the second static block; its single key is the code the block handler counts as
     * cancelled rather than failed.
     */
    public static final Map<Integer, String> mobDeletionErrorCodes;

    
    /**
     * These three settings are read once in visitProject when the request parameters are built, so
     * changing them later does not alter a request already sent.
     */
    private boolean doDeleteMobs;
    private boolean doDeleteMedia;
    private int maxResults;
    /**
     * Optional; when null, blocks are still processed and counted but nobody is notified, and a
     * veto is rethrown without a callback.
     */
    private ResultListener resultListener;
    
    static {
	//System Error Codes
	mediaDeletionErrorCodes.put(Integer.valueOf(2), "File not found");
	mediaDeletionErrorCodes.put(Integer.valueOf(3), "Path not found");
	mediaDeletionErrorCodes.put(Integer.valueOf(5), "Access denied");
	mediaDeletionErrorCodes.put(Integer.valueOf(32), "Sharing violation");
	mediaDeletionErrorCodes.put(Integer.valueOf(53), "Net path not found");
	
    }
    
    static {
	// Static initializers run in source order after the inline initializer above, so both maps are
	// populated before any instance exists.
	mobDeletionErrorCodes = new HashMap<Integer, String>();
	mobDeletionErrorCodes.put(Integer.valueOf(-1986461677), "File mob deletion canceled");
    }
    
    private DeleteLostFileMobsCommand(boolean doDeleteMobs, boolean doDeleteMedia, int maxResults) {
	setDoDeleteMobs(doDeleteMobs);
	setDoDeleteMedia(doDeleteMedia);
	setMaxResults(maxResults);
    }

    //---------------------------------------
    // Getter & Setters
    //---------------------------------------
    
    public boolean getDoDeleteMobs() {
	return doDeleteMobs;
    }
    
    public void setDoDeleteMobs(boolean doDeleteMobs) {
	this.doDeleteMobs = doDeleteMobs;
    }
    
    public boolean getDoDeleteMedia() {
	return doDeleteMedia;
    }
    
    public void setDoDeleteMedia(boolean doDeleteMedia) {
	this.doDeleteMedia = doDeleteMedia;
    }
    
    public int getMaxResults () {
	return maxResults;
    }
    
    public void setMaxResults(int maxResults) {
	this.maxResults = maxResults;
    }
    
    public ResultListener getResultListener() {
        return resultListener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }
    
    /**
     * Creates a new instance of <code>DeleteLostFileMobsCommand</code> with both doDeleteMobs and doDeleteMediaFlag
     * set to true and maxResults set to 100
     * @return a new instance of <code>DeleteLostFileMobsCommand</code>
     */
    public static DeleteLostFileMobsCommand create() {
	return create(true, true, 100);
    }
    
    public static DeleteLostFileMobsCommand create(boolean doDeleteMobs, boolean doDeleteMedia, int maxResults) {
	return new DeleteLostFileMobsCommand(doDeleteMobs, doDeleteMedia, maxResults);
    }
    
    //---------------------------------------

    /**
     * Execute the cleanup of lost file mobs.
     * 
     * <p>
     * A mob error code of 0 means success; known error codes are listed in <code>mobDeletionErrorCodes</code>.
     * </p>
     * <p>
     * A media error code of 0 means success; known error codes are listed in <code>mediaDeletionErrorCodes</code>.
     * </p>
     * @param handler - the <code>ResponseHandler</code> to use to notify for events of the running Command 
     * @param rootNode - the <code>ProjectNode</code> on which this Command will be run on
     * @return the <code>DeleteLostFileMobsCommand.Result</code>
     * 
     * @throws CommandFailedException
     * @throws OperationVetoException
     */
    public Result executeDeleteLostFileMobs(ResponseHandler handler, ProjectNode rootNode) throws CommandFailedException, OperationVetoException {
	return execute(handler, rootNode);
    }
    
    @Override
    protected AbstractVisitorCommand<Result> internalCommand() {
	return new InternalCommand();
    }
    
    private class InternalCommand extends AbstractVisitorCommand<Result> {
	/**
	 * Shared by every block of one execution: each block updates it in place, and the same object
	 * becomes the final result and is also what the cancel callback receives.
	 */
	Result result = new Result();
	
	@Override
	public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
	    if (!node.getConnection().getServerInfo().getCapabilities().contains(CapabilityType.EXCLUSIVE_ACCESS_CAPABLE)) {
		throw new CommandFailedException("Server does not support execution of " + DeleteLostFileMobsCommand.class.getSimpleName() + " because it has no required capabilities !");
	    }

	    ParamList params = new ParamList();
	    params.add("DeleteFileMobs", doDeleteMobs);
	    params.add("DeleteMedia", doDeleteMedia);
	    params.add("MaxOut", maxResults);

	    try {
		BlockIteratorUtilities.foreachIterationBlock(getHandler(),
						node,
						"NxNServer_DeleteLostFileMobs",
						params,
						new BlockHandler() {
						    @Override
						    public void handleBlock(ParamList outParams) throws CommandFailedException, OperationVetoException {
                                                    
							// Total and Proccessed are taken as given for this block;
							// Result.update overwrites rather than adds these two.
							int lostMobCount = outParams.getInt("Total");
							int processedMobCount = outParams.getInt("Proccessed");
							int mobErrorCount = 0;
							int mobCancelledCount = 0;
							int mediaErrorCount = 0;
							
							// Stays the immutable empty list when a block returns no entries, so
							// the listener still gets a non-null list.
							List<ResultEvent.MobEntry> processedMobs = Collections.emptyList();

							int returnedLostMobCount = outParams.getInt("LostFileMobCount");
							// Only a positive LostFileMobCount leads to reading LostFileMobs; zero
							// or a negative count skips entry parsing, and all three error counts
							// stay 0 for this block.
							if (returnedLostMobCount > 0) {
							    ParamList mobsParamList = (ParamList)outParams.get("LostFileMobs");
							    
							    processedMobs = createMobEntries(node, returnedLostMobCount, mobsParamList);
							    for (ResultEvent.MobEntry mobEntry : processedMobs) {
								// Each entry adds to at most one of cancelled or failed, but its
								// media error is counted separately, so one entry can count twice.
								// Example: mob errors 0, the code listed in mobDeletionErrorCodes
								// and 7, with media errors 5, 0, 0, give cancelled 1, failed 1 and
								// media errors 1.
								if (mobEntry.getMobError() == -1986461677) {
								    mobCancelledCount++;
								} else if (mobEntry.getMobError() != 0) {
								    mobErrorCount++;
								}
								
								if (mobEntry.getMediaError() != 0) {
								    mediaErrorCount++;
								}
							    }
							} 

							
							// The per-block error counts are added to the running totals here,
							// which is why they start at 0 for each block.
							result.update(lostMobCount, processedMobCount, mobErrorCount, mediaErrorCount, mobCancelledCount);

							if (resultListener != null) {
							    // The event copies the totals now, so later blocks do not change
							    // it, but it carries only this block's entries.
							    ResultEvent resultEvent = new ResultEvent(DeleteLostFileMobsCommand.this, result, processedMobs);
							    resultListener.handleIntermediateResult(resultEvent);
							}

							// Progress is reported once per block with a value of 1, after the
							// listener has been called.
							getHandler().fireOperationProgressEvent(node, getOperationId(), 1);
                                                    
						    }
						});

		// Reached only when every block was handled; a veto skips this, so no result is set.
		setResult(result);

	    } catch (OperationVetoException ex) {
		// The listener sees the totals of the blocks completed before the veto; rethrowing keeps
		// the cancellation visible to the caller of execute.
		if (resultListener != null) {
		    resultListener.handleOperationCanceled(result);
		}
		throw ex;
	    }
	}

	private List<ResultEvent.MobEntry> createMobEntries(ProjectNode node, int returnedLostMobCount, ParamList mobsParamList) throws CommandFailedException {
	    // Entries are read by index 0 to returnedLostMobCount - 1 from four parallel value lists,
	    // so LostFileMobs must hold that many values under each key.
	    List<ResultEvent.MobEntry> processedMobs = new ArrayList<ResultEvent.MobEntry>(returnedLostMobCount);
	    for (int i = 0; i < returnedLostMobCount; i++) {
		String mobPath = mobsParamList.getString("LostFileMob", i);
		int mobError = mobsParamList.getInt("LostFileMobError", i);
	    
		String mediaPath = mobsParamList.getString("Media", i);
		int mediaError = mobsParamList.getInt("MediaError", i);
		
		processedMobs.add(new ResultEvent.MobEntry(mobPath, mobError, mediaPath, mediaError));
	    }
	    
	    return processedMobs;
	}
    }
    
    public static class Result {
	private int totalLostMobCount = 0;
	private int totalProcessedMobCount = 0;
	private int totalDeleteMobError = 0;
	private int totalDeleteMediaError = 0;
	private int totalDeleteLostMobCancelled = 0;
	
	/**
	 * Example: blocks reporting mob errors 2 and then 1 leave totalDeleteMobError at 3, while
	 * totalProcessedMobCount holds only the last block's Proccessed value.
	 */
	public void update(int lostMobCount, int processedMobCount, int deleteMobError, int deleteMediaError, int deleteLostMobCancelled) {
	    this.totalLostMobCount = lostMobCount;
	    this.totalProcessedMobCount = processedMobCount;
	    this.totalDeleteMobError += deleteMobError;
	    this.totalDeleteMediaError += deleteMediaError;
	    this.totalDeleteLostMobCancelled += deleteLostMobCancelled;
	}

	public int getTotalLostMobCount() {
	    return totalLostMobCount;
	}

	public int getTotalProcessedMobCount() {
	    return totalProcessedMobCount;
	}

	public int getTotalDeleteMobError() {
	    return totalDeleteMobError;
	}

	public int getTotalDeleteMediaError() {
	    return totalDeleteMediaError;
	}

	public int getTotalDeleteLostMobCancelled() {
	    return totalDeleteLostMobCancelled;
	}

	@Override
	public String toString() {
	    StringBuilder sb = new StringBuilder(512);
	    sb.append("[");
	    sb.append("totalLostMobCount=").append(totalLostMobCount).append(", ");
	    sb.append("totalProcessedMobCount=").append(totalProcessedMobCount).append(", ");
	    sb.append("totalDeleteMobError=").append(totalDeleteMobError).append(", ");
	    sb.append("totalDeleteMediaError=").append(totalDeleteMediaError).append(", ");
	    sb.append("totalDeleteLostMobCancelled=").append(totalDeleteLostMobCancelled);
	    sb.append("]");

	    return sb.toString();
	}

	
    }
    
    /**
     * A snapshot of the totals at one block plus that block's entries; the entry list is held by
     * reference, not copied.
     */
    public static class ResultEvent extends EventObject {
	private int lostMobCount;
	private int processedMobCount;
	private int mobErrorCount;
	private int mediaErrorCount;
        private int mobCancelledCount;
	private List<MobEntry> processedMobs;
	
	public ResultEvent(DeleteLostFileMobsCommand source, Result result, List<MobEntry> processedMobs) {
	    super(source);
	    lostMobCount = result.getTotalLostMobCount();
	    processedMobCount = result.getTotalProcessedMobCount();
	    mobErrorCount = result.getTotalDeleteMobError();
	    mediaErrorCount = result.getTotalDeleteMediaError();
	    mobCancelledCount = result.getTotalDeleteLostMobCancelled();
	    this.processedMobs = processedMobs;
	}

	public int getLostMobCount() {
	    return lostMobCount;
	}

	public int getProcessedMobCount() {
	    return processedMobCount;
	}

	public int getMobErrorCount() {
	    return mobErrorCount;
	}
	
	public int getMediaErrorCount() {
	    return mediaErrorCount;
	}

        public int getMobCancelledCount() {
            return mobCancelledCount;
        }
        
	public List<MobEntry> getProcessedMobs() {
	    return processedMobs;
	}

	@Override
	public String toString() {
	    // The initial capacity grows with the entry count to limit resizing; the builder still
	    // expands if entries print longer.
	    StringBuilder sb = new StringBuilder(512 + processedMobs.size() * 16);
	    sb.append("[");
	    sb.append("lostMobCount=").append(lostMobCount).append(", ");
	    sb.append("processedMobCount=").append(processedMobCount).append(", ");
	    sb.append("mobErrorCount=").append(mobErrorCount).append(", ");
	    sb.append("mediaErrorCount=").append(mediaErrorCount).append(", ");
	    sb.append("mobCancelledCount=").append(mobCancelledCount).append(", ");
	    sb.append("processedMobs=").append(processedMobs);
	    sb.append("]");
	    
	    return sb.toString();
	}
	
	/**
	 * One lost file mob as returned in a block: its path and deletion error code, paired by index
	 * with its media path and media error code.
	 */
	public static class MobEntry {
	    private String mobPath;
	    private int mobError;
	    private String mediaPath;
	    private int mediaError;
	    
	    public MobEntry(String mobPath, int mobError, String mediaPath, int mediaError) {
		this.mobPath = mobPath;
		this.mobError = mobError;
		this.mediaPath = mediaPath;
		this.mediaError = mediaError;
	    }
	    
	    public String getMobPath() {
		return mobPath;
	    }

	    public int getMobError() {
		return mobError;
	    }

	    public String getMediaPath() {
		return mediaPath;
	    }

	    public int getMediaError() {
		return mediaError;
	    }

	    @Override
	    public String toString() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("[");
		sb.append("mobPath=").append(mobPath).append(", ");
		sb.append("mobError=").append(mobError).append(", ");
		sb.append("mediaPath=").append(mediaPath).append(", ");
		sb.append("mediaError=").append(mediaError);
		sb.append("]");
		
		return sb.toString();
	    }
	}
    }
    
    /**
     * Interface for receiving intermediate results of the {@code DeleteLostFileMobsCommand}.
     */
    public interface ResultListener {
	/**
	 * Handle an intermediate result.
	 * <p>
	 * This method will be invoked for every block returned by the delete lost mob operation.
	 * @param resultEvent the counts reached so far and the mobs of the current block
	 * @throws OperationVetoException 
	 */
	void handleIntermediateResult(ResultEvent resultEvent) throws OperationVetoException;
	
	/**
	 * Handle a cancelation during execution of the {@code DeleteLostFileMobsCommand}.
	 * <p>
	 * This can happen for example in case of user interaction ; when the user cancels the operation.
	 * @param result the result as it was until the command was canceled
	 * @throws OperationVetoException 
	 */
	void handleOperationCanceled(Result result) throws OperationVetoException;
    }
}
