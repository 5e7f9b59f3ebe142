/*
 * Bounds a directory of cache files by total size and deletes files once the limit is exceeded.
 * cleanUp sums the lengths of the files that pass the filter and, only when that sum exceeds
 * maxSize, deletes files until it fits again. In the default mode the files are deleted in random
 * order. In the printing mode, files never passed to notifyTouched go first, then touched paths
 * from the front of a list kept in touch order. Cache keys map to file names as the hex MD5 of the
 * key's UTF-8 bytes followed by ".dat".
 */
package net.lorrerel.JXDK.cache;

import java.io.FilenameFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformFileLock;
import net.lorrerel.platform.PlatformManager;

/**
 * Disk cache strategy that removes files from the cache directory
 * whenever the cache grows beyond its maximum size.
 */
final class LegacyDiskCacheStrategy implements DiskCacheStrategy {

    private static final Logger LOG = Logger.getLogger(DiskCache.class.getName());
    private final PlatformFile cacheDir;
    private final FilenameFilter fileFilter;
    private final long maxSize;
    /**
     * Chooses the deletion policy; it is set once by the factory methods.
     */
    private boolean clientAgedCacheCleaning = false;
    //used for the aged LRU cache cleaning policy
    private final List modifiedInfo = Collections.synchronizedList(new ArrayList());

    /**
     * Creates a new DiskCacheStrategy that cleans up the cache by
     * removing randomly chosen files.
     */
    static DiskCacheStrategy create(PlatformFile cacheDir, FilenameFilter fileFilter, long maxSize) {
        LegacyDiskCacheStrategy strategy = new LegacyDiskCacheStrategy(cacheDir, fileFilter, maxSize, false);
        LOG.finest("create default DiskCacheStrategy: " + strategy.toString());
        return strategy;
    }

    /**
     * Creates a new DiskCacheStrategy that cleans up the cache by first
     * removing files that were never touched and then removing touched
     * files, least recently touched first.
     */
    static DiskCacheStrategy createPrinting(PlatformFile cacheDir, FilenameFilter fileFilter, long maxSize) {
        LegacyDiskCacheStrategy strategy = new LegacyDiskCacheStrategy(cacheDir, fileFilter, maxSize, true);
        LOG.finest("create printing DiskCacheStrategy: " + strategy.toString());
        return strategy;
    }

