package com.dratetro.workgroup.adminplugins.misettings;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;
import com.dratetro.workgroup.abplugins.util.MIUrlBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.TextFieldChangeListener;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;

public class MIAdminConfigPanel extends JPanel
{
    /** Logger for this class. */
    private static final Logger LOG = Logger.getLogger(MIAdminConfigPanel.class.getName());
    
    /* Component names, usable to look the components up by name. */
    public static final String WORKGROUP_NAME = "Workgroup Name";
    public static final String CHECK_MI_BUTTON = "Check Media Indexer Button";
    public static final String FALLBACK_SERVER = "Fallback Shared Storage Server";
    public static final String MI_AMA_STORAGE_LOCATION = "Media Indexer AMA Shared-Storage Location";
    public static final String APPLY_BUTTON = "Apply Button";
    public static final String MI_CONNECTION_URL_SERVER_NAMES = "serverHostnameSettings.MIConnectionURL.table";
    
    /** Panel containing the "Apply" button. */
    protected JPanel panelFinalButtons;
    /** Panel containing all the fields. */
    protected JPanel wgPanel;
    
    /** Text field of the panel for WG Name. */
    private JTextField txtWGName;
    
    /** Table of servers for the MI Connection URL */
    private MiConnectionURLTableModel connectionURLTableModel;
    /** JTable for MI Connection URL */
    private JTable connectionURLTable;
    /** Final text field for connection URL */
    private JTextField txtConnectionURLFinal;
    /** Add action on row */
    private AddServerToMIConnectionTableAction addServerToURLTableAction;
    /** Remove action on row */
    private RemoveServerFromMIConnectionTableAction removeServerFromURLTableAction;
    /** Button to add a server to the table */
    private JButton btnAdd;
    /** Button to remove a server from the table */
    private JButton btnRemove;
    /** Text field of the panel for Fallback Server Name. */
    private JTextField txtSharedStorageFallback;
    /** Text field of the panel for the MI AMA storage location. */
    private JTextField txtMiAmaStorage;
    /** Button used to test the MI */
    private JButton btnCheckMI;
    /** Button used to apply the changes to the node */
    private JButton btnApply;
    
    /** The current servers list in the table. */
    private List<String> currentListOfServers;
    
    /** Flag used to say if the connection URL has been specified by the user. */
    private boolean connectionURLSpecifiedByUser;
    
    /** Final connection URL containing all the servers that must be sent to the node. */
    private String currentConnectionURLFinalText = "";
    
    /** Workgroup name */
    private String currentWorkgroupName;
    /** MI AMA Storage value */
    private String currentMiAmaStorage;
    
    /** Node being updated */
    private ProjectNode projectNode;
    private ActionListener queryMIHostActionListener;
    
    /**
     * Construct a panel containing all properties to be updated.
     */
    public MIAdminConfigPanel()
    {
        // The list must exist before initComponents, because the table model reads its size as
        // soon as the table is built.
        currentListOfServers = new ArrayList<String>();
        initComponents();
        txtWGName.setText("");
        txtMiAmaStorage.setText("");
        txtSharedStorageFallback.setText("");
        
    }
    
    public void setProjectNode(ProjectNode projectNode)
    {
        this.projectNode = projectNode;
    }
    
    /**
     * Initialize the panel and the different fields displayed
     */
    public void init(String workgroupName)
    {
        setWorkroupName(workgroupName);
        txtWGName.setEnabled(true);
    }
    
    public void setConnectionURLSpecifiedByUser(boolean connectionURLSpecifiedByUser)
    {
        this.connectionURLSpecifiedByUser = connectionURLSpecifiedByUser;
    }
    
    /**
     * Enable or disable the connection checker button for MI
     * @param flag true to enable.
     */
    public void setConnectEnable(boolean flag)
    {
        btnCheckMI.setEnabled(flag);
    }
    
    /**
     * Retrieve the current WG name set in the field
     * @return the current WG name in the GUI.
     */
    public String getWGName()
    {
        return txtWGName.getText();
    }
    
    /**
     * Sets the workgroup name
     * @param mWorkGroupName the workgroup name
     */
    public void setWorkroupName(String mWorkGroupName)
    {
        currentWorkgroupName = mWorkGroupName;
        txtWGName.setText(currentWorkgroupName);
    }
    
