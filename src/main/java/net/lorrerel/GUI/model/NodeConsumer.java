/*
 * Receives what a producer yields: batches of nodes added, removed or cleared, single nodes
 * updated, and handlers registered. As a Prefetchable it names the property keys it needs fetched.
 */
package net.lorrerel.GUI.model;

import java.util.Collection;
import java.util.List;

import net.lorrerel.GUI.eventhandler.Handler;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.Prefetchable;
import net.lorrerel.JXDK.PropertyKey;

public interface NodeConsumer extends Prefetchable {

    /**
     * Shared consumer that ignores every call and asks for no keys, usable where no real consumer
     * is attached.
     */
    NodeConsumer NULL_NODE_CONSUMER = new NodeConsumer() {
        public void addNodes(List<Node> nodes) {
        }

        public void removeAll() {
        }

        public void removeNodes(List<Node> nodes) {
        }

        public void updateNode(Node node) {
        }

        public void addHandler(Handler handler) {
        }

        public Collection<PropertyKey> getKeys() {
            return Prefetchable.NO_KEYS_NEEDED;
        }

        public void prepareNodes(List<Node> nodes) {
        }

        public void removeHandler(Handler handler) {
        }
    };

    void addNodes(final List<Node> nodes);

    void removeAll();

    void removeNodes(List<Node> nodes);

    void updateNode(Node node);

    void addHandler(Handler handler);

    void removeHandler(Handler handler);

    /**
     * The only method here declared to throw CommandFailedException.
     */
    void prepareNodes(final List<Node> nodes) throws CommandFailedException;
}
