/*
 * Empty response that AbCancelIterationRequest returns on both of its paths; it adds no data of
 * its own.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.CancelIterationResponse;

public class AbCancelIterationResponse extends CancelIterationResponse {
    /**
     * Default constructor.
     */
    public AbCancelIterationResponse() {
    }
}
