/*
 * Shows a folder's reservations in a table whose data is fetched by an InitializeJob, which starts
 * when the panel receives addNotify. The job's construct queries the folder's permissions, the
 * current user, admin status, display name and all reservations, inherited ones included. Its
 * finished step wraps the result in an editor model and hands it to setModel, which installs the
 * model, builds the table in notifyModelLoaded and updates the remove-all action. Listeners learn
 * of changes through property events: valuechanged for any model change, rowvaluechanged for date
 * edits with the row as the new value, model on replacement, and exception when loading fails.
 */
package com.dratetro.workgroup.gui.dialog.delete;

import com.dratetro.workgroup.abplugins.commands.ContainerReservation;
import com.dratetro.workgroup.abplugins.commands.EnumContainerReservationsCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.JCalendarField;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.table.FocusAwareCellRenderer;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.VersionControlFolderNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.EffectivePermissionsAttribute;
import net.lorrerel.JXDK.authorization.Permission;
import net.lorrerel.common.Duration;
import net.lorrerel.common.Instant;
import net.lorrerel.common.Log;
import net.lorrerel.common.ResourceUtilities;

public class AvReservationTableView extends JPanel {
	public static final String PROPERTY_VALUE_CHANGED = "valuechanged";
	public static final String PROPERTY_ROW_VALUE_CHANGED = "rowvaluechanged";
    public static boolean okButtonEnabled = false ;
	public static final String TABLE_NAME = "reservations.view.table";

	private Action removeAllAction;

	private JTable table;

	private JScrollPane scrollPane;

	private AvReservationTableModel model;

	private FolderNode folder;
	private String timeNullLabel = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.delete.AvReservationTableView.timeNullLabel");
	private Icon neverButtonIcon = new ImageIcon(ResourceUtilities.getResourceURL("com/dratetro/workgroup/resources/images/reservationpane_never_icon.png"));
	/**
	 * Written in InitializeJob.construct and read in checkRemoveAll; volatile makes the written
	 * value visible to whichever thread reads it.
	 */
	private volatile boolean isAdmin;

	public AvReservationTableView(FolderNode folder) {
		super(new GridLayout(1, 0));
		if (folder == null) {
			throw new NullPointerException("folder");
		}
		this.folder = folder;
		this.scrollPane = new NXNScrollPane();
		add(this.scrollPane);
	}

	/**
	 * Each addNotify starts a fresh InitializeJob, so removing and re-adding the panel loads the
	 * reservations again and installs a new model.
	 */
	public void addNotify() {
		super.addNotify();
		new InitializeJob(this.folder).start();
	}

	/**
	 * Builds a new JTable for the model and puts it into the scroll pane last, after the columns,
	 * renderers and remove-all state are set up.
	 */
	private void notifyModelLoaded(AvReservationTableModel model) {
		this.model = model;

		this.table = new JTable();
		this.table.setName(TABLE_NAME);
		this.table.setModel(model);
		// Auto-resize is off, so columns keep the widths set below.
		this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Index 2 is the expiration column in the editor model's layout.
		this.table.getColumnModel().getColumn(2).setMinWidth(300);

		JTableHeader th = this.table.getTableHeader();
		BorderHeaderRenderer bhr = new BorderHeaderRenderer(th.getDefaultRenderer());
		th.setDefaultRenderer(bhr);
		th.setReorderingAllowed(false);

		this.table.setOpaque(true);
		this.table.setBackground(Color.white);
		this.table.setForeground(Color.black);
		this.table.setSelectionForeground(Color.black);
		this.table.setSelectionBackground(Color.white);
        
		ReservationRenderer tableCellRender = new ReservationRenderer();
		// Date columns get the shared renderer plus a date editor, and String columns get only the
		// renderer. Other columns, such as the Boolean flag, keep the JTable defaults. The
		// preferred width is ten pixels per header character, so a 15-character header gives 150.
		for (int i = 0; i < model.getColumnCount(); i++) {
			Class colClass = model.getColumnClass(i);
			TableColumn col = this.table.getColumnModel().getColumn(i);
			if (colClass == Date.class) {
				col.setCellRenderer(tableCellRender);
				col.setCellEditor(new JCFDateEditor());
			} else if (colClass == String.class) {
				col.setCellRenderer(tableCellRender);
			}
			col.setPreferredWidth(model.getColumnName(i).length() * 10);
		}

		// Scales the default row height by 1.5 and truncates it, so 16 becomes 24, which leaves
		// room for the date field and its button.
		this.table.setRowHeight((int)(this.table.getRowHeight() * 1.5D));

		checkRemoveAll();
		
		this.scrollPane.setViewportView(this.table);
	}

