/*
 * Query parameters for finding unreferenced media: an optional result cap, a time window, and
 * filters by workspace, username and mob ID. Every field starts null and is set by a fluent setter
 * that returns this, so calls chain. Collections are stored as passed, not copied; only mobIds()
 * wraps its value in an unmodifiable view, and toString() lists all six fields.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.common.Instant;

public abstract class UnreferencedMediaRequest implements Request<UnreferencedMediaResponse> {
    /**
     * Boxed Integer, so it stays null until set, unlike a primitive int.
     */
    private Integer maxResults;
    private Instant beforeTime;
    private Instant afterTime;
    private Collection<String> workspaces;
    private Collection<String> usernames;
    private Collection<String> mobIds;

    public Collection<String> workspaces() {
        return workspaces;
    }

    public UnreferencedMediaRequest workspaces(Collection<String> workspaces) {
        this.workspaces = workspaces;
        return this;
    }

    public Collection<String> usernames() {
        return usernames;
    }

    public UnreferencedMediaRequest usernames(Collection<String> usernames) {
        this.usernames = usernames;
        return this;
    }

    public Instant afterTime() {
        return afterTime;
    }

    public UnreferencedMediaRequest afterTime(Instant afterTime) {
        this.afterTime = afterTime;
        return this;
    }

    public Instant beforeTime() {
        return beforeTime;
    }

    public UnreferencedMediaRequest beforeTime(Instant beforeTime) {
        this.beforeTime = beforeTime;
        return this;
    }

    public Integer maxResults() {
        return maxResults;
    }

    public UnreferencedMediaRequest maxResults(Integer maxResults) {
        this.maxResults = maxResults;
        return this;
    }

    /**
     * Returns the mob IDs.
     * <p>The returned collection is unmodifiable.</p>
     *
     * @return Null, or the mob IDs.
     */
    public Collection<String> mobIds() {
        // Only a wrapper is returned, so the view still reflects later changes to the caller's
        // collection; a null field passes through unwrapped.
        return mobIds == null ? null : Collections.unmodifiableCollection(mobIds);
    }

    /**
     * Stored by reference; the caller's collection is not copied.
     */
    public UnreferencedMediaRequest mobIds(Collection<String> mobIds) {
        this.mobIds = mobIds;
        return this;
    }

    @Override
    public String toString() {
        // Collections print through their own toString, and unset fields print as null.
        return "UnreferencedMediaRequest{" +
                "maxResults=" + maxResults +
                ", beforeTime=" + beforeTime +
                ", afterTime=" + afterTime +
                ", workspaces=" + workspaces +
                ", usernames=" + usernames +
                ", mobIds=" + mobIds +
                '}';
    }
}
