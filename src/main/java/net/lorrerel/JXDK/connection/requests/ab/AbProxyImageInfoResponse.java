/*
 * Wraps the image-info map, or null when the node has no server preview, in the shared response
 * type.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Map;

import net.lorrerel.JXDK.connection.requests.ProxyImageInfoResponse;

public class AbProxyImageInfoResponse extends ProxyImageInfoResponse {

	public AbProxyImageInfoResponse(Map<String, Object> imageInfo) {
        super(imageInfo);
    }
}
