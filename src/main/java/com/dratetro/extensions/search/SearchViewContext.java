/*
 * Bundles the search settings into an immutable value. Both public constructors delegate to the
 * private one, which wraps the id list and the remote hosts in read-only views and copies the
 * attributes map. The copying constructor keeps every field of the given context and swaps in a
 * new remote host collection, while the plain constructor starts with none.
 */
package com.dratetro.extensions.search;

import com.dratetro.workgroup.gui.model.remotehost.RemoteHost;
import com.dratetro.workgroup.gui.search.remotehost.FederatedSearchModel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.ProjectNode;

/**
 * Where a search view searches: project, search root, the federated search hosts, the remote hosts
 * of a plugin search and optional features of the project.
 */
public final class SearchViewContext {

    public enum Feature {
        PHONETIC_SEARCH
    }

    private final ProjectNode projectNode;
    private final FolderNode searchRoot;
    private final FederatedSearchModel federatedSearchModel;
    private final List<String> searchModelIds;
    private final Map<Object, Object> attributes;
    private final Collection<RemoteHost> remoteHosts;

    public SearchViewContext(ProjectNode projectNode, FolderNode searchRoot, FederatedSearchModel federatedSearchModel,
                             List<String> searchModelIds, Map<Object, Object> attributes) {
        this(projectNode, searchRoot, federatedSearchModel, searchModelIds, attributes, Collections.<RemoteHost>emptyList());
    }

    /** A copy of the context for a view that searches the given remote hosts. */
    public SearchViewContext(SearchViewContext context, Collection<RemoteHost> remoteHosts) {
        // Takes the other context's already wrapped list and copied map, which the private
        // constructor wraps and copies again; a null context throws NullPointerException on the
        // first field access.
        this(context.projectNode, context.searchRoot, context.federatedSearchModel, context.searchModelIds, context.attributes, remoteHosts);
    }

    private SearchViewContext(ProjectNode projectNode, FolderNode searchRoot, FederatedSearchModel federatedSearchModel,
                              List<String> searchModelIds, Map<Object, Object> attributes, Collection<RemoteHost> remoteHosts) {
        this.projectNode = projectNode;
        this.searchRoot = searchRoot;
        this.federatedSearchModel = federatedSearchModel;
        // The list and the host collection are read-only views, so changes the caller makes to the
        // originals still show through, and a null argument throws NullPointerException.
        this.searchModelIds = Collections.unmodifiableList(searchModelIds);
        // Copied into a new HashMap, so later changes to the caller's map do not reach the
        // context.
        this.attributes = Collections.unmodifiableMap(new HashMap<Object, Object>(attributes));
        this.remoteHosts = Collections.unmodifiableCollection(remoteHosts);
    }

    public ProjectNode getProjectNode() {
        return projectNode;
    }

    public FolderNode getSearchRoot() {
        return searchRoot;
    }

    public FederatedSearchModel getFederatedSearchModel() {
        return federatedSearchModel;
    }

    public Collection<RemoteHost> getRemoteHosts() {
        return remoteHosts;
    }

    /**
     * True also for a key mapped to null, where getAttribute still returns null.
     */
    public boolean hasAttribute(Object key) {
        return attributes.containsKey(key);
    }

    /** The attribute stored under its type, e.g. the phonetic search service. */
    public <T> T getAttribute(Class<T> key) {
        // Class.cast returns null when nothing is stored under the key and throws
        // ClassCastException when the stored value is not a T, e.g. a String stored under
        // Integer.class.
        return key.cast(attributes.get(key));
    }
}
