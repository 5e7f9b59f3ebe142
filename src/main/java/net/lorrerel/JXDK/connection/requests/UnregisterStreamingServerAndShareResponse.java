/*
 * Concrete Response with no state, returned for the unregister request.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class UnregisterStreamingServerAndShareResponse implements Response {
}
