/*
 * Debug menu action that opens a non-modal dialog listing the loaded settings as a two-column
 * key/value table; the action is enabled only when the debug menu is enabled. SettingsTree copies
 * the settings map into a row array for a GroupableTable whose two columns both sort by string
 * form.
 */
package com.dratetro.application.debug;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.menu.DefaultMenuFactory;
import net.lorrerel.common.spi.SettingFileHandler;

public class LocalSettingsViewAction extends AbstractGUIAction {

	public LocalSettingsViewAction() {
		super();
		setShowsDialog(true);
		setEnabled(DefaultMenuFactory.isDebugMenuEnabled());
	}

	public void actionPerformed(ActionEvent e) {
		// Non-modal (false), titled with the action's name and owned by the frame of the event
		// source.
		JDialog jDialog = new JDialog(getParentFrame(e), getName(), false);
		jDialog.getContentPane().add(new SettingsTree());
		jDialog.pack();
		jDialog.setVisible(true);
	}

	private static class SettingsTree extends JPanel {
		private SettingsTree() {
			super(new BorderLayout());
			// A HashMap copy of the settings, so the rows are a snapshot taken when the dialog
			// opens.
			Map<Object, Object> map = DebugSettingsFileHandler.load();
			assert map != null;
			// Rows start in HashMap iteration order; ordering is left to the table's comparators.
			Object[][] objects = new Object[map.size()][2];
			List<Object> keyList = new ArrayList<Object>(map.keySet());
			for (int idx = 0; idx < map.size(); idx++) {
				Object key = keyList.get(idx);
				objects[idx][0] = key;
				objects[idx][1] = map.get(key);
			}
			TableModel tableModel = new DefaultTableModel(objects, new String[] { "Key", "Value" });
			GroupableTableModel model = new GroupableTableModel( tableModel);
			// Compares cells by string form, so the value 10 sorts before 9 because the character
			// 1 precedes 9.
			Comparator<?> stringComparator = new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					if ( o1 != null && o2 != null ) { 
						return o1.toString().compareTo( o2.toString() );
					} else {
						return -1;
					}					
				}
			};
			model.setComparators(stringComparator, stringComparator);
			JTable table = new GroupableTable(model);
			JScrollPane scrollPane = new JScrollPane(table);
			add(scrollPane);
		}
	}

	private static class DebugSettingsFileHandler extends SettingFileHandler {
		public static Map<Object, Object> load() {
			return new HashMap<Object, Object>(SettingFileHandler.load());
		}
	}
}
