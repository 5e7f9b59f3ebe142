/*
 * Keeps, per project folder, a persisted map from each file node's handle to two times: the
 * modification time that was set on the disk file (the touch time) and the time that should be
 * reported instead. An entry can also hold size and checksum pairs from before and after CR/LF
 * conversion. Callers record entries with setModificationTime or setConversionInfo, and
 * getModificationTime and getFileInfo then compare the current disk file with that entry to return
 * either disk values or cached ones. Folder data is loaded lazily into a small in-memory cache
 * keyed by project GUID and folder handle, and is read from or written to a serialized file under
 * file locks. flushTouchTimeInfo writes changes and updateTouchTimeInfo reloads the file when it
 * changed; entry points that touch the cache synchronize on the single instance.
 */
package net.lorrerel.JXDK.visitors;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.util.CheckSumCalculator;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileLock;
import net.lorrerel.platform.PlatformManager;

public class TouchTimeManager {

    private static final Logger LOG = Logger.getLogger(TouchTimeManager.class.getName());

    /**
     * Eviction threshold: addToCache evicts only when the map already holds more than five
     * entries, so after a successful eviction and insert it holds six.
     */
    private static final int CACHE_MAX_SIZE = 5;

    /**
     * Created lazily by getInstance under the class lock; there is no other way to obtain an
     * instance.
     */
    private static TouchTimeManager instance;

    /**
     * Folder cache keyed by project and folder handle; it is reached only through getCache, which
     * requires the monitor of this instance.
     */
    private final Map<CacheKey, CacheEntry> cache = new HashMap<CacheKey, CacheEntry>();

    private TouchTimeManager() { }

    /**
     * Asserts that the caller holds this object's monitor, so only synchronized methods may read
     * or change the cache.
     */
    private Map<CacheKey, CacheEntry> getCache() { DebugUtilities.assertHoldsLock(this); return cache; }

    /**
     * Synchronized on the class so that concurrent first calls create exactly one instance.
     */
    public static synchronized TouchTimeManager getInstance() {
        if (instance == null) {
            instance = new TouchTimeManager();
        }
        return instance;
    }

    /**
     * Records orgModTime as the time to report and currentModTime as the time now on disk. The
     * change only marks the folder info modified; it reaches the file when flushTouchTimeInfo is
     * called. Both dates are required because later lookups compare against and return them.
     */
    synchronized void setModificationTime(VersionControlFileNode node, Date currentModTime, Date orgModTime) throws CommandFailedException {
        if (currentModTime == null || orgModTime == null) {
            throw new NullPointerException();
        }
        // With autoLoad set, the folder's stored info is read in on a cache miss, so info is never
        // null here.
        TouchTimeInfo info = getTouchTimeInfo(node, getParentHandle(node));
        TouchInfoEntry entry = info.getEntry(node);
        if (entry == null) {
            entry = new TouchInfoEntry(orgModTime, currentModTime);
        } else {
            // The copy constructor keeps the existing CR/LF sizes, checksums and platform flag and
            // replaces only the two times.
            entry = new TouchInfoEntry(entry, orgModTime, currentModTime);
        }
        info.setEntry(node, entry);
    }

    // Remove modification info for given node.
    synchronized void removeModificationTime(VersionControlFileNode node) throws CommandFailedException {
        TouchTimeInfo info = getTouchTimeInfo(node, getParentHandle(node));
        TouchInfoEntry entry = info.getEntry(node);
        if (entry == null) {
            return;
        }
        // A platform entry is kept so its CR/LF data survives; both times are reset to the
        // pre-conversion time. A plain entry carries nothing else and is dropped.
        if (entry.isPlatformEntry()) {
            entry = new TouchInfoEntry(entry, entry.getPreModTime(), entry.getPreModTime());
            info.setEntry(node, entry);
        } else {
            info.removeEntry(node);
        }
    }

    // Unregister modification info for given node. Moves/renames, deletes, and undeletes may
    // cause the old modification time to become invalid. If this happens, the old modification
    // time is removed, and a new one will be created when needed.
    synchronized void removeModificationInfo(VersionControlFileNode node) throws CommandFailedException {
        // autoLoad false: if the folder is not in the cache, nothing is loaded and nothing is
        // removed.
        TouchTimeInfo info = getTouchTimeInfo(node, getParentHandle(node), false);
        if (info != null) {
            info.removeEntry(node);
        }
    }

