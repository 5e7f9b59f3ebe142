/*
 * Exposes a list of reservation beans as Swing table rows, reading and writing each column through
 * a BeanPropertyHelper that calls the bean's getter or setter by reflection. The column layout
 * comes from two factories: an editor with reserve flag, user and expiry columns, and a read-only
 * viewer without the flag. Whether a cell is editable depends on a model-wide flag, a per-column
 * flag, the row's inherited property, the override permission and whether the row's user name
 * equals the current user. Edits through setValueAt and disableAllReservations set the modified
 * flag and fire table events for the view.
 */
package com.dratetro.workgroup.gui.dialog.delete;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.BeanPropertyHelper;
import net.lorrerel.common.Log;

public class AvReservationTableModel extends AbstractTableModel {
	private static final BeanPropertyHelper ACTIVE_BEAN
		= new BeanPropertyHelper("active");
	private static final BeanPropertyHelper USER_BEAN
		= new BeanPropertyHelper("userName");
	private static final BeanPropertyHelper EXPIRY_DATE_BEAN
		= new BeanPropertyHelper("expirationAsDate");

	private static final BeanPropertyHelper INHERITED_BEAN
		= new BeanPropertyHelper("inherited");

	/**
	 * Shown in place of a missing expiry date, so the expiry column can return this String
	 * although its declared class is Date.
	 */
	private static final String EXPIRY_DATE_NULL
		= GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.dialog.delete.AvReservationTableView.timeNullLabel");

	private List data;

	private String[] columnNames;

	private BeanPropertyHelper[] helpers;

	private Class[] columnClasses;

	private boolean[] editables;

	private String folderName;

	private String currentUser;

	private boolean editable = true;

	private boolean isReserved = false;

	private boolean hasOverrideReservationsPermission = false;

	/**
	 * Becomes true after a successful setValueAt or after a disableAllReservations that changed at
	 * least one row; nothing in this class resets it.
	 */
	private boolean modifiered = false;

