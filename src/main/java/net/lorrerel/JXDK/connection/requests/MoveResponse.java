package net.lorrerel.JXDK.connection.requests;

/**
 * the response for a move request
 */
public abstract class MoveResponse implements FileWorkflowResponse {
}
