/*
 * Abstract, memberless result type for the bundle metadata request.
 */
package net.lorrerel.JXDK.connection.requests;

public abstract class SetBundleMetaDataResponse implements FileWorkflowResponse {
    
}
