/*
 * Checks that a DefaultFileWatcher reports a MODIFIED event for a file created after its listener
 * was registered; the listener counts down a latch that the test awaits.
 */
package net.lorrerel.platform;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.lorrerel.platform.events.FileWatcherEvent;
import net.lorrerel.platform.events.FileWatcherListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultFileWatcherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportsAFileThatDidNotExistWhenItsFirstListenerWasAdded() throws Exception {
        File file = new File(folder.getRoot(), "later.conf");
        // A count of one means the first MODIFIED event releases the wait, and further events
        // change nothing.
        final CountDownLatch modified = new CountDownLatch(1);
        new DefaultFileWatcher(10).addFileWatcherListener(PlatformManager.fileFromLocalPath(file),
                new FileWatcherListener() {
                    public void fileStatusChanged(FileWatcherEvent evt) {
                        if (evt.getType() == FileWatcherEvent.FileWatchType.MODIFIED) {
                            modified.countDown();
                        }
                    }
                });
        // The watcher is never stored, so requesting collection here checks that reporting
        // survives without the test holding a reference.
        System.gc();

        assertTrue(file.createNewFile());

        // await returns false after 20 seconds without the event, failing the test instead of
        // hanging it.
        assertTrue(modified.await(20, TimeUnit.SECONDS));
    }
}
