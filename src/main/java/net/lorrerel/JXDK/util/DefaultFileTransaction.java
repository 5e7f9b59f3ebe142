package net.lorrerel.JXDK.util;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.platform.DefaultFileDelegate;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

/**
 * This class encapsulates a transaction of a file download.
 */
public class DefaultFileTransaction implements FileTransaction {
    private static final Logger LOG = Logger.getLogger(DefaultFileTransaction.class.getName());

    /**
     * Created next to dest as dest path + uniqueID + ".old"; it holds the previous destination
     * while commit runs.
     */
    private final PlatformFile backupCopy;
    private final PlatformFile downloadCopy;
    private final PlatformFile dest;
    private boolean successful = false;
    private boolean finished = false;

    /**
     * Constructor for DefaultFileTransaction. Hold on to the returned object until the transaction
     * is finished, since finalization rolls it back.
     *
     * @param dest the file that is the destination of the transaction.
     */
    public DefaultFileTransaction(final PlatformFile dest) {
        this(dest, "");
    }

    /**
     * @param dest the file that is the destination of the transaction.
     * @param uniqueID A string added to the temporary file names. It is needed if multiple transactions
     * exist for the same file.
     */
    public DefaultFileTransaction(final PlatformFile dest, String uniqueID) {
        this.dest = dest;

        //replace characters that are not valid in a local file name
        uniqueID = StringUtilities.replaceAll(uniqueID, ":/\\?\"", '_');

        this.backupCopy = PlatformManager.fileFromLocalPath(dest.getPath() + uniqueID + ".old");
        this.downloadCopy = PlatformManager.fileFromLocalPath(dest.getPath() + uniqueID + ".new");

        // Leftovers from an earlier transaction are deleted so that the renames in commit do not
        // collide with them. A failed delete is only logged.
        if(backupCopy.exists()) {
            LOG.log(Level.WARNING, "Deleting backup copy: " + backupCopy);
            try {
                DefaultFileDelegate.getInstance().recursiveDelete(backupCopy);
            } catch(IOException ex) {
                LOG.log(Level.SEVERE, "Failed to delete backup copy: " + backupCopy, ex);
            }
        }

        if(downloadCopy.exists()) {
            LOG.log(Level.WARNING, "Deleting download copy: " + downloadCopy);
            try {
                DefaultFileDelegate.getInstance().recursiveDelete(downloadCopy);
            } catch(IOException ex) {
                LOG.log(Level.SEVERE, "Failed to delete download copy: " + downloadCopy, ex);
            }
        }
    }

    /**
     * @return true if commit() has completed successfully.
     */
    public boolean successful() {
        return this.successful;
    }

    /**
     * @return the file to download into. commit() moves it to the destination.
     */
    public PlatformFile destination() {
        return downloadCopy;
    }

    /**
     * Do not do anything to the files.
     */
    public void abort() {
        // Only marks the transaction finished, so later commit and rollback calls do nothing and
        // the files are left as they are.
        finished = true;
    }

    /**
     * Make the download permanent to dest.getPath().
     * @throws CommandFailedException any problems commiting; the transaction is rolled back.
     */
    public void commit() throws CommandFailedException {
        // After abort, rollback or a successful commit, calling commit again does nothing.
        if(finished) return;

        if(dest.exists()) {
            try {
                // The old destination is moved aside before the new file takes its place, so
                // rollback can restore it.
                dest.renameFile(backupCopy);
            } catch(IOException ex) {
                // rollback runs before the exception is thrown so that the destination is restored
                // while the failure is reported.
                rollback();
                Object[] objects = {dest};
                CommandFailedException cfe = CommandFailedException.format(
                        JXDKLocalization.getInstance(),
                        "net.lorrerel.JXDK.ExceptionMessage.MoveOldToTempFailed",
                        objects);
                cfe.initCause(ex);
                throw cfe;
            }
        }

        try {
            downloadCopy.renameFile(dest);
        } catch(IOException ex) {
            rollback();
            Object[] objects = {dest};
            CommandFailedException cfe = CommandFailedException.format(
                    JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.ExceptionMessage.MoveNewToDestFailed", objects);
            cfe.initCause(ex);
            throw cfe;
        }

        // A backup that cannot be deleted does not fail the commit; the new file is already in
        // place.
        if(backupCopy.exists()) {
            try {
                DefaultFileDelegate.getInstance().recursiveDelete(backupCopy);
            } catch(IOException ex) {
                LOG.log(Level.WARNING, "Can't delete backup copy: " + backupCopy);
            }
        }
        this.successful = true;
        this.finished = true;
    }

    /**
     * Rollback
     */
    public void rollback() {
        // Delete the partial download first, then move the backup back onto dest.
        if(! finished) {
            //Although we leave destination file in a possible inconsistant state. It is the most consistant we can.
            if(downloadCopy.exists()) {
                try {
                    DefaultFileDelegate.getInstance().recursiveDelete(downloadCopy);
                } catch(IOException ex) {
                    LOG.log(Level.SEVERE, "Failed to delete download copy " + downloadCopy, ex);
                }
            }
            if(backupCopy.exists()) {
                try {
                    backupCopy.renameFile(dest);
                } catch(IOException ex) {
                    LOG.log(Level.SEVERE, "Failed to renamed backup copy " + backupCopy, ex);
                }
            }
        }
        // Set even when nothing was done, so that finalize after commit or abort does not undo the
        // work.
        this.finished = true;
    }

    /**
     * An object dropped without commit is rolled back when it is garbage collected.
     */
    protected void finalize() throws Throwable {
        rollback();
        super.finalize();
    }
}
