/*
 * Checks that isBelowOrEqual does not treat sibling folder abc as lying under ab merely because
 * its name starts with ab, using real temporary folders.
 */
package net.lorrerel.platform.pure;

import static org.junit.Assert.assertFalse;

import java.io.File;

import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PurePlatformFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSiblingWhoseNameStartsWithTheOtherNameIsNotBelowIt() throws Exception {
        PlatformFile ab = PlatformManager.fileFromLocalPath(folder.newFolder("ab"));
        PlatformFile abc = PlatformManager.fileFromLocalPath(folder.newFolder("abc"));

        assertFalse(abc.isBelowOrEqual(ab));
    }
}
