package net.lorrerel.JXDK.connection.requests;

import java.util.Set;

import net.lorrerel.JXDK.connection.Request;
import net.lorrerel.JXDK.connection.UpdateMetrics;

public abstract class UpdateClipStatusRequest implements Request<UpdateClipStatusResponse> {
    private UpdateMetrics updateMetrics;
    private Set<String> ignoreMobIds;
    /**
     * Starts as true, so the indexer is used unless useMediaIndexer(false) is called.
     */
    private boolean useMediaIndexer = true;

    public UpdateMetrics updateMetrics() {
        return updateMetrics;
    }

    public UpdateClipStatusRequest updateMetrics(UpdateMetrics updateMetrics) {
        this.updateMetrics = updateMetrics;
        return this;
    }

    /**
     * The "use-media-indexer" field.
     * <p>The default is true.</p>
     *
     * @return True if the media indexer should be used.
     */
    public boolean useMediaIndexer() {
        return useMediaIndexer;
    }

    public UpdateClipStatusRequest useMediaIndexer(boolean useMediaIndexer) {
        this.useMediaIndexer = useMediaIndexer;
        return this;
    }

    /**
     * The "ignore-mob-ids" field.
     *
     * @return The unique IDs of mobs that should not be considered by this command.
     */
    public Set<String> ignoreMobIds() {
        return ignoreMobIds;
    }

    /**
     * Stores the caller's set as given; null and empty are both allowed here.
     */
    public UpdateClipStatusRequest ignoreMobIds(Set<String> ignoreMobIds) {
        this.ignoreMobIds = ignoreMobIds;
        return this;
    }
}
