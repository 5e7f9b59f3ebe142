package net.lorrerel.JXDK.util;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.AbRequestFactory;
import net.lorrerel.JXDK.connection.ParamList;

import org.jetbrains.annotations.NonNls;

/**
 * Helpers for server commands that deliver their results in blocks and keep an iterator on the
 * server between the calls.
 */
public final class BlockIteratorUtilities {
    @NonNls private static final String ITERATOR_HANDLE = "IteratorHandle";
    /** The start handle the server returns after the last block. */
    @NonNls private static final String FINISHED_HANDLE = "0";

    private BlockIteratorUtilities() {
    }

    /**
     * @return whether the start handle returned by the server marks the end of the iteration
     */
    public static boolean isIterationFinished(String startHandle) {
        // Null gives false.
        return FINISHED_HANDLE.equals(startHandle);
    }

    /**
     * Releases the server-side iterator of an unfinished iteration. A null handle (no block was
     * fetched) or the finished handle needs no release.
     */
    public static void disposeIteratorHandle(AbRequestFactory requests, String startHandle) throws CommandFailedException {
        // Null is checked first because isIterationFinished gives false for null.
        if (startHandle != null && !isIterationFinished(startHandle)) {
            requests.cancelIteration().iteratorHandle(startHandle).execute();
        }
    }

    /**
     * Runs the command on the node once per block, passing each block's output to the handler, until
     * the server returns an empty iterator handle. When the handler or the server fails in between,
     * the server-side iterator is cancelled before the exception goes on.
     */
    public static void foreachIterationBlock(ResponseHandler handler, DbNode node, @NonNls String opCode,
            ParamList inParams, BlockHandler blockHandler) throws CommandFailedException, OperationVetoException {
        // The first block is requested with an empty handle; later blocks send the handle the
        // server returned.
        String iteratorHandle = "";
        boolean finished = false;
        try {
            do {
                inParams.set(ITERATOR_HANDLE, iteratorHandle);
                ParamList outParams = node.runCommand(handler, opCode, inParams);
                // An absent handle counts as empty and ends the loop after this block.
                iteratorHandle = outParams.containsKey(ITERATOR_HANDLE) ? outParams.getString(ITERATOR_HANDLE) : "";
                // The handle is read before the handler runs, so a handler failure still cancels
                // the iterator the server just returned.
                blockHandler.handleBlock(outParams);
            } while (iteratorHandle.length() > 0);
            finished = true;
        } finally {
            // Nothing is cancelled after a normal end, or when the failing block carried no
            // handle. If the cancel itself throws, its exception replaces the original one.
            if (!finished && iteratorHandle.length() > 0) {
                // The cancel goes through the node's request factory, not through the handler.
                UtilNodeAccessor.instance.requests(node).cancelIteration().iteratorHandle(iteratorHandle).execute();
            }
        }
    }
}
