package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.DeleteUserGroupResponse;

/**
 * Implementation of a response for the DeleteUserGroupRequest.
 * 
 *
 * @see net.lorrerel.JXDK.connection.requests.ab.AbDeleteUserGroupRequest
 *      AbDeleteUserGroupRequest
 */
public final class AbDeleteUserGroupResponse extends DeleteUserGroupResponse {
}
