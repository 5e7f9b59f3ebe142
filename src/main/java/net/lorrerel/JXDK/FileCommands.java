package net.lorrerel.JXDK;

import net.lorrerel.platform.PlatformFile;

/**
 * Represents a Node that is a File asset in the local filesystem
 */
public interface FileCommands
    {
    /**
     * Returns a localfile for this node
     * @return PlatformFile for this node
     * @throws net.lorrerel.JXDK.CommandFailedException 
     */
    public PlatformFile getLocalFile() 
    	throws net.lorrerel.JXDK.CommandFailedException;
    }
