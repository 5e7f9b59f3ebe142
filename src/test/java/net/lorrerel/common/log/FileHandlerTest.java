/*
 * Checks that the log file handler keeps its file within a size limit by dropping the oldest text,
 * both when it writes a new file and when it appends to an existing one.
 */
package net.lorrerel.common.log;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import net.lorrerel.platform.PlatformManager;

import org.junit.Test;

public class FileHandlerTest {
    @Test
    public void fileIsCutBackFromItsStartWhenItGrowsBeyondTheLimit() throws Exception {
        // no native platform library in the test environment
        PlatformManager.setAllowNative(false);
        File file = File.createTempFile("filehandler", ".log");
        file.deleteOnExit();
        // Opened without appending; the assertions below hold the file to at most 100 characters.
        FileHandler handler = new FileHandler(PlatformManager.fileFromLocalPath(file.getAbsolutePath()), false, 100, 40);
        handler.setFormatter(new Formatter() {
            public String format(LogRecord record) {
                return record.getMessage() + "\n";
            }
        });
        // Thirty lines of 8 characters each make 240 characters, well past the limit, so the early
        // lines must be cut.
        for (int i = 0; i < 30; i++) {
            handler.publish(new LogRecord(Level.INFO, String.format("line %02d", i)));
        }
        handler.close();
        // US-ASCII is enough because the formatter writes only the message and a newline.
        String content = new String(Files.readAllBytes(file.toPath()), "US-ASCII");
        assertTrue(content, content.length() <= 100);
        assertTrue(content, content.endsWith("line 29\n"));
        assertTrue(content, !content.contains("line 00"));
        // appending continues the file, and its old content counts towards the limit
        FileHandler again = new FileHandler(PlatformManager.fileFromLocalPath(file.getAbsolutePath()), true, 100, 40);
        again.setFormatter(handler.getFormatter());
        again.publish(new LogRecord(Level.INFO, "line 30"));
        again.close();
        String appended = new String(Files.readAllBytes(file.toPath()), "US-ASCII");
        // The kept tail plus the new line must still fit within 100 characters, so more old lines
        // may have been dropped.
        assertTrue(appended, appended.endsWith("line 29\nline 30\n"));
        assertTrue(appended, appended.length() <= 100);
    }
}
