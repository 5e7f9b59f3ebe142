/*
 * Request that takes everything from CreateItemRequest and is answered by
 * AddSyncedProjectResponse.
 */
package net.lorrerel.JXDK.connection.requests;

public abstract class AddSyncedProjectRequest
        extends CreateItemRequest<AddSyncedProjectResponse> {
}
