/*
 * Declares the queries that tracking commands run against a resolved tracking graph. They list mob
 * ids, find asset nodes for a mob id either overall or inside one project, list projects in total
 * or by host type, and report whether resolution finished and which resolutions are available.
 * Most lookups may throw CommandFailedException, but getProjectsBy, isResolutionResolved and
 * getAvailableResolutions declare none.
 */
package com.dratetro.workgroup.gui.model.tracking;

import com.dratetro.workgroup.gui.dialog.resolutions.ResolutionModelItem;

import java.util.Collection;
import java.util.List;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.collections.NodeCollection;

public interface TrackingToolkit {
    public Collection<String> getMobIds() throws CommandFailedException;

    /**
     * UpdateTrackingStateCmd treats a null result as "no node in this project", which it reports
     * as OFFLINE.
     */
    public Node getNodeBy(ProjectNode projectNode, String mobId) throws CommandFailedException;

    public Collection<AbstractAssetFileNode> getNodesBy(String mobId) throws CommandFailedException;

    public List<ProjectNode> getProjects() throws CommandFailedException;

    /**
     * UpdateTrackingStateCmd calls isEmpty on the result, so it expects a list, and reads an empty
     * list as "no project of this host type".
     */
    public List<ProjectNode> getProjectsBy(HostType fromHostType);

    Collection<AbstractAssetFileNode> getNodes(ProjectNode projectNode) throws CommandFailedException;

    NodeCollection toCollection() throws CommandFailedException;

    NodeCollection toLinkNodeCollection() throws CommandFailedException;

    HostType getHostType(ProjectNode project) throws CommandFailedException;

    boolean isResolutionResolved();

    List<ResolutionModelItem> getAvailableResolutions();
}