    /**
     * Set the list of servers contained in the table.
     * @param currentListOfServers Servers added in the table.
     */
    public void setCurrentListOfServers(List<String> currentListOfServers)
    {
        // The list is held by reference, not copied, so later adds, sorts and removals change the
        // caller's list too.
        this.currentListOfServers = currentListOfServers;
        // A structure change is fired because the row count comes straight from the list rather
        // than from DefaultTableModel's own storage.
        connectionURLTableModel.fireTableStructureChanged();
        fixVisibilityApplyButton();
    }
    
    /**
     * @return The list of servers contained in the table.
     */
    public List<String> getCurrentListOfServers()
    {
        return this.currentListOfServers;
    }
    
    /**
     * Set an object listener used to process events when clicking on Query MI button.
     * @param action listener to execute actions.
     */
    public void setQueryMIHostNameActionListener(ActionListener action)
    {
        // Register the action
        btnCheckMI.addActionListener(action);
    }
    
    /**
     * Remove an object listener used to process events when clicking on Query MI button.
     * @param listener listener to remove.
     */
    public void unregisterQueryMIHostNameActionListener(ActionListener listener)
    {
        if (listener != null)
            btnCheckMI.removeActionListener(listener);
    }
    
    /**
     * Set an object listener used to process events when clicking on Apply button.
     * @param action listener to execute actions.
     */
    public void setApplyBtnActionListener(ActionListener action)
    {
        // Register the action
        btnApply.addActionListener(action);
    }
    
    /**
     * Remove an object listener used to process events when clicking on Apply button.
     * @param listener listener to remove.
     */
    public void unregisterApplyBtnActionListener(ActionListener listener)
    {
        if (listener != null)
            btnApply.removeActionListener(listener);
    }
    
    /**
     * @return Default storage server provided by user.
     */
    String getDefaultSharedStorageServer()
    {
        return txtSharedStorageFallback.getText();
    }
    
    /**
     * Updates default shared storage fallback server in the field.
     * @param defaultFallbackServer Name of the default server.
     */
    void setDefaultSharedStorageFallbackServer(String defaultFallbackServer)
    {
        txtSharedStorageFallback.setText(defaultFallbackServer);
    }
    
    /**
     * Retrieve the current MI AMA storage set in the field
     * @return the current MI AMA Storage in the GUI.
     */
    public String getCurrentMiAmaStorage()
    {
        return txtMiAmaStorage.getText();
    }
    
    /**
     * @return Text field for MI AMA STorage value.
     */
    public JTextField getCurrentMiAmaStorageTextField()
    {
        return txtMiAmaStorage;
    }
    
    public JTable getConnectionURLTable()
    {
        return connectionURLTable;
    }
    
    public void setMiAmaStorateLocation(String miAmaStorage)
    {
        currentMiAmaStorage = miAmaStorage;
        txtMiAmaStorage.setText(miAmaStorage);
    }
    
    //CHECKSTYLE:OFF
    /**
     * This method is called from within the constructor to initialize the form.
     */
    protected void initComponents()
    {
        setLayout(new BorderLayout());
        setMinimumSize(new Dimension(200, 30));
        
        JPanel wholePanel = new JPanel();
        wholePanel.setLayout(new BoxLayout(wholePanel, BoxLayout.Y_AXIS));
        
        connectionURLTableModel = new MiConnectionURLTableModel();
        
        // Panel with all fields
        wgPanel = createFieldsPanel();
        wholePanel.add(wgPanel);
        add(wholePanel, BorderLayout.PAGE_START);
        
        // The actions and buttons are built inside createFieldsPanel, so setEnabled and the
        // selection listener depend on this running before they are used.
        add(createApplyPanel(), BorderLayout.PAGE_END); // add the Apply button
    }
    
