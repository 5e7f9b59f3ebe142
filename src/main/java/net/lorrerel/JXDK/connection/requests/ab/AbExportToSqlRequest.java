/*
 * Runs the server's block-wise SQL export for the cached node and reports progress as it goes.
 * execute packs the connection settings and page count from the base request into the input
 * params, and foreachIterationBlock calls the anonymous handler once per returned block. Each
 * block overwrites PageCounter with the server's exported and total page counts and fires an
 * "ExportToSql" operation event carrying them. The response uses the counts from the last block,
 * or zero for both if no block arrived. An OperationVetoException from the iteration or the event
 * is rethrown wrapped in CommandFailedException.
 */
package net.lorrerel.JXDK.connection.requests.ab;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.JXDK.connection.requests.ExportToSqlRequest;
import net.lorrerel.JXDK.connection.requests.ExportToSqlResponse;
import net.lorrerel.JXDK.util.BlockHandler;
import net.lorrerel.JXDK.util.BlockIteratorUtilities;
import net.lorrerel.common.Pair;

public class AbExportToSqlRequest extends ExportToSqlRequest {
    private static final Logger LOG = Logger.getLogger(AbExportToSqlRequest.class.getName());
    private AbRequestFactory requests;

    public AbExportToSqlRequest(final AbRequestFactory requests) {
        this.requests = requests;
    }
    
    @Override
    public ExportToSqlResponse execute() throws CommandFailedException {
        LOG.log(Level.FINEST, "AbExportToSqlRequest executed");
        
        ParamList inParams = new ParamList();
        inParams.add("SqlServer", sqlConnection().sqlServer());
        inParams.add("DBName", sqlConnection().dbName());
        inParams.add("User", sqlConnection().user());
        inParams.add("Password", sqlConnection().password());
        inParams.add("TableName", sqlConnection().tableName());
        inParams.add("PageCount", pageCount());
        
        // A mutable holder is needed because the anonymous handler can only capture final locals;
        // its fields change with each block.
        final PageCounter counter = new PageCounter();
        try {
            final DbNode dbNode = AbRequestUtilities.getNodeFromNodeCache(requests);
            BlockIteratorUtilities.foreachIterationBlock(handler(), dbNode, "NxNServer_WgExportToSql", inParams, new BlockHandler() {
                @Override
                public void handleBlock(ParamList outParams) throws CommandFailedException, OperationVetoException {
                    // Counts are replaced, not summed: blocks reporting 3 of 10 and then 7 of 10
                    // leave 7 exported and 10 total.
                    counter.update(outParams.getInt("ExportedPages"), outParams.getInt("TotalPages"));
                    AbExportToSqlRequest.this.handler().fireOperationEvent(dbNode, "ExportToSql", false, Pair.valueOf(counter.exportedPages(), counter.totalPages()));
                }
            });
        } catch (OperationVetoException e) {
            throw new CommandFailedException(e);
        } 
        
        return new AbExportToSqlResponse(counter.exportedPages(), counter.totalPages());
    }
    
    private static class PageCounter {
        private int totalPages;
        private int exportedPages;

        public PageCounter() {
            totalPages = 0;
            exportedPages = 0;
        }

        public void update(int pages, int totalPages) {
            this.exportedPages = pages;
            this.totalPages = totalPages;
        }

        public int totalPages() {
            return totalPages;
        }

        public int exportedPages() {
            return exportedPages;
        }
    }
    
}