	/**
	 * All four arrays are indexed by column and must have the same length: a mismatch throws
	 * AssertionError, and a null argument throws NullPointerException. The items are copied into a
	 * new list, so adding to or removing from the caller's list does not change the rows, but the
	 * reservation objects themselves are shared and edited in place.
	 */
	protected AvReservationTableModel(List items, String[] columnNames, BeanPropertyHelper[] helpers, Class[] columnClasses, boolean[] editables) {
		super();
		if (items == null) {
			throw new NullPointerException("items");
		}
		if (columnNames == null) {
			throw new NullPointerException("columnNames");
		}
		if (helpers == null) {
			throw new NullPointerException("helpers");
		}
		if (columnClasses == null) {
			throw new NullPointerException("columnClasses");
		}
		if (editables == null) {
			throw new NullPointerException("editables");
		}
		int columns = columnNames.length;
		if ((helpers.length != columns) || (columnClasses.length != columns) || (editables.length != columns)) {
			throw new AssertionError("Argument arrays has different length.");
		}
		this.data = new ArrayList(items);
		this.columnNames = columnNames;
		this.helpers = helpers;
		this.columnClasses = columnClasses;
		this.editables = editables;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isModifiered() {
		return this.modifiered;
	}

	public boolean isEditable() {
		return this.editable;
	}

	private boolean isEditable(int col) {
		return editables[col];
	}

	public boolean isReserved() {
		return isReserved;
	}

	public boolean hasOverrideReservationsPermission() {
		return hasOverrideReservationsPermission;
	}

	public String getFolderName() {
		return folderName;
	}

	/**
	 * A row whose bean has no readable Boolean inherited value, or whose getter fails, counts as
	 * not inherited.
	 */
	public boolean isInherited(int row) {
		Object obj = this.data.get(row);
		Boolean inherited
			= (Boolean)getValue(INHERITED_BEAN, obj, Boolean.FALSE, Boolean.class);
		return inherited.booleanValue();
	}

	public List getReservationItems() {
		if (data == null) {
			throw new NullPointerException("data");
		}
		return new ArrayList(this.data);
	}

	public Class getColumnClass(int columnIndex) {
		return this.columnClasses[columnIndex];
	}

	public String getColumnName(int col) {
		return this.columnNames[col];
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		return this.data.size();
	}

	/**
	 * Checks run from broadest to narrowest. A model or column that is not editable, or an
	 * inherited row, always refuses. The override permission then allows any remaining row.
	 * Otherwise only rows whose user name equals the current user are editable, and a row with no
	 * String user name is compared as the empty string.
	 */
	public boolean isCellEditable(int row, int col) {
		if (!isEditable() || !isEditable(col)) {
			return false;
		}
		if (isInherited(row)) {
			return false;
		}
		if (hasOverrideReservationsPermission()) {
			return true;
		}
		Object user = getValue(USER_BEAN, this.data.get(row), "", String.class);
		return this.currentUser.equals(user);
	}

	/**
	 * Fires a row update only when the setter call succeeded; unlike setValueAt, it leaves the
	 * modified flag unchanged.
	 */
	public void setReserved(boolean reserved, int row) {
		if (setValue(ACTIVE_BEAN, this.data.get(row), Boolean.valueOf(reserved))) {
			fireTableRowsUpdated(row, row);
		}
	}

	/**
	 * Acts only on an editable, reserved model whose user has the override permission. It
	 * deactivates every non-inherited row, and inherited rows keep their state.
	 */
	public void disableAllReservations() {
		if ((isEditable()) &&
			(isReserved()) &&
			(hasOverrideReservationsPermission())) {
			boolean updated = false;
			for (int i = 0; i < getRowCount(); i++) {
				if (!isInherited(i)) {
					boolean isValueSet = setValue(ACTIVE_BEAN, this.data.get(i), Boolean.FALSE);
					if (isValueSet) {
						updated = true;
					}
				}
			}
			// updated is set only when at least one setter call succeeded, so an event is fired
			// only when there is at least one row.
			if (updated) {
				this.modifiered = true;
				// The last index passed is getRowCount() - 1, the final row. For 3 rows this
				// fires rows 0..2.
				fireTableRowsUpdated(0, getRowCount() - 1);
			}
		}
	}

	/**
	 * A null expiry becomes the localized null label. Any value whose class does not match the
	 * column class is returned as null.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object obj = this.data.get(rowIndex);
		BeanPropertyHelper helper = getBeanHelper(columnIndex);
		Class clazz = getColumnClass(columnIndex);
		Object value = getValue(helper, obj, null, clazz);
		if ((value == null) && (helper == EXPIRY_DATE_BEAN)) {
			value = EXPIRY_DATE_NULL;
		}
		return value;
	}

	/**
	 * The value is passed to the bean's setter as is; only a successful call marks the model as
	 * modified and repaints that one cell.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		Object obj = this.data.get(rowIndex);
		BeanPropertyHelper helper = getBeanHelper(columnIndex);
		boolean fireUpdate = setValue(helper, obj, aValue);
		if (fireUpdate) {
			this.modifiered = true;
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	private BeanPropertyHelper getBeanHelper(int columnIndex) {
		return this.helpers[columnIndex];
	}

	void setFoldeName(String folderName) {
		this.folderName = folderName;
	}

	void setReserved(boolean isReserved) {
		this.isReserved = isReserved;
	}

	void setUser(String user) {
		this.currentUser = user;
	}

	void setOverrideReservationsPermission(boolean hasOverrideReservationsPermission) {
		this.hasOverrideReservationsPermission = hasOverrideReservationsPermission;
	}

	/**
	 * Returns defaultValue when the source is null, when the getter returns null or an object not
	 * assignable to expectedClass, or when the call throws an access or invocation exception,
	 * which is logged. For example, an expiry getter that returns null with a null default yields
	 * null, and getValueAt then turns that into the null label.
	 */
	static Object getValue(BeanPropertyHelper bean, Object source, Object defaultValue, Class expectedClass) {
		try {
			if (source == null) {
				return defaultValue;
			}
			Method method = bean.getReadMethod(source.getClass());
			Object obj = method.invoke(source, (Object[])null);
			if ((obj == null) || (!expectedClass.isAssignableFrom(obj.getClass()))) {
				return defaultValue;
			}
			return obj;
		} catch (IllegalAccessException ex) {
			Log.write(ex);
			return defaultValue;
		} catch (InvocationTargetException ex) {
			Log.write(ex);
		}
		return defaultValue;
	}

	/**
	 * Returns true only when the setter ran without an access or invocation exception; with a null
	 * source it returns false without calling anything.
	 */
	static boolean setValue(BeanPropertyHelper bean, Object source, Object value) {
		try {
			if (source == null) {
				return false;
			}
			Method method = bean.getWriteMethod(source.getClass());
			method.invoke(source, new Object[] { value });
			return true;
		} catch (IllegalAccessException ex) {
			Log.write(ex);
		} catch (InvocationTargetException ex) {
			Log.write(ex);
		}
		return false;
	}

	/**
	 * Builds three columns in this order: reserve flag, reserved by, expiration date. The flag and
	 * the date are editable; the user name is not.
	 */
	public static AvReservationTableModel createEditorInstance(List items, String folderName, boolean isReserved, String currentUser, boolean hasOverrideReservationsPermission) {
		String[] columnNames = {
			localize("com.dratetro.workgroup.gui.dialog.delete.AvReservationTableModel.columnReserve"),
			localize("com.dratetro.workgroup.gui.dialog.delete.AvReservationTableModel.columnReservedBy"),
			localize("com.dratetro.workgroup.gui.dialog.delete.AvReservationTableModel.columnExpirationDate")
		};
		BeanPropertyHelper[] helpers = {
			ACTIVE_BEAN,
			USER_BEAN,
			EXPIRY_DATE_BEAN
		};
		Class[] columnClasses = {
			Boolean.class,
			String.class,
			Date.class
		};
		boolean[] editables = {
			true,
			false,
			true
		};

		AvReservationTableModel model = new AvReservationTableModel(items, columnNames, helpers, columnClasses, editables);
		model.setEditable(true);
		setDefaults(model, folderName, isReserved, currentUser, hasOverrideReservationsPermission);

		return model;
	}

	/**
	 * Builds two read-only columns, reserved by and expiration date, and also turns the model-wide
	 * flag off, so isCellEditable returns false for every cell.
	 */
	public static AvReservationTableModel createViewerInstance(List items, String folderName, boolean isReserved, String currentUser, boolean hasOverrideReservationPermission) {
		String[] columnNames = new String[] {
			localize("com.dratetro.workgroup.gui.dialog.delete.AvReservationTableModel.columnReservedBy"),
			localize("com.dratetro.workgroup.gui.dialog.delete.AvReservationTableModel.columnExpirationDate")
		};
		BeanPropertyHelper[] helpers = {
			USER_BEAN,
			EXPIRY_DATE_BEAN
		};
		Class[] columnClasses = {
			String.class,
			Date.class
		};
		boolean[] editables = {
			false,
			false
		};

		AvReservationTableModel model = new AvReservationTableModel(items, columnNames, helpers, columnClasses, editables);
		model.setEditable(false);
		setDefaults(model, folderName, isReserved, currentUser, hasOverrideReservationPermission);

		return model;
	}

	/**
	 * Fills the package-private fields that isCellEditable, disableAllReservations and the view
	 * read; both factories call this right after construction.
	 */
	private static void setDefaults(AvReservationTableModel model, String folderName, boolean isReserved, String currentUser, boolean hasOverrideReservationsPermission) {
		model.setFoldeName(folderName);
		model.setReserved(isReserved);
		model.setUser(currentUser);
		model.setOverrideReservationsPermission(hasOverrideReservationsPermission);
	}

	private static String localize(String key) {
		return GuiLocalization.getInstance().getString(key);
	}
}
