/*
 * Swing panel in which an admin picks importable items from a WG4 source host and imports them
 * into a target project. setTargetProject must run first: it builds the item list and records the
 * project. The query button then logs in to the typed host and asks each item to query itself, and
 * each item reports back through fireQueryResultUpdated, which adds a table row. The import button
 * starts a Job that opens its own connection and imports every checked row. Cancellation is shared
 * through the cancel button's enabled state: while it is disabled, isCancel returns true and the
 * three progress callbacks throw OperationVetoException.
 */
package com.dratetro.workgroup.adminplugins.importWG4;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Job;

/**
 * This panel lists the importable items of a WG4 source host for selection
 * by the admin user during the import process.
 */
public class ImportWG4DataPanel extends  JPanel implements  ImportWG4ItemListerner
{
    /**
     * Four blank column names fix the column count at four; the header itself is removed in
     * initComponents.
     */
    private static Object[] dialogHeader = { "", "", "", "" };

    /**
     * Each row is an Object[4]: a Boolean checked flag, an Integer total, and the ImportWG4Items
     * item twice, with column 3 shown as the item's result.
     */
    protected DetailDataModel     tblModel;
    private JLabel            hostnameLabel;
    private JPanel            hostnamePanel;
    private JTextField hostnameTextBox;
    private JPanel            buttonPanel;
    private JButton           buttonApply;
    private JButton           buttonQueryHost;
    private JButton           buttonCancel;
    private JTable      table;
    private List                            importItems;
    private boolean                         ImportCancelled = false;
    private JTextArea                 textArea;
    /**
     * Stays null until setTargetProject succeeds; the import action refuses to run while it is
     * null.
     */
    private ProjectNode       projectNode = null;
    
    /**
     * Read once when the class loads and defaults to false; when true, the import job asks the
     * user to narrow the selection of each checked item before importing.
     */
    private final static boolean allowSelections = Configuration.getInstance().getBoolean("com.dratetro.workgroup.adminplugins.importWG4.allowSelections",false);
    
    /**
     * Creates new form ImportWG4DataPanel
     */
    public ImportWG4DataPanel() throws CommandFailedException 
    {
        initComponents();
    }

    /**
     * Set the project to which the WG4 data will be imported.
     * 
     * @param project
     *            Target project of the import.
     * @throws IllegalArgumentException
     *             The import items could not be created for the project
     */
    public void setTargetProject(ProjectNode project)
    {
        // A null project is rejected before any state changes, with a NullPointerException rather
        // than the IllegalArgumentException used for failures below.
        if (null == project)
        {
            throw new NullPointerException("Input project is null");
        }

        try
        {
            initImportItems(project);
        } catch (CommandFailedException e)
        {
            // By this point initImportItems has already cleared the GUI, so a failed call leaves
            // an empty table.
            throw new IllegalArgumentException("Input project is invalid");
        }
        
        // Clearing the host and disabling both buttons means the new project must be queried
        // before Import becomes available again; the query action re-enables Import.
        hostnameTextBox.setText("");
        
        buttonCancel.setEnabled(false);
        buttonApply.setEnabled(false);   

        resetGUI();
    }
    
    /**
     * Called by each item during a query, possibly several times; the row starts unchecked and
     * shows the item's total.
     */
    public void fireQueryResultUpdated(Object item) 
    {     
        final Object fitem = item;
        
        // The Boolean in column 0 makes JTable draw a checkbox, because getColumnClass reads the
        // class from row 0.
        final Object[] obj = { new Boolean(false), new Integer(((ImportWG4Items) fitem).getTotal()), fitem, fitem };        
        tblModel.addData(obj);
    }

    /**
     * Cancel is disabled both when no import is running and after the user presses it, so true
     * here means "not allowed to continue".
     */
    public boolean isCancel()
    {
        return !this.buttonCancel.isEnabled();
    }
    
    /**
     * The message goes on a new line of the summary area, so the first message follows an empty
     * first line.
     */
    public void fireMessage(String message) 
    {       
        final String fmessage = "\n"+message;
        textArea.append(fmessage);
    }
    
    public void resetGUI()
    {
         tblModel.reset();
         textArea.setText("");         
    }

    /**
     * Vetoing aborts the current item's work; the import job catches the veto and reports
     * "Operation cancelled". Otherwise a full table refresh shows the updated results in column 3.
     */
    public void fireImportStart(String message) throws  OperationVetoException
    {
         if (!this.buttonCancel.isEnabled())
                 throw new OperationVetoException();
         tblModel.fireTableDataChanged ();
    }
     
