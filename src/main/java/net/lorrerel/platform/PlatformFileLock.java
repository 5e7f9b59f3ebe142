/*
 * Handle for a held file lock; releasing it may fail with IOException.
 */
package net.lorrerel.platform;

import java.io.IOException;

public interface PlatformFileLock {
   public void release() throws IOException;
}
