/*
 * Builds a fresh DeletableAssetsData from a server delete summary and hands it to listeners.
 * construct first collects the asset types checked in the incoming data, then sends them with the
 * delete candidates and path limit in a GetDeleteSummaryCommand. It turns the returned per-type
 * and per-quality maps into bean lists. The input data object is only read; the result is a new
 * object. finished passes that result to each listener in the set given to the constructor.
 */
package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.enhancedDelete.AssetsSummary;
import net.lorrerel.JXDK.commands.enhancedDelete.ClientQualityDescriptor;
import net.lorrerel.JXDK.commands.enhancedDelete.DeletableAssetType;
import net.lorrerel.JXDK.commands.enhancedDelete.DeleteSummary;
import net.lorrerel.JXDK.commands.enhancedDelete.GetDeleteSummaryCommand;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaIdentifier;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaSummary;
import net.lorrerel.JXDK.connection.Handle;

/**
 * Worker that executes the get delete summary command in order to update the assets and media options
 *
 */
public class GetDeleteSummaryWorker extends AvidSwingWorker<DeletableAssetsData> {
    /**
     * The set object passed to the constructor is kept as is, so a listener added to it before
     * finished runs is still notified.
     */
    private Set<DeletableAssetsDataListener> listeners;
    private DeletableAssetsData deletableAssetsData;
    /**
     * Asset types whose beans were checked in the incoming data, filled by processSelectedTypes.
     * The set is sent with the command and also used to mark the new beans selected, so the user's
     * checkboxes survive a refresh.
     */
    private Set<DeletableAssetType> selectedDeletableTypes = EnumSet.noneOf(DeletableAssetType.class);
    /**
     * Same as selectedDeletableTypes, but for the reserved asset beans, and passed to the command
     * as the reserved selection.
     */
    private Set<DeletableAssetType> selectedDeletableReservedTypes = EnumSet.noneOf(DeletableAssetType.class);

    /**
     * Both arguments are checked eagerly, so a bad worker fails at creation rather than later
     * inside construct or finished.
     */
    public GetDeleteSummaryWorker(DeletableAssetsData deletableAssetsData, Set<DeletableAssetsDataListener> listeners) {
        if (deletableAssetsData == null) {
            throw new NullPointerException("deletableAssetsData is null");
        }
        if (listeners == null) {
            throw new NullPointerException("listeners is null");
        }

        this.listeners = listeners;
        this.deletableAssetsData = deletableAssetsData;
    }

    @Override
    public DeletableAssetsData construct() throws Exception {
        // Must run before the command is built, because the two selected-type sets it fills are
        // passed to the command and reused below when the beans are created.
        processSelectedTypes();

        GetDeleteSummaryCommand cmd = GetDeleteSummaryCommand.create(deletableAssetsData.getDeleteCandidates());
        // Set the flattened asset delete candidates, if they aren't null
        if (deletableAssetsData.getFlattenedAssetDeleteCandidates() != null) {
            cmd.setFlattenedAssetDeleteCandidates(deletableAssetsData.getFlattenedAssetDeleteCandidates());
        }
        cmd.setPathLimit(deletableAssetsData.getPathLimit());
        cmd.setSelectedDeletableTypes(selectedDeletableTypes);
        cmd.setSelectedDeletableReservedTypes(selectedDeletableReservedTypes);
        // Any exception thrown by execute propagates out of construct, and no result data is
        // built.
        DeleteSummary deleteSummary = cmd.execute(ResponseHandler.NULL_RESPONSE_HANDLER, null);

        Set<Handle> flattenedAssetDeleteCandidates = deleteSummary.getAssetDeleteCandidates();
        Set<Handle> flattenedFolderDeleteCandidates = deleteSummary.getFolderDeleteCandidates();
        // Add folder delete candidates to folder delete candidates returned by GetDeleteSummaryCommand
        if (deletableAssetsData.getFlattenedFolderDeleteCandidates() != null) {
            // Caller-supplied folder candidates are merged into the set returned by the summary
            // itself; being a Set, a handle present in both appears once.
            flattenedFolderDeleteCandidates.addAll(deletableAssetsData.getFlattenedFolderDeleteCandidates());
        }

        List<AssetSummaryBean> deletableAssetBeans = createAssetOptionsBeans(selectedDeletableTypes, deleteSummary.getDeletableAssetsSummary());
        List<AssetSummaryBean> deletableReservedAssetBeans = createAssetOptionsBeans(selectedDeletableReservedTypes, deleteSummary.getDeletableReservedAssetsSummary());
        // An empty selection set makes every non-deletable bean unselected, whatever the user had
        // checked before.
        List<AssetSummaryBean> nonDeletableAssetBeans = createAssetOptionsBeans(EnumSet.noneOf(DeletableAssetType.class), deleteSummary.getNonDeletableAssetsSummary());
        List<MediaSummaryBean> unsharedMediaBeans = createResolutionOptionsBeans(deleteSummary.getUnsharedMediaSummary());
        List<MediaSummaryBean> sharedMediaBeans = createResolutionOptionsBeans(deleteSummary.getSharedMediaSummary());
        List<MediaSummaryBean> reservedMediaBeans = createResolutionOptionsBeans(deleteSummary.getReservedMediaSummary());
        List<MediaSummaryBean> disabledStorageMediaBeans = createResolutionOptionsBeans(deleteSummary.getDisabledStorageMediaSummary());
        List<MediaSummaryBean> insufficientPermissionMediaBeans =
                createResolutionOptionsBeans(deleteSummary.getInsufficientDeletePermissionMediaSummary());
        // Rendered effect media is collapsed into one MediaSummary across all qualities instead of
        // a per-quality bean list.
        MediaSummary renderedEffectSummary = getRenderedEffectsSummary(deleteSummary.getRenderedEffectMediaSummary());

        // Path limit and original delete candidates are copied from the input unchanged; every
        // other field comes from this command run.
        return new DeletableAssetsData(deletableAssetsData.getPathLimit(), deletableAssetsData.getDeleteCandidates(), flattenedAssetDeleteCandidates,
                flattenedFolderDeleteCandidates, deletableAssetBeans, deletableReservedAssetBeans, nonDeletableAssetBeans, unsharedMediaBeans, sharedMediaBeans,
                reservedMediaBeans, disabledStorageMediaBeans, insufficientPermissionMediaBeans, renderedEffectSummary);
    }

