/*
 * Empty response type returned for a CreateStorageWorkspaceRequest, carrying no data.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class CreateStorageWorkspaceResponse implements Response {
}
