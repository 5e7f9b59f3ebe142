package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.FileImportParam;
import net.lorrerel.JXDK.connection.requests.PrepareImportFileResponse;

/**
 * This is the AvidBin implementation of the PrepareImportFileResponse.
 */
public class AbPrepareImportFileResponse extends PrepareImportFileResponse
{

    /**
     * @param param the FileImportParam to use.
     */
    public AbPrepareImportFileResponse( FileImportParam param )
    {
        // Hands the filled import param to the base response unchanged.
        super( param );
    }

}