    // Determines the modification time that should be assigned for given node.
    // Supplied diskModTime should be the modtime retrieved from the file directly.
    public synchronized Date getModificationTime(VersionControlFileNode node, Date diskModTime) throws CommandFailedException {
        if (diskModTime == null) {
            throw new NullPointerException("diskModTime");
        }
        // A node without a recorded entry simply gets its disk time back.
        TouchInfoEntry entry = getEntry(node);
        if (entry == null) {
            return diskModTime;
        } else {
            return getModificationTime(entry, diskModTime, null);
        }
    }

    /**
     * If the disk time no longer equals the recorded touch time, the file changed after being
     * touched, so the disk time wins (DISK). Otherwise the stored original time is returned
     * (CACHED). Example: touch 10:00, original 09:30; a disk time of 10:00 yields 09:30, while a
     * disk time of 10:05 yields 10:05. The comparison is delegated to
     * PlatformManager.isEqualFileTime.
     */
    private Date getModificationTime(TouchInfoEntry entry, Date diskModTime, FileInfoTypeRef typeRef) throws CommandFailedException {
        if (!PlatformManager.isEqualFileTime(diskModTime, entry.getTouchTime())) {
            if (typeRef != null) {
                typeRef.setInfoType(FileInfoType.DISK);
            }
            return diskModTime;
        } else {
            if (typeRef != null) {
                typeRef.setInfoType(FileInfoType.CACHED);
            }
            return entry.getOriginalTime();
        }
    }

    /**
     * Always loads on a miss, so the result is non-null unless an exception is thrown.
     */
    private TouchTimeInfo getTouchTimeInfo(DbNode node, Handle folderHandle) throws CommandFailedException {
        return getTouchTimeInfo(node, folderHandle, true);
    }

    /**
     * On a miss with autoLoad, the CacheEntry constructor reads the folder file at once before the
     * entry is cached; without autoLoad the result is null. InterruptedException becomes
     * InterruptedCommandException and IOException becomes CommandFailedException. CacheKey raises
     * AssertionError when the node has no project or the project has no GUID.
     */
    private TouchTimeInfo getTouchTimeInfo(DbNode node, Handle folderHandle, boolean autoLoad) throws CommandFailedException {
        if (node == null || folderHandle == null) {
            throw new NullPointerException();
        }
        try {
            TouchTimeInfo info = null;
            CacheKey key = new CacheKey(node, folderHandle);
            CacheEntry entry = getCache().get(key);
            if (entry == null) {
                if (autoLoad) {
                    entry = new CacheEntry(key.getCacheFile());
                    addToCache(key, entry);
                    info = entry.getTouchTimeInfo();
                }
            } else {
                info = entry.getTouchTimeInfo();
            }
            return info;
        } catch (InterruptedException ex) {
            throw new InterruptedCommandException(ex);
        } catch (IOException ex) {
            throw new CommandFailedException(ex);
        }
    }

    /**
     * Walks the entries in map iteration order and removes unmodified ones until the size is back
     * to the limit. Modified entries are kept, so if all of them are modified the map grows past
     * the limit. Example: six entries, the second unmodified: it is removed (5), the walk stops,
     * and the put makes six again.
     */
    private void addToCache(CacheKey addKey, CacheEntry addEntry) {
        final Map<CacheKey, CacheEntry> cache = getCache();
        if (cache.size() > CACHE_MAX_SIZE) {
            // Evict unmodified entries only; modified ones still have to be flushed.
            Iterator<CacheEntry> values = cache.values().iterator();
            while (values.hasNext()) {
                CacheEntry entry = values.next();
                if (!entry.getTouchTimeInfo().isModified()) {
                    values.remove();
                    if (cache.size() <= CACHE_MAX_SIZE) {
                        break;
                    }
                }
            }
        }
        cache.put(addKey, addEntry);
    }

    // Loads touch time info for folder node, or reloads it if the cache file has changed.
    public synchronized void updateTouchTimeInfo(FolderNode folder) throws CommandFailedException {
        try {
            // The key uses the folder's own handle, the same value files carry as their direct
            // parent handle.
            CacheKey key = new CacheKey(folder);
            CacheEntry entry = getCache().get(key);
            // A cached entry is re-read only if its file's time changed; the re-read replaces the
            // in-memory info, including changes not yet flushed.
            if (entry != null) {
                entry.update();
            } else {
                // Loads the folder file immediately and caches it.
                addToCache(key, new CacheEntry(key.getCacheFile()));
            }
        } catch (InterruptedException ex) {
            throw new InterruptedCommandException(ex);
        } catch (IOException ex) {
            throw new CommandFailedException(ex);
        }
    }

