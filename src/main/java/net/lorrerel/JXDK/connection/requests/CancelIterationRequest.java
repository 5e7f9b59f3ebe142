/*
 * Abstract request that names, as a string, the iterator handle to cancel.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class CancelIterationRequest
        implements Request<CancelIterationResponse> {
    private String iteratorHandle;

    public String iteratorHandle() {
        return this.iteratorHandle;
    }

    /**
     * Setter overload; it returns this so calls chain.
     */
    public CancelIterationRequest iteratorHandle(String iteratorHandle) {
        this.iteratorHandle = iteratorHandle;
        return this;
    }
}
