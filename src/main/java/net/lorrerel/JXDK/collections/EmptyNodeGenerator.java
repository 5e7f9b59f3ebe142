/*
 * Stands for a generator with no nodes: foreach returns an empty result without running the
 * command, and filtering yields the same empty generator.
 */
package net.lorrerel.JXDK.collections;

import java.util.Collections;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.filters.NodeFilter;

/**
 * A NodeGenerator which does not return any results.
 */
class EmptyNodeGenerator implements NodeGenerator {
    public <T> GeneratorResult<T> foreach(ResponseHandler handler, Command<T> command) {
        // The handler and command are never used, and the result's map is empty.
        return new MapGeneratorResult<T>(Collections.<Node, T>emptyMap());
    }

    public NodeGenerator select(NodeFilter filter) {
        // Filtering nothing gives nothing, so select and reject both return this.
        return this;
    }

    public NodeGenerator reject(NodeFilter filter) {
        return this;
    }
}