    // Flushes cache to disk.
    public synchronized void flushTouchTimeInfo(FolderNode folder) throws CommandFailedException {
        try {
            CacheKey key = new CacheKey(folder);
            CacheEntry entry = getCache().get(key);
            // Folders not in the cache have nothing pending, so nothing is written.
            if (entry != null) {
                entry.flush();
            }
        } catch (InterruptedException ex) {
            throw new InterruptedCommandException(ex);
        } catch (IOException ex) {
            throw new CommandFailedException(ex);
        }
    }

    // Update the touch time with CR/LF information.
    synchronized void setConversionInfo(VersionControlFileNode node, FileInfo serverFileInfo, PlatformFile localFile) throws CommandFailedException {
        // Replaces any earlier entry with a platform entry. serverFileInfo supplies the
        // pre-conversion values and both times, and the local file supplies the post-conversion
        // size and checksum.
        TouchTimeInfo info = getTouchTimeInfo(node, getParentHandle(node));
        info.setEntry(node, new TouchInfoEntry(serverFileInfo, new LazyFileInfo(localFile)));
    }

    private TouchInfoEntry getEntry(VersionControlFileNode node) throws CommandFailedException {
        // autoLoad is on, so a missing entry yields null only when the node has no record, not
        // when the folder is unloaded.
        TouchTimeInfo info = getTouchTimeInfo(node, getParentHandle(node));
        return info.getEntry(node);
    }

    private Handle getParentHandle(VersionControlFileNode node) throws CommandFailedException {
        // The direct parent handle forms the folder half of the cache key, so all children of one
        // folder share one stored file.
        return node.properties().getHandle(PropertyKey.PARENTHANDLE_DIRECT);
    }

    /**
     * Not synchronized itself; the lock is taken by the three-argument overload.
     */
    FileInfo getFileInfo(VersionControlFileNode file, PlatformFile localFile) throws CommandFailedException {
        return getFileInfo(file, localFile, null);
    }

    // Gets file information for the file specified.
    synchronized FileInfo getFileInfo(VersionControlFileNode node, PlatformFile localFile, FileInfoTypeRef typeRef) throws CommandFailedException {
        if (node == null || localFile == null) {
            throw new NullPointerException();
        }
        TouchInfoEntry entry = getEntry(node);
        // Without a record the file is reported as it is on disk.
        if (entry == null) {
            if (typeRef != null) {
                typeRef.setInfoType(FileInfoType.DISK);
            }
            return new LazyFileInfo(localFile);
        }
        // Read only when an entry exists.
        Date diskModTime = FileTransferUtilities.getModificationTime(localFile);
        // When platform dependant time stamp modifications have been performed, we need
        // to thoroughly check the cached modification time information is still valid,
        // whereas if only a touch time has been recorded, we need only check the dates match.
        if (entry.isPlatformEntry()) {
            // typeRef is null here because the reported type is decided by the size and checksum
            // checks below. modTime is the original time when the disk time still equals the touch
            // time.
            Date modTime = getModificationTime(entry, diskModTime, null);
            long fileSize = FileTransferUtilities.getFileSize(localFile);
            Date orgModTime = entry.getOriginalTime();
            // Both must hold: the resolved time equals the original time, and the disk size equals
            // the recorded post-conversion size. Example: for an entry made by setConversionInfo
            // with time T and post size 120, a file with time T and 120 bytes passes.
            if (PlatformManager.isEqualFileTime(modTime, orgModTime) &&
                fileSize == entry.getPostFileSize()) {
                // A read-only file skips the checksum and reports the pre-conversion size and
                // checksum.
                if (PlatformManager.supportsReadOnlyFiles() && !localFile.canWrite()) {
                    // Short circuit CRC calculations for read-only files. Assume no tampering.
                    if (typeRef != null) {
                        typeRef.setInfoType(FileInfoType.CACHED);
                    }
                    return new FileInfo(modTime, entry.getPreFileSize(), entry.getPreCheckSum());
                }
                // OK, the modification time and file size are unchanged, but what about the contents?
                int diskCheckSum = CheckSumCalculator.getInstance().getCheckSum(localFile);
                // Matching post-conversion checksums show the converted contents are untouched, so
                // the pre-conversion values are reported.
                if (entry.getPostCheckSum() == diskCheckSum) {
                    // OK, checksum is correct, so we haven't tampered with contents and
                    // had attributes modified accidentally at the same time.
                    if (typeRef != null) {
                        typeRef.setInfoType(FileInfoType.CACHED);
                    }
                    return new FileInfo(modTime, entry.getPreFileSize(), entry.getPreCheckSum());
                } else {
                    // The contents have changed, so report the file's own size and checksum.
                    if (typeRef != null) {
                        typeRef.setInfoType(FileInfoType.DISK);
                    }
                    // Contents differ from the converted version, so the file's own size and
                    // freshly computed checksum are returned.
                    return new FileInfo(modTime, fileSize, diskCheckSum);
                }
            } else {
                // Modification time or file size no longer match the recorded ones,
                // so use the file's own information.
                if (typeRef != null) {
                    typeRef.setInfoType(FileInfoType.DISK);
                }
                // Without a time override, the lazy info reports the file's own time too.
                return new LazyFileInfo(localFile);
             }
        } else {
            // If the file has a touched time stamp, we can use that with a normal file info object.
             Date modTime = getModificationTime(entry, diskModTime, typeRef);
             // typeRef was already set inside getModificationTime; only the time is overridden,
             // and size and checksum come from the file.
             return new LazyFileInfo(localFile, modTime);
        }
    }

