/*
 * Response for a file import that passes the updated FileImportParam unchanged to the base
 * response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.ImportFileResponse;

public class AbImportFileResponse extends ImportFileResponse {
    public AbImportFileResponse(final net.lorrerel.JXDK.connection.FileImportParam param) {
        super(param);
    }
}
