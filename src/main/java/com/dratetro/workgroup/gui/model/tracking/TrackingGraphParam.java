package com.dratetro.workgroup.gui.model.tracking;

import java.util.Collection;
import java.util.Set;

import net.lorrerel.JXDK.ProjectNode;

/**
 * Describes the parameters for a tracking graph that shall be created.
 */
public interface TrackingGraphParam {

    /**
     * Gets the main project.
     * 
     * @return the main project.
     */
    ProjectNode getMainProject();

    /**
     * Gets the selection that shall be analyzed in the main project.
     * 
     * @return the {@link Set} of analyzable WSIDs.
     */
    Set<String> getSelection();

    /**
     * Gets all remote host projects of the main project.
     * 
     * @return the {@link Collection} of {@link ProjectNode ProjectNodes}.
     */
    Collection<ProjectNode> getRemoteHostProjects();

    /**
     * Determines if the destination resolutions of transfers shall be resolved.
     * 
     * @return <code>true</code>, if the destination resolutions of transfers
     *         shall be resolved.
     */
    boolean isResolveResolutions();

}
