/*
 * Abstract file-workflow request with no members, answered by VersionsResponse.
 */
package net.lorrerel.JXDK.connection.requests;

public abstract class VersionsRequest implements FileWorkflowRequest<VersionsResponse> {
}
