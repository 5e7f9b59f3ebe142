/*
 * Abstract file-workflow response that takes its download details from FileDownloadParam.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.FileDownloadParam;

public abstract class GetVersionResponse extends FileDownloadParam implements FileWorkflowResponse
{
	// No properties to define
}
