/*
 * Wraps a byte count together with its human-readable text, which is computed once in the
 * constructor, and orders sizes by byte count.
 */
package net.lorrerel.GUI.model.attributes;

import net.lorrerel.common.StringUtilities;

public class FileSize implements Comparable<FileSize> {

  public final static long DEFAULT_VALUE = -1L;

  private Long bytes;
  private String fileSize;

  public FileSize(long bytes) {
    this(new Long(bytes));
  }

  public FileSize(Long bytes) {
    // -1 marks an unknown size and shows as an empty string; anything below -1 is rejected.
    if (bytes < DEFAULT_VALUE) throw new IllegalArgumentException("bytes must be positive: " + bytes);
    this.bytes = bytes;
    if (bytes == DEFAULT_VALUE) {
      this.fileSize = "";
    } else {
      this.fileSize = StringUtilities.convertToOptimalFileSize(bytes);
    }
  }

  public long toBytes() {
    return bytes.longValue();
  }

  public String toString() {
    return fileSize;
  }

  public int compareTo(final FileSize otherSize) {
    // A null other sorts before this size.
    if (otherSize == null) return 1;
    return this.bytes.compareTo(otherSize.bytes);
  }
}
