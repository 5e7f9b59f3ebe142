package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.FileCheckInParam;

/**
 * the response object containing the files check in parameter
 */
public abstract class PrepareCheckInResponse implements FileWorkflowResponse {


    /**
     * the fileCheckInParam
     */
    private final FileCheckInParam param;


    /**
     * constructor to set the fileCheckInParam
     * @param param the param to use
     */
    public PrepareCheckInResponse(FileCheckInParam param) {
        // Null is accepted and returned as is by param().
        this.param = param;
    }


    /**
     * get the fileCheckInParam
     * @return the file checkin param
     */
    public FileCheckInParam param() {
        // May be null, since the constructor does not check it.
        return param;
    }
}
