/*
 * Abstract base that holds the local directory used for merge reports and routes the generic
 * execute call to the subclass's executeGetMergeReport. The directory defaults to the local
 * application data folder, and the merge folder is its "Merge" subdirectory.
 */
package net.lorrerel.JXDK.commands;

import java.io.File;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.merge.MergeReport;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.jetbrains.annotations.NonNls;

public abstract class GetMergeReportCommand implements Param, Command
{
	private PlatformFile file;

    protected GetMergeReportCommand() {
        // Sets the default at construction; setLocalDirectory can replace it later.
        file = getDefaultLocalDirectory();
    }
    
    public Object execute(ResponseHandler handler, Node node)
		throws CommandFailedException, OperationVetoException
    {
		return executeGetMergeReport(handler, node);
	}
	
    public abstract MergeReport executeGetMergeReport(ResponseHandler handler, Node node)
			throws CommandFailedException, OperationVetoException;
    
    public void setLocalDirectory(PlatformFile file) {
        this.file = file;
    }
    
    public PlatformFile getLocalDirectory() {
        return file;
    }
    
    public String getLocalMergeDirectory() {
    	// Builds the path from whatever directory is current. For example, if the local directory
    	// is D, the result is the path of D's child named "Merge".
    	return PlatformManager.fileFromLocalPath(getLocalDirectory(), "Merge").getPath();
    }
    
	/**
	 * @return The default local directory, the local application data folder.
	 */
	protected PlatformFile getDefaultLocalDirectory() {
		File localAppData = FileUtilities.getLocalApplicationDataFolder(false);
		return PlatformManager.fileFromLocalPath(localAppData);
	}
	
	@Override
	public Object clone()
	{
		try {
			// Object.clone copies fields, so the clone shares the same PlatformFile reference; the
			// checked exception is turned into an AssertionError so callers need not handle it.
			return super.clone();
		}
		catch( CloneNotSupportedException ex ) {
			throw new AssertionError(ex);
		}
	}

	/**
	 * Subclasses can extend this to add their own fields to the toString output.
	 */
	protected void appendParams(@NonNls ToStringHelper s)
	{
		s.append("file", file);
	}

	@Override
	public String toString()
	{
		ToStringHelper s = new ToStringHelper(this);
		appendParams(s);
		return s.toString();
	}
}
