/*
 * Displays a live log of completed server trips in a window. A listener registered with the
 * ActivityInfo singleton turns each non-start ServerActivityEvent into an ActivityEntry and hands
 * it to SwingTask.invokeLater, which bumps the header counters and appends the entry to
 * ActivityTableModel if the filter accepts it. A GroupableTableModel wraps that model for display,
 * and selecting one row fills the input, output and stack trace tabs. Extra data is kept only
 * while its check box is on, and is moved behind soft references once an entry is ACTIVITY_LIMIT
 * rows old. dispose removes the listener.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.groupabletable.DefaultGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableModelGroup;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.layout.VerticalFlowLayout;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.connection.ActivityInfo;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.events.ServerActivityEvent;
import net.lorrerel.JXDK.events.ServerActivityListener;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.ToStringHelper;

/**
 * A dialog that monitors and views activities from the server.
 */
public class ServerActivityDialog extends NXNFrame {

    /**
     * Number of newest rows whose extra data stays strongly held. It is read from Configuration
     * with a default of 200 and clamped to at least 0, so a negative setting behaves like 0. The
     * options label also shows it to the user.
     */
    private static final long ACTIVITY_LIMIT = Math.max(0, Configuration.getInstance().getLong(
                                                             "net.lorrerel.GUI.dialogs.ServerActivityDialog.defaultActivityLimit", 200));

    /**
     * Whether input, output and stack trace are kept for new activities. It is volatile because
     * the server listener may read it on a thread other than the one that runs the check box
     * handler.
     */
    private volatile boolean extraDataEnabled;
    /**
     * Running count of finished trips since creation or the last reset. It also becomes the trip
     * number of the next ActivityEntry, which must be at least 1, so it is incremented before the
     * entry is built.
     */
    private int tripCount;
    /**
     * Sum of event durations in microseconds. updateHeader shows it divided by 1000, truncating,
     * so 2,499 microseconds displays as 2.
     */
    private long totalDurationMicros;
    /**
     * Kept so that dispose can unregister the same instance from ActivityInfo.
     */
    private ServerActivityListener activityListener;
    private ActivityTableModel tableModel;
    private JLabel tripCountLabel;
    private JLabel durationLabel;
    /**
     * These three areas are created lazily by their getters, which both the detail tabs and the
     * filter's search highlighter use.
     */
    private JTextComponent stackTraceText;
    private JTextArea inputText;
    private JTextArea outputText;
    private JCheckBox gatherExtraDataBox;
    /**
     * Decides which new activities reach the table and highlights search text in the detail areas.
     */
    private ActivityFilterComponent activityFilterComponent;

    public ServerActivityDialog() {
        super(false);
        init();
    }

    private void init() {
        // The model must exist before the components, because createActivityComponent wraps
        // tableModel and the reset button clears it.
        initModel();
        initComponents();
    }

