package com.dratetro.extensions;

import net.lorrerel.JXDK.Node;

/**
 * A node supplied by a plugin rather than by the workgroup server. Selecting it shows the preview of
 * a plugin (see {@link PluginViewManager#getPreviewFactories()}) instead of loading media.
 */
public interface PluginNode extends Node {

    /**
     * A plain instanceof test, so a null node gives false.
     */
    public static boolean isPluginNode(Node node) {
        return node instanceof PluginNode;
    }
}