    /**
     * Create the panel with all input fields for the mi admin
     * @return the main panel of the mi admin plugin
     */
    private JPanel createFieldsPanel()
    {
        JPanel fieldsPane = new JPanel(new GridBagLayout());
        
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.EAST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridy = 0;
        gc.insets = new Insets(1, 3, 1, 2);
        gc.gridwidth = 1;
        
        // Create the workgroup name and the edit text field
        JLabel lblWGname = new JLabel(
        AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.MIAdminConfigPlugin.WorkgroupNameLabel"));
        fieldsPane.add(lblWGname, gc);
        txtWGName = createTxtWorkgroupName();
        fieldsPane.add(txtWGName, gc);
        
        btnCheckMI = createButtonCheckMI();
        fieldsPane.add(btnCheckMI, gc);
        
        gc.gridy = 1;
        // Create the storage location for mi files for ama and the edit text field
        JLabel amaLabel = new JLabel(
        AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.MIAdminConfigPlugin.MediaLocation"));
        amaLabel.setBackground(Color.orange);
        fieldsPane.add(amaLabel, gc);
        txtMiAmaStorage = createTxtMiAmaStorage();
        gc.gridwidth = 2;
        fieldsPane.add(txtMiAmaStorage, gc);
        
        // Create the fallback server name and the edit text field
        gc.gridwidth = 1;
        gc.gridy = 2;
        JLabel fallbackLabel = new JLabel(
        AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.MIAdminConfigPanel.FallbackServerLabel"));
        fieldsPane.add(fallbackLabel, gc);
        gc.gridwidth = 2;
        txtSharedStorageFallback = createTxtFallbackServer();
        fieldsPane.add(txtSharedStorageFallback, gc);
        

        // Create the MI connection URL list and its low panel showing the final calculated string
        gc.gridwidth = 1;
        gc.gridy = 3;
        gc.gridx = 0;
        gc.gridheight = 1;
        JLabel miConnectionactionURLabel = new JLabel(
        AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.MIAdminConfigPanel.MIConnectionURL"));        
        fieldsPane.add(miConnectionactionURLabel, gc);
        gc.gridx = 1;
        gc.gridwidth = 2;
        gc.gridheight = 5;
        fieldsPane.add(createConnectionURLTable(), gc);

        return fieldsPane;
    }

    /**
     * Creates a panel for the Table for the MI Connection URL.
     * @return A panel containing the table.
     */
    private JPanel createConnectionURLTable()
    {
        btnAdd = new JButton("add.btn");
        btnAdd.setPreferredSize(new Dimension(150, 25));
        btnRemove = new JButton("remove.btn");
        btnRemove.setPreferredSize(new Dimension(150, 25));
        JPanel panelInside = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.NORTH;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.gridy = 0;
        gc.insets = new Insets(3, 3, 3, 3);
        panelInside.setBorder(new TitledBorder(
        AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.MIAdminConfigPanel.MediaIndexerConnectionURL.TableTitle")));
        panelInside.setLayout(layout);
        

        gc.gridheight = 3;
        panelInside.add(createConnectionURLTablePane(), gc);
        gc.gridx = 1;
        gc.gridheight = 1;
        panelInside.add(btnAdd, gc);
        gc.gridy = 1;
        panelInside.add(btnRemove, gc);
        gc.gridy = 3;
        gc.gridx = 0;
        gc.gridwidth = 2;
        
       
        panelInside.add(createConnectionURLResultTextField(), gc);
        return panelInside;
    }
    

    /**
     * Create a panel for the connection URL server table
     * @return Panel containing the table.
     */
    private JPanel createConnectionURLTablePane()
    {
        JPanel forTableOnly = new JPanel(new BorderLayout());
        forTableOnly.setPreferredSize(new Dimension(220, 80));
        connectionURLTable = new JTable(connectionURLTableModel);
        connectionURLTable.setName(MI_CONNECTION_URL_SERVER_NAMES);
        
        // The table has only one column and a single row selection mode.
        connectionURLTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // Create a selection listener in order to update the remove button.
        connectionURLTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                if (connectionURLTable.getSelectedRow() >= 0)
                    removeServerFromURLTableAction.setEnabled(true);
                else
                    removeServerFromURLTableAction.setEnabled(false);
            }           
        });
        
        // Three extra pixels of row height and header height give the single column some spacing.
        connectionURLTable.setRowHeight(connectionURLTable.getRowHeight() + 3);
        connectionURLTable.getTableHeader().setSize(new Dimension(connectionURLTable.getTableHeader().getWidth(), 
                connectionURLTable.getTableHeader().getHeight() + 3));
        connectionURLTable.getTableHeader().setReorderingAllowed(false);
        
        JScrollPane pane = new JScrollPane(connectionURLTable);
        // Adding the table to the viewport again only repeats what the JScrollPane constructor
        // already did.
        pane.getViewport().add(connectionURLTable);
        
        forTableOnly.add(pane, BorderLayout.CENTER);
        
        return forTableOnly;
    }

    /**
     * Creates text in field at the bottom containing concatenated hostnames.
     * In addition adds, removes hand updates associated actions.
     * @return A panel for the text field.
     */
    private JTextField createConnectionURLResultTextField()
    {
        txtConnectionURLFinal = new JTextField("");
        txtConnectionURLFinal.setEditable(false);
        txtConnectionURLFinal.setPreferredSize(new Dimension(100, 25));
        // The action's constructor reads getConnectionURLTable, so the table must already exist,
        // which createConnectionURLTablePane guarantees by running first.
        addServerToURLTableAction = new AddServerToMIConnectionTableAction(this);
        // Both actions start disabled; add is enabled only through setEnabled on this panel, and
        // remove when a row becomes selected.
        addServerToURLTableAction.setEnabled(false);
        removeServerFromURLTableAction = new RemoveServerFromMIConnectionTableAction(this);
        removeServerFromURLTableAction.setEnabled(false);
        
        btnAdd.setAction(addServerToURLTableAction);
        btnRemove.setAction(removeServerFromURLTableAction);

        // Any change to the computed URL text re-evaluates whether Apply should be enabled.
        new TextFieldChangeListener(txtConnectionURLFinal) {
            @Override
            public void valueChanged(Object value)
            {
                fixVisibilityApplyButton();
            }
        };    
        return txtConnectionURLFinal;
    }

    /**
     * Create a text field for the hostname of the Shared Storage server used as a fallback
     * when it's not possible to get workgroup/providerName of a server generating media.
     * @return The created field.
     */
    private JTextField createTxtFallbackServer()
    {
        JTextField text = new JTextField();
        text.setName(FALLBACK_SERVER);
        text.setPreferredSize(new Dimension(250, 25));
        new TextFieldChangeListener(text) {
            @Override
            public void valueChanged(Object value)
            {
                fixVisibilityApplyButton();
            } 
        };
        return text;
    }

    /**
     * Create the text field for the MI AMA shared storage
     * @return the text field of the MI AMA storage
     */
    private JTextField createTxtMiAmaStorage()
    {
        JTextField text = new JTextField();
        text.setName(MI_AMA_STORAGE_LOCATION);
        text.setPreferredSize(new Dimension(250, 25));
        
        new TextFieldChangeListener(text) {
            @Override
            public void valueChanged(Object value)
            {
                fixVisibilityApplyButton();
            } 
        };
        return text;
    }

    /**
     * Create the text field for the workgroup name
     * @return the workgroupName text field
     */
    private JTextField createTxtWorkgroupName()
    {
        JTextField text = new JTextField();
        text.setName(WORKGROUP_NAME);
        text.setPreferredSize(new Dimension(160, 25));
        
        new TextFieldChangeListener(text) {
            @Override
            public void valueChanged(Object value)
            {
                fixVisibilityApplyButton();
            } 
        };
        return text;
    }

    /**
     * Create button for testing the connection with the Media Indexer.
     * @return The checker button.
     */
    private JButton createButtonCheckMI()
    {
        JButton checkBtn = new JButton();
        checkBtn.setName(CHECK_MI_BUTTON);
        checkBtn.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.MIAdminConfigPanel.CheckConnection"));
        checkBtn.setToolTipText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.MIAdminConfigPanel.CheckConnection.Tooltip"));
        checkBtn.setEnabled(false);
        checkBtn.setPreferredSize(new Dimension(180, 25));
        return checkBtn;
    }

    /**
     * @return Panel containing the apply button.
     */
    private JPanel createApplyPanel()
    {
        
        btnApply = new JButton();
        btnApply.setName(APPLY_BUTTON);
        btnApply.setText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.DMSAdminConfigPanel.Apply"));
        btnApply.setToolTipText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.adminplugins.DMSAdminConfigPanel.ApplyTooltip"));
        btnApply.setEnabled(true);
        panelFinalButtons = new JPanel();
        
        panelFinalButtons.add(btnApply); // add the Apply button
        return panelFinalButtons;
    }

    public JTextField getTxtConnectionURLFinal()
    {
        return txtConnectionURLFinal;
    }
    
    public void setConnectionURLFinalText(final String fullURL)
    {
        // The text is set on the event thread, so this may be called from any thread; the caret is
        // reset so the start of a long URL stays visible.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                txtConnectionURLFinal.setText(fullURL);
                txtConnectionURLFinal.setCaretPosition(0);
            }
        });
    }
    

    
    /**
     * Checks in the background whether the fields differ from the project node
     * properties, and enables the apply button accordingly.
     */
    void fixVisibilityApplyButton()
    {
        // Reading the node properties may block or fail, so the comparison runs on a worker and
        // only the button state is updated in finished.
        new AvidSwingWorker<Boolean>()
        {

            @Override
            public Boolean construct() throws Exception
            {
                try
                {
                    return checkDataChanged(projectNode);
                }
                catch (CommandFailedException e)
                {
                    // A failed property read counts as "not changed", so Apply is disabled rather
                    // than an error being shown.
                    LOG.log(Level.SEVERE, "getProperty, " + e.getMessage());
                    return false;
                }
            }

            @Override
            public void finished()
            {
               // The cast unboxes the result, so construct must never return null.
               boolean dataChanged = get();
               setApplyEnable(dataChanged);
                // If the button could be pressed, set it as the default button.
               if (dataChanged)
                   getRootPane().setDefaultButton(btnApply);
            }
            
        }.start();
       
    }
    
