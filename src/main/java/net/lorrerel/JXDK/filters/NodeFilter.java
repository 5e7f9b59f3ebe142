package net.lorrerel.JXDK.filters;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;

/** Filters can be used to filter Nodes that are returned by Nodes of type FolderNode. **/
public interface NodeFilter extends Prefetchable {

    /** Returns true if the specified Node will be part of the output of the calling FolderNode. */
    boolean accept(Node node) throws CommandFailedException;

}
