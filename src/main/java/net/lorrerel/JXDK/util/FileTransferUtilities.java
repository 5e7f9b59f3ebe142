/*
 * Connects local files with the server's file transfer service for version-controlled nodes. It
 * downloads and uploads single files or ZIP archives after checking disk space and write access,
 * and it reads or writes file sizes, times and read-only flags. Platform failures arrive as
 * IOException and are wrapped into localized CommandFailedException. A non-positive file time goes
 * to a yes/no user event through the ResponseHandler, and a refusal raises a veto. Read-only and
 * writable changes can register a FileStateRollbackHandler on the node's current transaction, so
 * that a rollback reapplies the opposite state.
 */
package net.lorrerel.JXDK.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Stack;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKLocalization;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.SingleOperationVetoException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.cache.LocalPropertyCache;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.BundleOverwritePolicy;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.OverwritePolicy;
import net.lorrerel.JXDK.connection.ActivityInfo;
import net.lorrerel.JXDK.connection.Transaction;
import net.lorrerel.JXDK.events.FileOperationEvent;
import net.lorrerel.JXDK.events.TransactionEvent;
import net.lorrerel.JXDK.events.TransactionListener;
import net.lorrerel.JXDK.services.FileTransferIncompleteException;
import net.lorrerel.JXDK.services.FileTransferService;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Pair;
import net.lorrerel.common.StreamUtilities;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.common.l10n.Localization;
import net.lorrerel.common.zip.ZipEntryUtilities;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFile.MetaDataKey;
import net.lorrerel.platform.PlatformFile.VolumeInformationKey;
import net.lorrerel.platform.PlatformManager;

import org.jetbrains.annotations.NonNls;

/**
 * Holds static helpers only, and the private constructor keeps the class from being instantiated.
 */
public class FileTransferUtilities {
/**
 * Logger instance
 */
    @SuppressWarnings("hiding")
    private static final Logger LOG = Logger.getLogger(FileTransferUtilities.class.getName());
    /**
     * Used in place of a non-positive file time once the user agrees to continue. It is built with
     * the default time zone when the class loads, so it is always a positive epoch value.
     */
    private static final Date INVALID_TIME_REPLACEMENT_DATE = new GregorianCalendar(2000,0,1).getTime();
    /**
     * ZIP deflate level used by createArchive, read once from configuration. The default of 0
     * stores entries without compression.
     */
    private static final int COMPRESSION_LEVEL = Configuration.getInstance().getInt("net.lorrerel.JXDK.util.FileTransferUtilities.compressionLevel", 0);

    
    private FileTransferUtilities() {
        // prevent instanciation
    }
    