    // Stores where the file info comes from.
    static enum FileInfoType {
        DISK, CACHED
    }

    /**
     * Mutable out-parameter that lets callers of getFileInfo learn which source was used; infoType
     * stays null until a branch sets it.
     */
    static class FileInfoTypeRef {
        FileInfoType infoType;

        void setInfoType(FileInfoType infoType) {
            this.infoType = infoType;
        }

        public FileInfoType getInfoType() {
            return infoType;
        }

        public String toString() {
            return new ToStringHelper(this)
                .append("infoType", infoType)
                .toString();
        }
    }

    // The stored information. Contains mapping between server object and file time.
    private static class TouchTimeInfo implements Serializable {
        /**
         * Must stay fixed for stored files to deserialize. A mismatch raises
         * InvalidClassException, an ObjectStreamException that load turns into empty info.
         */
        private static final long serialVersionUID = 5414769580942013752L;

        /**
         * Keyed by the child's handle string, so nodes with equal handles share one entry.
         */
        private Map<String, TouchInfoEntry> table;

        /**
         * Transient, so it is false after deserialization and only in-memory changes mark the info
         * dirty.
         */
        private transient boolean modified;

        public TouchTimeInfo() {
            table = new HashMap<String, TouchInfoEntry>();
            modified = false;
        }

        public TouchInfoEntry getEntry(DbNode child) {
            return table.get(child.getHandle().toString());
        }

        public void setEntry(DbNode child, TouchInfoEntry entry) {
            table.put(child.getHandle().toString(), entry);
            // Set even when the new entry equals the old one, so flush will rewrite the file.
            modified = true;
        }

        public void removeEntry(DbNode child) {
            table.remove(child.getHandle().toString());
            // Marked modified even if the key was absent.
            modified = true;
        }

        public void setModified(boolean modified) {
            this.modified = modified;
        }

        public boolean isModified() {
            return modified;
        }

        public String toString() {
            return new ToStringHelper(this)
                .append(table)
                .toString();
        }
    }

    // Contains real modification time together with modification time
    // that should be assigned for each node.
    private static class TouchInfoEntry implements Serializable {
        private static final long serialVersionUID = 1904284918580098297L;

        // This points to the current real mod-time we should use instead of touchTime.
        private final Date originalTime;

        // This points to the modification time that we have assigned to disk file.
        private final Date touchTime;

        // Contains data that should be set when the CRLFConverter is active.
        private final int preCheckSum;
        private final int postCheckSum;
        private final Date preModTime;
        private final long preFileSize;
        private final long postFileSize;

        /**
         * True only for entries from the FileInfo constructor or copied from one; the pre/post
         * getters require it.
         */
        private final boolean isPlatformEntry;

