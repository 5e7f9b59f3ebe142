/*
 * Declares no members; it serves only as the group-removal request's result type.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class RemoveUserFromGroupResponse implements Response {
}
