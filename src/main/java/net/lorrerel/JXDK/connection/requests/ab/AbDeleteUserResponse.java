package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.DeleteUserResponse;

/**
 * A response to a DeleteUserRequest.
 * 
 *
 */
public final class AbDeleteUserResponse extends DeleteUserResponse {
}
