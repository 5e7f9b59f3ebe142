/*
 * Response listing working directories, each described by a WorkingDirectoryInfo that pairs an
 * object handle and a local PlatformFile with an optional database path. The list is stored as
 * given and exposed only as a read-only view.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.Response;
import net.lorrerel.common.ToStringHelper;
import net.lorrerel.platform.PlatformFile;

public class EnumWorkingDirectoriesResponse
    implements Response
{
    protected EnumWorkingDirectoriesResponse(List<WorkingDirectoryInfo> workingDirectories)
    {
        this.workingDirectories = workingDirectories;
    }

    public List<WorkingDirectoryInfo> getWorkingDirectories()
    {
        // The view still reflects later changes to the list passed to the constructor, since that
        // list is not copied.
        return Collections.unmodifiableList(workingDirectories);
    }

    private final List<WorkingDirectoryInfo> workingDirectories;

    /**
     * Info on one working directory
     */
    public static class WorkingDirectoryInfo
    {
        /**
         * ctor
         * @param objectHandle object handle
         * @param localPath local file path
         * @param dbPath database path
         */
        public WorkingDirectoryInfo(Handle objectHandle, PlatformFile localPath, String dbPath)
        {
            // The handle and local path are required, but dbPath may be null.
            if (objectHandle == null || localPath == null)
                throw new NullPointerException();

            this.objectHandle = objectHandle;
            this.localPath = localPath;
            this.dbPath = dbPath;
        }

        public Handle getObjectHandle()
        {
            return objectHandle;
        }

        public PlatformFile getLocalPath()
        {
            return localPath;
        }

        public String getDbPath()
        {
            return dbPath;
        }

        @Override
        public String toString()
        {
            // Delegates formatting to ToStringHelper, passing this object both as the target and
            // as the source of properties.
            return new ToStringHelper(this).appendProperties(this).toString();
        }

        private final Handle objectHandle;
        private final PlatformFile localPath;
        private final String dbPath;
    }
}
