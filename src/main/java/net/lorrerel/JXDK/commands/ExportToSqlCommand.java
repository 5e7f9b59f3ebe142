/*
 * Asks for a project's data to be exported to an SQL table and reports how many pages were
 * exported out of the total. create checks the connection through setConnection, and the visitor
 * built in internalCommand sends one exportToSql request on a project node, carrying the handler,
 * connection and page count. It then stores the response's two counts as a Result. A node whose
 * visit reaches visitNode instead is refused with IllegalArgumentException.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.connection.requests.ExportToSqlResponse;

/**
 * Exports information in batches of pages to an SQL database.
 * Has to be executed on a {@link ProjectNode}.
 */
public class ExportToSqlCommand extends AbstractCommand<ExportToSqlCommand.Result> {
    /**
     * Used when setPageCount is never called.
     */
    private static final int DEFAULT_PAGE_COUNT = 50;
    private SQLConnection sqlConnection;
    private int pageCount = DEFAULT_PAGE_COUNT;

    public static ExportToSqlCommand create( SQLConnection sqlConnection  ) {
        ExportToSqlCommand cmd = CommandFactory.getInstance().createParam(ExportToSqlCommand.class);
        cmd.setConnection(sqlConnection );
        return cmd;
    }

    protected ExportToSqlCommand() {
    }

    /**
     * This setter is private, so create is the only way to supply a connection, and a null
     * connection fails there with IllegalArgumentException rather than NullPointerException.
     */
    private void setConnection( SQLConnection sqlConnection ) {
        if ( sqlConnection == null )
            throw new IllegalArgumentException( "sqlConnection" );
        this.sqlConnection = sqlConnection;
    }

    /**
     * Zero and negative values are rejected, so the request always gets a positive count. For
     * example, 0 throws and leaves the previous value in place, which is 50 by default.
     */
    public void setPageCount( int pageCount ) {
        if ( pageCount <= 0 )
            throw new IllegalArgumentException( "pageCount" );
        this.pageCount = pageCount;
    }

    @Override
    protected AbstractVisitorCommand<Result> internalCommand() {
        return new AbstractVisitorCommand<Result>() {
            @Override
            public void visitProject(ProjectNode node) throws CommandFailedException, OperationVetoException {
                ExportToSqlResponse response = getNodeAccessor().requests(node).exportToSql().handler(getHandler()).sqlConnection(sqlConnection).pageCount(pageCount).execute();
                setResult(new Result(response.exportedPages(), response.totalPages()));
            }

            // Any node whose visit falls through to this method rather than visitProject is
            // refused, so no request is sent for it.
            @Override
            public void visitNode(Node node) throws CommandFailedException, OperationVetoException {
                throw new IllegalArgumentException("Command has to be called on a project node");
            }
        };
    }

    public static class Result {
        private final int exportedPages;
        private final int totalPages;

        public Result( int exportedPages, int totalPages ) {
            this.exportedPages = exportedPages;
            this.totalPages = totalPages;
        }
        public int exportedPages() {
            return exportedPages;
        }
        public int totalPages() {
            return totalPages;
        }
    }

    public static class SQLConnection {
        private final String sqlServer;
        private final String dbName;
        private final String user;
        private final String password;
        private final String tableName;

        /**
         * Every argument except password must be non-null and non-empty, while password only has
         * to be non-null, so an empty password is accepted.
         */
        public SQLConnection( String sqlServer, String dbName, String user, String password, String tableName ) {
            checkArg("sqlServer", sqlServer, true);
            checkArg( "dbName", dbName, true );
            checkArg( "user", user, true );
            checkArg( "password", password, false );
            checkArg( "tableName", tableName, true );
            this.sqlServer = sqlServer;
            this.dbName = dbName;
            this.user = user;
            this.password = password;
            this.tableName = tableName;
        }

        public String sqlServer() {
            return sqlServer;
        }

        public String dbName() {
            return dbName;
        }

        public String user() {
            return user;
        }

        public String password() {
            return password;
        }

        public String tableName() {
            return tableName;
        }

        /**
         * && binds tighter than ||, so the test reads as null, or (notEmpty and empty). For
         * example, checkArg("password", "", false) passes, while checkArg("user", "", true)
         * throws.
         */
        private static void checkArg( String argName, String argValue, boolean notEmpty ) {
            if ( argValue == null || notEmpty && argValue.length() == 0 )
                throw new IllegalArgumentException( argName + ": " + argValue );
        }
    }
}
