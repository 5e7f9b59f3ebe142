/*
 * Holds a file's modification time, size and checksum for comparing file states. Times are
 * compared through the platform's file-time rule rather than exact Date equality, and comparisons
 * with a LazyFileInfo are handed to that object.
 */
package net.lorrerel.JXDK.visitors;

import java.util.Date;

import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformManager;

import org.jetbrains.annotations.NonNls;

class FileInfo {
    protected Date modTime;
    protected long fileSize;
    protected int  checkSum;

    FileInfo(Date modTime, long fileSize, int checkSum) {
        // A modification time is required, since equals and hashCode read it without a null check.
        if (modTime == null) throw new NullPointerException("modTime");
        this.modTime  = modTime;
        this.fileSize = fileSize;
        this.checkSum = checkSum;
    }

    public Date getModificationTime() {
        return modTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getCheckSum() {
        return checkSum;
    }

    /**
     * Comparison with a LazyFileInfo is delegated to it, so the result matches whichever side is
     * asked; all three values must match.
     */
    public boolean equals(Object other) {
        if (other instanceof LazyFileInfo) return other.equals(this);
        if (other instanceof FileInfo) {
            FileInfo finfo = (FileInfo)other;
            return PlatformManager.isEqualFileTime(getModificationTime(), finfo.getModificationTime()) &&
                   getFileSize()     == finfo.getFileSize() &&
                   getCheckSum()     == finfo.getCheckSum();
        } else {
            return false;
        }
    }

    public int hashCode() {
        return getCheckSum() ^ new Long(getFileSize()).hashCode() ^ getModificationTime().hashCode();
    }

    /**
     * Adds the three fields to the helper in this order; toString relies on it.
     */
    void appendParams(@NonNls ToStringHelper s) {
        s.append("modTime", modTime);
        s.append("fileSize", fileSize);
        s.append("checkSum", checkSum);
    }

    public String toString() {
        ToStringHelper s = new ToStringHelper(this);
        appendParams(s);
        return s.toString();
    }
}
