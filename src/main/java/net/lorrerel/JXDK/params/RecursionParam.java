package net.lorrerel.JXDK.params;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

/**
 * Interface for commands that operate recursively starting at a single item.
 * This interface is not supposed to be used directly. Instead extended objects should be used.
 */
public interface RecursionParam extends Param {
    /**
     * Returns true if the command should run recursively.
     *
     * @return true if recursion is enabled
     */
    boolean isRecursionEnabled();

    /**
     * initializes parameters to run in recursive mode.
     *
     * @param parentNode the topmost parent node in the recursion. the copy described by this object will
     * be related to that node
     * @return copy of this RecursionParam object with properties applied to the recursion root
     * @throws CommandFailedException
     */
    RecursionParam initRecursionInfo(Node parentNode) throws CommandFailedException;

    /**
     * updates the parameter copy to properly describe a recursive running subtask.
     *
     * @param node the node that will be the next item processed
     * @return a copy that describes the specified item
     * @throws CommandFailedException
     */
    public RecursionParam updateParam(Node node) throws CommandFailedException;
}
