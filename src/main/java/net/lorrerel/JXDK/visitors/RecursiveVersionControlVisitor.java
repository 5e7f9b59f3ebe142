/*
 * Walks a folder's children for recursive version control operations. It keeps a stack of
 * recursion parameters and a depth counter; for each child it pushes a parameter and raises the
 * depth, then restores both afterwards. executeRecursion refreshes and snapshots the children,
 * then hands each one to visitChild inside a transaction on the folder. It reports the child count
 * before the loop and the end of the work after it.
 */
package net.lorrerel.JXDK.visitors;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.params.RecursionParam;
import net.lorrerel.common.Configuration;

/**
 * Base class for recursive version control operations.
 */
public abstract class RecursiveVersionControlVisitor<T extends RecursionParam> extends VersionControlVisitor {

    /**
     * The top holds the parameter for the node being visited. The constructor's parameter sits at
     * the bottom and executeRecursion never pops it.
     */
    protected Stack<T> paramStack;
    private int depth = 0;

    protected RecursiveVersionControlVisitor(ResponseHandler responseHandler, T param) {
        super(responseHandler);
        if (param == null) {
            throw new IllegalArgumentException("param == null");
        }
        paramStack = new Stack<T>();
        paramStack.push(param);

    }

    protected T getCurrentParam() {
        return paramStack.peek();
    }

    protected int getDepth() {
        return depth;
    }

    /**
     * Going below zero throws only when the debug configuration is on; otherwise depth stays
     * negative.
     */
    protected void decrementDepth() {
        --depth;
        if (depth < 0) {
            if (Configuration.getInstance().isDebug()) {
                throw new IllegalStateException("Depth < 0");
            }
        }
    }

    protected void incrementDepth() {
        ++depth;
    }

    protected void executeRecursion(FolderNode node) throws CommandFailedException, OperationVetoException {
        checkNode(node);
        // With recursion off, the folder still goes through checkNode, but no children, events or
        // transaction are touched.
        if (!getCurrentParam().isRecursionEnabled()) {
            return;
        }

        final Children children = node.children();
        children.updateIfNeeded(false);

        // Children are copied into a list after the refresh, so changes to the folder's children
        // during the visits do not alter the loop. The list size is the count sent in the start
        // event.
        List<Node> copy = new ArrayList<Node>(children.size());
        Algorithms.toCollection(children, copy);

        getResponseHandler().fireOperationEvent(node,
                getOperationID(), copy.size());

        T currentParam = getCurrentParam();
        // initRecursionInfo runs once per folder, and its result is the base for each child's
        // updateParam. The stack top itself is not replaced.
        currentParam = (T) currentParam.initRecursionInfo(node);

        node.beginTransaction(getResponseHandler());

        // An exception from visitChild still restores the depth and the stack entry and closes the
        // transaction.
        try {
            for (Node child : copy) {
                // Example: at depth 0 with two children, each child is visited at depth 1 with two
                // stack entries. After each visit, the counter is back at 0 with one entry.
                paramStack.push((T) currentParam.updateParam(child));
                incrementDepth();
                try {
                    visitChild(child);
                } finally {
                    decrementDepth();
                    paramStack.pop();
                }
            }
        } finally {
            // Closes the transaction opened before the loop; the end of the operation on this folder
            // is signalled below, after a success.
            node.endTransaction(getResponseHandler());
        }
        getResponseHandler().fireOperationEvent(node, getOperationID(), false);
    }
}
