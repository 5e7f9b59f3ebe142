/*
 * Declares no members; it serves only as the head-frame request's result type.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class SetHeadFrameResponse implements Response {
    
}
