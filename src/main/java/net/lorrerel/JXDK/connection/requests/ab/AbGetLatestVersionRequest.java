/*
 * Fetches the latest version of version-controlled files and folders. It runs the server's
 * GetLatest command on the node and copies the command's output parameters into a fresh response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.GetLatestVersionRequest;
import net.lorrerel.JXDK.connection.requests.GetLatestVersionResponse;
import net.lorrerel.JXDK.util.AbFileTransferUtilities;

public class AbGetLatestVersionRequest extends GetLatestVersionRequest {

  public AbGetLatestVersionRequest(
      AbRequestFactory requests) {
    super(requests);
  }

  @Override
  protected GetLatestVersionResponse getLatestFileVersion(VersionControlFileNode file)
      throws CommandFailedException {

    AbGetLatestVersionResponse response = new AbGetLatestVersionResponse();

    // No input parameters are sent; the command runs against the node itself with the request's
    // handler.
    ParamList outParams = file.runCommand(handler(), "GetLatest", new ParamList());

    AbFileTransferUtilities.getNonFileDownloadParams(outParams, response);
    // Files also need their download details, which are read from the output together with the
    // file's own properties.
    AbFileTransferUtilities.getFileDownloadParams(outParams, file.properties(), response);

    return response;
  }

  @Override
  protected GetLatestVersionResponse getLatestFolderVersion(VersionControlFolderNode folder)
      throws CommandFailedException {

    AbGetLatestVersionResponse response = new AbGetLatestVersionResponse();

    ParamList outParams = folder.runCommand(handler(), "GetLatest", new ParamList());

    // Folders get only the non-file parameters, because there is no file content to describe.
    AbFileTransferUtilities.getNonFileDownloadParams(outParams, response);

    return response;
  }



}
