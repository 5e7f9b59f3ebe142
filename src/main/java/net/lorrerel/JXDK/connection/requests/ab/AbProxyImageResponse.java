/*
 * Holds the proxy image URL built by AbProxyImageRequest, which may be null.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.net.URL;

import net.lorrerel.JXDK.connection.requests.ProxyImageResponse;

public class AbProxyImageResponse extends ProxyImageResponse {

	public AbProxyImageResponse(URL imageURL) {
        super(imageURL);
    }
}
