package com.dratetro.extensions.search;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.ProjectNode;

/**
 * What a search view factory is asked about: the project and, for plugin searches, the remote hosts
 * configured for the plugin.
 */
public final class AvailableParameter {

    private final ProjectNode project;
    private final Collection<RemoteHost> remoteHosts;

    public AvailableParameter(ProjectNode project) {
        // Without hosts the list is empty, never null.
        this(project, Collections.<RemoteHost>emptyList());
    }

    public AvailableParameter(ProjectNode project, Collection<RemoteHost> remoteHosts) {
        // Hosts must not be null, but the project may be. The read-only view follows later changes
        // to the passed collection.
        if (remoteHosts == null) throw new NullPointerException("remoteHosts");
        this.project = project;
        this.remoteHosts = Collections.unmodifiableCollection(remoteHosts);
    }

    public ProjectNode getProject() {
        return project;
    }

    public Collection<RemoteHost> getRemoteHosts() {
        return remoteHosts;
    }
}
