package com.dratetro.workgroup.gui.model.tracking;

import com.dratetro.workgroup.abplugins.util.MediaCoverage;

import net.lorrerel.JXDK.ProjectGUID;
import net.lorrerel.common.ToStringHelper;

/**
 * A tracking state entry describes the media coverage of a project on a server for a certain host type.
 */
public final class TrackingStateEntry {

    private final HostType type;
    private final MediaCoverage state;
    private final ProjectGUID projectGUID;
    private final String serverName;

    /**
     * Standard constructor.
     *
     * @param serverName  The serverName of this tracking state entry.
     * @param projectGUID the project GUID of this tracking state entry.
     * @param state       the media coverage.
     * @param type        the type of the entry.
     * @throws NullPointerException     if any argument is {@code null}
     */
    public TrackingStateEntry(String serverName, ProjectGUID projectGUID, MediaCoverage state, HostType type) {
        if (serverName == null) {
            throw new NullPointerException("serverName");
        }

        if (projectGUID == null) {
            throw new NullPointerException("projectGUID");
        }
        if (state == null) {
            throw new NullPointerException("state");
        }
        if (type == null) {
            throw new NullPointerException("type");
        }

        this.serverName = serverName;
        this.projectGUID = projectGUID;
        this.state = state;
        this.type = type;
    }

    /**
     * Gets the server name assigned to this tracking state entry.
     * 
     * @return the server name.
     */
    public String getServerName() {
        return this.serverName;
    }

    /**
     * Gets the project GUID assigned to this tracking state entry.
     * 
     * @return the project GUID.
     */
    public ProjectGUID getProjectGUID() {
        return this.projectGUID;
    }

    /**
     * Gets the media coverage of the track.
     * 
     * @return the media coverage.
     */
    public MediaCoverage getState() {
        return state;
    }

    /**
     * Gets the type of this tracking state entry.
     * 
     * @return the type.
     */
    public HostType getType() {
        return type;
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackingStateEntry that = (TrackingStateEntry) o;

        if (!projectGUID.equals(that.projectGUID)) return false;
        if (!serverName.equals(that.serverName)) return false;
        if (state != that.state) return false;
        return type == that.type;
    }

    /**
     * Uses the usual 31-multiplier combination over the same four fields that equals compares.
     */
    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + state.hashCode();
        result = 31 * result + projectGUID.hashCode();
        result = 31 * result + serverName.hashCode();
        return result;
    }
}
