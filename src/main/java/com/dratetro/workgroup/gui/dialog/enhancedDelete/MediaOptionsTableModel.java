/*
 * Adapts the DeleteOptionsTreeNode tree to a four-column tree table of checkbox state, tree, count
 * and size. Values, children and per-column editability are delegated to the nodes. Edits that
 * store a different object are reported to registered listeners as QUALITY_OPTIONS property change
 * events, with the node as source.
 */
package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.tree.TreeNode;

import net.lorrerel.GUI.basic.treetable.TreeTableModel;
import net.lorrerel.GUI.components.TriStateModel;
import net.lorrerel.GUI.groupabletable.AbstractTreeTableModel;
import net.lorrerel.GUI.model.attributes.FileSize;

public class MediaOptionsTableModel extends AbstractTreeTableModel {

    public static final String QUALITY_OPTIONS = "QualityOptions";
    /**
     * Both arrays are indexed by column and must stay the same length; getColumnCount reads only
     * columnNames, so a shorter columnClass would fail in getColumnClass.
     */
    private String[] columnNames = {" ", "Resolution", "Number of files", "Size"};
    private Class[] columnClass = {TriStateModel.State.class, TreeTableModel.class, Integer.class, FileSize.class};

    /**
     * Stays null until the first listener is added; setValueAt checks for that.
     */
    private Set<PropertyChangeListener> propertyChangeListeners;

    public MediaOptionsTableModel(TreeNode root) {
        super(root);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getValueAt(Object node, int column) {
        return ((DeleteOptionsTreeNode) node).getValueAt(column);
    }

    public Object getChild(Object object, int i) {
        return ((DeleteOptionsTreeNode)object).getChildAt(i);
    }

    public int getChildCount(Object object) {
        return ((DeleteOptionsTreeNode)object).getChildCount();
    }

    @Override
    public Class getColumnClass(int column) {
        return columnClass[column];
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        // A cell is editable if either the base model or the node allows that column.
        return super.isCellEditable(node, column) || ((DeleteOptionsTreeNode) node).isColumnEditable(column);
    }

    /**
     * Listeners are notified only when the stored object actually changes. The comparison is by
     * reference, so an equal but distinct value still fires an event. Setting a value before any
     * listener is registered notifies no one.
     */
    @Override
    public void setValueAt(Object aValue, Object node, int column) {
        // The old value is read before the node is updated so the event can carry both values.
        Object oldValue = ((DeleteOptionsTreeNode) node).getValueAt(column);

        ((DeleteOptionsTreeNode) node).setValueAt(aValue, column);

        if (oldValue != aValue && propertyChangeListeners != null) {
            for (PropertyChangeListener l : propertyChangeListeners) {
                l.propertyChange(new PropertyChangeEvent(node, QUALITY_OPTIONS, oldValue, aValue));
            }
        }
    }

    /**
     * Created on first use; being a HashSet, a listener added twice is notified only once.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (propertyChangeListeners == null) {
            propertyChangeListeners = new HashSet<PropertyChangeListener>();
        }
        propertyChangeListeners.add(l);
    }
}
