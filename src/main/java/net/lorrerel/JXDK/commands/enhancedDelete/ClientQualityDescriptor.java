/*
 * Holds a quality's display name; DeleteSummary uses instances as keys for its per-quality media
 * summaries.
 */
package net.lorrerel.JXDK.commands.enhancedDelete;

public class ClientQualityDescriptor {
  private String qualityDisplayName;

  public ClientQualityDescriptor(String qualityDisplayName) {
    this.qualityDisplayName = qualityDisplayName;
  }

  public String getQualityDisplayName() {
    return qualityDisplayName;
  }
}
