/*
 * Collects the outcome of a delete-summary request: the asset and folder handles marked for
 * deletion, plus summaries grouped three ways by asset type and six ways by media quality. A
 * producer fills it through the add methods, each of which routes to one of two private helpers
 * that reject a second entry for the same key. Consumers read the live maps through the getters;
 * nothing is copied, so changes made through a returned map show up in the summary.
 */
package net.lorrerel.JXDK.commands.enhancedDelete;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.connection.Handle;

import org.jetbrains.annotations.NonNls;

public class DeleteSummary {
  /**
   * Both candidate sets are stored exactly as passed to the constructor, not copied, and may be
   * null because the constructor does not check them.
   */
  private Set<Handle> assetDeleteCandidates;
  private Set<Handle> folderDeleteCandidates;
  /**
   * Asset maps are keyed by type, and each key may be added once per map, so a map holds at most
   * one entry for each of the seven DeletableAssetType values.
   */
  private Map<DeletableAssetType, AssetsSummary> deletableAssetsSummary = new HashMap<>();
  private Map<DeletableAssetType, AssetsSummary> deletableReservedAssetsSummary = new HashMap<>();
  private Map<DeletableAssetType, AssetsSummary> nonDeletableAssetsSummary = new HashMap<>();
  /**
   * Media maps are keyed by ClientQualityDescriptor, which keeps Object's equals and hashCode, so
   * two descriptors with the same display name are separate keys.
   */
  private Map<ClientQualityDescriptor, MediaSummary> unsharedMediaSummary = new HashMap<>();
  private Map<ClientQualityDescriptor, MediaSummary> sharedMediaSummary = new HashMap<>();
  private Map<ClientQualityDescriptor, MediaSummary> reservedMediaSummary = new HashMap<>();
  private Map<ClientQualityDescriptor, MediaSummary> disabledStorageMediaSummary = new HashMap<>();
  private Map<ClientQualityDescriptor, MediaSummary> insufficientDeletePermissionMediaSummary = new HashMap<>();
  private Map<ClientQualityDescriptor, MediaSummary> renderedEffectMediaSummary = new HashMap<>();

  public DeleteSummary(@NonNls Set<Handle> assetDeleteCandidates,
          @NonNls Set<Handle> folderDeleteCandidates) {
    this.folderDeleteCandidates = folderDeleteCandidates;
    this.assetDeleteCandidates = assetDeleteCandidates;
  }

  public Set<Handle> getAssetDeleteCandidates() {
    return assetDeleteCandidates;
  }

  public Set<Handle> getFolderDeleteCandidates() {
    return folderDeleteCandidates;
  }

  /**
   * Returns the live map, not a copy; entries put directly through it skip the repeat check in
   * addAssetSummary.
   */
  public Map<DeletableAssetType, AssetsSummary> getDeletableAssetsSummary() {
    return deletableAssetsSummary;
  }

  public Map<DeletableAssetType, AssetsSummary> getDeletableReservedAssetsSummary() {
    return deletableReservedAssetsSummary;
  }

  public Map<DeletableAssetType, AssetsSummary> getNonDeletableAssetsSummary() {
    return nonDeletableAssetsSummary;
  }

  public Map<ClientQualityDescriptor, MediaSummary> getUnsharedMediaSummary() {
    return unsharedMediaSummary;
  }

  public Map<ClientQualityDescriptor, MediaSummary> getSharedMediaSummary() {
    return sharedMediaSummary;
  }

  public Map<ClientQualityDescriptor, MediaSummary> getReservedMediaSummary() {
    return reservedMediaSummary;
  }

  public Map<ClientQualityDescriptor, MediaSummary> getInsufficientDeletePermissionMediaSummary() {
    return insufficientDeletePermissionMediaSummary;
  }

  public Map<ClientQualityDescriptor, MediaSummary> getDisabledStorageMediaSummary() {
    return disabledStorageMediaSummary;
  }

  public Map<ClientQualityDescriptor, MediaSummary> getRenderedEffectMediaSummary() {
    return renderedEffectMediaSummary;
  }

  /**
   * Throws AssertionError if this type already has a deletable summary, e.g. adding Files twice;
   * the first entry is kept.
   */
  public void addDeletableAssetSummary(DeletableAssetType deletableAssetType,
          AssetsSummary deleteCandidateSummary) {
    addAssetSummary(deletableAssetsSummary, deletableAssetType, deleteCandidateSummary);
  }

  public void addDeletableReservedAssetSummary(DeletableAssetType deletableAssetType,
          AssetsSummary deleteCandidateSummary) {
    addAssetSummary(deletableReservedAssetsSummary, deletableAssetType, deleteCandidateSummary);
  }

  public void addNonDeletableAssetSummary(DeletableAssetType deletableAssetType,
          AssetsSummary deleteCandidateSummary) {
    addAssetSummary(nonDeletableAssetsSummary, deletableAssetType, deleteCandidateSummary);
  }

  public void addUnsharedMediaSummary(ClientQualityDescriptor quality,
          MediaSummary deleteCandidateSummary) {
    addMediaSummary(unsharedMediaSummary, quality, deleteCandidateSummary);
  }

  public void addSharedMediaSummary(ClientQualityDescriptor quality,
          MediaSummary deleteCandidateSummary) {
    addMediaSummary(sharedMediaSummary, quality, deleteCandidateSummary);
  }

  public void addReservedMediaSummary(ClientQualityDescriptor quality,
          MediaSummary deleteCandidateSummary) {
    addMediaSummary(reservedMediaSummary, quality, deleteCandidateSummary);
  }

  public void addInsufficientDeletePermissionMediaSummary(ClientQualityDescriptor quality,
          MediaSummary deleteCandidateSummary) {
    addMediaSummary(insufficientDeletePermissionMediaSummary, quality, deleteCandidateSummary);
  }

  public void addDisabledStorageMediaSummary(ClientQualityDescriptor quality,
          MediaSummary deleteCandidateSummary) {
    addMediaSummary(disabledStorageMediaSummary, quality, deleteCandidateSummary);
  }

  public void addRenderedEffectMediaSummary(ClientQualityDescriptor quality,
          MediaSummary deleteCandidateSummary) {
    addMediaSummary(renderedEffectMediaSummary, quality, deleteCandidateSummary);
  }

  /**
   * Shared by the three asset add methods: it checks the key first and only then puts, so a
   * repeated type fails without replacing the stored summary. A null type is accepted once, since
   * HashMap allows a null key.
   */
  private static void addAssetSummary(Map<DeletableAssetType, AssetsSummary> summaryMap,
          DeletableAssetType deletableAssetType, AssetsSummary deleteCandidateSummary) {
    if (summaryMap.containsKey(deletableAssetType)) {
      throw new AssertionError("shouldn't happen");
    }
    summaryMap.put(deletableAssetType, deleteCandidateSummary);
  }

  /**
   * Same rule as addAssetSummary for the six media maps; the repeat check compares descriptors by
   * identity, so a new descriptor instance with the same display name is accepted.
   */
  private static void addMediaSummary(Map<ClientQualityDescriptor, MediaSummary> summaryMap,
          ClientQualityDescriptor quality, MediaSummary deleteCandidateSummary) {
    if (summaryMap.containsKey(quality)) {
      throw new AssertionError("shouldn't happen");
    }
    summaryMap.put(quality, deleteCandidateSummary);
  }
}
