package net.lorrerel.common.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import net.lorrerel.platform.PlatformFile;

/**
 * Writes log records to one file whose size is bounded: when the file grows beyond the limit, its
 * oldest part is cut off so that it shrinks by the size decrease below the limit. A negative limit
 * means no bound.
 * <p>
 * Made by the LogManager, it reads the properties "<class name>.file", ".append", ".limit",
 * ".sizeDecrease", ".encoding", ".formatter" and ".level".
 */
public class FileHandler extends StreamHandler {
    private File file;
    private long maxSize;
    private long sizeDecrease;
    private long size;

    /** A handler configured by the LogManager properties of this class. */
    public FileHandler() throws IOException {
        LogManager manager = LogManager.getLogManager();
        String prefix = getClass().getName();
        String fileName = manager.getProperty(prefix + ".file");
        if (fileName == null) {
            throw new IOException("No log file configured: " + prefix + ".file");
        }
        setLevel(Level.parse(property(manager, prefix + ".level", Level.ALL.getName())));
        String formatter = manager.getProperty(prefix + ".formatter");
        if (formatter != null) {
            try {
                setFormatter((Formatter) ClassLoader.getSystemClassLoader().loadClass(formatter).newInstance());
            } catch (Exception ex) {
                reportError("Cannot create formatter " + formatter, ex, ErrorManager.GENERIC_FAILURE);
            }
        }
        // Set before open, so the writer on the file uses this encoding; a missing property gives
        // null, the platform default.
        setEncoding(manager.getProperty(prefix + ".encoding"));
        open(new File(fileName), Boolean.parseBoolean(property(manager, prefix + ".append", "false")),
                Long.parseLong(property(manager, prefix + ".limit", "-1")),
                Long.parseLong(property(manager, prefix + ".sizeDecrease", "0")));
    }

    public FileHandler(PlatformFile logFile, boolean append, long maxSize, long sizeDecrease) throws IOException {
        open(new File(logFile.getAbsolutePath()), append, maxSize, sizeDecrease);
    }

    private static String property(LogManager manager, String name, String defaultValue) {
        String value = manager.getProperty(name);
        return value == null ? defaultValue : value.trim();
    }

    private void open(File file, boolean append, long maxSize, long sizeDecrease) throws IOException {
        this.file = file;
        this.maxSize = maxSize;
        // A negative decrease counts as 0, so shrinking then keeps maxSize bytes.
        this.sizeDecrease = Math.max(0, sizeDecrease);
        reopen(append);
    }

    private void reopen(boolean append) throws IOException {
        // size counts the bytes in the file: its length when appending, else 0 because the file is
        // truncated.
        size = append && file.exists() ? file.length() : 0;
        setOutputStream(new FilterOutputStream(new FileOutputStream(file, append)) {
            public void write(int b) throws IOException {
                out.write(b);
                size++;
            }

            // Writes to out directly: FilterOutputStream's own block write goes through
            // write(int), which would count each byte twice.
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                size += len;
            }
        });
    }

    public synchronized void publish(LogRecord record) {
        super.publish(record);
        // Flushed before the check so size covers the whole record and shrink finds it in the
        // file.
        flush();
        if (maxSize >= 0 && size > maxSize) {
            try {
                shrink();
            } catch (IOException ex) {
                reportError("Cannot shrink the log file " + file, ex, ErrorManager.WRITE_FAILURE);
            }
        }
    }

    /** Cuts off the start of the file, keeping its last maxSize - sizeDecrease bytes. */
    private void shrink() throws IOException {
        super.close();
        // E.g. limit 1000 and decrease 200 keep the last 800 bytes; a decrease of at least the
        // limit empties the file. The cut may fall inside a line.
        long keep = Math.max(0, maxSize - sizeDecrease);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        try {
            long length = raf.length();
            byte[] tail = new byte[(int) Math.min(keep, length)];
            raf.seek(length - tail.length);
            raf.readFully(tail);
            raf.seek(0);
            raf.write(tail);
            raf.setLength(tail.length);
        } finally {
            raf.close();
        }
        // Appending again makes size start from the shortened length.
        reopen(true);
    }
}
