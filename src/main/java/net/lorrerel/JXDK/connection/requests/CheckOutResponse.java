/*
 * Abstract base for check-out results that adds nothing to FileWorkflowResponse.
 */
package net.lorrerel.JXDK.connection.requests;

public abstract class CheckOutResponse implements FileWorkflowResponse {}
