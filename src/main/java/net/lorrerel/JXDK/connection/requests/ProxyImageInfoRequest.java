/*
 * Request type with no fields, typed to produce a ProxyImageInfoResponse.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Request;

public abstract class ProxyImageInfoRequest implements Request<ProxyImageInfoResponse>{

}
