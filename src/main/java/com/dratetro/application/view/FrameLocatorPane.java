package com.dratetro.application.view;

import com.dratetro.application.view.LocatorTableColumnUtilities.Column;
import com.dratetro.jxdk.VideoInfoNodeAttribute;
import com.dratetro.workgroup.media.util.UMID;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.CopyAction;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableHeader;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.IconGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.table.AutoColumnResizer;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.annotations.AnnotationInfo;
import net.lorrerel.JXDK.commands.annotations.GetAnnotationsCommand;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Pair;

/**
 * A pane that displays a table of annotations. The table displays the annotations in a tabular
 * form on the annotations level. The displayed columns are defined by a corresponding
 * setting of the node.
 *
 */
class FrameLocatorPane extends JPanel
{
  /** The name for the GroupableTable. */
  static final String TABLE_NAME = "frame.locators.panel.table";

  // member variables
  /** The node on which this component operates. */
  private Node node;
  /** The table component. */
  private GroupableTable table;

  /**
   * Creates a new instance.
   */
  public FrameLocatorPane() {
    setLayout(new BorderLayout());

    // Passing null turns off the table's popup menu.
    table = new NodeGroupableTable(new GroupableTableModel(new FrameLocatorTableModel()));
    ((NodeGroupableTable) table).setPopupBuilder(null);

    table.setName(TABLE_NAME);
    table.setAutoCreateColumnsFromModel(true);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setCellSelectionEnabled(false);
    table.setColumnSelectionAllowed(false);
    table.setRowSelectionAllowed(true);
    table.setShowGrid(false);
    table.setShowVerticalLines(true);
    table.setShowHorizontalLines(false);
    table.setDefaultRenderer(Icon.class, new IconGroupableTableCellRenderer());

    //
    // The global CopyAction delegates to the alternative copy handler
    // that is registered while the table has the focus. See the focus listener
    // below.
    //
    final CopyAction globalCopyAction = (CopyAction) ActionManager.getActionFactory().getAction(
        CopyAction.class);
    // define the action to actually copy the content to the system clipboard
    AbstractGUIAction innerCopyAction = new AbstractGUIAction() {
      {
        setEnabled(true);
      }

      // Copies the selected rows as tab-separated text in view column order, one line per row. For
      // example, two rows with cells a,b and c,d give "a\tb\nc\td".
      public void actionPerformed(ActionEvent e) {
        int[] selRows = table.getSelectedRows();
        // nothing selected, nothing to copy
        if (selRows.length == 0) {
          return;
        }

        // The TableModel object that contains values for the rows
        TableModel model = table.getModel();

        // initialize the string buffer
        StringBuffer stringBuffer = new StringBuffer(250);

        for (int row : selRows) {
          // process all columns of the current row

          // A flag that indicates that the current column is the first one. This is used to place
          // a tabulator character between all columns except before the first one
          boolean first = true;

          // get an Enumeration interface with all TableColumn instances of the view's column model
          Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
          while (columns.hasMoreElements()) {
            // get the next column (TableColumn instance)
            TableColumn column = columns.nextElement();
            // The view column is mapped to its model index, so copying still works after the user
            // reorders columns.
            Object value = model.getValueAt(row, column.getModelIndex());
            // add a tabulator (depending on whether this is the first column in the current row)
            if (!first) {
              stringBuffer.append("\t");
            }
            first = false;
            // add the value of the current column; null values are skipped
            if (value != null) stringBuffer.append(value.toString().trim());
          }
          // terminate the row
          stringBuffer.append("\n");
        }

        // remove the last newline
        String value = stringBuffer.substring(0, stringBuffer.lastIndexOf("\n"));

        // get the default toolkit
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

        // create a StringSelection object
        Transferable transferable = new StringSelection(value);

        // copy this to the clipboard
        clipboard.setContents(transferable, null); // no ClipboardOwner
      }
    };


    // setup keyboard shortcuts
    KeyStroke copyKey = KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit()
        .getMenuShortcutKeyMask());
    // Cut is mapped to copy as well, so Ctrl-X or Cmd-X never removes rows.
    KeyStroke cutKey = KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit()
        .getMenuShortcutKeyMask());
    table.registerKeyboardAction(innerCopyAction, copyKey, JComponent.WHEN_FOCUSED);
    table.registerKeyboardAction(innerCopyAction, cutKey, JComponent.WHEN_FOCUSED);
    // enable alternative copy handling when this table has the focus
    table.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        // While the table has the focus, the global Copy action hands its work to the table's own
        // copy action. Focus loss clears the handler so copy works normally again elsewhere.
        globalCopyAction.setAlternateCopyHandler(innerCopyAction);
      }

      public void focusLost(FocusEvent e) {
        globalCopyAction.setAlternateCopyHandler(null);
      }
    });

    // prevent the table from beeing edited by the keyboard delete action
    ActionListener fakeDelAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // noop
      } };
    // Delete is bound to an action that does nothing, so the key has no effect on the table.
    KeyStroke fakeDelKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
    table.registerKeyboardAction(fakeDelAction, fakeDelKey, JComponent.WHEN_FOCUSED);

    ActionListener refreshAction = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateContent();
      } };

    final KeyStroke refreshKey = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
    table.registerKeyboardAction(refreshAction, refreshKey, JComponent.WHEN_FOCUSED);

    // enable automatic adoption of column widths
    new AutoColumnResizer(table);

    add(new NXNScrollPane(table));

    // Starts with an empty table with default columns while no node is set.
    this.updateContent();
  }

  /**
   * Returns the node that is displayed by this pane.
   *
   * @return the node. May be <code>null</code>.
   */
  public Node getNode() {
    return this.node;
  }

  /**
   * Set the node to be displayed in this pane.
   *
   * @param node the node. May be <code>null</code> to clear the display.
   */
  public void setNode(Node node) {
    // Setting the same node again does not trigger a reload.
    if (this.node != node) {
      this.node = node;
      this.updateContent();
    }
  }

  /**
   * Updates the data model and the view with data of the node associated with the pane. When the
   * associated node is <code>null</code>, the pane is cleared.
   */
  public void updateContent() {
    // check the object
    if (this.node == null || !(this.node instanceof DbNode)) {
      // display nothing
      applyModelToView(new FrameLocatorTableModel());
      return;
    }

    // assume the job of retrieving and displaying the table model
    ContentLoader loader = new ContentLoader(node);
    loader.start();
  }

  /**
   * Constructs the table model that matches the specified values and uses it for the view.
   *
   * @param model the table model to apply - never <code>null</code>.
   */
  private void applyModelToView(TableModel model) {
    // create some default sorters for the columns
    Comparator<String> comparator = Comparators.comparableComparator();
    // Every column gets the same comparator, one per column of the model.
    List<Comparator<String>> comparators = Collections.nCopies(model.getColumnCount(), comparator);

    // create the model
    final GroupableTableModel tableModel = new GroupableTableModel(model);
    tableModel.setComparators(ArrayUtilities.createArray(comparators,
        Comparator.class));
    // Sorting and column grouping run on a later event-loop pass, after the new model set below is
    // in place. The table is sorted by column 0 with sort order false.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // sort by the first column
        tableModel.setSortedColumns(new int[] { 0 });
        tableModel.setSortOrder(0, false);
        // adjust the columns where grouping applies
        GroupableTableHeader.adjustColumns(table);
      }
    });

    // finally set the model
    table.setModel(tableModel);
  }

  /**
   * Returns the columns that are enabled by the column setting of the given node.
   *
   * @param node The node whose video information and setting are used to create the columns.
   * @return List of columns to be displayed.
   * @throws CommandFailedException If something goes wrong.
   */
  private static List<Column> getEnabledColumns(Node node) throws CommandFailedException {

    // The columns follow the node's video information and its stored column setting.
    VideoInfo videoInfo = VideoInfoNodeAttribute.getInstance().get(node);
    List<String> setting = LocatorTableColumnUtilities.getColumnsFromSetting(node, true);
    return new LocatorTableColumnUtilities(videoInfo).getEnabledColumns(setting);
  }

  // inner classes

  /**
   * A worker that loads the content to be displayed by this pane.
   */
  class ContentLoader extends AvidSwingWorker<FrameLocatorTableModel> {
    /** The node whose content is loaded by this worker. */
    private final Node node;

    /** Create a new instance to load the content for locator's frame. */
    public ContentLoader(Node node) {
      // Rejects a null node. The loading itself in construct uses the node given here.
      if (node == null) throw new NullPointerException("node");
      this.node = node;
    }

    /** Loads the annotations of the node and builds the table model for them. */
    public FrameLocatorTableModel construct() throws Exception {
      // perform the command (define, which fields are processed)
      GetAnnotationsCommand cmd = GetAnnotationsCommand.create();
      // Thumbnails are not requested; the table shows no image column from this command.
      cmd.setRetrieveThumbnails(false);
      @SuppressWarnings("unchecked")
      Map<UMID, AnnotationInfo> result = cmd.execute(
          ResponseHandler.NULL_RESPONSE_HANDLER, node);

      // Rows come in the iteration order of the result map; the view sorts them afterwards.
      List<AnnotationInfo> annotations = new ArrayList<AnnotationInfo>(result.values());

      return new FrameLocatorTableModel(annotations, getEnabledColumns(node));
    }

    /**
     * If the execution of the worker was finished, an existing table model is applied to the table,
     * whereas an empty table model is set (by using the corresponding constructor:
     * <tt>FrameLocatorTableModel()</tt>) if the worker produced no model.
     */
    @Override
    public void finished() {
      // the pane shows another node by now, so this result is outdated
      if (this.node != FrameLocatorPane.this.node) {
        return;
      }
      FrameLocatorTableModel model = null;
      // A null result from the worker shows an empty table instead of clearing the model.
      if (this.get() != null) {
        // the worker produced a model
        model = this.get();
      }
      else {
        // no model available, show an empty table
        model = new FrameLocatorTableModel();
      }

      applyModelToView(model);
    }
  }

  /**
   * TableModel that lists one {@link AnnotationInfo} per row.
   */
  static class FrameLocatorTableModel extends AbstractTableModel {
    /**
     * List of columns that maps the column index to it's
     * {@link com.dratetro.application.view.LocatorTableColumnUtilities.Column} instance.
     */
    List<Column> columns;

    /**
     * List of rows where a row is represented by an {@link AnnotationInfo}.
     */
    List<AnnotationInfo> rows;

    /**
     * Used to instantiate a <code>FrameLocatorTableModel</code>, where
     * <code>rows</code> and <code>columns</code> are not <code>null</code>.
     *
     * @param rows List of all displayable rows
     * @param columns List of all displayable columns
     * @throws NullPointerException rows or columns is null
     */
    public FrameLocatorTableModel(List<AnnotationInfo> rows, List<Column> columns) {
      // Both lists are kept by reference and are required to be non-null. Index lookups in the
      // methods below rely on this.
      if (rows == null || columns == null) throw new NullPointerException(
          "Rows and/or Columns is/are null.");

      this.rows = rows;
      this.columns = columns;
    }

    /**
     * Creates a new empty TableModel using default columns.
     */
    public FrameLocatorTableModel() {
      // The empty model uses an immutable empty row list, so it has zero rows.
      this(Collections.<AnnotationInfo> emptyList(), createDefaultColumns());
    }


    /**
     * Create a list of columns to be used if no table settings exist. A 25 fps video is assumed.
     *
     * @return The list of default columns.
     */
    private static List<Column> createDefaultColumns() {
      // A default of 25 frames per second is assumed here because there is no node to read video
      // information from.
      VideoInfo videoInfo = new VideoInfo(25.0f, false);
      return new LocatorTableColumnUtilities(videoInfo).getColumns();
    }

    /**
     * Return name of a column.
     *
     * @param columnIndex the column index. Must be between 0 and the column count of this table.
     * @return the name of the corresponding column.
     */
    @Override
    public String getColumnName(int columnIndex) {
      return columns.get(columnIndex).getName();
    }

    /**
     * Returns the <em>first</em> column whose name matches the given name, ignoring case.
     */
    @Override
    public int findColumn(String columnName) {
      // Returns -1 when no column name matches.
      for (Pair<Integer, Column> col : ArrayUtilities.withIndex(columns)) {
        if (col.getSecond().getName().equalsIgnoreCase(columnName)) return col.getFirst();
      }
      return -1;
    }

    /**
     * Returns the number of columns.
     *
     * @return the number of columns.
     */
    public int getColumnCount() {
      return columns.size();
    }

    /**
     * Returns the number of rows in this table.
     *
     * @return the number of rows.
     */
    public int getRowCount() {
      return rows.size();
    }

    /**
     * Returns the value at the given cell position.
     *
     * @param rowIndex the row index to be used. Must be between 0 and the row count of this table.
     * @param columnIndex the column index to be used. Must be between 0 and the column count of
     *        this table.
     * @return the value stored at cell <tt>[rowIndex, columnIndex]</tt>. May be <code>null</code>.
     * @throws IndexOutOfBoundsException if either the column or row index lies outside of the
     *         defined model range.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
      Column col = columns.get(columnIndex);
      AnnotationInfo row = rows.get(rowIndex);

      // The column decides how a cell is derived from the annotation of that row.
      return col.getValue(row);
    }
  }
}
