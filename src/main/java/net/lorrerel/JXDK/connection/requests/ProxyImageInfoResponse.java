/*
 * Wraps the image information map given at construction and returns that same reference, so
 * changes made to the map show through imageInfo().
 */
package net.lorrerel.JXDK.connection.requests;

import java.util.Map;

import net.lorrerel.JXDK.connection.Response;

public class ProxyImageInfoResponse implements Response{
	
	private Map<String, Object> imageInfo;
	
	protected ProxyImageInfoResponse(Map<String, Object> imageInfo) {
		this.imageInfo = imageInfo;
	}
	
	public Map<String, Object> imageInfo() {
		return this.imageInfo;
	}

}