    /**
     * Returns nothing and works through side effects. It creates the parent directory, requires
     * expectedSize free bytes and write access there, fetches the file, and then reapplies stored
     * file attributes. With no parent directory the three checks are skipped. An incomplete
     * transfer and any other IOException each become a CommandFailedException with the original
     * exception as its cause.
     */
    public static void downloadFile(DbNode node, ResponseHandler responseHandler, URL serverURL, PlatformFile localFile, long expectedSize) throws CommandFailedException, OperationVetoException {
        try {
            // The path is canonicalized first, so the parent checks, the transfer and the
            // attribute restore all act on the resolved location rather than on a relative or
            // linked path.
            localFile = PlatformManager.fileFromLocalPath(localFile.getCanonicalPath());
            PlatformFile parent = localFile.getParentPlatformFile();

            if (parent != null) {
                // The directory must exist before its volume and write access can be queried, so
                // creation comes first.
                safeMkdirs(parent);
                checkClientFreeSpace(node, parent, expectedSize);
                checkPermissions(parent);
            }

            node.getConnection().getFileTransferService(serverURL).getFile(responseHandler, serverURL, localFile);

            long downloadFileSize = getFileSize(localFile);
            // Checked only when Java assertions are enabled. An expectedSize of -1 marks the size
            // as unknown and skips the comparison.
            assert expectedSize == -1 || downloadFileSize == expectedSize : "File size of '"+localFile+"' after download differs: local=" + downloadFileSize + ", expected=" + expectedSize;

            // Attributes are restored only after the content is on disk. Restoring them earlier
            // could let the transfer overwrite them.
            AttributeSupport support = createAttributeSupport(node);
            support.restoreFileAttributes(responseHandler, localFile);
        } catch (FileTransferIncompleteException e) {
            // An incomplete transfer gets its own message, which names only the local file.
            Object[] objects = {localFile};
            CommandFailedException cmdEx = CommandFailedException.format(JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ExceptionMessage.DownloadSizeDiffers", objects);

            cmdEx.initCause(e);
            throw cmdEx;
        } catch (IOException e) {
            Object[] objects = {localFile, serverURL, e};

            CommandFailedException cmdEx = CommandFailedException.format(JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ExceptionMessage.DownloadFailed", objects);

            cmdEx.initCause(e);
            throw cmdEx;
        }
    }

    /**
     * Throws the insufficient-privileges error when the directory cannot be written. Callers
     * invoke it after safeMkdirs, so a missing directory is not the reason for a failure here.
     */
    private static void checkPermissions(PlatformFile parent) throws CommandFailedException {
        if (!parent.canWrite()) {
            Object[] objects = {parent};
            throw CommandFailedException.format(JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ErrorMessage.General.InsuffientPrivileges", objects);
        }
    }

    /**
     * Compares the volume's free bytes with the bytes about to be written. If the free space is
     * unknown (null), the check is skipped. Example: 500 free bytes with expectedSize 1024 fails,
     * while an expectedSize of -1 passes whenever free space is zero or more.
     */
    private static void checkClientFreeSpace(DbNode node, PlatformFile parent, long expectedSize) throws CommandFailedException, IOException {
        Long freeSpace = parent.getVolumeInformation(VolumeInformationKey.VOLUME_FREE_SPACE);
        if (freeSpace != null && freeSpace < expectedSize) {
            String volumeName = parent.getVolumeInformation(VolumeInformationKey.VOLUME_NAME);
            String mountPath = parent.getVolumeInformation(VolumeInformationKey.VOLUME_MOUNT_POINT);
            // An empty name counts as missing, so the label falls back to the mount point alone
            // instead of an empty name followed by the mount point in parentheses.
            if (volumeName != null && volumeName.length() == 0) {
                volumeName = null;
            }

            // The label is chosen in this order: both parts give name(mount), one part gives just
            // that part, and neither gives the directory path.
            String volumeInfo;
            if (volumeName == null && mountPath == null) {
                volumeInfo = parent.getPath();
            } else if (volumeName != null && mountPath != null) {
                volumeInfo = volumeName + "(" + mountPath + ")";
            } else {
                volumeInfo = volumeName != null ? volumeName : mountPath;
            }

            // Both sizes are converted to human-readable units before going into the localized
            // message.
            Object[] params = {volumeInfo, node.getName(), StringUtilities.convertToOptimalFileSize(expectedSize), StringUtilities.convertToOptimalFileSize(freeSpace)};
            Object[] objects = params;

            throw CommandFailedException.format(JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ErrorMessage.General.InsuffientSpace", objects);
        }
    }
    
    /**
     * Checks server free space first, so a server without enough room fails before any bytes are
     * sent. File attributes are stored only after a successful transfer. handleIOException always
     * throws, so the attribute step is never reached after an IOException.
     */
    public static void uploadFile(DbNode node, ResponseHandler responseHandler, PlatformFile localFile, URL serverURL) throws CommandFailedException, OperationVetoException {
        try {
            // A failure here is a CommandFailedException and passes straight through, because only
            // IOException is caught below.
            checkServerFreeSpace(node, localFile, serverURL);

            FileTransferService service = node.getConnection().getFileTransferService(serverURL);
            service.putFile(responseHandler, localFile, serverURL);
        } catch (IOException e) {
            handleIOException(localFile, serverURL, e);
        }

        AttributeSupport support = createAttributeSupport(node);
        support.storeFileAttributes(responseHandler, localFile);
    }

    /**
     * Always ends by throwing. Callers rely on this to skip the code that follows their catch
     * block.
     */
    private static void handleIOException(PlatformFile localFile, URL serverURL, IOException e) throws CommandFailedException {
        Object[] objects = {localFile, serverURL, e};

        CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
            "net.lorrerel.JXDK.ExceptionMessage.UploadFailed", objects);

        cfe.initCause(e);
        throw cfe;
    }
    
    /**
     * Gives the caller a look at the underlying IOException of a failed upload, then rethrows the
     * same CommandFailedException. The handler can observe the failure but cannot suppress it.
     * Failures whose cause is not an IOException reach the caller without invoking the handler.
     */
    public static void uploadFile(DbNode node, ResponseHandler responseHandler, PlatformFile localFile, URL serverURL, IOExceptionHandler handler) throws CommandFailedException, OperationVetoException {
        try {
            uploadFile(node, responseHandler, localFile, serverURL);
        } catch (CommandFailedException e) {
            Throwable cause = e.getCause();
            if (cause != null && cause instanceof IOException) {
                handler.handle((IOException)cause);
            }

            throw e;
        }
    }

    /**
     * A server free space of -1 means unknown and disables the check. Example: a 2048-byte file
     * against 1024 free bytes fails, naming the server host and the file. An IOException from the
     * free-space query becomes a generic localized failure. A failure to read the local size
     * passes through with its own message.
     */
    public static void checkServerFreeSpace(DbNode node, PlatformFile localFile, URL serverURL) throws CommandFailedException {
        try {
            FileTransferService service = node.getConnection().getFileTransferService(serverURL);
            long serverFreeSpace = service.getServerFreeSpace(serverURL);
            long localBytes = getFileSize(localFile);
            if (serverFreeSpace != -1 && localBytes > serverFreeSpace) {
                Object[] params = {serverURL.getHost(), localFile.getName(), StringUtilities.convertToOptimalFileSize(localBytes),  StringUtilities.convertToOptimalFileSize(serverFreeSpace)};
                Object[] objects = params;

                throw CommandFailedException.format(JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.ErrorMessage.General.InsuffientSpaceServer", objects);
            }
        } catch (IOException ex) {
            String error = JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.ErrorMessage.General.GetServerFreeSpaceFailed");
            throw new CommandFailedException(error, ex);
        }
    }

    /**
     * This protected factory is the only place the attribute helper is built. Both downloadFile
     * and uploadFile obtain their AttributeSupport through it.
     */
    protected static AttributeSupport createAttributeSupport(DbNode node) {
        return new AttributeSupport(node);
    }

    /**
     * Rewrites a text file with the platform line separator. readLine accepts \n, \r or \r\n as a
     * terminator, and every line is written back followed by line.separator, so the result always
     * ends with a separator. The output goes to a new temporary file in the same directory, which
     * then replaces the input. Both reading and writing use the default charset.
     */
    public static void convertFile(PlatformFile inputFile) throws IOException {
        int i = 0;

        PlatformFile outputFile;
        // Tries numbered names from 0 upward until createNewFile succeeds. An existing file in the
        // directory is therefore never reused or overwritten.
        do {
            String fileName = "nxn"+i+".tmp";
            outputFile = PlatformManager.fileFromLocalPath(inputFile.getParent(), fileName);
            i++;
        } while (!outputFile.createNewFile());

        String newLine = System.getProperty("line.separator");
        BufferedReader in = null;
        BufferedWriter out = null;

        long startTime = System.currentTimeMillis();
        try {
            in = new BufferedReader(new InputStreamReader(inputFile.getInputStream()));
            out = new BufferedWriter(new OutputStreamWriter(outputFile.getOutputStream()));

            String line;
            while ((line = in.readLine()) != null) {
                out.write(line);
                out.write(newLine);
            }
        } catch (IOException ex) {
            // On a read or write failure, both streams are closed and the partial output is
            // deleted before the exception is rethrown.
            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }

            outputFile.deleteFile();
            throw ex;
        }

        in.close();
        out.close();

        // Timing and speed are computed only when FINE logging is enabled.
        if (LOG.isLoggable(Level.FINE)) {
            long dt = System.currentTimeMillis() - startTime;

            LOG.log(Level.FINE, "Converted " + inputFile + " to " + outputFile + " in " + dt + " ms");
            // Skipped when dt is 0 to avoid dividing by zero. Example: 2,048,000 bytes in 1000 ms
            // gives 2048000*1000/(1000*1024) = 2000 kB/s.
            if (dt != 0) {
                long length = outputFile.getMetaData(MetaDataKey.LENGTH);
                LOG.log(Level.FINE, "Processing speed: "+(length*1000)/(dt*1024)+"kB/s");
            }
        }
        
        // The input is deleted before the rename. If the rename then fails, the converted temp
        // copy is kept, because it is the only remaining copy of the content.
        try {
            inputFile.deleteFile();
            outputFile.renameFile(inputFile);
        } catch (IOException ex) {
            // If the input still exists, the failure happened before or during its deletion. The
            // temporary copy is then a redundant duplicate and is removed.
            if (inputFile.exists()) {
                outputFile.deleteFile();
            }
            throw ex;
        }
    }

    /**
     * Fills the caller's modTime and creationTime Date objects in place rather than returning
     * values. When getModTimeFromDisk is false, modTime keeps the value the caller passed in, and
     * only the creation time comes from disk. Each non-positive result goes through its own yes/no
     * user event, and a no answer vetoes the whole operation.
     */
    public static void getFileTimes(DbNode node, ResponseHandler responseHandler, PlatformFile file, Date modTime, Date creationTime, boolean getModTimeFromDisk) throws CommandFailedException, OperationVetoException {
        try {
            final int INDEX_MODIFICATION_TIME = 0;
            final int INDEX_CREATION_TIME = 1;

            // Both times come from a single metadata call. The array positions follow the order of
            // the keys, which the two index constants mirror.
            Object[] times = file.getMetaData(new MetaDataKey[] {MetaDataKey.MODIFICATION_TIME, MetaDataKey.CREATION_TIME});
            if (getModTimeFromDisk) {
                modTime.setTime(((Date)times[INDEX_MODIFICATION_TIME]).getTime());
            }

            // set creation time to modification time if not available
            if (times[INDEX_CREATION_TIME] == null) {
                times[INDEX_CREATION_TIME] = times[INDEX_MODIFICATION_TIME];
            }
            
            // If the creation time is missing, the on-disk modification time is used even when
            // getModTimeFromDisk is false and modTime holds the caller's value.
            creationTime.setTime(((Date)times[INDEX_CREATION_TIME]).getTime());
        } catch (IOException ex) {
            Object[] objects = {file};

            CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ExceptionMessage.GetFileTimeFailed", objects);

            cfe.initCause(ex);
            throw cfe;
        }

        // Some file systems return negative modification time
        if (modTime.getTime() <= 0) {
            LOG.log(Level.SEVERE, "File system returned negative modification time for file: '" + file+"'");
            Object[] messageOptions = {file};

            if (responseHandler.fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(), "General.LMOTInvalid", messageOptions, true) != ResponseHandler.IDYES) {
                throw new OperationVetoException();
            }

            modTime.setTime(INVALID_TIME_REPLACEMENT_DATE.getTime());
        }

        // Some file systems return negative creation time.
        // Handled like the modification time.
        if (creationTime.getTime() <= 0) {
            LOG.log(Level.SEVERE, "File system returned negative creation time for file: '" + file+"'");
            Object[] messageOptions = {file};

            if (responseHandler.fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(), "General.LCRTInvalid", messageOptions, true) != ResponseHandler.IDYES) {
                throw new OperationVetoException();
            }

            // Copies modTime after its own correction above, which always leaves it positive. So
            // this path never stores a non-positive creation time.
            creationTime.setTime(modTime.getTime());
        }
        
    }

    /**
     * Returns the file length in bytes from metadata. An IOException becomes a localized failure
     * that names the file.
     */
    public static long getFileSize(PlatformFile file) throws CommandFailedException {
        try {
            return file.getMetaData(MetaDataKey.LENGTH);
        } catch (IOException ex) {
            Object[] objects = {file};
            CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ExceptionMessage.GetFileSizeFailed", objects);

            cfe.initCause(ex);
            throw cfe;
        }
    }

    /**
     * Uses the same wrapping as getFileSize and reuses the message for failed time reads.
     */
    public static Date getModificationTime(PlatformFile file) throws CommandFailedException {
        try {
            return file.getMetaData(MetaDataKey.MODIFICATION_TIME);
        } catch (IOException ex) {
            Object[] objects = {file};
            CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ExceptionMessage.GetFileTimeFailed", objects);

            cfe.initCause(ex);
            throw cfe;
        }
    }

    /**
     * A non-positive creation time that falls inside the one-day window built below is replaced
     * silently by modificationTime. Any other non-positive value needs user confirmation and is
     * then replaced by the fixed replacement date. modificationTime itself is used as given,
     * without a check of its own.
     */
    public static void setCreationTime(DbNode node, ResponseHandler responseHandler, PlatformFile localFile, Date time, Date modificationTime) throws CommandFailedException, OperationVetoException {
        if (time.getTime() <= 0) {
            LOG.log(Level.SEVERE, "Negative creation time for file: '"+localFile+"'");
            // Check for value in MacOS epoch time.
            GregorianCalendar cal = new GregorianCalendar(1904,0,1);
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date MACOS_EPOCH_BEGIN = cal.getTime();
            cal.set(1904,0,2);
            Date MACOS_EPOCH_END = cal.getTime();

            if (MACOS_EPOCH_BEGIN.getTime() <= time.getTime() && time.getTime() <= MACOS_EPOCH_END.getTime()) {
                LOG.log(Level.FINE, "Invalid modification time seems to be in MacOS epoch range: "+time);
                // -> invalid creation time seems to be in apple epoch
                // reset to last modification time
                time = modificationTime;
            } else {
                Object[] messageOptions = {localFile};
                if (responseHandler.fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(), "General.SCRTInvalid", messageOptions, true) != ResponseHandler.IDYES) {
                    throw new OperationVetoException();
                }

                time = INVALID_TIME_REPLACEMENT_DATE;
            }
        }

        try {
            localFile.setMetaData(MetaDataKey.CREATION_TIME, time);
        } catch (IOException ex) {
            Object[] objects = {localFile};
            CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ExceptionMessage.SetCreationTimeFailed", objects);

            cfe.initCause(ex);
            throw cfe;
        }
    }
    
