/*
 * Immutable response reporting how many pages were exported out of a total; both counts are stored
 * as given, so exportedPages is not checked against totalPages.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.connection.Response;

public class ExportToSqlResponse
    implements Response
{
    public ExportToSqlResponse(int exportedPages, int totalPages) {
        this.exportedPages = exportedPages;
        this.totalPages = totalPages;
    }

    public int exportedPages() {
        return exportedPages;
    }

    public int totalPages() {
        return totalPages;
    }

    private final int exportedPages;
    private final int totalPages;
}