    /**
     * Null bean lists are skipped, as on a first run before any summary exists, leaving the
     * matching set empty.
     */
    private void processSelectedTypes() {
        if (deletableAssetsData.getDeletableAssetBeans() != null) {
            for (AssetSummaryBean bean : deletableAssetsData.getDeletableAssetBeans()) {
                if (bean.isSelected()) {
                    selectedDeletableTypes.add(bean.getType());
                }
            }
        }
        if (deletableAssetsData.getDeletableReservedAssetBeans() != null) {
            for (AssetSummaryBean bean : deletableAssetsData.getDeletableReservedAssetBeans()) {
                if (bean.isSelected()) {
                    selectedDeletableReservedTypes.add(bean.getType());
                }
            }
        }
    }

    /**
     * Bean order follows the map's keySet iteration order. Every bean starts unselected;
     * MediaOptionsPanel.createChildNode later copies the previous checkbox state by quality name.
     * A null map throws NullPointerException.
     */
    private List<MediaSummaryBean> createResolutionOptionsBeans(Map<ClientQualityDescriptor, MediaSummary> qualitiesSummary) {
        List<MediaSummaryBean> beans = new ArrayList<MediaSummaryBean>();
        for (ClientQualityDescriptor cqd : qualitiesSummary.keySet()) {
            beans.add(
                    new MediaSummaryBean(false,
                            cqd.getQualityDisplayName(),
                            qualitiesSummary.get(cqd).getBytes(),
                            qualitiesSummary.get(cqd).hasUnknownSize(),
                            qualitiesSummary.get(cqd).getCandidates())
            );
        }

        return beans;
    }

    /**
     * Sums bytes, ORs the unknown-size flags and unions the candidate sets over all qualities.
     * Example: qualities of 100 and 250 bytes, one flagged unknown, give MediaSummary(350, true,
     * union of both candidate sets). An empty map gives 0 bytes, false and an empty set.
     */
    private MediaSummary getRenderedEffectsSummary(Map<ClientQualityDescriptor, MediaSummary> renderedEffectsQualitySummary) {
        long bytes = 0;
        boolean hasUnknownSize = false;
        Set<MediaIdentifier> candidates = new HashSet<MediaIdentifier>();
        for (ClientQualityDescriptor cqd : renderedEffectsQualitySummary.keySet()) {
            bytes += renderedEffectsQualitySummary.get(cqd).getBytes();
            if (renderedEffectsQualitySummary.get(cqd).hasUnknownSize()) {
                hasUnknownSize = true;
            }
            candidates.addAll(renderedEffectsQualitySummary.get(cqd).getCandidates());
        }
        return new MediaSummary(bytes, hasUnknownSize, candidates);
    }

    /**
     * Iterates the enum constants rather than the map, so the list is in enum declaration order
     * whatever the map order is, and holds one bean only for each type present as a key.
     */
    private List<AssetSummaryBean> createAssetOptionsBeans(Set<DeletableAssetType> selectedAssetTypes, Map<DeletableAssetType, AssetsSummary> assetSummary) {
        List<AssetSummaryBean> deletableAssetBeans = new ArrayList<AssetSummaryBean>();
        for (DeletableAssetType deletableAssetType : DeletableAssetType.values()) {
            if (assetSummary.containsKey(deletableAssetType)) {
                deletableAssetBeans.add(createAssetOptionsBean(selectedAssetTypes, assetSummary, deletableAssetType));
            }
        }
        return deletableAssetBeans;
    }

    /**
     * A bean is selected only if its type is in selectedAssetTypes. The bean receives the key set
     * of the candidates map as its candidates.
     */
    private AssetSummaryBean createAssetOptionsBean(Set<DeletableAssetType> selectedAssetTypes, Map<DeletableAssetType, AssetsSummary> deletableAssetsSummary,
                                                    DeletableAssetType deletableAssetType) {
        AssetsSummary candidateSummary = deletableAssetsSummary.get(deletableAssetType);
        boolean selected = selectedAssetTypes.contains(deletableAssetType);
        return new AssetSummaryBean(selected, deletableAssetType, candidateSummary.getBytes(), candidateSummary.getCandidates().keySet());
    }

    @Override
    public void finished() {
        // Takes the value produced by construct through get and notifies each listener in
        // iteration order of the set.
        DeletableAssetsData data = get();
        for (DeletableAssetsDataListener l : listeners) {
            l.deletableAssetsDataUpdated(data);
        }
    }
}