    public void fireImportEnd(String message) throws OperationVetoException
    {
         if (!this.buttonCancel.isEnabled())
                 throw new OperationVetoException();
         tblModel.fireTableDataChanged ();
    }
     
    public void fireImportInProgress(String message) throws OperationVetoException
    {
         if (!this.buttonCancel.isEnabled())
                 throw new OperationVetoException();
         tblModel.fireTableDataChanged ();
    }

    /**
     * Initialize the list of items that will be checked by the user during the
     * import and read to be imported.
     * 
     * @param prject
     *            Target project of the import.
     * @throws CommandFailedException
     *             Problems occurred creating the import items
     */
    private void initImportItems(final ProjectNode prject) throws CommandFailedException
    {
        // Old rows and messages belong to the previous project, so they are cleared before the new
        // item list replaces them.
        resetGUI();
        projectNode = prject;
        importItems = ImportWG4Items.createImportItems(projectNode);
        // Only the label text differs between archive and non-archive targets; the item list
        // itself comes from createImportItems.
        if (AvUtil.isArchiveNode(prject)) 
            hostnameLabel.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4DataPanel.SourceArchiveWG"));
        else
            hostnameLabel.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4DataPanel.SourceWG"));
    }

    /** This method initialize panel components */
    private void initComponents()
    {
        // Layout: the host row is at the top, the item table and summary area share the centre,
        // and the Cancel and Import buttons sit at the bottom.
        setLayout(new BorderLayout());

        hostnamePanel = new JPanel();
        hostnamePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        hostnamePanel.setPreferredSize(new Dimension(640, 40));
        hostnameLabel = new JLabel();
        hostnameLabel.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4DataPanel.SourceWG"));
        hostnamePanel.add(hostnameLabel);

        hostnameTextBox = new JTextField(15);
        // Focusing the host field makes Query the default button, so pressing Enter there runs the
        // query.
        hostnameTextBox.addFocusListener(new FocusAdapter()
        {
            public void focusGained(FocusEvent evt)
            {
                txtHostNameFocusGained(evt);
            }
        });
        hostnameTextBox.setPreferredSize(new Dimension(80, 20));
        hostnamePanel.add(hostnameTextBox);

        buttonQueryHost = new JButton(new QueryAction(this));
        hostnamePanel.add(buttonQueryHost);

        add(hostnamePanel, BorderLayout.NORTH);

        textArea = new JTextArea("");
        textArea.setEditable(false);
        textArea.setBackground(getBackground());
        JScrollPane areaScrollPane = new JScrollPane(textArea);
        areaScrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4DataPanel.SummaryLabel")),
                BorderFactory.createEmptyBorder(5,5,5,5)), 
                areaScrollPane.getBorder()));

        tblModel = new DetailDataModel(dialogHeader);

        table = new JTable(tblModel);
        table.setShowGrid(false);
        table.setFocusable(false);
        // Without a header the column widths set the layout: checkbox up to 40, total up to 60,
        // item name 100 to 110, and the result takes the remaining width.
        table.setTableHeader(null);
        table.getColumnModel().getColumn(0).setMaxWidth(40);
        table.getColumnModel().getColumn(1).setMaxWidth(60);
        table.getColumnModel().getColumn(2).setMinWidth(100);
        table.getColumnModel().getColumn(2).setMaxWidth(110);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4DataPanel.SelectLabel")),
                BorderFactory.createEmptyBorder(5,5,5,5)), 
                scrollPane.getBorder()));

        JPanel middlePanel = new JPanel();
        // A single-column grid with no fixed row count gives the table and the summary equal
        // heights.
        middlePanel.setLayout(new GridLayout(0, 1));
        middlePanel.add(scrollPane);
        middlePanel.add(areaScrollPane);
        add(middlePanel, BorderLayout.CENTER);
        
        scrollPane.setPreferredSize(new Dimension(500, 200));

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        buttonApply = new JButton(new OkAction(this));
        // Import stays disabled until a query has finished.
        buttonApply.setEnabled(false);
        buttonCancel = new JButton(AdminLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.CancelButtonText"));
        buttonCancel.setToolTipText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4DataPanel.Button.Cancel.Tooltip"));
        buttonCancel.addActionListener(new ActionListener()
        {
            
            // Disabling the button is the cancellation signal: the job's next progress callback
            // sees it and vetoes.
            public void actionPerformed(ActionEvent evt)
            {
                buttonCancel.setEnabled(false);
                ImportCancelled = true;

            }
        });
        // Cancel is enabled only while an import job runs, between OkAction and the job's finally
        // block.
        buttonCancel.setEnabled(false);
        buttonPanel.setMinimumSize(new Dimension(440, 40));
        buttonPanel.setPreferredSize(new Dimension(440, 40));
        buttonPanel.add(buttonCancel);
        buttonPanel.add(buttonApply);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * When user goes to enter the host name of the source WG4 database host
     * then the query button becomes active.
     * 
     * @param evt
     *            Focus gained event on text box.
     */
    private void txtHostNameFocusGained(FocusEvent evt)
    {
        buttonQueryHost.setEnabled(true);
        // getRootPane returns null unless the panel sits inside a root pane, so this relies on the
        // panel already being shown in a window.
        getRootPane().setDefaultButton(buttonQueryHost);
    }

    /**
     * Runs the import for the checked rows on a Job, with the panel as the listener that receives
     * progress callbacks.
     */
    private class OkAction extends AbstractAction
    {
        
        private ImportWG4ItemListerner listerner;
        public OkAction(ImportWG4ItemListerner listerner)
        {
            super(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4DataPanel.Button.Import"));
            putValue(SHORT_DESCRIPTION, AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4DataPanel.Button.Import.Tooltip"));
            this.listerner = listerner;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (null == projectNode) 
            {
                throw new NullPointerException("project is not set");
            }
             
             // Cancel must be enabled before the job starts, or its first progress callback would
             // veto at once. Disabling the table stops checkbox changes while rows are being read.
             buttonApply.setEnabled(false);
             buttonCancel.setEnabled(true);
             table.setEnabled(false);
           
            // The host is read here, on the event thread, and the job reuses this value.
            String         hostname = hostnameTextBox.getText();
            Job job = new Job()
            {
               
                public void run()
                {
                     Connection conn = null;
                     try
                    { 
                         // The job opens its own connection, separate from the query connection.
                         // This connection is closed when the job ends.
                         conn = ImportWG4Items.loginToDB(hostname);

                        // Passes over the checked rows before any import; an item returning null
                        // offers no dialog, and a dialog the user does not confirm leaves that
                        // item's selection unchanged.
                        if (allowSelections) {
                            for (int i = 0; i < tblModel.getRowCount(); i++)
                            {
                                // Unboxing is safe here because every row is created with a
                                // Boolean in column 0.
                                Boolean checked = (Boolean) tblModel.getValueAt(i, 0);
                                if (checked)
                                {                            
                                    ImportWG4Items item = (ImportWG4Items) tblModel.getValueAt(i, 2);
                                    List selections = item.getSelection(conn, listerner);
                                    if (selections != null) {
                                        ImportSelectionDialog rd = new ImportSelectionDialog(null, item.toString(), selections);
                                        ArrayList itemSelected = new ArrayList();
                                        boolean userAction = rd.showDialog(itemSelected);
                                        if (userAction) 
                                            item.setSelection(itemSelected, listerner);
                                    }
                                }
                            }
                        }
                        
                       Log.writeError("Started Migration");

                       // Imports run in table row order over one shared connection; one exception
                       // stops all later rows.
                       for (int i = 0; i < tblModel.getRowCount(); i++)
                       {
                           Boolean checked = (Boolean) tblModel.getValueAt(i, 0);
                           if (checked)
                           {
                               ImportWG4Items item = (ImportWG4Items) tblModel.getValueAt(i, 2);
                               item.doImport(conn, projectNode, listerner);
                           }
                       }
                       
                       Log.writeError("Done Migration");
                   
                     }
                catch (CommandFailedException ef)
                {
                    Log.write(ef);
                    ShowMessageDialogInvoker.handleException (ImportWG4DataPanel.this, ef, AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.Error"));
                    return;
                }
                    catch (OperationVetoException vt)
                    {
                        // A veto from a progress callback ends here and is shown as a success
                        // message, not an error.
                        ShowMessageDialogInvoker.handleSuccess (ImportWG4DataPanel.this, "Operation cancelled");
                        return;
                    }
                    catch (UnsatisfiedLinkError le)
                    {
                        Log.write(le);
                        ShowMessageDialogInvoker.handleException (ImportWG4DataPanel.this, le, AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.Error"));
                        return;
                    }
                    catch (Exception e)
                    {
                        Log.write(e);
                        ShowMessageDialogInvoker.handleException (ImportWG4DataPanel.this, e, AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.Error"));
                        return;
                    }
                   finally
                 {
                                // Runs on every exit path, including the returns in the catch
                                // blocks: it restores the idle button state, which also makes
                                // isCancel true again, and closes the connection. A close failure
                                // is only logged.
                                ImportWG4DataPanel.this.buttonApply.setEnabled(true);
                                ImportWG4DataPanel.this.buttonCancel.setEnabled(false);
                                ImportWG4DataPanel.this.table.setEnabled(true);
                                try
                                {
                                    if (conn != null)
                                        conn.close();
                                }
                                catch (SQLException sqle)
                                {
                                    Log.write(sqle);
                                }
                 }
           
                }
            };
            // The button states set above stay in place until the job's finally block resets them.
            job.start();
        }
    }

    /**
     * The query runs inside actionPerformed on the event dispatch thread, so the panel does not
     * respond until every item has been queried.
     */
    private class QueryAction extends AbstractAction
    {
        private ImportWG4ItemListerner listerner;

        public QueryAction(ImportWG4ItemListerner listerner)
        {
            super(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4DataPanel.Button.Query"));
            putValue(SHORT_DESCRIPTION, AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4DataPanel.Button.Query.Tooltip"));
            this.listerner = listerner;
            
        }

        public void actionPerformed(ActionEvent e)
        {
            resetGUI();
             buttonApply.setEnabled(false);
              Connection     conn = null;
                   
            // Log in to the source SQL server
            String hostname = hostnameTextBox.getText();
            // With an empty host only a prompt is shown, and Import stays disabled because
            // resetGUI and the line above already ran.
            if (hostname.length() > 0)
            {
                tblModel.reset();
                    try
                    {
                        conn = ImportWG4Items.loginToDB(hostname);

                        // Each item queries the source with this connection and adds its own rows
                        // through fireQueryResultUpdated.
                        Iterator itor = importItems.iterator();

                        while (itor.hasNext())
                        {
                            ImportWG4Items item = (ImportWG4Items) itor.next();
                            item.QueryImportItem(conn, listerner);
                        }
                    }
                    catch (CommandFailedException ef)
                    {
                        // Only CommandFailedException is reported here; other exceptions pass
                        // through, with the finally block still running.
                        ShowMessageDialogInvoker.handleException (SelectionManager.getInstance().getFocusedFrame(), ef, ef.getMessage());
                    }
                    finally
                    {
                        // Import is enabled again even after a failed query, with whatever rows
                        // were added before the failure.
                        buttonApply.setEnabled(true);
                        try
                        {
                            if (conn != null)
                                conn.close();
                        }
                        catch (SQLException sqle)
                        {
                            ShowMessageDialogInvoker.handleException (SelectionManager.getInstance().getFocusedFrame(), sqle, sqle.getMessage());
                        }
                    }
            }
            else
            {
                JOptionPane.showMessageDialog(null, AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.importWG4.ImportWG4DataPanel.EnterWG4Host"));
            }
        }

    }

    
    /**
     * List-backed table model in which every row is a four-element Object array, as built in
     * fireQueryResultUpdated.
     */
    public class DetailDataModel extends AbstractTableModel {
       protected ArrayList alist = new ArrayList();
       protected Object[]  columnNames;

       public DetailDataModel(Object[] columnNames) {
          this.columnNames = columnNames;
       }

       public void reset() {          
          alist.clear();
          fireTableDataChanged();
       }

       /** Adds new record */
       public void addData(Object[] newData) {         
          alist.add(newData);
          // Announcing just the new last row lets the table add it without repainting the existing
          // rows.
          fireTableRowsInserted(alist.size() - 1, alist.size() - 1);
       }       

       public int getColumnCount() {
          return columnNames.length;
       }

       public int getRowCount() {
          return alist.size();
       }

       public String getColumnName(int col) {
            return (String) columnNames[col];
       }

       public Object getValueAt(int row, int col) {
          Object ary[] = (Object []) alist.get(row);
          // Column 3 stores the item itself and asks it for getResult on every read, so
          // fireTableDataChanged during an import shows the latest result.
          return (col==3)? ((ImportWG4Items) ary[col]).getResult() : ary[col];
       }

       /**
        * Only column 0 is editable, so this is reached when the checkbox is toggled and stores the
        * Boolean the table passes in.
        */
       public void setValueAt(Object value, int row, int col) {
          Object ary[] = (Object [])alist.get(row);          
          ary[col] = value;
          fireTableCellUpdated(row, col);
       }

       public boolean isCellEditable(int row, int col) {  
           if (col==0) return true;
           else return false;
       }
       
       public Class getColumnClass(int c) {
           // The classes come from row 0, which gives Boolean for column 0, Integer for column 1
           // and the result's class for column 3; this works only once a row exists.
           return getValueAt(0, c).getClass();
       }
       
  }    
    
}