	/**
	 * value must be an Integer row index. The change goes through only for an editable model with
	 * the override permission.
	 */
	public void setReserved(boolean reserved, Object value) {
		if ((this.model.isEditable()) &&
			(this.model.hasOverrideReservationsPermission())) {
			this.model.setReserved(reserved, ((Integer)value).intValue());
		}
	}

    /** Enables the 'removeAll' action, which deactivates all existing reservations,
     * only if the model is editable, reserved and has the override permission, and:
     * 1. there are active reservations and
     * 2. reservations are not inherited and 
     * 3. we are Admin
     */
	public void checkRemoveAll() {
		if ((!this.model.isEditable()) ||
			(!this.model.isReserved()) ||
			(!this.model.hasOverrideReservationsPermission())) {
			return; //nothing to do.
		}

		boolean hasNonInheritedActive = false;

        // Works on a copy from getReservationItems, and skips elements that are not
        // ContainerReservation.
        List items = this.model.getReservationItems();
		Iterator itr = items.iterator();
		while (itr.hasNext()) {
			Object reservation = itr.next();
			//if active, check inherited or not, check ok only for non-inherited
			if ((reservation instanceof ContainerReservation) && (!((ContainerReservation)reservation).isInherited()) && (((ContainerReservation)reservation).isActive())) {
				hasNonInheritedActive = true;
				break;
			}
		}
		// The action is enabled only when there is a non-inherited active reservation and the user
		// is an admin; getRemoveAllAction creates it disabled on first use.
		Action action = getRemoveAllAction();
		action.setEnabled(hasNonInheritedActive && isAdmin);
	}

