/*
 * Response with no data. Its protected constructor limits creation to subclasses and this package.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class CancelIterationResponse
        implements Response {
    protected CancelIterationResponse() {
    }

}
