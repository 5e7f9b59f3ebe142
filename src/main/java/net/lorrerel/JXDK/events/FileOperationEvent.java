/*
 * Progress event for a file operation. It holds the source, a destination of any type, the total
 * length and a progress count. Progress is the only field with a setter, so one event object can
 * be updated as the operation advances.
 */
package net.lorrerel.JXDK.events;

import java.util.EventObject;

public class FileOperationEvent extends EventObject {

    private long fileLength;

    private long progress;

    private Object destination;

    public FileOperationEvent(Object source, Object destination, long fileLength) {
        // The three-argument form starts progress at 0, so (src, dst, 1024) yields progress 0 of
        // 1024.
        this(source, destination, fileLength, 0);
    }

    public FileOperationEvent(Object source, Object destination, long fileLength, long progress) {
        super(source);
        // Neither value is range-checked, so progress may be negative or exceed fileLength.
        this.fileLength = fileLength;
        this.progress = progress;
        this.destination = destination;
    }

    public long getFileLength() {
        return fileLength;
    }

    public Object getDestination() {
        return destination;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getProgress() {
        return progress;
    }

    public String toString() {
        return new net.lorrerel.common.ToStringHelper(this)
                .append("source", getSource())
                .append("fileLength", fileLength)
                .append("progress", progress)
                .append("destination", destination)
                .toString();
    }
}
