/*
 * Empty response type for removing a user from a group.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.RemoveUserFromGroupResponse;

public final class AbRemoveUserFromGroupResponse extends RemoveUserFromGroupResponse{

}
