/*
 * Extends a node producer with adding, removing and clearing of nodes through a given worker, plus
 * a membership test.
 */
package net.lorrerel.GUI.model;

import java.util.List;

import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.Node;

public interface MutableNodeProducer extends NodeProducer {

    void addNodes(final List nodes, AvidSwingWorker worker);

    void removeNodes(final List nodes, AvidSwingWorker worker);

    void removeAllNodes(AvidSwingWorker worker);

    boolean containsNode(Node node);
}