    /**
     * Check if data controls have changed
     * This method checks the text fields and compares them to the properties recovered 
     * from the project node.
     * @param projectNode
     * @throws CommandFailedException 
     * @return True if the text field is different as the project node.
     */
   private boolean checkDataChanged(ProjectNode projectNode) throws CommandFailedException 
    {
        // Text controls
        final String workgroupName = txtWGName.getText();
        final String miAMASSLocation = txtMiAmaStorage.getText();
        final String fallbackSSServer = txtSharedStorageFallback.getText();
        // The URL is compared using the last computed value, not the text field, because the field
        // is filled later on the event thread.
        final String serverMIConnURL = currentConnectionURLFinalText; 
        
        // Values stored on the project node
        final String p_workgroupName = (String) projectNode.properties().direct().get(AvPropertyKeys.WORKGROUPNAMEDIRECT, "");
        final String p_miAMASSLocation = (String) projectNode.properties().direct().get(AvPropertyKeys.AMASHAREDSTORAGE, "");
        final String p_fallbackSSServer = (String) projectNode.properties().direct().get(AvPropertyKeys.SHARED_STORAGE_SERVER_NAME, "");
        final String p_serverMIConnURL = (String) projectNode.properties().direct().get(AvPropertyKeys.SERVER_MI_CONNECTION_URL, "");
        
        // The user-specified flag forces "changed" even when every value equals the stored one.
        boolean dataChanged =  (!workgroupName.equals(p_workgroupName)
                || !miAMASSLocation.equals(p_miAMASSLocation)
                || !fallbackSSServer.equals(p_fallbackSSServer)
                || !serverMIConnURL.equals(p_serverMIConnURL)
                || connectionURLSpecifiedByUser);
        return dataChanged;
    }

