/*
 * Holds total bytes, an unknown-size flag and media identifiers for one group in a DeleteSummary.
 */
package net.lorrerel.JXDK.commands.enhancedDelete;

import java.util.HashSet;
import java.util.Set;

public class MediaSummary {
  private long bytes;
  private Set<MediaIdentifier> candidates = new HashSet<>();
  private boolean hasUnknownSize;

  public MediaSummary(long bytes, boolean hasUnknownSize, Set<MediaIdentifier> candidates) {
    // Copies into its own set, so later changes to the caller's set don't affect this summary.
    this.candidates.addAll(candidates);
    this.bytes = bytes;
    this.hasUnknownSize = hasUnknownSize;
  }

  public long getBytes() {
    return bytes;
  }

  public Set<MediaIdentifier> getCandidates() {
    return candidates;
  }

  public boolean hasUnknownSize() {
    return hasUnknownSize;
  }
}
