/*
 * An empty UnregisterStreamingServerAndShareResponse returned after unregistering succeeds.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.UnregisterStreamingServerAndShareResponse;

public class AbUnregisterStreamingServerAndShareResponse extends UnregisterStreamingServerAndShareResponse {
}
