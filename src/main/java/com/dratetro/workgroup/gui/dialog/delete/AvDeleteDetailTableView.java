/*
 * Wraps a DetailsDataTableModel in a scrolling table panel in one of two forms. The status variant
 * is a plain JTable without grid lines or focus. The other variant wraps the model in a
 * GroupableTableModel that sorts on column 0 using the model's comparators. It also registers
 * renderers keyed by column class, which the model takes from its converters.
 */
package com.dratetro.workgroup.gui.dialog.delete;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.groupabletable.BooleanGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.DefaultGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.IconGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.InstantGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.StringListGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.TooltipIconGroupableTableCellRenderer;
import net.lorrerel.GUI.model.attributes.FileSize;
import net.lorrerel.GUI.util.icons.TooltipIcon;
import net.lorrerel.common.Instant;

public class AvDeleteDetailTableView extends JPanel {
	
	/**
	 * Assigned only in the grouped variant; getTable returns it.
	 */
	private GroupableTable table;

	@SuppressWarnings("unchecked")
	public AvDeleteDetailTableView(DetailsDataTableModel tableModel, boolean statusVariant) {
		super(new BorderLayout());
		
		Component comp;
		
		if (statusVariant) {
		 // A local variable, so the field above stays unset for this variant.
		 JTable table = new JTable(tableModel);
		  table.setShowHorizontalLines(false);
		  table.setShowVerticalLines(false);
		  table.setShowGrid(false);
		  table.setFocusable(false);
		  comp = table;
		} else { 
			GroupableTableModel model = new GroupableTableModel(tableModel);
			model.setComparators(tableModel.getComparators());
			model.setSortedColumns(new int[]{0});
			model.setSortOrder(0, false);
		
			table = new GroupableTable(model);
			// Switched off after construction, so later structure changes in the model do not
			// rebuild the columns.
			table.setAutoCreateColumnsFromModel(false);
			// Columns keep their widths instead of being shrunk to fit the viewport.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			
			table.setDefaultRenderer(Instant.class, new InstantGroupableTableCellRenderer());
			table.setDefaultRenderer(Icon.class, new IconGroupableTableCellRenderer());
			table.setDefaultRenderer(TooltipIcon.class, new TooltipIconGroupableTableCellRenderer());
			table.setDefaultRenderer(Boolean.class, new BooleanGroupableTableCellRenderer());
			table.setDefaultRenderer(List.class, new StringListGroupableTableCellRenderer());
			DefaultGroupableTableCellRenderer r;
			// Plain default renderer aligned to the right, used for FileSize columns.
			r = new DefaultGroupableTableCellRenderer(); 
			r.setHorizontalAlignment(SwingConstants.RIGHT);
			table.setDefaultRenderer(FileSize.class, r);
			comp = table;
			
		}

		NXNScrollPane scrollPane = new NXNScrollPane(comp);
		add(scrollPane);
	}

	
	JTable getTable() {
		return table;
	}
}
