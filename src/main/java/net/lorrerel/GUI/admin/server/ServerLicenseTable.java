/*
 * Shows the server's licenses in a groupable table with columns for type, available count, used
 * count, time limit and days remaining. Setting a different node builds a new
 * ServerLicenseTableModel for it, wraps it in a GroupableTableModel with the model's comparators
 * and installs it, interrupting the previous model's loader. The model loads lazily: the first row
 * count or cell request starts a ContentLoader. The loader fetches the licenses, drops those with
 * zero available, sorts the rest by name and hands them to setData. Started and finished events
 * around the load drive a progress monitor attached in refresh.
 */
package net.lorrerel.GUI.admin.server;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.basic.treetable.TreeTableModelAdapter;
import net.lorrerel.GUI.eventhandler.ProgressMonitorOperationListener;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetServerLicensesCommand;
import net.lorrerel.JXDK.commands.ServerLicense;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.common.BeanPropertyHelper;
import net.lorrerel.common.Log;

import org.jetbrains.annotations.NonNls;

public class ServerLicenseTable extends GroupableTable {
    /**
     * The node whose licenses are shown; it is null until setNode is first called.
     */
    private Node node = null;

    public ServerLicenseTable() {
        super(new GroupableTableModel(null));
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Rejects null, and refreshes only when a different node instance is passed; passing the same
     * instance again does nothing.
     */
    public synchronized void setNode(Node node) {
        if (node == null) {
            throw new NullPointerException("node");
        }
        if (this.node != node) {
            this.node = node;
            refresh();
        }
    }


    public synchronized Node getNode() {
        return node;
    }

    private ServerLicenseTableModel getDataModel() {
        // Unwraps the installed model twice, through the tree-table adapter and then the groupable
        // model, to reach the license model. Returns null when the inner model is not a
        // ServerLicenseTableModel, including when it is null.
        final TreeTableModelAdapter adapter = (TreeTableModelAdapter) getModel();
        final TableModel m = ((GroupableTableModel)adapter.getModel()).getModel();
        if (m instanceof ServerLicenseTableModel) {
            return (ServerLicenseTableModel)m;
        } else {
            return null;
        }
    }

    /**
     * Replaces the model for the current node. With node still null, the model constructor throws
     * NullPointerException, so setNode must come first. The old model's loader is interrupted
     * before the new model is installed.
     */
    public synchronized void refresh() {
        if (getDataModel() != null) {
            getDataModel().interruptLoading();
        }
        final String message = AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ConfigureServerLicensingScreen.retrievingLicenses");
        // The progress listener is registered before the model is installed, so it is in place for
        // the started event of the first load.
        final ProgressMonitorOperationListener opListener = new ProgressMonitorOperationListener(this, message, null, true);
        final ServerLicenseTableModel tableModel = new ServerLicenseTableModel(node);
        tableModel.addOperationListener(opListener);
        final GroupableTableModel groupableModel = new GroupableTableModel(tableModel);
        groupableModel.setComparators(tableModel.getComparators());
        setModel(groupableModel);

        // Only a visible table starts the load here; a hidden one starts loading when the table
        // first asks for a row count.
        if (isVisible()) {
            // data model is not initialized until table model requests first row count
            getDataModel().getRowCount();
        }
    }

    final static String localizationPrefix = "net.lorrerel.GUI.admin.server.ServerLicenseTable.column.";

    /**
     * Prepends localizationPrefix, so "used" looks up
     * "net.lorrerel.GUI.admin.server.ServerLicenseTable.column.used".
     */
    static String localize(@NonNls String key) {
        return AdminLocalization.getInstance().getString(localizationPrefix + key);
    }

    /**
     * Table model over a list of ServerLicense rows. readers, names and comparators are parallel
     * arrays indexed by column. They must keep the same length and order, because the column count
     * comes from readers alone.
     */
    class ServerLicenseTableModel extends AbstractTableModel {
        private Node node;

        /**
         * Empty until the loader delivers rows, so the table first reports zero rows.
         */
        private List data = Collections.EMPTY_LIST;
        private BeanPropertyHelper[] readers;

        private String[] names;
        private Comparator[] comparators;
        /**
         * init becomes true once setData has run. Together with a non-null loader, it stops
         * initData from starting another load.
         */
        private boolean init = false;
        private ContentLoader loader;

        public ServerLicenseTableModel(Node node) {
            if (node == null) {
                throw new NullPointerException("node");
            }
            this.node = node;

            readers = new BeanPropertyHelper[] {
                    new BeanPropertyHelper("name"),
                    new BeanPropertyHelper("availableCount"),
                    new BeanPropertyHelper("usedCount"),
                    new BeanPropertyHelper("timeLimit"),
                    new BeanPropertyHelper("daysRemaining"),
            };

            names = new String[] {
                    localize("licenseType"),
                    localize("numberAvailable"),
                    localize("used"),
                    localize("timeLimit"),
                    localize("daysRemaining")
            };

            comparators = new Comparator[] {
                    Comparators.toStringComparator(),
                    Comparators.toStringComparator(),
                    Comparators.toStringComparator(),
                    Comparators.toStringComparator(),
                    Comparators.toStringComparator(),
            };
        }

        public String getColumnName(int column) {
            return names[column];
        }

        public Comparator[] getComparators() {
            return comparators;
        }

        public void interruptLoading() {
            if (loader != null) {
                loader.interrupt();
            }
        }

        /**
         * Copies the list, so later changes made by the caller do not reach the table, then fires
         * a structure change. A null list keeps the current rows but still marks the model
         * initialised, so no reload follows.
         */
        void setData(List data) {
            if (data != null) {
                this.data = new ArrayList(data);
                fireTableStructureChanged();
            }
            init = true;
        }

        public int getColumnCount() {
            return readers.length;
        }

        private void initData() {
            // At most one loader is created per model; the check fails once a loader exists or
            // data has been set.
            if (!init && loader == null) {
                loader = new ContentLoader(this, node);
                loader.start();
            }
        }

        public int getRowCount() {
            initData();
            return data.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            initData();
            // Rows are cast to ServerLicense, and a null row raises an AssertionError naming its
            // index.
            final ServerLicense obj = (ServerLicense) data.get(rowIndex);
            if (obj == null) {
                throw new AssertionError("Model objetc is null. Row:" + rowIndex);
            }
            return getValue(obj, columnIndex);
        }

        /**
         * Reads the column's bean property from the license by reflection through
         * BeanPropertyHelper. Any reflection failure is rethrown as an AssertionError.
         */
        private Object getValue(ServerLicense obj, int column) {
            try {
                final BeanPropertyHelper bean = readers[column];
                final Method method = bean.getReadMethod(ServerLicense.class);
                Object value = method.invoke(obj);
                if (bean.getName().equals("timeLimit")) {
                    value = getTimeLimitValue(value);
                }
                return value;
            } catch (Exception ex) {
                // we should not get any exception here
                throw new AssertionError(ex);
            }
        }

        /**
         * Maps an Integer time limit of -1 to the localized unlimited text; any other value, such
         * as 30, is returned unchanged.
         */
        private Object getTimeLimitValue(Object value) {
            if (value instanceof Integer) {
                if (((Integer)value).intValue() == -1) {
                    return AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.server.ServerLicenseTable.Unlimited");
                }
            }
            return value;
        }

        public void addOperationListener(OperationListener l) {
            // Operation listeners share AbstractTableModel's listenerList with table model
            // listeners, filed under the OperationListener class.
            listenerList.add(OperationListener.class, l);
        }

        public void removeOperationListener(OperationListener l) {
            listenerList.remove(OperationListener.class, l);
        }

        @SuppressWarnings({"MismatchedReadAndWriteOfArray"})
        protected void fireOperationStarted(final String id) throws OperationVetoException {
            final Object[] listeners = listenerList.getListenerList();
            OperationEvent operationEvent = null;

            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                // Entries come in class and listener pairs, so index i holds the class and i + 1
                // the listener. One event is built on the first match and shared by all later
                // listeners.
                if (listeners[i] == OperationListener.class) {
                    if (operationEvent == null) {
                        operationEvent = new OperationEvent(this, null, id, 0, null, 2);
                    }
                    ((OperationListener) listeners[i + 1]).operationStarted(operationEvent);
                }
            }
        }

        @SuppressWarnings({"MismatchedReadAndWriteOfArray"})
        protected void fireOperationFinished(final String id) throws OperationVetoException {
            final Object[] listeners = listenerList.getListenerList();
            OperationEvent operationEvent = null;

            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                // Uses the same pair walk as fireOperationStarted, but calls operationFinished
                // with its own event.
                if (listeners[i] == OperationListener.class) {
                    if (operationEvent == null) {
                        operationEvent = new OperationEvent(this, null, id, 0, null, 0);
                    }
                    ((OperationListener) listeners[i + 1]).operationFinished(operationEvent);
                }
            }

        }