    /**
     * Initiate the model and listeners.
     */
    private void initModel() {
        // By default extra data is fetched, this may change due to the settings.
        extraDataEnabled = true;

        tripCount = 0;
        totalDurationMicros = 0;

        // Setup the table model and listen to changes in the model.
        tableModel = new ActivityTableModel();

        // Each insert lets the row that has just fallen ACTIVITY_LIMIT places behind the newest
        // give up its strong hold on extra data. With a limit of 200, inserting row 200 makes row
        // 0 soft and row 201 makes row 1 soft. For a single-row insert the loop runs at most once,
        // and Math.max keeps the start at 0 while fewer rows exist. With a limit of 0, the
        // inserted row itself is made soft.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                if (e.getType() == TableModelEvent.INSERT) {
                    // Make the old extra data soft.
                    for (int i = Math.max(0, e.getFirstRow() - (int)ACTIVITY_LIMIT);
                         i <= e.getLastRow() - ACTIVITY_LIMIT; ++i) {
                        tableModel.getActivity(i).makeSoft();
                    }
                }
            }
        });

        // Start listening to all serveractivity.
        activityListener = new ActivityListener();
        // Each dialog instance registers its own listener here. It stays registered until dispose
        // removes it.
        ActivityInfo.getInstance().addServerActivityListener(activityListener);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Unregisters the listener so the ActivityInfo singleton stops delivering events to this
        // window and its model after it is closed.
        ActivityInfo.getInstance().removeServerActivityListener(activityListener);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Closing the window goes through dispose, which also detaches the activity listener.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                dispose();
            }
        });

        setTitle(GuiLocalization.getInstance().
                 getString("net.lorrerel.GUI.dialogs.ServerActivityDialog.initComponents.title.ServerActivityDialog"));

        getContentPane().setLayout(new BorderLayout());

        // Builds the upper half: the header with counters and a reset button, plus the activity
        // table.
        JComponent activity = createActivityComponent();
        JComponent input, output, stackTrace;
        JTabbedPane tabbedPane;
        JSplitPane splitPane;
        JPanel optionPanel, subPanel;

        JPanel lowerPanel = new JPanel(new BorderLayout());

        // Panel that hold check boxes of setting.
        optionPanel = new JPanel(new VerticalFlowLayout());

        // Add a panel for the extra data setting.
        subPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        optionPanel.add(subPanel);

        // Starts checked because initModel set extraDataEnabled to true.
        gatherExtraDataBox = new JCheckBox(GuiLocalization.getInstance().
                                           getString("net.lorrerel.GUI.dialogs.ServerActivityDialog.initComponents.checkBox.collectAdditionalData"),
                                           extraDataEnabled);

        subPanel.add(gatherExtraDataBox);

        // Tells the user how many of the latest activities keep their extra data, using
        // ACTIVITY_LIMIT.
        subPanel.add(new JLabel(GuiLocalization.getInstance().
                                formatMessage("net.lorrerel.GUI.dialogs.ServerActitivityDialog.initComponents.label.lastKeptInMemory",
                                              new Object[] {Long.valueOf(ACTIVITY_LIMIT)})));

        subPanel = new JPanel(new BorderLayout());
        optionPanel.add(subPanel);

        activityFilterComponent = new ActivityFilterComponent(this);
        subPanel.add(activityFilterComponent);

        // Turning extra data off also disables the filter component, whose accept then returns
        // true for every entry; such entries carry no input or output to search. Turning it back
        // on re-enables the filter field only if the filter's own check box is still selected.
        gatherExtraDataBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                extraDataEnabled = gatherExtraDataBox.isSelected();
                activityFilterComponent.setEnabled(extraDataEnabled);
            }
        });

        lowerPanel.add(optionPanel, BorderLayout.NORTH);

        // Tabbed pane with details for a selected activity.
        tabbedPane = new JTabbedPane();

        stackTrace = createStackTraceComponent();
        input = createInputComponent();
        output = createOutputComponent();

        // The tabs are ordered input, output, stack trace. updateComponents fills all three
        // regardless of which tab is shown.
        tabbedPane.addTab(GuiLocalization.getInstance().getString(
                              "net.lorrerel.GUI.OptionPaneUserEventListener.Title"), input);

        tabbedPane.addTab(GuiLocalization.getInstance().getString(
                              "net.lorrerel.GUI.dialogs.ServerActitivityDialog.initComponents.tab.output"), output);

        tabbedPane.addTab(GuiLocalization.getInstance().getString(
                              "net.lorrerel.GUI.CommandFailedDialog.stackTrace"), stackTrace);

        tabbedPane.setSelectedIndex(0);

        lowerPanel.add(tabbedPane, BorderLayout.CENTER);

        // Table on top; options and detail tabs below.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, activity, lowerPanel);
        getContentPane().add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Lazily creates the label so that createTripPanel and updateHeader share one instance.
     * updateHeader needs it to exist, which createTripPanel ensures by calling this first.
     */
    private JLabel getTripCountLabel() {
        if (tripCountLabel == null) {
            tripCountLabel = new JLabel();
        }

        return tripCountLabel;
    }

    private JLabel getDurationLabel() {
        if (durationLabel == null) {
            durationLabel = new JLabel();
        }

        return durationLabel;
    }

    private JPanel createTripPanel() {
        JPanel tripPanel = new JPanel(new FlowLayout());

        JLabel tripCountValueLabel = getTripCountLabel();
        JLabel tripCountTextLabel = new JLabel(GuiLocalization.getInstance().getString(
                                                   "net.lorrerel.GUI.dialogs.ServerActitivityDialog.createTripPanel.label.tripsServer"));
        JLabel tripDurationValueLabel = getDurationLabel();
        JLabel tripDurationTextLabel = new JLabel(GuiLocalization.getInstance().getString(
                                                      "net.lorrerel.GUI.dialogs.ServerActitivityDialog.createTripPanel.msForAllTrips"));

        JButton tripCounterReset;
        tripCounterReset = new JButton(GuiLocalization.getInstance().getString(
                                           "net.lorrerel.GUI.UIManager.ResetButtonText"));

        // Reset empties the table and zeroes both counters, so the next activity gets trip number
        // 1 again.
        tripCounterReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tableModel.clear();

                tripCount = 0;
                totalDurationMicros = 0;

                updateHeader();
            }
        });

        tripPanel.add(tripCountValueLabel);
        tripPanel.add(tripCountTextLabel);
        tripPanel.add(tripDurationValueLabel);
        tripPanel.add(tripDurationTextLabel);
        tripPanel.add(tripCounterReset);

        // Fills both labels with the initial zeros; both labels were created just above.
        updateHeader();

        return tripPanel;
    }

    /**
     * Writes the trip count and total duration. The duration is converted from microseconds to
     * milliseconds by integer division, so 1,500,999 becomes 1500.
     */
    private void updateHeader() {
        tripCountLabel.setText(String.valueOf(tripCount));
        durationLabel.setText(String.valueOf(totalDurationMicros / 1000));
    }

    private JComponent createActivityComponent() {
        JPanel activityPanel = new JPanel(new BorderLayout());

        activityPanel.add(createTripPanel(), BorderLayout.NORTH);

        // Groups rows for display over the flat ActivityTableModel. COMPARATORS is indexed by
        // column, so its order must match COLUMN and CLASSES.
        GroupableTableModel groupingModel = new GroupableTableModel(tableModel);
        groupingModel.setComparators(ActivityTableModel.COMPARATORS);

        final GroupableTable activityTable = new GroupableTable(groupingModel);
        activityTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        activityTable.createDefaultColumnsFromModel();
        activityTable.setAutoCreateColumnsFromModel(false);

        // Set the table model again after the columns have been created.
        activityTable.setModel(groupingModel);

        // Make Long values centered.
        DefaultGroupableTableCellRenderer longRenderer = new DefaultGroupableTableCellRenderer();
        longRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        // Applies to the Long columns, trip and duration, as reported by getColumnClass.
        activityTable.setDefaultRenderer(Long.class, longRenderer);

        // Use the default object editor for numbers too.
        activityTable.setDefaultEditor(Number.class, activityTable.getDefaultEditor(Object.class));

        // Add renderer that also show the number of trips and the total duration.
        activityTable.setDefaultRenderer(String.class, new DefaultGroupableTableCellRenderer() {

                // Scratch totals, reset on every group cell render, because one renderer instance
                // serves all String cells.
                private long durationMillisTotal;
                private long tripCount;

                @Override
                protected Component getGroupableTableCellRendererComponent(GroupableTable groupableTable,
                        GroupableTableModelRow rowObject, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column, boolean isExpanded, boolean isLeaf,
                        GroupableTableModelGroup columnGroup) {

                    // Only group header cells, where the row is the group itself, get the summary;
                    // leaf cells render their plain value. For example, a group whose leaves have
                    // 12 and 30 ms renders with a trip count of 2 and a total of 42.
                    if (!isLeaf && columnGroup == rowObject) {
                        // This a group.
                        durationMillisTotal = 0L;
                        tripCount = 0L;

                        List children = columnGroup.getChildren();

                        // Recursive calculate the durationMillisTotal + tripCount for this group.
                        calculateGroupValue(children);

                        value = GuiLocalization.getInstance().formatMessage(
                                    "net.lorrerel.GUI.dialogs.ServerActitivityDialog.createTripPanel.value.tripsMs",
                                    new Object[] {value, tripCount, durationMillisTotal});
                    }

                    return super.getGroupableTableCellRendererComponent(groupableTable, rowObject, value, isSelected, hasFocus,
                            row, column, isExpanded, isLeaf, columnGroup);
                }

                // Walks nested groups depth-first. Only leaf rows add their duration column, which
                // is already in milliseconds, and each counts as one trip.
                private void calculateGroupValue(List children) {
                    Iterator iter = children.iterator();

                    while (iter.hasNext()) {
                        GroupableTableModelRow childRow = (GroupableTableModelRow)iter.next();

                        if (childRow instanceof GroupableTableModelGroup) {
                            GroupableTableModelGroup childGroup = (GroupableTableModelGroup)childRow;

                            calculateGroupValue(childGroup.getChildren());
                        } else {
                            durationMillisTotal += (Long)childRow.getValueAt(ActivityTableModel.INDEX_DURATION);
                            ++tripCount;
                        }
                    }
                }
            });

        // Ignores intermediate adjusting events. The flat indexes are passed straight to
        // tableModel.getActivity, and anything other than exactly one selected index clears the
        // detail tabs.
        activityTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    final int[] selectedRows = activityTable.getSelectedRowsFlat();

                    final ActivityEntry activity = (selectedRows.length == 1 ? tableModel.getActivity(selectedRows[0]) : null);

                    updateComponents(activity);
                }
            }
        });

        JScrollPane scrollPanel = new JScrollPane(activityTable);
        scrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        activityPanel.add(scrollPanel, BorderLayout.CENTER);

        return activityPanel;
    }

    /**
     * TableModel that model data from the server activity listener.
     */
    private static class ActivityTableModel extends AbstractTableModel {

        /**
         * Header texts, indexed by the INDEX_ constants; getColumnCount uses the array's length.
         */
        private static final String COLUMN[] = {
            GuiLocalization.getInstance().
            getString("net.lorrerel.GUI.dialogs.ServerActivityDialog.ActivityTableModel.COLUMN.trip"),
            GuiLocalization.getInstance().
            getString("net.lorrerel.GUI.dialogs.ServerActivityDialog.ActivityTableModel.COLUMN.handle"),
            GuiLocalization.getInstance().
            getString("net.lorrerel.GUI.dialogs.ServerActivityDialog.ActivityTableModel.COLUMN.name"),
            GuiLocalization.getInstance().
            getString("net.lorrerel.GUI.dialogs.ServerActivityDialog.ActivityTableModel.COLUMN.thread"),
            GuiLocalization.getInstance().
            getString("net.lorrerel.GUI.dialogs.ServerActivityDialog.ActivityTableModel.COLUMN.duration")
        };

        /**
         * Column types the table uses to choose renderers: Long columns get the centered renderer
         * and String columns get the group summary renderer.
         */
        private static final Class<?> CLASSES[] = {
            Long.class,
            String.class,
            String.class,
            String.class,
            Long.class
        };

        /**
         * Per-column comparators for grouping. Numeric columns compare in natural order and text
         * columns by their string form.
         */
        @SuppressWarnings("unchecked")
        public static final Comparator<?> COMPARATORS[] = {
            Comparators.comparableComparator(),
            Comparators.toStringComparator(),
            Comparators.toStringComparator(),
            Comparators.toStringComparator(),
            Comparators.comparableComparator()
        };

        static final int INDEX_TRIP = 0;
        static final int INDEX_HANDLE = 1;
        static final int INDEX_NAME = 2;
        static final int INDEX_THREAD = 3;
        static final int INDEX_DURATION = 4;

        /**
         * Rows in arrival order, so a row index equals its list index. The soft-reference loop and
         * the selection handler rely on this.
         */
        private final List<ActivityEntry> activityList;

        public ActivityTableModel() {
            activityList = new ArrayList<ActivityEntry>();
        }

        /**
         * Appends one row and fires an insert for just that index, which triggers the
         * soft-reference listener in initModel.
         */
        public void addActivity(ActivityEntry activity) {
            if (activity == null) {
                throw new NullPointerException("activity");
            }

            activityList.add(activity);

            int newRowIndex = getRowCount() - 1;
            fireTableRowsInserted(newRowIndex, newRowIndex);
        }

        @Override
        public String getColumnName(int columnIndex) {
            return COLUMN[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return CLASSES[columnIndex];
        }

        public void clear() {
            // Reads the last index before clearing, because the row count is zero afterwards.
            int lastRowIndex = getRowCount() - 1;
            activityList.clear();
            fireTableRowsDeleted(0, lastRowIndex);
        }

        public ActivityEntry getActivity(int rowIndex) {
            return activityList.get(rowIndex);
        }

        @Override
        public int getRowCount() {
            return activityList.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Returns the boxed values from ActivityEntry, with duration in milliseconds. An
            // unknown column index falls through to IllegalArgumentException.
            ActivityEntry activity = getActivity(rowIndex);

            switch (columnIndex) {
            case INDEX_TRIP:
                return activity.getTripNumber();
            case INDEX_HANDLE:
                return activity.getHandle();
            case INDEX_NAME:
                return activity.getName();
            case INDEX_THREAD:
                return activity.getThread();
            case INDEX_DURATION:
                return activity.getDurationMillis();
            }

            throw new IllegalArgumentException("Not a valid columnIndex: " + columnIndex);
        }

        @Override
        public int getColumnCount() {
            return COLUMN.length;
        }
    }

    /**
     * A null entry clears all three text areas. Otherwise the texts come from the entry's getters,
     * which may return null or the garbage-collected placeholder after softening. The stack trace
     * caret is reset to 0 so the top frame is visible.
     */
    private void updateComponents(ActivityEntry currentActivity) {

        if (currentActivity != null) {
            getStackTraceText().setText(currentActivity.getStackTrace());
            getStackTraceText().setCaretPosition(0);

            getInputText().setText(currentActivity.getInput());
            getOutputText().setText(currentActivity.getOutput());
        }

        else {
            getStackTraceText().setText("");
            getInputText().setText("");
            getOutputText().setText("");
        }
    }

    private JComponent createInputComponent() {
        JScrollPane scrollPane = new JScrollPane(getInputText());
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        return scrollPane;
    }

    private JComponent createOutputComponent() {
        JScrollPane scrollPane = new JScrollPane(getOutputText());
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        return scrollPane;
    }

    private JComponent createStackTraceComponent() {
        JScrollPane scrollPane = new JScrollPane(getStackTraceText());
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        return scrollPane;
    }

    /**
     * Read-only and word-wrapped. It is created on first use so the tab and the search highlighter
     * get the same area.
     */
    private JTextComponent getInputText() {

        if (inputText == null) {
            inputText = new JTextArea();
            inputText.setEditable(false);
            inputText.setWrapStyleWord(true);
            inputText.setLineWrap(true);
        }

        return inputText;
    }

    /**
     * Same setup as the input area, for the output text.
     */
    private JTextComponent getOutputText() {
        if (outputText == null) {
            outputText = new JTextArea();
            outputText.setEditable(false);
            outputText.setWrapStyleWord(true);
            outputText.setLineWrap(true);
        }

        return outputText;
    }

    /**
     * Read-only and not wrapped, so each stack frame stays on one line.
     */
    private JTextComponent getStackTraceText() {
        if (stackTraceText == null) {
            stackTraceText = new JTextArea();
            stackTraceText.setEditable(false);
        }

        return stackTraceText;
    }

    /**
     * Receives server activity events. Start events are ignored, so each table row is one
     * completed trip.
     */
    private class ActivityListener implements ServerActivityListener {
        @Override
        public void handleServerActivity(final ServerActivityEvent event) {
            if (!event.isStartEvent()) {
                // Captured on the reporting thread, before the hand-off. This way the entry
                // records that thread's name, and the stack trace shows the code that caused the
                // trip rather than the code running the deferred task.
                final Thread thread = Thread.currentThread();
                // Snapshot of the setting at event time, so toggling the box while the task waits
                // does not change what this entry keeps.
                final boolean extraDataEnabled = ServerActivityDialog.this.extraDataEnabled;
                final String input = event.getInput();
                final String output = event.getOutput();
                final String stackTrace = (extraDataEnabled ? getStackTrace() : null);

                // The counters, header and model are updated inside this runnable; the reset
                // button also changes the counters.
                SwingTask.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Counted even if the filter later rejects the entry, so the header total
                        // can exceed the number of rows.
                        ++ServerActivityDialog.this.tripCount;

                        long durationMicros = event.getDurationMicros();
                        ServerActivityDialog.this.totalDurationMicros += durationMicros;

                        updateHeader();

                        // Uses the incremented count as the trip number and passes the duration
                        // already converted to milliseconds, so 2,750 microseconds becomes 2.
                        final ActivityEntry activity = new ActivityEntry(tripCount, event.getActivityName(), thread,
                                event.getHandle(), (durationMicros / 1000));

                        if (extraDataEnabled) {
                            activity.setInput(input);
                            activity.setOutput(output);
                            activity.setStackTrace(stackTrace);
                        }

                        // Filtering happens after extra data is attached, because accept searches
                        // input and output as well as the name.
                        if (activityFilterComponent.accept(activity)) {
                            tableModel.addActivity(activity);
                        }
                    }
                });
            }
        }

        /**
         * Skips the first four frames, which begin with Thread.getStackTrace, this method and
         * handleServerActivity. It returns the rest one frame per line.
         */
        private String getStackTrace() {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();

            StringBuilder sb = new StringBuilder();

            for (int i = 4; i < stack.length; ++i) {
                sb.append(stack[i].toString());
                sb.append("\n");
            }

            return sb.toString();
        }
    }

    /**
     * Represents a activity that have happened on the server.
     */
    private static class ActivityEntry {

        public static final String EXTRA_DATA_DISABLED =
            GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.dialogs.ServerActitivityDialog.ActivityEntry.EXTRA_DATA_DISABLED");

        /**
         * Returned by getReferenceValue when a soft reference's value is null, whether it was
         * reclaimed or was null before softening.
         */
        private static final String GARBAGE_COLLECTED =
            GuiLocalization.getInstance().getString(
                "net.lorrerel.GUI.dialogs.ServerActitivityDialog.ActivityEntry.GARBAGE_COLLECTED");

        /**
         * Identity fields are fixed at construction and always held strongly. Thread and handle
         * are reduced to strings, so the entry keeps no reference to the Thread or Handle objects.
         */
        private final Long tripNumber;
        private final String name;
        private final String thread;
        private final String handle;
        private final Long durationMillis;

        // Stored directly or as soft references.
        private Object input;
        /**
         * Each of these holds either a String or null, or, after makeSoft, a Reference to that
         * value. They are read only through getReferenceValue.
         */
        private Object output;
        private Object stackTrace;

        /**
         * Rejects a null name, thread or handle, trip numbers below 1, and negative durations. The
         * last parameter is stored unchanged as durationMillis, because the listener already
         * divides by 1000 before calling.
         */
        public ActivityEntry(long tripNumber, String name, Thread thread, Handle handle, long durationMicros) {

            if (name == null) {
                throw new NullPointerException("name");
            }

            if (thread == null) {
                throw new NullPointerException("thread");
            }

            if (handle == null) {
                throw new NullPointerException("handle");
            }

            if (tripNumber < 1) {
                throw new IllegalArgumentException("tripNumber must be greater than 0");
            }

            if (durationMicros < 0) {
                throw new IllegalArgumentException("durationMicros must be greater than or equal to 0");
            }

            this.tripNumber = tripNumber;
            this.name = name;
            this.thread = thread.getName();
            this.handle = handle.toString();
            this.durationMillis = durationMicros;
        }

        public Long getTripNumber() {
            return tripNumber;
        }

        public String getName() {
            return name;
        }

        public String getThread() {
            return thread;
        }

        public String getHandle() {
            return handle;
        }

        public Long getDurationMillis() {
            return durationMillis;
        }

        public String getInput() {
            return getReferenceValue(input);
        }

        public void setInput(String input) {
            this.input = input;
        }

        public String getOutput() {
            return getReferenceValue(output);
        }

        public void setOutput(String output) {
            this.output = output;
        }

        public String getStackTrace() {
            return getReferenceValue(stackTrace);
        }

        public void setStackTrace(String stackTrace) {
            this.stackTrace = stackTrace;
        }

        /**
         * Replaces strong values with soft references. Calling it again keeps the existing
         * references, so repeated calls are harmless; a null value is wrapped as well.
         */
        public void makeSoft() {
            input = createReference(input);
            output = createReference(output);
            stackTrace = createReference(stackTrace);
        }

        private Reference createReference(Object value) {
            if (value instanceof Reference) {
                return (Reference)value;
            }

            else {
                return new SoftReference(value);
            }
        }

        /**
         * Unwraps a reference, returning GARBAGE_COLLECTED when its referent is null. Plain values
         * are returned as strings, and null stays null.
         */
        private String getReferenceValue(Object obj) {
            if (obj instanceof Reference) {
                String value = (obj != null ? (String)((Reference)obj).get() : EXTRA_DATA_DISABLED);

                return value != null ? value : GARBAGE_COLLECTED;
            }

            else {
                return obj == null ? null : obj.toString();
            }
        }

        /**
         * Appends the raw fields, so softened values appear as Reference objects rather than their
         * text.
         */
        @Override
        public String toString() {
            return new ToStringHelper(this).
                   append("tripNumber", tripNumber).
                   append("name", name).
                   append("thread", thread).
                   append("handle", handle).
                   append("durationMillis", durationMillis).
                   append("input", input).
                   append("output", output).
                   append("stackTrace", stackTrace).
                   toString();
        }
    }

    /**
     * Panel holding the optional activity filter, a check box plus a text field, and a search
     * field that highlights text in the dialog's detail areas.
     */
    private static class ActivityFilterComponent extends JPanel {

        private JTextField activityFilterText;
        private JCheckBox activityFilterBox;
        /**
         * Back reference used only to reach the detail text areas for highlighting. It is assigned
         * after initComponents, whose listeners read it only later.
         */
        ServerActivityDialog serverActivityDialog;

        private ActivityFilterComponent(ServerActivityDialog serverActivityDialog) {
            initComponents();
            this.serverActivityDialog = serverActivityDialog;
        }

        private void initComponents() {
            BorderLayout layout = new BorderLayout();
            layout.setHgap(0);
            layout.setVgap(0);
            setLayout(layout);

            JPanel collectActivityData = new JPanel(new FlowLayout(FlowLayout.LEFT));

            activityFilterBox = new JCheckBox(GuiLocalization.getInstance().
                                              getString("net.lorrerel.GUI.dialogs.ServerActivityDialog.initComponents.checkBox.activityFilter"), false);
            // The text field is enabled only while the box is checked; accept and getFilterText
            // treat a disabled field as no filter.
            activityFilterBox.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        activityFilterText.setEnabled(activityFilterBox.isSelected());
                    }
                });

            collectActivityData.add(activityFilterBox);

            activityFilterText = new JTextField(20);
            activityFilterText.setEnabled(activityFilterBox.isSelected());

            collectActivityData.add(activityFilterText);

            this.add(collectActivityData, BorderLayout.WEST);

            this.add(createSearchPane(), BorderLayout.EAST);
        }

        private JPanel createSearchPane() {

            JPanel multiSearchPane = new JPanel();
            multiSearchPane.setPreferredSize(new Dimension(250, 24));
            multiSearchPane.setName("multiplysearchPane");
            BorderLayout bl = new BorderLayout();
            bl.setHgap(0);
            bl.setVgap(0);
            multiSearchPane.setLayout(bl);

            bl = new BorderLayout();
            bl.setHgap(0);
            bl.setVgap(0);

            JPanel textBtnPane = new JPanel(bl);

            multiSearchPane.add(textBtnPane, BorderLayout.EAST);

            JLabel label = new JLabel("search");
            textBtnPane.add(label, BorderLayout.CENTER);

            final JTextField keyField = new JTextField();
            keyField.setPreferredSize(new Dimension(120, 24));

            // Highlighting runs on every key press as well as on each document change registered
            // below.
            keyField.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(final KeyEvent e) {
                        hightlightAll(keyField);
                    }
                });

            keyField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    hightlightAll(keyField);
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    hightlightAll(keyField);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    hightlightAll(keyField);
                }
            });

            JPanel keyFieldPane = new JPanel();
            keyFieldPane.add(keyField);
            textBtnPane.add(keyFieldPane, BorderLayout.EAST);

            return multiSearchPane;
        }

        /**
         * Applies the current search text to the input, output and stack trace areas. Each call
         * first clears that area's previous highlights.
         */
        private void hightlightAll(JTextField keyField) {
            hightlight(serverActivityDialog.getInputText(), keyField.getText(), keyField);
            hightlight(serverActivityDialog.getOutputText(), keyField.getText(), keyField);
            hightlight(serverActivityDialog.getStackTraceText(), keyField.getText(), keyField);
        }

        /**
         * Case-insensitive search that highlights every occurrence, including overlapping ones:
         * searching for aa in aaaa marks positions 0, 1 and 2. An empty key only clears the
         * highlights.
         */
        private void hightlight(JTextComponent comp, String key, JTextField keyField) {
            Highlighter highlighter = comp.getHighlighter();
            highlighter.removeAllHighlights();

            if (key.length() == 0) {
                return;
            }

            final String allText = comp.getText().toLowerCase();
            boolean found = false;

            final String textToFind = keyField.getText();
            // Tests each start position by comparing the remaining text. Positions the highlighter
            // rejects are skipped silently in the catch.
            for (int j = 0; j < allText.length(); j++) {
                if (allText.substring(j).startsWith(textToFind.toLowerCase())) {
                    try {
                        found = true;
                        highlighter.addHighlight(j, j + textToFind.length(), DefaultHighlighter.DefaultPainter);
                    } catch (BadLocationException ble) {
                        //nothing
                    }
                }
            }

            if (!found) {
                highlighter.removeAllHighlights();
            }
        }

        /**
         * Returns null while the field is disabled, otherwise its trimmed text.
         */
        public String getFilterText() {
            return activityFilterText.isEnabled() ? activityFilterText.getText().trim() : null;
        }

        /**
         * Accepts everything while this panel or the filter field is disabled, or while the
         * trimmed text is empty. Otherwise every space-separated word must appear,
         * case-sensitively, in the name followed by input and output. For example, the filter load
         * item accepts the name loadItem only if item appears in the input or output, since Item
         * differs in case.
         */
        public boolean accept(ActivityEntry entry) {
            if (!isEnabled() || !activityFilterText.isEnabled()) {
                return true;
            }

            String filterText = getFilterText();

            if (filterText.length() == 0) {
                return true;
            }

            String activityText = entry.getName() + entry.getInput() + entry.getOutput();

            // Consecutive spaces produce empty words, which every text contains.
            for (String str : filterText.split(" ")) {
                if (!activityText.contains(str)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Ties the field's enabled state to both this panel and its own check box, so re-enabling
         * the panel restores the field only if the box is checked.
         */
        @Override
        public void setEnabled(boolean enable) {
            activityFilterBox.setEnabled(enable);
            activityFilterText.setEnabled(activityFilterBox.isSelected() && enable);

            super.setEnabled(enable);
        }
    }
}
