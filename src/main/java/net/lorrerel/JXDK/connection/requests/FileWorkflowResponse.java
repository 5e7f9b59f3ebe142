package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

/**
 * A Response to a {@link FileWorkflowRequest}
 */
public interface FileWorkflowResponse extends Response {

}
