/*
 * Contract for tree nodes backed by a local java.io.File: the file and its path, descriptions,
 * traversability, and whether it is a real file-system entry.
 */
package net.lorrerel.GUI.dialogs.localFileView;

import java.io.File;

import net.lorrerel.JXDK.Node;

public interface LocalNode extends Node {
    public File getFile();

    public void setParent(Node node);

    public String getDescription();

    public String getTypeDescription();

    public String getMimeType();

    public boolean isTraversable();

    String getPath();

    public Boolean isRealFile();
}
