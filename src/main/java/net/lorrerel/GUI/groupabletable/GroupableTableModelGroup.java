/*
 * Row in a groupable table model that also has child rows and a group index.
 */
package net.lorrerel.GUI.groupabletable;

import java.util.List;

public interface GroupableTableModelGroup extends GroupableTableModelRow {

    List getChildren();

    int getGroupIndex();
}
