package net.lorrerel.JXDK.cache;

import java.io.IOException;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.platform.PlatformFile;

/**
 * A operation which can be cached on disk.
 *
 *
 *
 */
public interface CacheableOperation<T> extends CacheKey
{
  /**
   * Generates the data for this operation. The file should be overwritten of it
   * already exists.
   * 
   * @param file file to write data into
   * @return read data
   * @throws IOException if an error occurs while generating this command or
   * writing the data into the file
   * @throws CommandFailedException if an error occurs while generating this
   * command
   */
  public T generate( PlatformFile file ) throws IOException, CommandFailedException;

  /**
   * Reads the data from the file.
   *
   * @param file file to read from
   * @return data
   * @throws IOException if an error occurs while accessing or reading the file
   * @throws CommandFailedException if an error occurs while generating this
   * command
   */
  public T read( PlatformFile file ) throws IOException, CommandFailedException;
}
