/*
 * Request for all DRM entries; the getDeleted flag defaults to false, and its setter returns this
 * for chaining.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class GetAllDRMsRequest implements Request<GetAllDRMsResponse> {
    public boolean getDeleted() {
	return getDeleted;
    }

    public GetAllDRMsRequest getDeleted(boolean getDeleted) {
	this.getDeleted = getDeleted;
	return this;
    }

    private boolean getDeleted = false;
}
