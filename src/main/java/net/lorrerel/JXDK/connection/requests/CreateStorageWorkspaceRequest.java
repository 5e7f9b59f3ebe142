/*
 * Abstract request naming a storage server and a collection of workspace names, answered by
 * CreateStorageWorkspaceResponse; setters return this for chaining.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Collection;
import java.util.Collections;

import net.lorrerel.JXDK.connection.Request;

public abstract class CreateStorageWorkspaceRequest implements Request<CreateStorageWorkspaceResponse> {

    public String storageServer() {
        return storageServer;
    }

    public CreateStorageWorkspaceRequest storageServer(String storageServer) {
        this.storageServer = storageServer;
        return this;
    }

    public Collection<String> workspaces() {
        // The view wraps the stored collection directly, so this throws if workspaces was never
        // set.
        return Collections.unmodifiableCollection(workspaces);
    }

    public CreateStorageWorkspaceRequest workspaces(Collection<String> workspaces) {
        // The caller's collection is kept, not copied.
        this.workspaces = workspaces;
        return this;
    }

    private String storageServer;
    private Collection<String> workspaces;
}
