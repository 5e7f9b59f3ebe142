/*
 * Response for the workspace listing that passes the result list unchanged to the base response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.List;

import net.lorrerel.JXDK.connection.requests.GetWorkspacesResponse;

public class AbGetWorkspacesResponse extends GetWorkspacesResponse {
    public AbGetWorkspacesResponse(final List<Result> workspaces) {
        super(workspaces);
    }
}
