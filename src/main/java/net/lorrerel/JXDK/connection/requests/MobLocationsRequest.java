package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

/**
 * the request to get the mob locations (categories)
 */
public abstract class MobLocationsRequest implements Request<MobLocationsResponse> {


    /**
     * if the locations should be flushed
     */
    private boolean flush;


    /**
     * get if the locations should be flushed
     * @return true if locations should be flushed
     */
    public boolean flush() {
        // Defaults to false.
        return flush;
    }


    /**
     * set the flush state
     * @param flush if the locations should be flushed
     * @return this request for call jamming
     */
    public MobLocationsRequest flush(boolean flush) {
        // Overwrites the flag and returns this request for chaining.
        this.flush = flush;
        return this;
    }
}
