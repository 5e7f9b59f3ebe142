/*
 * Imports a local file into a version-control folder node. First the file is uploaded to the
 * parameter's URL. Then an Import command runs on the folder, carrying the file's metadata. The
 * returned object handle is resolved into a new child node. The response wraps the same
 * FileImportParam, now updated with that node and the LocalPath the server reports. Vetoes are
 * wrapped as CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.Date;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.FileImportParam;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.ImportFileRequest;
import net.lorrerel.JXDK.connection.requests.ImportFileResponse;
import net.lorrerel.JXDK.util.AbFileTransferUtilities;
import net.lorrerel.JXDK.util.CRLFStyle;
import net.lorrerel.JXDK.util.FileTransferUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.platform.PlatformFile;

public class AbImportFileRequest extends ImportFileRequest {

    public AbImportFileRequest(final AbRequestFactory requests) {
        super(requests);
    }

    @Override
    public ImportFileResponse execute() throws CommandFailedException {
        try {
            final net.lorrerel.JXDK.VersionControlFolderNode parent = node();
            // NULL_RESPONSE_HANDLER is passed through to every step of the import below.
            return importFile(parent, ResponseHandler.NULL_RESPONSE_HANDLER);
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        }
    }

    private AbImportFileResponse importFile(final net.lorrerel.JXDK.VersionControlFolderNode parent, final ResponseHandler handler) throws CommandFailedException, OperationVetoException {
        final net.lorrerel.JXDK.connection.FileImportParam param = param();
        // The upload runs before the Import command, and that command then names the same URL as
        // its HandoverURL.
        FileTransferUtilities.uploadFile(parent, handler, param.localFile(), param.url());
        final net.lorrerel.JXDK.connection.ParamList outParams = parent.runCommand(handler, "Import", getParamList(parent, param, handler));
        final net.lorrerel.JXDK.connection.Handle newObjectHandle = outParams.getHandle("ObjectHandle");
        final PlatformFile importFile = outParams.getFile("LocalPath");
        // The new handle is resolved into a child node of the parent through the shared node
        // accessor.
        final DbNode importNode = RequestNodeAccessor.instance.getNewDbChild(handler, parent, newObjectHandle);
        // Boolean.TRUE.equals treats a null compressed flag as false, so compression attributes
        // are set only when it is explicitly true.
        if (Boolean.TRUE.equals(param.compressed())) {
            AbFileTransferUtilities.setCompressionAttributes(param, importNode);
        }
        // The parameter object is changed in place, and the response wraps this same object, so
        // node and importFile are visible on it.
        param.node(importNode);
        param.importFile(importFile);
        return new AbImportFileResponse(param);
    }

    private ParamList getParamList(final VersionControlFolderNode parent, final FileImportParam param, final ResponseHandler handler) throws CommandFailedException, OperationVetoException {
        final net.lorrerel.JXDK.connection.ParamList params = new ParamList();
        // Both dates start at time 0 and are filled in place by getFileTimes, which takes the
        // modification date before the creation date.
        final Date clientCreationTime = new Date(0), clientModificationTime = new Date(0);
        FileTransferUtilities.getFileTimes(parent, handler, param.localFile(), clientModificationTime, clientCreationTime, true);
        params.set("HandoverURL", param.url());
        params.set("CCRC", param.checkSum());
        params.set("CMOT", Instant.valueOf(clientModificationTime));
        params.set("CCRT", Instant.valueOf(clientCreationTime));
        params.set("CFSZ", FileTransferUtilities.getFileSize(param.localFile()));
        params.set("Comment", param.comment());
        // The request sends the mapped file as LocalPath, while the LocalPath read back after the
        // command is the server-reported file.
        params.set("LocalPath", param.mappedFile());
        // The line-ending style is obtained without reference to the file or parameter and is sent
        // in its server form.
        final CRLFStyle clientStyle = CRLFStyle.getCRLFStyle();
        params.set("CRLFStyle", clientStyle.getServerValue());
        return params;
    }

}
