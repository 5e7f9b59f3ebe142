/*
 * Swing panel showing a two-column table of streaming servers and share paths, with Add, Rename
 * and Remove buttons driven by actions that each receive this panel. The panel keeps the entries
 * in one list field, and the table model reads that field on every call. Each change method
 * therefore swaps or edits the list and then fires a structure change to redraw. Add is enabled
 * once a project is set, while Rename and Remove need both a project and a selected row. Calling
 * setEnabled on the panel overrides all three at once.
 */
package com.dratetro.workgroup.adminplugins.streamingserver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.table.TableBackgroundPainter;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.commands.refmedia.StreamingServerInfo;

class StreamingServersAndSharesPanel extends JPanel {
	private ProjectNode project = null;

	private JTable table;

	private StreamingServersAndSharesTableModel tableModel;

	private AddStreamingServerAndShareAction addAction;

	private RenameStreamingServerAndShareAction renameAction;

	private RemoveStreamingServerAndShareAction removeAction;

	/**
	 * Backing list for the table model; replaced by setCurrentStreamingServersAndShares and edited
	 * in place by the added, renamed and removed events.
	 */
	private List<StreamingServerInfo> currentStreamingServersAndShares = Arrays.asList();

	/**
	 * Swing component names for the table and buttons; the visible button labels come from the
	 * actions.
	 */
	static final String STREAM_SERVER_TABLE_NAME = "serverHostnameSettings.streamServer.table";
	static final String STREAM_SERVER_ADD_BUTTON_NAME = "serverHostnameSettings.streamServer.addButton";
	static final String STREAM_SERVER_REMOVE_BUTTON_NAME = "serverHostnameSettings.streamServer.removeButton";
	static final String STREAM_SERVER_RENAME_BUTTON_NAME = "serverHostnameSettings.streamServer.renameButton";

	public StreamingServersAndSharesPanel() {
		initComponents();
	}

