/*
 * Single-method hook, implemented by PasswordPropertyItem, for an item's post-load step.
 */
package com.dratetro.workgroup.gui.admin.settings;

public interface PostLoadProcessingPropertItem {
    public void postLoadProcessing();
}
