/*
 * Abstract latest-version result: download parameters that also serve as a file workflow response.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.FileDownloadParam;

public abstract class GetLatestVersionResponse extends FileDownloadParam implements
        FileWorkflowResponse {

}
