/*
 * Builds the parameter list of a CheckIn server command from the prepared check-in parameter and
 * runs it on the node. commonParams supplies the comment and keep-checked-out values. checkInFile
 * adds the file's checksum, size, times, line-ending style and version policy to these, while
 * checkInNode sends only the common values. Both paths end in checkIn, which stores any equivalent
 * object handle from the server's reply back into the same parameter before wrapping that
 * parameter in the response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.connection.FileCheckInParam;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.requests.CheckInRequest;
import net.lorrerel.JXDK.connection.requests.CheckInResponse;
import net.lorrerel.JXDK.util.AbFileTransferUtilities;

/**
 * Checks in a file whose check-in was prepared (and whose content was uploaded if the server
 * asked for it), or an item without content.
 */
public class AbCheckInRequest extends CheckInRequest {

    public AbCheckInRequest(RequestFactory requests) {
        super(requests);
    }

    protected CheckInResponse checkInFile(VersionControlFileNode file, ResponseHandler responseHandler) throws CommandFailedException {
        FileCheckInParam param = param();
        ParamList inParams = commonParams(param);
        // The content is referred to by the handover URL only when it was uploaded.
        if (param.uploadRequired()) {
            inParams.set("HandoverURL", param.url());
        }
        inParams.set("CCRC", param.checkSum());
        inParams.set("CFSZ", param.fileSize());
        inParams.set("CMOT", param.modTime());
        // Creation time and line-ending style are optional and are sent only when set, so neither
        // key goes out with a null value.
        if (param.creationTime() != null) {
            inParams.set("CCRT", param.creationTime());
        }
        if (param.crlfStyle() != null) {
            inParams.set("CRLFStyle", param.crlfStyle().getServerValue());
        }
        inParams.set("VersionPolicy", AbFileTransferUtilities.getCreateVersionPolicy(param.createVersionPolicy()));
        // A null flag counts as false, here and for KeepCheckedOut, because Boolean.TRUE.equals
        // never unboxes its argument.
        inParams.set("IgnoreCheckOutInfo", Boolean.TRUE.equals(param.ignoreCheckOutInfo()));
        return checkIn(file, param, inParams, responseHandler);
    }

    protected CheckInResponse checkInNode(DbNode node, ResponseHandler responseHandler) throws CommandFailedException {
        FileCheckInParam param = param();
        return checkIn(node, param, commonParams(param), responseHandler);
    }

    private static ParamList commonParams(FileCheckInParam param) {
        ParamList inParams = new ParamList();
        // A null comment is sent as an empty string.
        inParams.set("Comment", param.comment() == null ? "" : param.comment());
        inParams.set("KeepCheckedOut", Boolean.TRUE.equals(param.keepCheckOut()));
        return inParams;
    }

    /**
     * Runs the check-in; the server may name an equivalent object that is to be checked in as well.
     */
    private static CheckInResponse checkIn(DbNode node, FileCheckInParam param, ParamList inParams,
            ResponseHandler responseHandler) throws CommandFailedException {
        ParamList outParams = node.runCommand(responseHandler, "CheckIn", inParams);
        // The handle is read only when the reply contains the key; otherwise null is passed to the
        // parameter.
        param.equivalentObjectHandler(outParams.get("EquivalentObjectHandle") == null ? null
                : outParams.getHandle("EquivalentObjectHandle"));
        return new AbCheckInResponse(param);
    }

    private static class AbCheckInResponse extends CheckInResponse {
        AbCheckInResponse(FileCheckInParam param) {
            super(param);
        }
    }
}
