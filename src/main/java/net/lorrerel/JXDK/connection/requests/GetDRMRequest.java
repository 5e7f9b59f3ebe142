/*
 * Request for one DRM by UMID; uid stays null until the chaining setter is called.
 */
package net.lorrerel.JXDK.connection.requests;

import com.dratetro.workgroup.media.util.UMID;

import net.lorrerel.JXDK.connection.Request;

public abstract class GetDRMRequest implements Request<GetDRMResponse> {
    private UMID uid = null;

    public UMID uid() {
	return uid;
    }

    public GetDRMRequest uid(UMID uid) {
	this.uid = uid;

	return this;
    }
}
