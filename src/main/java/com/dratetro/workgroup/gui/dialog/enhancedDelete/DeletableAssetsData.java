/*
 * Carries the results of preparing a delete: the original candidates, flattened handle sets and
 * summary beans sorted into asset and media lists by deletability, sharing, reservation, storage
 * state and permission. It has only getters, which return the stored references, so it reaches
 * listeners such as AssetOptionsPanel as a read-only holder. The two-argument constructor sets
 * only the path limit and candidates and leaves every other field null.
 */
package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaSummary;
import net.lorrerel.JXDK.connection.Handle;

public class DeletableAssetsData {
	/**
	 * The three asset lists match the three categories that AssetOptionsPanel builds, in this
	 * order.
	 */
	private List<AssetSummaryBean> deletableAssetBeans;
	private List<AssetSummaryBean> deletableReservedAssetBeans;
	private List<AssetSummaryBean> nonDeletableAssetBeans;

	/**
	 * Media summaries are kept apart from asset summaries, one list per group.
	 */
	private List<MediaSummaryBean> unsharedMediaBeans;
	private List<MediaSummaryBean> sharedMediaBeans;
	private List<MediaSummaryBean> reservedMediaBeans;
	private String pathLimit;
	private List<DbNode> deleteCandidates;
	private Set<Handle> flattenedAssetDeleteCandidates;
	private Set<Handle> flattenedFolderDeleteCandidates;
	private List<MediaSummaryBean> disabledStorageMediaBeans;
	private List<MediaSummaryBean> insufficientPermissionMediaBeans;
	private MediaSummary renderedEffectSummary;

	/**
	 * Leaves all bean lists, both flattened sets and the rendered effect summary null.
	 * AssetOptionsPanel calls isEmpty on the asset lists, so such an instance must not be passed
	 * to it.
	 */
	public DeletableAssetsData(String pathLimit, List<DbNode> deleteCandidates) {
		this.pathLimit = pathLimit;
		this.deleteCandidates = deleteCandidates;
	}

	/**
	 * Stores each argument as given, with no copies, so later changes to the passed collections
	 * show through the getters.
	 */
	public DeletableAssetsData(String pathLimit, List<DbNode> deleteCandidates,
							   Set<Handle> flattenedAssetDeleteCandidates,
							   Set<Handle> flattenedFolderDeleteCandidates,
							   List<AssetSummaryBean> deletableAssetBeans,
							   List<AssetSummaryBean> deletableReservedAssetBeans,
							   List<AssetSummaryBean> nonDeletableAssetBeans,
							   List<MediaSummaryBean> unsharedMediaBeans, List<MediaSummaryBean> sharedMediaBeans,
							   List<MediaSummaryBean> reservedMediaBeans,
							   List<MediaSummaryBean> disabledStorageMediaBeans,
							   List<MediaSummaryBean> insufficientPermissionMediaBeans, MediaSummary renderedEffectSummary) {
		this.pathLimit = pathLimit;
		this.deleteCandidates = deleteCandidates;
		this.flattenedAssetDeleteCandidates = flattenedAssetDeleteCandidates;
		this.flattenedFolderDeleteCandidates = flattenedFolderDeleteCandidates;
		this.deletableAssetBeans = deletableAssetBeans;
		this.deletableReservedAssetBeans = deletableReservedAssetBeans;
		this.nonDeletableAssetBeans = nonDeletableAssetBeans;
		this.unsharedMediaBeans = unsharedMediaBeans;
		this.sharedMediaBeans = sharedMediaBeans;
		this.reservedMediaBeans = reservedMediaBeans;
		this.disabledStorageMediaBeans = disabledStorageMediaBeans;
		this.insufficientPermissionMediaBeans = insufficientPermissionMediaBeans;
		this.renderedEffectSummary = renderedEffectSummary;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<AssetSummaryBean> getDeletableAssetBeans() {
		return deletableAssetBeans;
	}

	public List<AssetSummaryBean> getDeletableReservedAssetBeans() {
		return deletableReservedAssetBeans;
	}

	public List<AssetSummaryBean> getNonDeletableAssetBeans() {
		return nonDeletableAssetBeans;
	}

	public List<MediaSummaryBean> getUnsharedMediaBeans() {
		return unsharedMediaBeans;
	}

	public List<MediaSummaryBean> getSharedMediaBeans() {
		return sharedMediaBeans;
	}

	public List<MediaSummaryBean> getReservedMediaBeans() {
		return reservedMediaBeans;
	}

	public List<MediaSummaryBean> getDisabledStorageMediaBeans() {
		return disabledStorageMediaBeans;
	}

	public List<MediaSummaryBean> getInsufficientPermissionMediaBeans() {
		return insufficientPermissionMediaBeans;
	}

	public String getPathLimit() {
		return pathLimit;
	}

	public List<DbNode> getDeleteCandidates() {
		return deleteCandidates;
	}

	public Set<Handle> getFlattenedAssetDeleteCandidates() {
		return flattenedAssetDeleteCandidates;
	}

	public Set<Handle> getFlattenedFolderDeleteCandidates() {
		return flattenedFolderDeleteCandidates;
	}

	public MediaSummary getRenderedEffectSummary() {
		return renderedEffectSummary;
	}
}
