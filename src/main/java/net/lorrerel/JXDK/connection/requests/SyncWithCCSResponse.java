/*
 * Immutable response holding a boxed Boolean result, which may be null because the constructor
 * does not check it.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public abstract class SyncWithCCSResponse implements Response {
    private final Boolean result;

    public SyncWithCCSResponse(Boolean result) {
        this.result = result;
    }

    public final Boolean getResult() {
        return result;
    }
}
