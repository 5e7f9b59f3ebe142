/*
 * Abstract request for ExportToSqlResponse holding a ResponseHandler, an
 * ExportToSqlCommand.SQLConnection and a page count, each with a chained setter that returns this
 * and a getter of the same name.
 */
package net.lorrerel.JXDK.connection.requests;

import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.ExportToSqlCommand;
import net.lorrerel.JXDK.connection.Request;

public abstract class ExportToSqlRequest
    implements Request<ExportToSqlResponse>
{
    public ResponseHandler handler() {
        return handler;
    }

    public ExportToSqlRequest handler(ResponseHandler handler) {
        this.handler = handler;
        return this;
    }

    public ExportToSqlCommand.SQLConnection sqlConnection() {
        return sqlConnection;
    }

    public ExportToSqlRequest sqlConnection(ExportToSqlCommand.SQLConnection sqlConnection) {
        this.sqlConnection = sqlConnection;
        return this;
    }

    public int pageCount() {
        return pageCount;
    }

    public ExportToSqlRequest pageCount(int pageCount) {
        this.pageCount = pageCount;
        return this;
    }

    private ResponseHandler handler;
    private ExportToSqlCommand.SQLConnection sqlConnection;
    /**
     * Starts at zero and is stored without any range check, so negative counts pass through
     * unchanged.
     */
    private int pageCount;
}
