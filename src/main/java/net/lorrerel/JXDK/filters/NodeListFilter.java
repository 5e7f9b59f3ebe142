/*
 * Judges a whole list of nodes in a single accept call.
 */
package net.lorrerel.JXDK.filters;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

public interface NodeListFilter {

    boolean accept(List<Node> nodes) throws CommandFailedException;

}
