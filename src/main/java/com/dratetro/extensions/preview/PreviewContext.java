package com.dratetro.extensions.preview;

import com.dratetro.extensions.PluginNode;

/**
 * What a preview shows: the selected plugin node.
 */
public class PreviewContext {
    private final PluginNode node;

    public PreviewContext(PluginNode node) {
        // Refused here so that getNode never returns null.
        if (node == null) throw new NullPointerException("node");
        this.node = node;
    }

    public PluginNode getNode() {
        return node;
    }
}
