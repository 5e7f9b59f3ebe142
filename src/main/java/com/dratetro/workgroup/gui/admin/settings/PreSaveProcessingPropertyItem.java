/*
 * Single-method hook; PasswordPropertyItem's implementation blanks or MD5-hashes the value before
 * saving.
 */
package com.dratetro.workgroup.gui.admin.settings;

public interface PreSaveProcessingPropertyItem {
    public void prevSaveProcessing();

}