    //CHECKSTYLE:ON
    /**
     * TableModel subclass to manage the MI connection URL servers
     */
    private class MiConnectionURLTableModel extends DefaultTableModel
    {
        /** {@inheritDoc}} */
        @Override
        public boolean isCellEditable(int row, int column)
        {
            // Servers are only changed through the add and remove actions, never by editing cells.
            return false;
        }

        /** {@inheritDoc}} */
        @Override
        public int getRowCount()
        {
            // Row data lives in currentListOfServers; DefaultTableModel's own vector is never
            // used.
            return currentListOfServers.size();
        }

        /** {@inheritDoc}} */
        @Override
        public String getColumnName(int column)
        {
            switch (column)
            {
            case 0:
                return AdminLocalization.getInstance().getString(
                "com.dratetro.workgroup.adminplugins.MIAdminConfigPanel.MediaIndexerConnectionURL.TableColumnHeader");
            default:
                // Only column 0 exists, so any other index is a caller error.
                throw new IllegalArgumentException("Column number is greater than 0: " + column);
            }
        }

        /** {@inheritDoc}} */
        @Override
        public int getColumnCount()
        {
            return 1;
        }

        /** {@inheritDoc}} */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            switch (columnIndex)
            {
            case 0:
                return currentListOfServers.get(rowIndex);
            default:
                throw new IllegalArgumentException("Column index is greater than 0: " + columnIndex);
            }
        }
    }
    
    /**
     * Retrive hostname list from the server list component.
     * @return List of servers to append on the final URL.
     */
    public List<String> serversInTable()
    {
       // The live list is returned, which lets the add dialog see duplicates added after it
       // opened.
       return currentListOfServers;
    }
    
    /**
     * Get the selected server name or null if no selection.
     * @return The name of the selected server or null.
     */
    public String getSelectedServerNameConnectionURL()
    {
        int selectedRow = connectionURLTable.getSelectedRow();
        // The size check guards against a selection left over from before the list was replaced or
        // shrunk.
        if ((selectedRow >= 0) && (currentListOfServers.size() > selectedRow))
            return currentListOfServers.get(selectedRow);
        return null;
    }
    
    /** 
     * Enable the remove action when a row is selected.
     */
    public void updateButtons()
    {
        // Remove is only enabled here, never disabled; the selection listener handles disabling.
        if (connectionURLTable.getSelectedRow() >= 0)
            removeServerFromURLTableAction.setEnabled(true);
    }
    
    
    /** 
     * {@inheritDoc} 
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // The actions follow the panel's enabled state, which also enables remove without a
        // selection.
        addServerToURLTableAction.setEnabled(enabled);
        removeServerFromURLTableAction.setEnabled(enabled);
    }
    
    /**
     * Calculate the full connection URL based on the table values
     */
    public void updateFinalConnectionURL()
    {
        // The stored text is updated at once, before the field itself is set on the event thread,
        // so the Apply check sees the new value.
        currentConnectionURLFinalText = calculateFullConnectionURL(this.currentListOfServers);
        setConnectionURLFinalText(currentConnectionURLFinalText);
        fixVisibilityApplyButton();
    }
    
    /**
     * Static method for calculating the Full Name (url string on a command line)
     * provider (with protocol)
     * 
     * @param listOfConnectionURLServers
     * @return the fullname for the the mi connection url
     */
    public static String calculateFullConnectionURL(List<String> listOfConnectionURLServers)
    {
        // An empty list gives an empty URL rather than whatever the builder would produce with no
        // hosts.
        if (listOfConnectionURLServers.isEmpty())
        {
            return "";
        }
        MIUrlBuilder builder = new MIUrlBuilder();
        for (String name : listOfConnectionURLServers)
        {
            // Every host is added with the "tcp" protocol, in list order, which is sorted.
            builder.addHost(name, "tcp");
        }
        return builder.getUrl();
    
    }
    
    /**
     * Set the apply button to enabled or disabled
     * @param flag true to enable. 
     */
    public void setApplyEnable(boolean flag)
    {
        btnApply.setEnabled(flag);
    }
    
    /**
     * Add a server to the table and refresh the final URL.
     * @param serverName name of the added server.
     */
    public void streamingServerAndShareAdded(String serverName)
    {
        currentListOfServers.add(serverName);
        // Sorting keeps the table and the generated URL in alphabetical order, whatever order
        // servers are added in.
        Collections.sort(currentListOfServers);
        connectionURLTableModel.fireTableStructureChanged();
        updateFinalConnectionURL();
    }
    
    /**
     * Remove a server from the table and refresh the final URL.
     * @param removedServerName name of the removed server.
     */
    public void streamingServerAndShareRemoved(String removedServerName)
    {
        // Only the first matching entry is removed; a name that is not present throws instead of
        // being ignored.
        int index = currentListOfServers.indexOf(removedServerName);
        if (index >= 0)
        {
            currentListOfServers.remove(index);
            connectionURLTableModel.fireTableStructureChanged();
            updateFinalConnectionURL();
            return;
        }
        throw new IllegalArgumentException("Removed server not found: '" + removedServerName + "'");
    }
}
