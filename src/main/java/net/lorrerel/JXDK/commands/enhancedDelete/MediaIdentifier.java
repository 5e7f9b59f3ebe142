/*
 * Identifies a media file by its full path; EnhancedDeleteCommand sends a set of these for
 * deletion.
 */
package net.lorrerel.JXDK.commands.enhancedDelete;

public class MediaIdentifier {
  private String fullPath;

  public MediaIdentifier(String fullPath) {
    this.fullPath = fullPath;
  }

  public String getFullPath() {
    return fullPath;
  }

  @Override
  public String toString() {
    return "fullPath: " + fullPath;
  }
}
