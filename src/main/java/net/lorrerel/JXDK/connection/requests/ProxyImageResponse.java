/*
 * Carries the image URL given at construction and returns it unchanged from url().
 */
package net.lorrerel.JXDK.connection.requests;

import java.net.URL;

import net.lorrerel.JXDK.connection.Response;

public class ProxyImageResponse implements Response {

	private URL imageURL;

	protected ProxyImageResponse(URL imageURL) {
		this.imageURL = imageURL;
	}
	
	public URL url() { return this.imageURL; }

}
