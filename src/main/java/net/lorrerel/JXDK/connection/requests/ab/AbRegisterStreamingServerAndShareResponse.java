/*
 * Empty response returned after a streaming server and share are registered.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RegisterStreamingServerAndShareResponse;

public class AbRegisterStreamingServerAndShareResponse extends RegisterStreamingServerAndShareResponse {
}
