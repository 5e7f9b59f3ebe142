/*
 * Event describing a merge, whose source is a ResponseHandler. It holds the transaction, the node
 * and the MergeReport. All three are fixed at construction and exposed through getters and
 * toString.
 */
package net.lorrerel.JXDK.events;

import java.util.EventObject;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.Transaction;
import net.lorrerel.JXDK.merge.MergeReport;
import net.lorrerel.common.ToStringHelper;

public class MergeEvent extends EventObject {

    private final MergeReport report;

    private final Transaction transaction;

    private final Node node;

    /**
     * Construct a MergeEvent object.
     *
     * @param source the Object that is the source of the event
     */
    public MergeEvent(ResponseHandler source, Transaction transaction, Node node, MergeReport report) {
        // EventObject throws IllegalArgumentException for a null source; transaction, node and
        // report are stored unchecked and may be null.
        super(source);
        this.report = report;
        this.node = node;
        this.transaction = transaction;
    }

    public Node getNode() {
        return node;
    }

    /**
     * Transaction of the merge.
     */
    public Transaction getTransaction() {
        return transaction;
    }

    public MergeReport getReport() {
        return report;
    }

    public String toString() {
        // Each append returns the helper, so the chain prints source, report, transaction and node
        // in that order.
        return new ToStringHelper(this)
                .append("source", source)
                .append("report", report)
                .append("transaction", transaction)
                .append("node", node)
                .toString();
    }
}
