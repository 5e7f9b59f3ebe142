package net.lorrerel.JXDK.util;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.platform.PlatformFile;

/**
 * This class encapsulates a transaction of a file download.
 */
public interface FileTransaction {
    /**
     * @return true if commit() has completed successfully.
     */
    public abstract boolean successful();

    /**
     * @return the file to download into. commit() moves it to the destination.
     */
    public abstract PlatformFile destination();

    /**
     * Do not do anything to the files.
     */
    public abstract void abort();

    /**
     * Make the download permanent to the destination.
     * @throws net.lorrerel.JXDK.CommandFailedException any problems commiting
     */
    public abstract void commit() throws CommandFailedException;

    /**
     * Rollback
     */
    public abstract void rollback();
}
