package net.lorrerel.platform;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Interface for files that can access the file fork names, contents and sizes.
 *
 */
public interface ForkFile {
    /**
     * Get the enumeration of all forks of the platform file; guaranteed not null at least
     * one result
     *
     * @return enumeration of all forks
     * @throws IOException
     */
    Enumeration<Fork> getForks() throws IOException;

    /**
     * Create a fork with the provided name. If the fork already exists it will be
     * truncated to size 0.
     *
     * @param forkName name of the new fork
     * @return new fork
     * @throws IOException
     */
    Fork createFork(String forkName) throws IOException;

    /**
     * Get the fork with the provided name
     *
     * @param forkName name to use for fork retrieval
     * @return fork with that name
     * @throws IOException
     */
    Fork getFork(String forkName) throws IOException;

    /**
     * Get the name of the data fork;
     *
     * @return name of the fork returned by toFile()
     * @throws IOException
     */
    String getDataForkName() throws IOException;


}
