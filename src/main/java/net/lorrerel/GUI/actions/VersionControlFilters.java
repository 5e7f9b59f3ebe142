/*
 * Holds two shared class-based node filters, each built on first request and then cached in a
 * static field, so later callers get the same instance. The recursion filter starts from DbNode,
 * accepts VersionControlFolderNode, and rejects system files and folders, projects and virtual
 * nodes. The node filter starts from DbNode and rejects version-control folders, asset files,
 * links, system files and virtual nodes.
 */
package net.lorrerel.GUI.actions;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.SystemFileNode;
import net.lorrerel.JXDK.SystemFolderNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

public final class VersionControlFilters {


  private static ClassNodeFilter recursionNodeFilter;


  public static NodeFilter getVersionControlRecursionFilter() {
    if (recursionNodeFilter == null) {
      recursionNodeFilter = new ClassNodeFilter(DbNode.class);

      recursionNodeFilter.accept(VersionControlFolderNode.class);

      recursionNodeFilter.reject(SystemFileNode.class);
      recursionNodeFilter.reject(SystemFolderNode.class);
      recursionNodeFilter.reject(ProjectNode.class);
      recursionNodeFilter.reject(VirtualNode.class);
    }

    return recursionNodeFilter;
  }



  private static ClassNodeFilter nodeFilter;

  /**
   * UndoCheckOutAction sets this filter on its command.
   */
  public static NodeFilter getVersionControlNodeFilter() {
    if (nodeFilter == null) {
      nodeFilter = new ClassNodeFilter(DbNode.class);
      nodeFilter.reject(VersionControlFolderNode.class);
      nodeFilter.reject(AbstractAssetFileNode.class);
      nodeFilter.reject(LinkNode.class);
      nodeFilter.reject(SystemFileNode.class);
      nodeFilter.reject(VirtualNode.class);
    }

    return nodeFilter;
  }


  /**
   * The private constructor keeps the class static-only.
   */
  private VersionControlFilters() {
  }

}