        class ContentLoader extends AvidSwingWorker {
            /**
             * The same id tags the started and finished events, so listeners can pair them.
             */
            private static final String OPID = "ContentLoader";
            private ServerLicenseTableModel model;
            private Node node;

            public ContentLoader(ServerLicenseTableModel model, Node node) {
                this.model = model;
                this.node = node;
            }

            /**
             * A failed command is logged, shown to the user and turned into an empty list, so the
             * table loads with no rows. A veto is rethrown as InterruptedException with the veto
             * as its cause.
             */
            private Collection getLicenseInfo(ResponseHandler handler) throws InterruptedException {
                try {
                    final GetServerLicensesCommand param = GetServerLicensesCommand.create();
                    return param.executeGetServerLicenses(handler, node);
                } catch (CommandFailedException e) {
                    Log.write(e);
                    ShowMessageDialogInvoker.handleException(ServerLicenseTable.this, e);
                    return Collections.EMPTY_LIST;
                } catch (OperationVetoException e) {
                    InterruptedException ie =  new InterruptedException(e.getLocalizedMessage());
                    ie.initCause(e);
                    throw ie;
                }
            }

            public Object construct() throws Exception {
                // The started event is queued with SwingTask.invokeLater instead of being fired
                // directly from construct; a veto of it is ignored.
                SwingTask.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            fireOperationStarted(OPID);
                        } catch (OperationVetoException e) {
                            /* do nothing */
                        }
                    }
                });

                final Collection data = getLicenseInfo(new ResponseHandler());
                final List rows = new ArrayList(data.size());

                for (Iterator iter = data.iterator(); iter.hasNext();) {
                    final ServerLicense info = (ServerLicense) iter.next();
                    // Licenses with zero available are left out, so counts of 5, 0 and 2 keep two
                    // rows.
                    if (info.getAvailableCount()!=0) {
                        rows.add(info);
                    }
                    // ItemComparator orders the kept rows by name, ignoring case.
                    Collections.sort(rows,new ItemComparator());
                }
                return rows;
            }

            /**
             * Fires the finished event on failure too, so the progress listener sees the operation
             * end, then runs the default handling.
             */
            protected void handleException(Throwable ex) {
                try {
                    fireOperationFinished(OPID);
                } catch (OperationVetoException e) {
                    /* do nothing */
                }
                super.handleException(ex);
            }

            public void finished() {
                // get() returns the sorted list from construct; setData installs it before the
                // finished event is sent.
                final List data = (List) get();
                model.setData(data);

                try {
                    fireOperationFinished(OPID);
                } catch (OperationVetoException e) {
                    /* do nothing */
                }
            }
        }
    }
    
    /**
     * Orders licenses by name ignoring case, so "alpha" sorts before "Beta". Comparing anything
     * other than two ServerLicense objects throws AssertionError.
     */
    private static class ItemComparator implements java.util.Comparator {  
        public int compare(Object o1, Object o2) {  
            if ((o1 instanceof ServerLicense) && (o2 instanceof ServerLicense)) {
                return (((ServerLicense)o1).getName().compareToIgnoreCase(((ServerLicense)o2).getName()));
            } else {
                throw new AssertionError("Cannot compare because object is not a ServerLicense");
            }
        }  
    }
}
