/*
 * Abstract UI delegate for JPreview that lays cells out in columns and rows. Subclasses map
 * between cell indexes, bounds and points, report the cell size, and start, stop or cancel editing
 * of a cell, with each call naming the target component.
 */
package net.lorrerel.GUI.platf;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.plaf.ComponentUI;

import net.lorrerel.GUI.preview.JPreview;

public abstract class PreviewUI extends ComponentUI
{

    public abstract int getColumnCount( JPreview target );

    public abstract int getRowCount( JPreview target );

    public abstract Rectangle getCellBounds( JPreview target, int index );

    public abstract int getIndexForPoint( JPreview target, Point p, boolean fitting );

    public abstract boolean startEditingAt( JPreview target, int index );

    public abstract boolean stopEditing( JPreview target );

    public abstract void cancelEditing( JPreview target );

    public abstract Dimension getCellSize( JPreview target );

}
