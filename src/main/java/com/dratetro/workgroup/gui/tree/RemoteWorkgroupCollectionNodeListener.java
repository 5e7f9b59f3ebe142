/*
 * Callback run after a remote workgroup collection builds its children.
 */
package com.dratetro.workgroup.gui.tree;

public interface RemoteWorkgroupCollectionNodeListener
{
    public void childrenInitialized();
}
