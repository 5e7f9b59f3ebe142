/*
 * Abstract request, answered by EnhancedDeleteResponse, holding the asset handles and media
 * identifiers to delete plus a list of media nodes. Setters copy their input, and getters return
 * read-only views.
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.commands.enhancedDelete.MediaIdentifier;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.Request;

public abstract class EnhancedDeleteRequest implements Request<EnhancedDeleteResponse> {

    public Set<Handle> assetsToDelete() {
        return Collections.unmodifiableSet(assetsToDelete);
    }

    public EnhancedDeleteRequest assetsToDelete(Set<Handle> assetsToDelete)
    {
        // The HashSet copy throws on a null argument, unlike the null-skipping setters of
        // DeleteSummaryRequest.
        this.assetsToDelete = new HashSet<Handle>(assetsToDelete);
        return this;
    }

    public Set<MediaIdentifier> mediaToDelete() {
        return Collections.unmodifiableSet(this.mediaToDelete);
    }

    public EnhancedDeleteRequest mediaToDelete(Set<MediaIdentifier> mediaToDelete)
    {
        this.mediaToDelete = new HashSet<MediaIdentifier>(mediaToDelete);
        return this;
    }

    public List<Node> media() {
        // Media has no default, so this returns null until media(...) is called.
        return this.media == null ? null : Collections.unmodifiableList(this.media);
    }

    public EnhancedDeleteRequest media(List<Node> nodeList) {
        this.media = new ArrayList<Node>(nodeList);
        return this;
    }

    /**
     * Empty defaults let the two set getters work before any setter runs.
     */
    private Set<Handle> assetsToDelete = Collections.emptySet();
    private Set<MediaIdentifier> mediaToDelete = Collections.emptySet();
    private List<Node> media;
}
