/*
 * Builds a merge report for a transaction by keeping GetMergeReportCommand's behaviour and
 * swapping in a transaction-specific visitor.
 */
package net.lorrerel.JXDK.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.merge.MergeReport;
import net.lorrerel.JXDK.visitors.GetMergeReportVisitor;
import net.lorrerel.JXDK.visitors.GetTransactionMergeReportVisitor;

public class GetTransactionMergeReportCommand extends GetMergeReportCommand {
    protected GetTransactionMergeReportCommand() { /* nothing to do */ }
    
    /**
     * creates the command Get Transaction Merge Report.
     */
    public static GetTransactionMergeReportCommand create() {
        return CommandFactory.getInstance()
                             .createParam(GetTransactionMergeReportCommand.class);
    }

    public MergeReport executeGetMergeReport( final ResponseHandler responseHandler, final Node node ) 
                throws CommandFailedException, OperationVetoException {
        // The visitor receives the caller's handler and this command; node.accept dispatches the
        // visit, and the report is read only after the visit has finished.
        GetMergeReportVisitor v = new GetTransactionMergeReportVisitor(responseHandler, this);
        node.accept(v);
       return v.getMergeReport();
    }    
}