    /**
     * Unlike the creation-time path, a refusal here throws SingleOperationVetoException. After the
     * time is written to disk, the same instant is stored in the node's local property cache under
     * CMOT_DIRECT. The cache therefore changes only when setMetaData succeeds.
     */
    public static void setLastModified(DbNode node, ResponseHandler responseHandler, PlatformFile localFile, Date time) throws CommandFailedException, OperationVetoException {
        if (time.getTime() <= 0) {
            LOG.log(Level.SEVERE, "Negative modification time for file: '" + localFile+"'");
            Object[] messageOptions = {localFile};

            if (responseHandler.fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(), "General.SMOTInvalid", messageOptions, true) != ResponseHandler.IDYES) {
                throw new SingleOperationVetoException();
            }
            
            time = INVALID_TIME_REPLACEMENT_DATE;
        }

        try {
            localFile.setMetaData(MetaDataKey.MODIFICATION_TIME, time);
            LocalPropertyCache.get(node).put(PropertyKey.CMOT_DIRECT, Instant.valueOf(time));
        } catch (IOException ex) {
            Object[] objects = {localFile};
            CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ExceptionMessage.SetModificationTimeFailed", objects);

            cfe.initCause(ex);
            throw cfe;
        }
    }

    /**
     * A false result from mkdirs counts as failure only if the path still does not exist
     * afterwards. A directory created by someone else between the two checks therefore does not
     * fail the call. The thrown error carries an extra localized hint.
     */
    public static void safeMkdirs(PlatformFile localFile) throws CommandFailedException {
        if (!localFile.exists()) {
            boolean created = localFile.mkdirs();
            if (!created && !localFile.exists()) {
                Object[] objects = {localFile};

                CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.ExceptionMessage.CreateDirectoryFailed", objects);
                cfe.initHint(JXDKLocalization.getInstance().getString("net.lorrerel.JXDK.ExceptionMessage.CreateDirectoryFailedAdvanced"));

                throw cfe;
            }
        }
    }

    /**
     * Returns the filter used both for listing and for the read-only recursion. It hides two named
     * marker files and any "._" file whose name without that prefix exists in the same directory.
     * Example: "._report.txt" is hidden when "report.txt" exists beside it and kept when it does
     * not. The bare name "._" is always kept.
     */
    public static FilenameFilter getImportFilenameFilter() {
        return new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.equals(".get_date.dat")) {
                    return false;
                }
                
                if (name.equals(".DS_Store")) {
                    return false;
                }

                if (name.startsWith("._") && name.length() > 2) {
                    File orgFile = new File(dir, name.substring(2));
                    if (orgFile.exists()) {
                        return false;
                    }
                }

                return true;
            }
        };
    }

    /**
     * Creates an archive containing all files from a list of file references using ZIP compression.
     * All files of the archive must be rooted in the location given by {@code relativeTo}.
     * The path of all files will be stored relative to this location in the archive.
     * @param responseHandler Handler receiving the operation events.
     * @param eventSource Source node of the operation events.
     * @param archiveFile The destination file for the archive. If the file exists it will be overwritten.
     * @param filesToArchive The files to be added to the archive.
     * @param relativeTo The location to which all files must be relative.
     * @return The total size of all files
     * @throws OperationVetoException If the operation was aborted by the user.
     * @throws net.lorrerel.JXDK.CommandFailedException If the operation failed.
     */
    public static long createArchive(final ResponseHandler responseHandler, final Node eventSource, final PlatformFile archiveFile, final List<PlatformFile> filesToArchive, final PlatformFile relativeTo) throws OperationVetoException, CommandFailedException {
        // Checked failures of the callable are expected back as the cause of an
        // ExecutionException, which is unwrapped below.
        try {
            return ActivityInfo.getInstance().withTiming("Create archive", filesToArchive, new Callable<Long>() {
                public Long call() throws CommandFailedException, OperationVetoException, IOException {
                    // Counts only the uncompressed bytes of regular, non-symlink files. Directory
                    // and symlink entries add nothing to the total.
                    long uncompressedSize = 0;
                    OutputStream archiveStream = archiveFile.getOutputStream();

                    ZipOutputStream out = new ZipOutputStream(archiveStream);                    
                    out.setLevel(COMPRESSION_LEVEL);
                    try {
                        for (PlatformFile importFile : filesToArchive) {
                            // Start and end events bracket every file in the list, including files
                            // for which createEntry returns null and nothing is written.
                            responseHandler.fireOperationEvent(eventSource, "AddToArchive", true, importFile, 0);

                            ZipEntry entry = ZipEntryUtilities.createEntry(relativeTo, importFile);
                            if (entry != null) {
                                out.putNextEntry(entry);

                                // Directories and symlinks get an entry but no body bytes from
                                // this loop.
                                if (importFile.isFile() && !importFile.isSymLink()) {
                                    InputStream in = importFile.getInputStream();
                                    try {
                                        uncompressedSize += StreamUtilities.transfer(in, out);
                                    } finally {                                    
                                        in.close();
                                    }
                                }

                                out.closeEntry();
                            }

                            responseHandler.fireOperationEvent(eventSource, "AddToArchive", false, importFile, 0);
                        }
                    } finally {
                        // Closing the ZIP stream finishes the archive and closes archiveStream. If
                        // that close fails, archiveStream is closed directly. Close failures are
                        // only logged, so they never replace an exception already thrown from the
                        // loop.
                        try {
                            out.close();
                        } catch (IOException e) {
                            LOG.log(Level.SEVERE, "Failed to close ZIP stream", e);
                            try {
                                archiveStream.close();
                            } catch (IOException e1) {
                                LOG.log(Level.SEVERE, "Failed to close archive file stream", e1);
                            }
                        }
                    }

                    return uncompressedSize;
                }
            });
        } catch(ExecutionException e) {
            // CommandFailedException and OperationVetoException keep their own types. Any other
            // cause, such as an IOException, is wrapped in a new CommandFailedException.
            Throwable cause = e.getCause();
            if (cause instanceof CommandFailedException) {
                throw (CommandFailedException)cause;
            } else if (cause instanceof OperationVetoException) {
                throw (OperationVetoException)cause;
            } else {
                throw new CommandFailedException(cause);
            }
        }
    }

    /**
     * Closes the given stream and logs a close failure instead of throwing it.
     */
    private static void jdkBug6440786(OutputStream file) {
        try {
            file.close();
        } catch (IOException e1) {
            LOG.log(Level.SEVERE, "Failed to close archive file stream", e1);
        }
    }

    /**
     * Retrieves a list of all files in the given directory.
     * @param directory Directory to list files from
     * @param recursive if <code>true</code> files from subdirectories are also included.
     * @return Sorted, unmodifiable list of the files in the directory.
     */
    public static List<PlatformFile> listFiles(PlatformFile directory, boolean recursive) {
        PlatformFile[] files = directory.listPlatformFiles(getImportFilenameFilter());
        // A null listing yields an empty, immutable list.
        if (files == null) {
            return Collections.emptyList();
        }

        List<PlatformFile> result = new ArrayList<PlatformFile>(files.length);
        result.addAll(Arrays.asList(files));

        // Subdirectory contents are collected in a separate list, because adding to result while
        // iterating over it would throw ConcurrentModificationException. Directories stay in the
        // result alongside their contents, and the final sort uses PlatformFile's natural order to
        // merge all levels.
        if (recursive) {
            List<PlatformFile> children = new ArrayList<PlatformFile>();
            for (PlatformFile f : result) {
                if (f.isDirectory()) {
                    children.addAll(listFiles(f, recursive));
                }
            }
            result.addAll(children);
        }

        Collections.sort(result);
        return Collections.unmodifiableList(result);
    }

    /**
     * Requires uncompressedSize free bytes under the target's parent and creates the target
     * directory. It then reads the ZIP either straight from a file URL or from a temporary copy
     * fetched through the transfer service. Each entry is written under targetFile, and progress
     * events report the bytes unpacked so far. Metadata is restored only after every entry is
     * written. The temporary copy is deleted and the finished event fired even on failure, and any
     * IOException becomes a CommandFailedException.
     */
    public static void downloadAndUnpackArchive(DbNode node, ResponseHandler handler, URL serverURL, PlatformFile targetFile, long uncompressedSize) throws CommandFailedException, OperationVetoException {
        try {
            // Use the stack so files are restored in reverse order, so directories stay
            // writable until their content has been restored itself.
            Stack<Pair<PlatformFile, ZipEntry>> restoreStack = new Stack<Pair<PlatformFile, ZipEntry>>();
            long t0 = ActivityInfo.getInstance().activityStarted("Download archive", serverURL);
            targetFile = PlatformManager.fileFromLocalPath(targetFile.getCanonicalPath());
            PlatformFile parent = targetFile.getParentPlatformFile();

            if (parent != null) {
                safeMkdirs(parent);
                checkClientFreeSpace(node, parent, uncompressedSize);
                checkPermissions(parent);
            }

            // One event object is reused for start, progress and finish. Only its progress value
            // changes between firings.
            FileOperationEvent progressEvent = new FileOperationEvent(serverURL, targetFile, uncompressedSize);

            // ensure that the target file exists (for bundles)
            safeMkdirs(targetFile);

            handler.fireFileOperationStartedEvent(progressEvent);
            PlatformFile temp = null;
            try {
                ZipInputStream in;
                // A file URL is read in place, so neither a temporary copy nor the transfer
                // service is involved.
                if (serverURL.getProtocol().equals("file")) {
                    in = new ZipInputStream(serverURL.openConnection().getInputStream());
                } else {
                    temp = PlatformManager.createTempFile(UUID.randomUUID().toString(), null);
                    node.getConnection().getFileTransferService(serverURL).getFile(handler, serverURL, temp);
                    in = new ZipInputStream(temp.getInputStream());
                }

                try {
                    long totalUnpacked = 0;
                    for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                        // Entries for which createFile returns null are skipped. They get no
                        // metadata restore and no progress event.
                        PlatformFile localFile = ZipEntryUtilities.createFile(targetFile, entry);
                        if (localFile != null) {
                            // Only regular non-symlink files receive body bytes. Other entries are
                            // still pushed, so their metadata is restored.
                            if (localFile.isFile() && !localFile.isSymLink()) {
                                OutputStream out = localFile.getOutputStream();
                                try {
                                    // ZipInputStream reads stop at the end of the current entry,
                                    // so the next getNextEntry call starts cleanly at the
                                    // following one.
                                    totalUnpacked += StreamUtilities.transfer(in, out);
                                } finally {
                                    out.close();
                                }
                            }
                            restoreStack.push(Pair.valueOf(localFile, entry));

                            progressEvent.setProgress(totalUnpacked);
                            handler.fireFileOperationProgressEvent(progressEvent);
                        }
                    }
                } finally {
                    in.close();
                }
                
                // Example: entries dir/ and then dir/a.txt are restored as dir/a.txt first and
                // dir/ second.
                while (!restoreStack.isEmpty()) {
                    Pair<PlatformFile, ZipEntry> restoreData = restoreStack.pop();
                    ZipEntryUtilities.restoreMetaData(restoreData.getFirst(), restoreData.getSecond());
                }
            } finally {
                if (temp != null) {
                    temp.deleteFile();
                }
                handler.fireFileOperationFinishedEvent(progressEvent);
            }

            ActivityInfo.getInstance().activityFinished("Download Archive", serverURL, targetFile, t0);
        } catch(IOException e) {
            throw new CommandFailedException(e);
        }
    }
    
     /**
      * Does nothing at all on platforms without read-only file support, and then registers no
      * rollback handler either. Otherwise it marks every regular file under localFile read-only.
      * If asked, it also registers a handler that makes those files writable again when the
      * current transaction rolls back. When getTransaction(false) returns null, nothing is
      * registered.
      */
     public static void setReadOnly(DbNode node, PlatformFile localFile, boolean revertDuringRollback) throws CommandFailedException {
        if (PlatformManager.supportsReadOnlyFiles()) {
            try {
                recursiveSetReadOnly(localFile, true);
            } catch(IOException ex) {
                Object[] objects = {localFile, ex};
                CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
                    "net.lorrerel.JXDK.ExceptionMessage.SetReadOnlyFailed", objects);

                cfe.initCause(ex);
                throw cfe;
            }

            if (revertDuringRollback) {
                Transaction transaction = node.getConnection().getTransactionManager().getTransaction(false);
                if (transaction != null) {
                    // force file status revert
                    transaction.addTransactionListener(new FileStateRollbackHandler(localFile, false));
                }
            }
        }
    }

    /**
     * Only regular files get the flag. Directories are walked but their own flag is left alone,
     * and symlinks are neither followed nor changed. Listing uses the import filter, so marker
     * files and "._" companion files are skipped.
     */
    private static void recursiveSetReadOnly(PlatformFile file, boolean readOnly) throws IOException {
        if (file.isSymLink()) {
            // do not descend into symlinks
        } else if (file.isDirectory()) {
            for (PlatformFile f : file.listPlatformFiles(getImportFilenameFilter())) {
                recursiveSetReadOnly(f, readOnly);
            }
        } else {
            file.setReadOnly(readOnly);
        }
    }

    /**
     * Unlike setReadOnly, runs without checking whether the platform supports read-only files. The
     * handler is created with true, so a rollback makes the files read-only again.
     */
    public static void setWritable(DbNode node, PlatformFile localFile, boolean revertDuringRollback) throws CommandFailedException {
        try {
            recursiveSetReadOnly(localFile, false);
        } catch(IOException ex) {
            Object[] objects = {localFile, ex};
            CommandFailedException cfe = CommandFailedException.format(JXDKLocalization.getInstance(),
                "net.lorrerel.JXDK.ExceptionMessage.SetWritableFailed", objects);

            cfe.initCause(ex);
            throw cfe;
        }

        if (revertDuringRollback) {
            Transaction transaction = node.getConnection().getTransactionManager().getTransaction(false);
            if (transaction != null) {
                // force file status revert
                transaction.addTransactionListener(new FileStateRollbackHandler(localFile, true));
            }
        }
    }
    
    /**
     * Create a new <code>Command</code> instance.
     * @param folderToImport the exporte folder to import
     * @param files list of files in the exported folder. The list has to include all files in all subdirectories as well.
     */
    public static Command<Void> setBundleMetaData(PlatformFile folderToImport, List<PlatformFile> files) {
        return new SetBundleMetaDataCommand(folderToImport, files);
    }
    
    /**
     * Visitor command that issues one bundle metadata request for each visited database item.
     * Every request carries the same folder and file list.
     */
    private static class SetBundleMetaDataCommand extends AbstractVisitorCommand<Void> {
        private final PlatformFile originalFile;
        private final List<PlatformFile> files;

        public SetBundleMetaDataCommand(PlatformFile originalFile, List<PlatformFile> files) {
            this.originalFile = originalFile;
            // Wraps the list without copying it, so later changes the caller makes to the original
            // list are visible through this view.
            this.files = Collections.unmodifiableList(files);
        }

        @Override
        public void visitDbItem(DbNode bundle) throws CommandFailedException, OperationVetoException {
            getNodeAccessor().requests(bundle).setBundleMetaData().originalFile(originalFile).files(files).execute();
        }
    }

    /**
     * A directory counts as an application bundle only on Mac OS X, and only if it contains
     * Contents/Info.plist or Contents/PkgInfo. Anything else, including a plain file, returns
     * false.
     */
    public static boolean isMacOSXBundle(PlatformFile file) throws CommandFailedException {
        if (file.isDirectory() && PlatformManager.isMacOSX()) {
            PlatformFile plist = PlatformManager.fileFromLocalPath(file, "Contents/Info.plist");
            PlatformFile pkgInfo = PlatformManager.fileFromLocalPath(file, "Contents/PkgInfo");
            return plist.exists() || pkgInfo.exists();
        }

        return false;
    }

    /**
     * Checks to see whether the local file can be overwritten for a given node.
     * @param node the node undergoing an overwrite
     * @param localFile the local file to check for filesystem level read only
     * @return <code>true</code> if a write is allowed, or if the object requires
     * creation as opposed to an overwrite.
     * @throws net.lorrerel.JXDK.OperationVetoException if the local object is read only and the policy is to skip it.
     * @param policy policy
     * @param handler handler
     * @param eventId eventId
     */
    public static boolean checkLocalFileWritable(ResponseHandler handler, @NonNls String eventId, PlatformFile localFile, VersionControlFileNode node, OverwritePolicy policy) throws OperationVetoException, CommandFailedException {
        // Bundle nodes and missing local files always pass, since there is no single file to
        // overwrite. On platforms without read-only support, canWrite is not consulted.
        if (!node.getMimeType().equals("bundle") &&
                localFile.exists()) {
            if (PlatformManager.supportsReadOnlyFiles() && !localFile.canWrite()) {
                // ASK returns the user's answer, and SKIP vetoes only this item. Any other policy
                // allows the write despite the read-only state.
                if (policy == OverwritePolicy.ASK) {
                    Object[] messageOptions = {localFile};
                    if (handler.fireLocalizedYesNoUserEvent(node, JXDKLocalization.getInstance(), eventId, messageOptions, true) == ResponseHandler.IDYES) {
                        return true;
                    } else {
                        return false;
                    }                   
                } else if (policy == OverwritePolicy.SKIP) {
                    throw new SingleOperationVetoException();
                }
            }
        }
        return true;
    }

    /**
     * For a bundle node whose local folder exists, ASK turns the user's choice into a concrete
     * policy and calls itself again with it, while SKIP vetoes only this item. OVERWRITE makes the
     * existing files writable, without registering a rollback handler, and returns an
     * OverwriteFileTransaction on the destination. Every other case, including all non-bundle
     * nodes, returns a DefaultFileTransaction with the node handle's string form.
     */
    public static FileTransaction createFileTransaction(ResponseHandler handler, DbNode node, PlatformFile localFile, BundleOverwritePolicy bundlePolicy) throws OperationVetoException, CommandFailedException {
        if (node.getMimeType().equals("bundle")) {
            if (localFile.exists()) {
                switch(bundlePolicy) {
                    case ASK:
                        Localization l10n = JXDKLocalization.getInstance();
                        String msg = l10n.formatMessage("net.lorrerel.JXDK.ErrorMessage.Bundle.LocalFileExists",
                                new Object[]{ DisplayNameAttribute.getInstance().get(node) });
                        String[] options = new String[] {
                            l10n.getString("net.lorrerel.JXDK.ErrorMessage.Bundle.LocalFileExistsOptions[0]"),
                            l10n.getString("net.lorrerel.JXDK.ErrorMessage.Bundle.LocalFileExistsOptions[1]"),
                            l10n.getString("net.lorrerel.JXDK.ErrorMessage.Bundle.LocalFileExistsOptions[2]")
                        };
                        int flags = 3;
                        int selection = handler.fireUserEvent(node, msg, "Bundle.LocalFileExists", options, 0, flags);
                        // A selection other than 0, 1 or 2 leaves the policy as ASK, so the
                        // recursive call asks the user again.
                        switch (selection) {
                            case 0:
                                bundlePolicy = BundleOverwritePolicy.REPLACE;
                                break;
                            case 1:
                                bundlePolicy = BundleOverwritePolicy.OVERWRITE;
                                break;
                            case 2:
                                bundlePolicy = BundleOverwritePolicy.SKIP;
                                break;
                        }
                        return createFileTransaction(handler, node, localFile, bundlePolicy);
                    case SKIP:
                        throw new SingleOperationVetoException();
                }
            }

            // Reached for REPLACE and OVERWRITE, and for any policy when the local folder does not
            // exist. OVERWRITE is honored even in that last case.
            if (bundlePolicy == BundleOverwritePolicy.OVERWRITE) {
                setWritable(node, localFile, false);
                return new OverwriteFileTransaction(localFile);
            } else {
                return new DefaultFileTransaction(localFile, node.getHandle().toString());
            }
        } else {
            return new DefaultFileTransaction(localFile, node.getHandle().toString());
        }
    }

    /**
     * Transaction listener that reapplies the read-only flag given at construction to the file
     * tree on rollback, and leaves files as they are on commit. Rollback errors are only logged,
     * so they do not propagate into the transaction.
     */
    public static class FileStateRollbackHandler implements TransactionListener {
        private PlatformFile file;
        private boolean setReadOnly;

        public FileStateRollbackHandler(PlatformFile file, boolean setReadOnly) {
            this.file = file;
            this.setReadOnly = setReadOnly;
        }

        public void transactionCommited(TransactionEvent e) {
            // nothing to revert on commit
        }

        public void transactionRollbacked(TransactionEvent e) {
            try {
                recursiveSetReadOnly(file, setReadOnly);
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, "Failed to rollback changes to " + file, ex);
            }
        }
    }

    /**
     * Tracks state only and performs no file operation. Commit marks it successful if it has not
     * completed yet, while abort and rollback mark it completed without success. A commit after
     * abort or rollback leaves successful false, and a rollback after commit leaves it true.
     */
    private static class OverwriteFileTransaction implements FileTransaction {
        private final PlatformFile destination;

        private boolean successful;
        private boolean completed;

        public OverwriteFileTransaction(PlatformFile destination) {
            if (destination == null) throw new NullPointerException("destination");
            this.destination = destination;
        }

        public boolean successful() {
            return successful;
        }

        public PlatformFile destination() {
            return destination;
        }

        public void abort() {
            // no operation to abort
            completed = true;
        }

        public void commit() throws CommandFailedException {
            if (!completed) {
                successful = true;
                completed = true;
            }
        }

        public void rollback() {
            // no operation to rollback
            completed = true;
        }
    }
}