	/**
	 * A null model is how a failed load is reported: it fires the exception property and keeps the
	 * current model. Passing the model that is already installed does nothing. Each new model gets
	 * a listener that re-fires every table change as valuechanged, and a new table is built before
	 * the model property event is fired.
	 */
	public void setModel(AvReservationTableModel model) {
		if (model == null) {
			firePropertyChange("exception", 0, 1);
			return;
		}
		if (this.model != model) {
			AvReservationTableModel old = this.model;
			this.model = model;

			this.model.addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					// notify listeners that the table values changed
					AvReservationTableView.this.firePropertyChange("valuechanged", 0, 1);
				}
			});
			notifyModelLoaded(model);

			firePropertyChange("model", old, model);
		}
	}

	/**
	 * Stops any edit in progress so that its value reaches the model before the caller reads it.
	 * The table must already exist, so call this only after a model has loaded.
	 */
	public AvReservationTableModel getModel() {
		if (this.table.getCellEditor() != null) {
			this.table.getCellEditor().stopCellEditing();
		}
		return this.model;
	}

	public Action getRemoveAllAction() {
		if (this.removeAllAction == null) {
			this.removeAllAction = new RemoveAllAction();
			this.removeAllAction.setEnabled(false);
		}
		return this.removeAllAction;
	}

	/**
	 * Delegates to disableAllReservations, which checks the editable, reserved and
	 * override-permission conditions itself; before a model is loaded it does nothing.
	 */
	class RemoveAllAction extends AbstractAction {
		RemoveAllAction() {}

		public void actionPerformed(ActionEvent e) {
			if (AvReservationTableView.this.model != null)
				AvReservationTableView.this.model.disableAllReservations();
		}
	}

	/**
	 * Wraps the header's original renderer and gives every header cell that is a JComponent a
	 * raised bevel border.
	 */
	private class BorderHeaderRenderer implements TableCellRenderer {
		private TableCellRenderer tableCellRenderer;

		public BorderHeaderRenderer(TableCellRenderer tableCellRenderer) {
			this.tableCellRenderer = tableCellRenderer;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = this.tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if ((c instanceof JComponent)) {
				JComponent jc = (JComponent)c;
				jc.setBorder(BorderFactory.createRaisedBevelBorder());
			}
			return c;
		}
	}

	/**
	 * construct gathers all the data, finished builds the model from construct's result, and a
	 * failure goes to handleException instead.
	 */
	class InitializeJob extends AvidSwingWorker {
		private FolderNode folder;
		private String folderName;
		private UserNode currentUser;
		private String currentUserName;
		private boolean hasOverrideReservationsPermission = false;

		public InitializeJob(FolderNode folder) {
			if (folder == null) {
				throw new NullPointerException("folder");
			}
			this.folder = folder;
		}

		public Object construct() throws Exception {
			ProjectNode project = JXDKUtilities.getProjectNode(this.folder);

			Collection permissions = (Collection)EffectivePermissionsAttribute.getInstance().get(this.folder);

			this.hasOverrideReservationsPermission = permissions.contains(Permission.OVERRIDE_RESERVATION);
			this.currentUser = project.getCurrentUser();
			AvReservationTableView.this.isAdmin = JXDKUtilities.isCurrentUserAdmin(folder, true);
		
			this.currentUserName = this.currentUser.getName();
			this.folderName = DisplayNameAttribute.getInstance().get(this.folder);

			EnumContainerReservationsCommand cmd = EnumContainerReservationsCommand.create();
			// Inherited reservations are included so the table can show them as disabled rows.
			cmd.setInherited(true);
			return cmd.executeEnumContainerReservations(new ResponseHandler(), this.folder);
		}

		/**
		 * Reports the failure to the view through setModel(null), which fires the exception
		 * property, and then runs the base handling.
		 */
		protected void handleException(Throwable ex) {
			AvReservationTableView.this.setModel(null);
			super.handleException(ex);
		}

		/**
		 * If the current user has no non-inherited reservation of their own, an inactive one for
		 * that user, expiring a day from now, is put first in the list. isReserved is taken from
		 * the fetched list, so this placeholder does not count: with no reservations fetched, the
		 * table shows one inactive row and the remove-all action stays disabled. A null result
		 * leaves the view unchanged.
		 */
		public void finished() {
			List data = (List)getValue();
			if (data != null) {
				List result;
				if (!containsLoginUser(data, this.currentUser)) {
					result = new ArrayList(data.size() + 1);
					// The folder must be a VersionControlFolderNode here, or the cast throws.
					ContainerReservation defaultItem = new ContainerReservation((VersionControlFolderNode)this.folder, this.currentUser, Instant.now().add(Duration.DAY));

					defaultItem.setActive(false);
					result.add(defaultItem);

					result.addAll(data);
				} else {
					result = data;
				}
				boolean isReserved = data.size() > 0;
				AvReservationTableView.this.setModel(AvReservationTableModel.createEditorInstance(result, this.folderName, isReserved, this.currentUserName, this.hasOverrideReservationsPermission));
			}
		}

		/**
		 * Only the current user's non-inherited reservations count, so a user who holds only an
		 * inherited reservation still gets the placeholder. Every element must be a
		 * ContainerReservation for the cast to succeed.
		 */
		private boolean containsLoginUser(List data, UserNode currentUser) {
			Iterator itr = data.iterator();
			while (itr.hasNext()) {
				ContainerReservation item = (ContainerReservation)itr.next();
				if ((!item.isInherited()) &&
					(item.getReserver().equals(currentUser))) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * getDateTimeInstance is declared to return a DateFormat. If the locale's format is not a
	 * SimpleDateFormat, the cast fails and is logged, and a field with its default format is
	 * returned.
	 */
	private static JCalendarField createCalendarField() {
		try {
			SimpleDateFormat sdf = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance();
			return new JCalendarField(sdf);
		} catch (ClassCastException ex) {
			Log.write(ex);
		}
		return new JCalendarField();
	}

	/**
	 * Edits an expiry date with a calendar field and a never button. The value handed back to the
	 * table is selectedTime, which only the field's action listener sets.
	 */
	private class JCFDateEditor extends AbstractCellEditor implements TableCellEditor {
		private JCalendarField jcf;
		private Date selectedTime = null;
		private JPanel panel;
		private int currentRow;

		public JCFDateEditor() {
			this.jcf = AvReservationTableView.createCalendarField();
			this.jcf.setNullValueString(AvReservationTableView.this.timeNullLabel);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// Calendar field 13 is SECOND, so the earliest selectable time is one second before
			// the editor was created, and there is no upper bound.
			cal.add(13, -1);
			this.jcf.setDateRange(cal.getTime(), null);
			this.jcf.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Because the old value -1 differs from every row index, the rowvaluechanged
					// event always fires; firePropertyChange skips events whose old and new values
					// are equal.
					boolean toLastSec = e.getActionCommand().equals("today");
					AvReservationTableView.JCFDateEditor.this.setSelectedTime(AvReservationTableView.JCFDateEditor.this.jcf.getTime(), toLastSec);
					AvReservationTableView.this.firePropertyChange("rowvaluechanged", -1, AvReservationTableView.JCFDateEditor.this.currentRow);
				}
			});
			JButton button = new JButton();
			button.setIcon(AvReservationTableView.this.neverButtonIcon);
			button.setMargin(new Insets(0, 0, 0, 0));
			// The "never" button clears the date; the field's action listener above then clears
			// selectedTime as well.
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					AvReservationTableView.JCFDateEditor.this.jcf.setTime(null);
					AvReservationTableView.this.firePropertyChange("rowvaluechanged", -1, AvReservationTableView.JCFDateEditor.this.currentRow);
				}
			});

			this.panel = new JPanel(new BorderLayout());
			this.panel.add(this.jcf);
			this.panel.add(button, "East");
		}

		/**
		 * With toLastSec, the time becomes 23:59:59 of the current date, whatever date the field
		 * held, and the field is updated to match. Fields 1, 2 and 5 are YEAR, MONTH and
		 * DAY_OF_MONTH. For example, choosing today at 10:15 stores 23:59:59 today.
		 */
		private void setSelectedTime(Date selectedTime, boolean toLastSec) {
			if (toLastSec) {
				Calendar c = Calendar.getInstance();
				c.set(c.get(1), c.get(2), c.get(5), 23, 59, 59);
				selectedTime = c.getTime();
				this.jcf.setTime(selectedTime);
			}
			this.selectedTime = selectedTime;
		}

		public Object getCellEditorValue() {
			return this.selectedTime;
		}

		/**
		 * Remembers the row for rowvaluechanged events. Non-Date values, such as the null label
		 * string from getValueAt, show as an empty date.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			this.currentRow = row;
			this.jcf.setTime(value instanceof Date ? (Date)value : null);
			return this.panel;
		}
	}

	/**
	 * One calendar field and one panel are reused for every Date cell. Its never button has no
	 * listener and is only drawn.
	 */
	private class ReservationRenderer extends FocusAwareCellRenderer {
		private JCalendarField jcf = AvReservationTableView.createCalendarField();

		private JPanel panel;

		public ReservationRenderer() {
			this.jcf.setNullValueString(AvReservationTableView.this.timeNullLabel);
			setOpaque(true);
			JButton button = new JButton();
			button.setIcon(AvReservationTableView.this.neverButtonIcon);
			button.setMargin(new Insets(0, 0, 0, 0));

			this.panel = new JPanel(new BorderLayout());
			this.panel.add(this.jcf);
			this.panel.add(button, "East");
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			AvReservationTableModel model;
			boolean inherited = false;
			boolean hasOverrideReservationsPermission = false;
			if ((table.getModel() instanceof AvReservationTableModel)) {
				model = (AvReservationTableModel)table.getModel();
				inherited = model.isInherited(row);
				hasOverrideReservationsPermission = model.hasOverrideReservationsPermission();
			}

			// With the override permission every row looks editable. Otherwise the renderer asks
			// the model about column 0 of the row; in the editor layout that is true only for
			// non-inherited rows owned by the current user. Inherited rows are drawn disabled
			// either way.
			boolean editable = hasOverrideReservationsPermission ? true : table.getModel().isCellEditable(row, 0);
			if (table.getModel().getColumnClass(column) == Date.class) {
				if ((value instanceof Date)) {
					this.jcf.setTime((Date)value);
				} else {
					this.jcf.setTime(null);
				}
				if (inherited) {
					this.jcf.setEnabled(false);
				} else {
					this.jcf.setEnabled(editable);
				}
				return this.panel;
			}
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Cells that count as editable here are drawn in a bold version of the renderer's
			// font.
			if (editable) {
				c.setFont(getFont().deriveFont(Font.BOLD));
			}

			if (inherited) {
				c.setEnabled(false);
			} else {
				c.setEnabled(editable);
			}
			return c;
		}
	}
}
