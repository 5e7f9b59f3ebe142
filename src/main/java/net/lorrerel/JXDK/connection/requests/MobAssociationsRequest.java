package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

/**
 * the mob associations request
 */
public abstract class MobAssociationsRequest implements Request<MobAssociationsResponse> {


    /**
     * true if only real links should be resolved
     */
    private boolean realLinksOnly = false;


    /**
     * get the real links only flag
     * @return true if only real links should be loaded
     */
    public boolean realLinksOnly() {
        // Starts false, so all links are resolved unless this is changed.
        return realLinksOnly;
    }

    /**
     * set the real links only flag
     * @param realLinksOnly true if only real links should be loaded
     * @return this request for call jamming
     */
    public MobAssociationsRequest realLinksOnly(boolean realLinksOnly) {
        // Overwrites the flag and returns this request for chaining.
        this.realLinksOnly = realLinksOnly;
        return this;
    }

}
