package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

/**
 * the request object of mob relations
 */
public abstract class MobRelationsRequest implements Request<MobRelationsResponse> {

    /**
     * the backwards state
     */
    private boolean backwards;


    /**
     * the source state
     */
    private boolean source;


    /**
     * get if backwards loading was requested
     * @return true if backwards loading was requested
     */
    public boolean backwards() {
        // Defaults to false.
        return backwards;
    }

    /**
     * set the backwards flag
     * @param backwards set true to load backwards
     * @return this request for call jamming
     */
    public MobRelationsRequest backwards(boolean backwards) {
        // Overwrites the flag and returns this request for chaining.
        this.backwards = backwards;
        return this;
    }


    /**
     * get the the source flag
     * @return true if source is set
     */
    public boolean source() {
        // Defaults to false.
        return source;
    }


    /**
     * the source bool state
     * @param source source state to set
     * @return this request for call jamming
     */
    public MobRelationsRequest source(boolean source) {
        // Overwrites the flag and returns this request for chaining.
        this.source = source;
        return this;
    }
}
