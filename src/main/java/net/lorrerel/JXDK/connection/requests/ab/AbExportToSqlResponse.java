/*
 * Carries the final exported and total page counts from AbExportToSqlRequest to the shared
 * response.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import net.lorrerel.JXDK.connection.requests.ExportToSqlResponse;

public class AbExportToSqlResponse extends ExportToSqlResponse {

    public AbExportToSqlResponse(int exportedPages, int totalPages) {
        super(exportedPages, totalPages);
    }
}
