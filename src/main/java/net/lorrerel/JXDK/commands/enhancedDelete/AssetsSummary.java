package net.lorrerel.JXDK.commands.enhancedDelete;

import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.connection.Handle;

/**
 * This class contains summary information on sets of assets that may or may not
 * be deleted.
 */
public class AssetsSummary {
  private Long bytes;
  private Map<Handle, String> candidates = new HashMap<>();

  /**
   * The map is copied into a fresh HashMap, so later changes to the caller's map do not show here;
   * a null map throws.
   */
  public AssetsSummary(Long bytes, Map<Handle, String> candidates) {
    this.candidates.putAll(candidates);
    this.bytes = bytes;
  }

  /**
   * Returns the size, in bytes, of the assets in this summary.
   *
   * @return size in bytes, can be <code>null</code>
   */
  public Long getBytes() {
    return bytes;
  }

  /**
   * Returns a map of the assets in this summary. The keys are {@link Handle}
   * representing the assets.
   *
   * @return map of deletion candidates
   */
  public Map<Handle, String> getCandidates() {
    // Returns the internal map itself, so callers can change this summary's contents.
    return candidates;
  }
}
