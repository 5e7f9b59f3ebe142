/*
 * Adds a getter and setter for a NodeProducer to the NodeComponent contract.
 */
package net.lorrerel.GUI;

import net.lorrerel.GUI.model.NodeProducer;

public interface ProducerNodeComponent extends NodeComponent {

    //~ Methods

    void setProducer(NodeProducer producer);

    NodeProducer getProducer();
}
