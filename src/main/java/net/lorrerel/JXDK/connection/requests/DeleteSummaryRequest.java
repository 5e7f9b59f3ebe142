/*
 * Abstract request, answered by DeleteSummaryResponse, gathering the nodes to summarize, an
 * optional path limit, a set of flattened candidate handles and two sets of selected deletable
 * asset types. Setters copy collections in, and getters hand out read-only views. Passing null to
 * any collection setter leaves the earlier value in place rather than clearing it.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.commands.enhancedDelete.DeletableAssetType;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.Request;

public abstract class DeleteSummaryRequest implements Request<DeleteSummaryResponse> {

    public List<DbNode> nodes() {
        // Throws if nodes was never set, since the field starts null and unmodifiableList rejects
        // null.
        return Collections.unmodifiableList(nodes);
    }

    public DeleteSummaryRequest nodes(List<? extends DbNode> nodes)
    {
        if (nodes != null) {
            this.nodes = new ArrayList<DbNode>(nodes);
        }
        return this;
    }

    public String pathLimit() {
        return pathLimit;
    }

    public DeleteSummaryRequest pathLimit(String pathLimit)
    {
        this.pathLimit = pathLimit;
        return this;
    }

    public Set<Handle> flattenedAssetDeleteCandidates() {
        // Unlike nodes, a candidate set that was never set gives back null instead of throwing.
        return flattenedAssetDeleteCandidates == null ? null
            : Collections.unmodifiableSet(flattenedAssetDeleteCandidates);
    }

    public DeleteSummaryRequest flattenedAssetDeleteCandidates(Set<Handle> flattenedAssetDeleteCandidates) {
        if (flattenedAssetDeleteCandidates != null) {
            this.flattenedAssetDeleteCandidates = new HashSet<Handle>(flattenedAssetDeleteCandidates);
        }
        return this;
    }

    public Set<DeletableAssetType> selectedDeletableTypes() {
        return Collections.unmodifiableSet(selectedDeletableTypes);
    }

    public DeleteSummaryRequest selectedDeletableTypes(Set<DeletableAssetType> selectedDeletableTypes) {
        if (selectedDeletableTypes != null) {
            // The EnumSet field is refilled in place, so it stays an EnumSet. Clearing first makes
            // the call a replace, not a merge: a second call drops every type chosen by the first.
            this.selectedDeletableTypes.clear();
            this.selectedDeletableTypes.addAll(selectedDeletableTypes);
        }
        return this;
    }

    public Set<DeletableAssetType> selectedDeletableReservedTypes() {
        return Collections.unmodifiableSet(selectedDeletableReservedTypes);
    }

    public DeleteSummaryRequest selectedDeletableReservedTypes(Set<DeletableAssetType> selectedDeletableReservedTypes) {
        if (selectedDeletableReservedTypes != null) {
            this.selectedDeletableReservedTypes.clear();
            this.selectedDeletableReservedTypes.addAll(selectedDeletableReservedTypes);
        }
        return this;
    }

    private List<DbNode> nodes;
    private String pathLimit;
    private Set<Handle> flattenedAssetDeleteCandidates;
    /**
     * Both type sets start empty, so their getters never return null.
     */
    private Set<DeletableAssetType> selectedDeletableTypes =  EnumSet.noneOf(DeletableAssetType.class);
    private Set<DeletableAssetType> selectedDeletableReservedTypes =  EnumSet.noneOf(DeletableAssetType.class);
}