	private void initComponents() {

        setLayout(new BorderLayout());
        setMinimumSize(new Dimension(200, 30));

        JPanel wholePanel = new JPanel();
        wholePanel.setLayout(new BoxLayout(wholePanel, BoxLayout.Y_AXIS));

        JPanel ssPanel = new JPanel();
        ssPanel.setLayout(new GridBagLayout());
        ssPanel.setOpaque(false);

		this.tableModel = new StreamingServersAndSharesTableModel();
		this.table = new JTable(this.tableModel);
        this.table.setName(STREAM_SERVER_TABLE_NAME);
		// Single selection lets each action work on exactly one row, as
		// getSelectedStreamingServerAndShare returns one entry.
		this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Rename and Remove stay disabled until a project is set, even if a row is
				// selected; clearing the selection (row -1) disables them again.
				if (project != null && table.getSelectedRow() >= 0) {
					renameAction.setEnabled(true);
					removeAction.setEnabled(true);
				} else {
					renameAction.setEnabled(false);
					removeAction.setEnabled(false);
				}
			}
		});
		// Pads rows and header by 3 pixels each.
		this.table.setRowHeight(this.table.getRowHeight() + 3);
		this.table.getTableHeader().setSize(new Dimension(this.table.getTableHeader().getWidth(), this.table.getTableHeader().getHeight() + 3));
		this.table.getTableHeader().setReorderingAllowed(false);

		JScrollPane scrollPane = new JScrollPane();
		// The table is not added to the scroll pane here; it is handed to
		// TableBackgroundPainter.assign together with it.
		TableBackgroundPainter.assign(scrollPane, this.table);
        scrollPane.setPreferredSize(new Dimension(400, 100));

        // All three actions start disabled; setProject and the selection listener turn them on.
        this.addAction = new AddStreamingServerAndShareAction(this);
        this.addAction.setEnabled(false);

        this.renameAction = new RenameStreamingServerAndShareAction(this);
        this.renameAction.setEnabled(false);

        this.removeAction = new RemoveStreamingServerAndShareAction(this);
        this.removeAction.setEnabled(false);

		// Three rows in one column with 4-pixel gaps stack the buttons vertically at equal size.
		JPanel buttons = new JPanel(new GridLayout(3, 1, 4, 4));
		buttons.setOpaque(false);

        JButton addButton = new JButton(addAction);
        addButton.setName(STREAM_SERVER_ADD_BUTTON_NAME);
        addButton.setOpaque(false);
        buttons.add(addButton);

		JButton renameButton = new JButton(renameAction);
        renameButton.setName(STREAM_SERVER_RENAME_BUTTON_NAME);
        renameButton.setOpaque(false);
		buttons.add(renameButton);

        JButton removeButton = new JButton(removeAction);
        removeButton.setName(STREAM_SERVER_REMOVE_BUTTON_NAME);
        removeButton.setOpaque(false);
        buttons.add(removeButton);

		GridBagConstraints gc = new GridBagConstraints();

		// Column 0: the table's scroll pane takes all extra space (weight 1, fill BOTH).
		gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.insets = new Insets(4, 4, 4, 4);
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.BOTH;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.ipadx = 0;
        gc.ipady = 0;

        ssPanel.add(scrollPane, gc);

        // Column 1: the button stack keeps its preferred size (weight 0, fill NONE) and sits at
        // the top of its cell.
        gc.gridx = 1;
        gc.gridy = 0;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.insets = new Insets(4, 4, 4, 4);
        gc.anchor = GridBagConstraints.NORTH;
        gc.fill = GridBagConstraints.NONE;
        gc.gridheight = 1;
        gc.gridwidth = 1;
        gc.ipadx = 0;
        gc.ipady = 0;

        ssPanel.add(buttons, gc);

        wholePanel.add(ssPanel);

        add(wholePanel);
    }

	/**
	 * Sets the project this panel shows configuration information for.
	 * @param project the project
	 */
	public void setProject(ProjectNode project) {
		this.project = project;
		addAction.setProject(project);
		// Add is enabled unconditionally here; Rename and Remove are turned on only if a row is
		// already selected, and this method never turns them off.
		addAction.setEnabled(true);
		renameAction.setProject(project);
		removeAction.setProject(project);
		if (table.getSelectedRow() >= 0) {
			renameAction.setEnabled(true);
			removeAction.setEnabled(true);
		}
	}

	/**
	 * Gets the table displaying Streaming server and Share entries for this panel.
	 * @return the table showing current streaming servers and shares
	 */
	public JTable getStreamingServersAndSharesTable() {
		return table;
	}

	/**
	 * Sets the list of streaming server and shares this panel shows.
	 * @param streamingServersAndShares a list of streaming servers and shares objects.
	 */
	public void setCurrentStreamingServersAndShares(List<StreamingServerInfo> streamingServersAndShares) {
		// The list is kept as given, not copied, so later add, rename and remove edits go into the
		// caller's list.
		currentStreamingServersAndShares = streamingServersAndShares;
		tableModel.fireTableStructureChanged();
	}

	/**
	 * Event that indicates that a streaming server and share entry has been added
	 * @param streamingServerInfo the streaming server and share information that was added
	 */
	public void streamingServerAndShareAdded(StreamingServerInfo streamingServerInfo) {
		// Appends at the end, so the new entry shows as the last row.
		currentStreamingServersAndShares.add(streamingServerInfo);
		tableModel.fireTableStructureChanged();
	}

	/**
	 * Event that indicates that a streaming server and share entry has been renamed.
	 * @param oldStreamingServerAndShare the old streaming server and share entry
	 * @param newStreamingServerAndShare the new streaming server and share entry
	 */
	public void streamingServerAndShareRenamed(StreamingServerInfo oldStreamingServerAndShare, StreamingServerInfo newStreamingServerAndShare) {
		// indexOf matches by equals, and the replacement goes back at the same index so the row
		// keeps its place: renaming B in [A, B, C] gives [A, B', C].
		int index = currentStreamingServersAndShares.indexOf(oldStreamingServerAndShare);
		if (index >= 0) {
			currentStreamingServersAndShares.remove(index);
			currentStreamingServersAndShares.add(index, newStreamingServerAndShare);
			tableModel.fireTableStructureChanged();
		} else {
			// An entry not in the list is rejected rather than ignored, and the table is left
			// unchanged.
			throw new IllegalArgumentException("Streaming server and share to rename not found; " + oldStreamingServerAndShare);
		}
	}

	/**
	 * Event that indicates that a stream server and share entry has been removed.
	 * @param removedStreamingServerAndShare the streaming server and share entry that was removed
	 */
	public void streamingServerAndShareRemoved(StreamingServerInfo removedStreamingServerAndShare) {
		// Removes only the first equal entry; the rows after it move up by one.
		int index = currentStreamingServersAndShares.indexOf(removedStreamingServerAndShare);
		if (index >= 0) {
			currentStreamingServersAndShares.remove(index);
			tableModel.fireTableStructureChanged();
		} else {
			throw new IllegalArgumentException("Streaming server and share to remove not found; " + removedStreamingServerAndShare);
		}
	}

	/**
	 * Gets the currently selected streaming server and share entry, if any.
	 * @return the selected streaming server and share information, or null if no entry is selected.
	 */
	public StreamingServerInfo getSelectedStreamingServerAndShare() {
		int selectedRow = table.getSelectedRow();
		// The size check also returns null when the selection points past the list, e.g. row 2 of
		// a two-entry list.
		if (selectedRow >= 0 && currentStreamingServersAndShares.size() > selectedRow) {
			return currentStreamingServersAndShares.get(selectedRow);
		} else {
			return null;
		}
	}

	/**
	 * Reads the outer list on every call, so it holds no rows of its own.
	 */
	private class StreamingServersAndSharesTableModel extends AbstractTableModel {
		public int getRowCount() {
			return currentStreamingServersAndShares.size();
		}

		public String getColumnName(int column) {
			switch(column) {
				case 0:
					return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.StreamingServerColumnHeader");
				case 1:
					return AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.StreamingServerConfigPlugin.ShareColumnHeader");
				default:
					// Only columns 0 and 1 exist, matching getColumnCount.
					throw new IllegalArgumentException("Column number is greater than 1: " + column);
			}
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch(columnIndex) {
				case 0:
					// Column 0 shows the server and column 1 the share path of the entry at that
					// row.
					return currentStreamingServersAndShares.get(rowIndex).getStreamingServer();
				case 1:
					return currentStreamingServersAndShares.get(rowIndex).getSharePath();
				default:
					throw new IllegalArgumentException("Column index is greater than 1: " + columnIndex);
			}
		}
	}

	/**
	 * Passing true enables Rename and Remove even when no row is selected or no project is set.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.addAction.setEnabled(enabled);
		this.removeAction.setEnabled(enabled);
		this.renameAction.setEnabled(enabled);
	}
}