        /**
         * Plain touch entry; the CR/LF fields are zero or null and their getters throw.
         */
        public TouchInfoEntry(Date originalTime, Date touchTime) {
            super();
            this.originalTime = originalTime;
            this.touchTime = touchTime;
            this.isPlatformEntry = false;

            preCheckSum = 0;
            postCheckSum = 0;
            preModTime = null;
            preFileSize = 0;
            postFileSize = 0;
        }

        /**
         * Keeps the CR/LF data and platform flag of entry and takes the two new times.
         */
        public TouchInfoEntry(TouchInfoEntry entry, Date originalTime, Date touchTime) {
            super();
            this.preModTime = entry.preModTime;
            this.preCheckSum = entry.preCheckSum;
            this.preFileSize = entry.preFileSize;
            this.postCheckSum = entry.postCheckSum;
            this.postFileSize = entry.postFileSize;
            this.originalTime = originalTime;
            this.touchTime = touchTime;
            this.isPlatformEntry = entry.isPlatformEntry;
        }

        // Create new entry from file info before and after CR/LF conversion.
        public TouchInfoEntry(FileInfo beforeConversion, FileInfo afterConversion) {
            super();
            this.preModTime = beforeConversion.getModificationTime();
            this.preCheckSum = beforeConversion.getCheckSum();
            this.preFileSize = beforeConversion.getFileSize();
            this.postCheckSum = afterConversion.getCheckSum();
            this.postFileSize = afterConversion.getFileSize();
            // Both times start as the server's time, so a disk file stamped with that time
            // resolves back to it.
            this.originalTime = beforeConversion.getModificationTime();
            this.touchTime = beforeConversion.getModificationTime();
            this.isPlatformEntry = true;
        }

        public boolean isPlatformEntry() {
            return isPlatformEntry;
        }

        public Date getOriginalTime() {
            return originalTime;
        }

        public Date getTouchTime() {
            return touchTime;
        }

        // Pre-conversion info.
        public Date getPreModTime() {
            checkPlatformEntry();
            return preModTime;
        }
        public int getPreCheckSum() {
            checkPlatformEntry();
            return preCheckSum;
        }
        public long getPreFileSize() {
            checkPlatformEntry();
            return preFileSize;
        }

        // Post-conversion info.
        public int getPostCheckSum() {
            checkPlatformEntry();
            return postCheckSum;
        }
        public long getPostFileSize() {
            checkPlatformEntry();
            return postFileSize;
        }

        /**
         * Guards the pre/post getters so zero placeholders from plain entries are never read as
         * real values.
         */
        private void checkPlatformEntry() {
            if (!isPlatformEntry()) {
                throw new IllegalStateException("Entry doesn't contain CR/LF information");
            }
        }

        public String toString() {
            return new ToStringHelper(this)
                .append("originalTime", originalTime)
                .append("touchTime", touchTime)
                .append("preCheckSum", preCheckSum)
                .append("postCheckSum", postCheckSum)
                .append("preFileSize", preFileSize)
                .append("postFileSize", postFileSize)
                .append("isPlatformEntry", isPlatformEntry)
                .toString();
        }
    }

    // Contains key for file info cache.
    private static class CacheKey  {
        private String projectId;
        private String folderHandle;

        public CacheKey(FolderNode node) throws CommandFailedException {
            // A folder is keyed by its own handle rather than its parent's.
            this(node, node.getHandle());
        }

        public CacheKey(DbNode node, Handle folderHandle) throws CommandFailedException {
            // Either lookup failure ends in an AssertionError, not a CommandFailedException.
            ProjectNode project = JXDKUtilities.getProjectNode(node);
            if (project == null) {
                throw new AssertionError("can't find project");
            }
            ProjectGUID guid = project.getGUID();
            if (guid == null) {
                throw new AssertionError("called of unconnected project");
            }
            this.projectId = guid.toString();
            this.folderHandle = folderHandle.toString();
        }

        /**
         * Builds <local app data>/touchtime/<projectId>/<folder handle with ':' replaced by
         * '-'>.dat; for example, handle a:b becomes a-b.dat.
         */
        public PlatformFile getCacheFile() {
            StringBuilder baseDir = new StringBuilder(255);
            File localAppData = FileUtilities.getLocalApplicationDataFolder(false);
            baseDir.append(localAppData.getPath());
            baseDir.append(File.separatorChar);
            baseDir.append("touchtime");
            baseDir.append(File.separatorChar);
            baseDir.append(projectId);
            String touchTimeFileName = folderHandle.replace(':', '-') + ".dat";
            return PlatformManager.fileFromLocalPath(baseDir.toString(), touchTimeFileName);
        }

