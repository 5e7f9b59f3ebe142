package net.lorrerel.JXDK.connection.requests;

import java.util.List;

import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.connection.Response;
import net.lorrerel.common.Instant;

public abstract class UnreferencedMediaResponse implements Response {
    private final List<String> workspaces;
    private final List<String> usernames;
    private final List<? extends MediaNode> media;

    public UnreferencedMediaResponse(List<String> workspaces, List<String> usernames, List<? extends MediaNode> media) {
        // Validation runs before any field is set; a null media list throws here.
        validate(media);
        this.workspaces = workspaces;
        this.usernames = usernames;
        this.media = media;
    }

    private void validate(List<? extends MediaNode> media) {
        // Only the first two items are checked, so an empty or single-item list always passes and
        // later items are never compared.
        if (media.size() > 0) {
            MediaNode first = media.get(0);
            if (media.size() > 1) {
                MediaNode second = media.get(1);
                validateOrdering(first, second);
            }
        }
    }

    /**
     * The list must be newest first: a first time of 10 with a second time of 20 fails. Equal
     * times, or a null time on either item, pass.
     */
    private void validateOrdering(MediaNode first, MediaNode second) {
        Instant t1 = first.getCreationTime();
        Instant t2 = second.getCreationTime();
        if (t1 != null && t2 != null && t1.compareTo(t2) < 0) {
            // Thrown as an Error, not an exception, so ordinary catch (Exception) blocks will not
            // catch it.
            throw new AssertionError(
                    "first item must be more recent");
        }
    }

    /**
     * Returns a list of nodes, one per piece of media.
     *
     * @return A list of nodes, one per piece of media.
     */
    public List<? extends MediaNode> media() {
        return media;
    }

    /**
     * Returns the workspaces searched.
     *
     * @return The workspaces searched.
     */
    public List<String> workspaces() {
        return workspaces;
    }

    /**
     * Returns the usernames searched.
     *
     * @return The usernames searched.
     */
    public List<String> usernames() {
        return usernames;
    }
}
