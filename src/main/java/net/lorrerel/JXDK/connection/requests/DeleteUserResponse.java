/*
 * Empty response type returned for a DeleteUserRequest, carrying no data.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class DeleteUserResponse implements Response {
}