        /**
         * Equality uses both strings, matching hashCode, so keys built separately for the same
         * folder find the same entry.
         */
        public boolean equals(Object other) {
            if (other instanceof TouchTimeManager.CacheKey) {
                CacheKey o = (CacheKey) other;
                return this.projectId.equals(o.projectId) && this.folderHandle.equals(o.folderHandle);
            }
            return false;
        }

        public int hashCode() {
            // XOR of the two string hashes; equal keys always give equal hashes.
            return projectId.hashCode() ^ folderHandle.hashCode();
        }

        public String toString() {
            return new ToStringHelper(this)
                .append("projectId", projectId)
                .append("folderHandle", folderHandle)
                .toString();
        }
    }

    // Contains one entry in the memory cache. Ensures that information is loaded when needed.
    private static class CacheEntry {

        private PlatformFile file;
        private TouchTimeInfo info;
        /**
         * Time of the file as last loaded or flushed; null when the file did not exist.
         */
        private Date lastModTime;


        /**
         * Reads the file during construction, so creating an entry can throw IOException or
         * InterruptedException.
         */
        public CacheEntry(PlatformFile file) throws IOException, InterruptedException {
            this.file = file;
            load();
            lastModTime = getModTime();
        }

        public TouchTimeInfo getTouchTimeInfo() {
            return info;
        }

        // Loads cache file if it has been updated.
        public void update() throws IOException, InterruptedException {
            Date currentModTime = getModTime();
            // A missing file (null) keeps the current info; an unchanged time skips the re-read.
            if (currentModTime != null && !currentModTime.equals(lastModTime)) {
                load();
                lastModTime = getModTime();
            }
        }

        // Writes touch time info to file if it has been modified.
        public void flush() throws IOException, InterruptedException {
            if (info.isModified()) {
                save();
            }
            // Cleared even when nothing was written, and lastModTime is refreshed so that update
            // does not treat this instance's own write as an outside change.
            info.setModified(false);
            lastModTime = getModTime();
        }

        /**
         * A missing file yields null instead of an exception; other I/O errors propagate.
         */
        private Date getModTime() throws IOException {
            try {
                return file.getMetaData(PlatformFile.MetaDataKey.MODIFICATION_TIME);
            } catch (FileNotFoundException ex) {
                return null;
            }
        }

        /**
         * Creates the parent folders, locks the file, and writes the whole info object. The
         * finally block closes the stream before releasing the lock.
         */
        protected void save() throws IOException, InterruptedException {
            ObjectOutputStream out = null;
            PlatformFileLock lock = null;
            try {
                PlatformFile parent = PlatformManager.fileFromLocalPath(file.getParent());
                parent.mkdirs();
                lock = PlatformManager.lockFile(file);
                out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file.getPath())));
                out.writeObject(info);
            } finally {
                if (out != null) {
                    out.close();
                }
                if (lock != null) {
                    lock.release();
                }
            }
        }

        /**
         * Reads under the file lock. A missing file, an unknown class, a corrupt stream or a
         * truncated stream each leave an empty info, with the errors logged at FINE. Other
         * IOExceptions propagate to the caller.
         */
        protected void load() throws IOException, InterruptedException {
            if (file.exists()) {
                ObjectInputStream in = null;
                PlatformFileLock lock = null;
                try {
                    lock = PlatformManager.lockFile(file);
                    in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file.getPath())));
                    // The cast assumes the stream holds a TouchTimeInfo.
                    info = (TouchTimeInfo) in.readObject();
                } catch (ClassNotFoundException ex) {
                    LOG.log(Level.FINE,
                        "Incompatible stream: " + ex + " (" + file + ")"
                    );
                    info = new TouchTimeInfo();
                } catch (ObjectStreamException | EOFException ex) {
                    LOG.log(Level.FINE,
                        "Incompatible stream: " + ex + " (" + file + ")"
                    );
                    info = new TouchTimeInfo();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    if (lock != null) {
                        lock.release();
                    }
                }
            } else {
                // Create empty touch time info (for new, empty directories, etc.)
                info = new TouchTimeInfo();
            }
        }

        public String toString() {
            return new ToStringHelper(this)
                .append("file", file)
                .append("lastModTime", lastModTime)
                .append("info", info)
                .toString();
        }
    }
}