    /**
     * A maxSize of 0 is allowed and makes any non-empty cache exceed the limit. A null filter is
     * passed on unchanged to listPlatformFiles.
     */
    private LegacyDiskCacheStrategy(PlatformFile cacheDir, FilenameFilter fileFilter, long maxSize, boolean clientAgedCacheCleaning) {
        if (maxSize < 0L) {
            throw new IllegalArgumentException("maxSize < 0");
        }
        if (cacheDir == null) {
            throw new NullPointerException("cacheDir");
        }
        this.cacheDir = cacheDir;
        this.fileFilter = fileFilter;
        this.maxSize = maxSize;
        this.clientAgedCacheCleaning = clientAgedCacheCleaning;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public PlatformFile getCacheDir() {
        return cacheDir;
    }

    public void cleanUp() throws IOException, InterruptedException {
        long cacheSize = 0l;
        PlatformFile[] files = getCacheDir().listPlatformFiles(fileFilter);
        for (PlatformFile file : files) {
            cacheSize += file.getMetaData(PlatformFile.MetaDataKey.LENGTH).longValue();
        }
        // Example: a 100 byte limit with five 30 byte files gives 150, which triggers cleanup; 90
        // or less leaves every file in place.
        if (cacheSize > getMaxSize()) {
            cleanupCache(files, cacheSize);
        }
    }

    public void clear() {
        PlatformFile[] files = getCacheDir().listPlatformFiles(fileFilter);
        for (PlatformFile file : files) {
            // A file that cannot be deleted is skipped, so clear can leave files behind without
            // any report.
            try {
                file.deleteFile();
            } catch (IOException ex) {
                //eat it
            }
        }
    }

    private void cleanupCache(PlatformFile[] files, long cacheSize) throws IOException, InterruptedException {
        long startSize = cacheSize;

        if (clientAgedCacheCleaning) {
            // delete all files but the ones we have touched
            for (int i = 0; i < files.length && cacheSize > getMaxSize(); i++) {
                PlatformFile file = files[i];
                if (!modifiedInfo.contains(file.getPath())) {
                    cacheSize -= removeFromCache(file);
                }
            }

            // delete the touched files, in aged order
            //   .. removes them one at a time
            for (int i = 0; i < files.length && cacheSize > getMaxSize(); i++) {
                // Takes the oldest touched path; notifyTouched keeps the least recently touched
                // path at index 0.
                String path = (String) modifiedInfo.remove(0);
                PlatformFile file = PlatformManager.fileFromLocalPath(path);
                cacheSize -= removeFromCache(file);
            }
        } else {
            // Arrays.asList is backed by the array, so shuffling it reorders files in place and
            // the loop below deletes a random selection. Example: limit 100, five 30 byte files,
            // total 150: two deletions leave 90 and the loop stops.
            Collections.shuffle(Arrays.asList(files));
            for (int i = 0; i < files.length && cacheSize > getMaxSize(); i++) {
                cacheSize -= removeFromCache(files[i]);
            }
            LOG.log(Level.FINE, "Cleanup disk cache '" + getCacheDir() + "': startSize=" + startSize + " endSize=" + cacheSize + " maxSize=" + getMaxSize());
        }
    }

    private long removeFromCache(PlatformFile file) throws IOException, InterruptedException {
        // The file is locked for the length read and the delete. The finally block releases the
        // lock even when either step fails.
        PlatformFileLock lock = PlatformManager.lockFile(file);
        long removedBytes;

        try {
            removedBytes = file.getMetaData(PlatformFile.MetaDataKey.LENGTH).longValue();
            file.deleteFile();
        } catch (IOException ex) {
            // A failed delete counts as zero bytes, so the caller's size stays high and it moves
            // on to the next file.
            removedBytes = 0;
            LOG.log(Level.SEVERE, "Failed to remove '" + file.getPath() + "' from the cache.", ex);
        } finally {
            lock.release();
        }

        return removedBytes;
    }

    public void markDirty(PlatformFile file) {
    }

    /**
     * Removing and re-adding the path moves it to the end, so the list runs from least to most
     * recently touched. The list is only kept in printing mode.
     */
    public void notifyTouched(PlatformFile file) {
        if (clientAgedCacheCleaning) {
            modifiedInfo.remove(file.getPath());
            modifiedInfo.add(file.getPath());
        }
    }

    public String keyToFileName(String key) throws IOException {
        return keyToMD5(key);
    }

    static String keyToMD5(String key) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            StringBuffer name = new StringBuffer(hash.length * 2 + ".dat".length());
            for (byte aHash : hash) {
                // Masking with 0xFF turns the signed byte into its unsigned value 0 to 255 before
                // hex formatting.
                name.append(Integer.toHexString(aHash & 0xFF));
            }
            name.append(".dat");
            return name.toString();
        } catch (NoSuchAlgorithmException nsae) {
            // The missing-algorithm error is wrapped as an IOException with the original kept as
            // its cause, matching the method's declared exception.
            IOException ioe = new IOException(nsae.getMessage());
            ioe.initCause(nsae);
            throw ioe;
        }
    }

    /**
     * File time comparison is left to the platform's isEqualFileTime rather than to Date.equals.
     */
    public boolean isUpdatToDate(Date diskModTime, Date dataModTime) {
        return PlatformManager.isEqualFileTime(diskModTime, dataModTime);
    }

    public void dispose() {
    }

    public String toString() {
        return new ToStringHelper(this)
                .append("cacheDir", cacheDir)
                .append("maxSize", maxSize)
                .append("isPrinting", clientAgedCacheCleaning)
                .toString();
    }
}
