/*
 * Provides a Swing component that lets the user pick a server from a combo box whose model is
 * split into sections. The sections are recent servers, manually added servers and servers found
 * on the local network, each under a header row and mixed with action rows that run when picked. A
 * chosen ServerNode goes into a ServerSelectionModel, and changes to that model are mirrored back
 * into the combo box and saved through ServerChooserSettingsModel. When the chooser is added to a
 * displayed hierarchy, saved servers are loaded on a worker and local discovery starts on another
 * worker, which hands each server to the GUI thread. The add-server row makes the combo box
 * editable, and a typed name is resolved on a worker when the editor loses focus or the user
 * presses Enter.
 */
package net.lorrerel.GUI.components;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.ServerNodeFactory;
import net.lorrerel.JXDK.UserAuthentification;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.common.DebugUtilities;

import org.jetbrains.annotations.NonNls;

public class ServerChooser extends JComponent {
    private static final Logger LOG =
            Logger.getLogger(ServerChooser.class.getName());
    private static final long serialVersionUID = 3387594561022295170L;
    /**
     * Name of the bound property fired by setSelectionModel with the old and new model.
     */
    public static final String SELECTION_MODEL_PROPERTY = "selectionModel";

    static final String COMBO_BOX_NAME = "serverchooser.combobox";
    private JComboBox serverBox;

    private Component recentHeader;
    private Component addedHeader;
    private Action addServerAction;
    private Action clearRecentServersAction;
    private Component localHeader;
    private JLabel localLabel;

    /**
     * One GridLayout of three columns is shared by every header panel and by the cell renderer.
     * Name, address and version therefore split each row the same way, and the header captions
     * line up with the server cells below them.
     */
    private final LayoutManager renderingGrid;

    private ServerChooserSettingsModel settingsModel;

    private Icon busyIcon;

    private ServerSelectionModel selectionModel;
    private ServerComboBoxModel serverModel;
    /**
     * Combo box index to go back to when the user leaves the add-server editor empty; -1 means
     * nothing to restore, and addNewServer then selects nothing.
     */
    private int lastSelection = -1;
    /**
     * Text the user last typed that could not be resolved; the add-server action puts it back into
     * the editor so it can be corrected.
     */
    private String lastFailedServerName = null;

    /**
     * Stays non-null once discovery has started, unless removeNotify drops it while discovery is
     * still running; addNotify starts discovery only when this is null.
     */
    private AvidSwingWorker<Void> localServerAdder;
    /**
     * Set on the first addNotify so stored servers are inserted into the list just once.
     */
    private boolean settingsLoaded;

    /**
     * Saves the selection to settings on each change, except while its adjusting flag is set.
     */
    private ServerSelectionChangeHandler serverSelectionChangeHandler =
            new ServerSelectionChangeHandler();

    /**
     * Mirrors the selection model into the combo box. The combo box's item listener then pushes
     * the same server back, and DefaultServerSelectionModel fires nothing when the value is equal,
     * which ends the round trip.
     */
    private final ChangeListener comboSyncHandler = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            serverBox.setSelectedItem(selectionModel.getSelectedServer());
        }
    };

    /**
     * Creates a new server chooser initialized with no server.
     */
    public ServerChooser() {
        this((ServerNode) null);
    }

    /**
     * Creates a new server chooser with the specified initial server.
     * 
     * @param initialServer the server that should be selected at start-up, can
     *        be {@code null}
     */
    public ServerChooser(ServerNode initialServer) {
        this(new DefaultServerSelectionModel(initialServer));
    }

    /**
     * Creates a new server chooser using the given selection model.
     * 
     * @param model the selection model
     * 
     * @throws NullPointerException if {@code model} is {@code null}
     */
    public ServerChooser(ServerSelectionModel model) {
        // setSelectionModel checks for null too, but checking here fails before the settings and
        // combo box models are created.
        if (model == null) {
            throw new NullPointerException("model");
        }
        settingsModel = new ServerChooserSettingsModel();
        serverModel = new ServerComboBoxModel();
        // The selection model is attached before init builds serverBox, so the listeners are in
        // place as soon as the combo box exists.
        setSelectionModel(model);
        renderingGrid = new GridLayout(0, 3);
        init();
    }

    /**
     * Gets the preferences key used to save recently used servers.
     * 
     * @return The preferences key
     */
    public String getRecentServersKey() {
        return settingsModel.getRecentServersKey();
    }

    /**
     * Sets the key used to save recently used servers to preferences
     * 
     * @param recentServersKey the key to store server lists into the
     *        preferences
     */
    public void setRecentServersKey(@NonNls String recentServersKey) {
        if (recentServersKey == null) {
            throw new NullPointerException("recentServersKey");
        }
        settingsModel.setRecentServersKey(recentServersKey);
    }

    @Override
    public void addNotify() {
        super.addNotify();

        // Preferred size is taken before the saved servers are inserted, so the check in finished
        // can compare against it.
        final Dimension prefSize = getPreferredSize();
        // Discovery runs again only when removeNotify dropped an unfinished worker; a completed
        // discovery is not repeated when the chooser is re-added.
        if (localServerAdder == null) {
            startServerDiscovery();
        }
        // The stored servers are already in the list when the chooser is added again.
        if (settingsLoaded) {
            return;
        }
        settingsLoaded = true;
        new AvidSwingWorker<ServerNode>() {
            @Override
            public ServerNode construct() throws Exception {
                // Reading preferences happens off the GUI thread; the most recently used server is
                // handed to finished through get().
                settingsModel.load();
                return settingsModel.getMostRecentlyUsedServer();
            }

            @Override
            public void finished() {
                serverModel
                        .insertServers(settingsModel.getAddedServers(),
                                serverModel.getAddedServersStart());
                // Each insert looks up its start index through the header positions at call time,
                // so inserting the recent servers still places them directly under the recent
                // header.
                serverModel.insertServers(settingsModel.getRecentServers(),
                        serverModel.getRecentServersStart());
                Dimension prefSizeNew = getPreferredSize();
                // If the loaded server names widened the component, its preferred size is pinned
                // to the width it had before, e.g. 180 px stays 180 px even if a long name would
                // ask for 260 px.
                if (prefSizeNew.getWidth() > prefSize.getWidth()) {
                    setPreferredSize(prefSize);
                }
                try {
                    // The adjusting flag stops ServerSelectionChangeHandler from saving a server
                    // that was just read from settings; comboSyncHandler still runs, so the combo
                    // box shows it.
                    serverSelectionChangeHandler.setAdjusting(true);
                    setServer(get());
                } finally {
                    serverSelectionChangeHandler.setAdjusting(false);
                }
            }
        }.start();
    }

    private void startServerDiscovery() {
        // The updating flag makes the model's imageUpdate keep asking for spinner frames until
        // discovery finishes.
        serverModel.setLocalServersUpdating(true);
        // localLabel is disabled, so its disabled icon is what gets painted; the spinner appears
        // next to the local header text until the discovery worker clears it.
        localLabel.setDisabledIcon(busyIcon);
        addLocalServers();
    }

    @Override
    public void removeNotify() {
        if (localServerAdder != null) {
            // The discovery visitor checks the thread's interrupted flag and throws
            // OperationVetoException to stop the generator.
            localServerAdder.interrupt();
            if (serverModel.isLocalServersUpdating()) {
                // Dropping an unfinished worker lets the next addNotify start a fresh discovery;
                // its late finished call then sees it is no longer current and leaves the spinner
                // state alone.
                localServerAdder = null;
            }
        }
        super.removeNotify();
    }

    /**
     * Fills the model with the fixed rows in this order: recent header, clear-recent action,
     * separator, added header, add-server action, clear-added action, separator, local header.
     * With no servers loaded these sit at indexes 0 to 7, and servers are later inserted after
     * their header.
     */
    private void init() {
        setLayout(new GridBagLayout());
        serverBox = new JComboBox(serverModel);
        serverBox.setName(COMBO_BOX_NAME);
        // The basic look and feel then treats the combo box like a table cell editor, so moving
        // through the popup with the arrow keys does not select each row it passes; selecting an
        // action row would run it.
        serverBox.putClientProperty("JComboBox.isTableCellEditor",
                Boolean.TRUE);
        busyIcon = UIManager.getIcon("Spinner.busyIcon");
        // A new ImageIcon wrapping the same image is made so that setting the observer to
        // serverModel affects only this chooser's copy, not the icon stored in the UIManager
        // defaults.
        if (busyIcon instanceof ImageIcon) {
            busyIcon = new ImageIcon(((ImageIcon) busyIcon).getImage());
            ((ImageIcon) busyIcon).setImageObserver(serverModel);
        }

        JLabel recentLabel =
                new JLabel(
                        GuiLocalization
                            .getInstance()
                            .getString(
                                    "net.lorrerel.GUI.components.ServerChooser.recentLabel.text"));
        recentLabel.setEnabled(false);
        recentHeader = createHeader(recentLabel);
        serverModel.addElement(recentHeader);
        // Placed right after the recent header, so the recent servers are always inserted between
        // the two and getRecentServersEnd finds the end of that section.
        clearRecentServersAction = createClearRecentServersAction();
        serverModel.addElement(clearRecentServersAction);

        // Created here but added to the model only after the add-server action, where it closes
        // the added-servers section.
        final AbstractGUIAction clearServerListAction =
                createClearAddedServersAction();

        JLabel addedLabel =
                new JLabel(
                        GuiLocalization
                            .getInstance()
                            .getString(
                                    "net.lorrerel.GUI.components.ServerChooser.addedLabel.text"));
        addedLabel.setEnabled(false);
        addedHeader = createHeader(addedLabel);
        serverModel.addElement(new JSeparator());
        serverModel.addElement(addedHeader);

        // This row ends the added-servers section; getAddedServersEnd is its index.
        addServerAction = new ServerGUIAction(UIManager.getIcon("ServerList.addIcon")) {
            public void actionPerformed(ActionEvent e) {
                // start editing
                serverBox.setEditable(true);
                // When this action runs through ServerComboBoxModel.setSelectedItem, the action
                // row is never selected, so this index is the server that was showing before.
                lastSelection = serverBox.getSelectedIndex();
                // this prevents the selection model from forcing the combo box back
                // to its previous state
                selectionModel.setSelectedServer(null);
                // After a failed lookup the selected item is the UnreachableServer placeholder,
                // and the editor is refilled with the name that failed; otherwise it starts empty.
                String text =
                        serverBox.getSelectedItem() instanceof UnreachableServer ? lastFailedServerName
                                : "";
                serverBox.setSelectedItem(text);
                serverBox.getEditor().selectAll();
            }

            @Override
            public String toString() {
                return GuiLocalization.getInstance().getString("net.lorrerel.GUI.components.ServerChooser.addServerAction.text");
            }
        };
        serverModel.addElement(addServerAction);
        serverModel.addElement(clearServerListAction);

        localLabel =
                new JLabel(
                        GuiLocalization
                            .getInstance()
                            .getString(
                                    "net.lorrerel.GUI.components.ServerChooser.localLabel.text"));
        localLabel.setEnabled(false);
        // Puts the label text before the icon, so the discovery spinner is drawn after the words.
        localLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        localHeader = createHeader(localLabel);
        serverModel.addElement(new JSeparator());
        serverModel.addElement(localHeader);

        serverBox.setMaximumRowCount(15);
        serverBox.setRenderer(new ServerListCellRenderer(renderingGrid));
        // Leaving the editor by focus loss commits the typed name, just as Enter does below.
        serverBox.getEditor().getEditorComponent().addFocusListener(
                new FocusListener() {
                    public void focusGained(FocusEvent e) {
                        // nothing to do
                    }

                    public void focusLost(FocusEvent e) {
                        // Both focus loss and Enter can call addNewServer for one edit; the first
                        // call turns editing off, and the second returns at its editable check.
                        addNewServer();
                    }
                });
        serverBox.getEditor().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNewServer();
            }
        });
        addPropertyChangeListener("enabled", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The inner combo box follows this component's enabled state.
                serverBox.setEnabled((Boolean) evt.getNewValue());
            }
        });
        serverBox.addPropertyChangeListener("editable",
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        boolean editable = (Boolean) evt.getNewValue();
                        // The editing flag lets any value through
                        // ServerComboBoxModel.setSelectedItem, stops discovered servers from being
                        // inserted, and stops spinner repaints while the user types.
                        serverModel.setEditing(editable);
                    }
                });
        serverBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only newly selected items matter; the matching DESELECTED event for the old item
                // is ignored.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (e.getItem() == null
                            || e.getItem() instanceof ServerNode) {
                        // Picking a server or clearing the selection ends any editing and becomes
                        // the chooser's selection.
                        serverBox.setEditable(false);
                        selectionModel
                                .setSelectedServer((ServerNode) e.getItem());
                    } else if (e.getItem() instanceof Component) {
                        // and clear selection
                        serverBox.setSelectedItem(null);
                    }
                    serverBox.hidePopup();
                }
            }
        });
        // The combo box is the only child and fills the full width of this component.
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 1.0d;
        add(serverBox, gc);
    }

    private void addNewServer() {
        // Returns at once unless an edit is in progress, so a second trigger for the same edit
        // does nothing.
        if (!serverBox.isEditable())
            return;

        Object item = serverBox.getEditor().getItem();
        // The editor item may be null or a non-String, so it is turned into trimmed text; "  "
        // becomes "" and counts as empty.
        final String serverName = item == null ? "" : item.toString().trim();
            // Editing is turned off before the worker runs, which also turns off the model's
            // editing flag.
            serverBox.setEditable(false);
            new AvidSwingWorker<Integer>() {
                @Override
                public Integer construct() throws Exception {
                    // Runs off the GUI thread because addServer creates the server node from the
                    // name; an empty name just restores the index saved by the add-server action.
                    return serverName.length() > 0 ? addServer(serverName) : lastSelection;
                }

                @Override
                public void finished() {
                    int index = get();
                    // The index can be -1 (no earlier selection, or an interrupted wait in
                    // addAddedServer) or can point past the end if rows were removed meanwhile, so
                    // only a valid index is selected.
                    if (index >= 0
                            && index < serverBox.getModel().getSize()) {
                        serverBox.setSelectedIndex(index);
                    }
                }

                @Override
                protected void handleException(Throwable ex) {
                    // A name that cannot be resolved selects an UnreachableServer placeholder; the
                    // model accepts that type, and the item listener ignores it, so the selection
                    // model keeps no server.
                    if (ex instanceof CommandFailedException) {
                        LOG.log(Level.WARNING, "", ex);
                        lastFailedServerName = serverName;
                        // The placeholder is set on the GUI thread, and the combo box gets focus
                        // back so the user can try again through the add-server row.
                        SwingTask.invokeLater(new Runnable() {
                            public void run() {
                                // set selection to dummy object, the editor will remain unchanged
                                serverModel
                                        .setSelectedItem(new UnreachableServer(
                                                serverName));
                                serverBox.requestFocus();
                            }
                        });
                    } else {
                        super.handleException(ex);
                    }
                }

            }.start();
        }

    /**
     * Adds the specified Server to the list of most recently used servers.
     * 
     * @param node the specified most recently used Server
     */
    public void addRecentServer(ServerNode node) {
        // Moves or inserts the server at the top of the recent section and saves that section; see
        // ServerComboBoxModel.addRecentServer.
        serverModel.addRecentServer(node);
    }

    /**
     * Adds a server with the given address to this server list.
     * 
     * @param serverName the IP address or server name to add
     * 
     * @throws CommandFailedException if the address of the server could not be resolved
     */
    private int addServer(String serverName) throws CommandFailedException {
        // The typed text is used both as name and as address, and the node is created with guest
        // authentication.
        ServerNode node = ServerNodeFactory.createServer(serverName, serverName, UserAuthentification.GUEST);
        if (node == null) {
            throw new CommandFailedException("Server not found: " + serverName);
        }
        // Returns the row index of the server, whether newly inserted or already present, which
        // addNewServer then selects.
        return serverModel.addAddedServer(node);
    }

    public ServerSelectionModel getSelectionModel() {
        return selectionModel;
    }

    /**
     * Sets this component's selection model,
     * 
     * @param newModel the new model, must not be {@code null}
     * 
     * @throws NullPointerException if {@code newModel} is {@code null}
     */
    public void setSelectionModel(ServerSelectionModel newModel) {
        if (newModel == null) {
            throw new NullPointerException("newModel");
        }
        // In the constructor there is no old model yet, so nothing is detached.
        ServerSelectionModel oldModel = getSelectionModel();
        if (oldModel != null) {
            oldModel.removeChangeListener(serverSelectionChangeHandler);
            oldModel.removeChangeListener(comboSyncHandler);
        }
        selectionModel = newModel;
        // Both listeners move to the new model together; one saves the selection to settings, the
        // other keeps the combo box in step.
        selectionModel.addChangeListener(serverSelectionChangeHandler);
        selectionModel.addChangeListener(comboSyncHandler);
        firePropertyChange(SELECTION_MODEL_PROPERTY, oldModel, newModel);
    }

    /**
     * Returns the currently selected server.
     * <p>
     * Equivalent to {@code getSelectionModel().getSelectedServer()}.
     * @return the server
     */
    public ServerNode getServer() {
        return getSelectionModel().getSelectedServer();
    }

    
    /**
     * Sets the current selected server to {@code node}.
     * <p>
     * Equivalent to {@code getSelectionModel().setSelectedServer(node)}.
     * @param node the node to be selected
     */
    public void setServer(ServerNode node) {
        getSelectionModel().setSelectedServer(node);
    }
    
    private AbstractGUIAction createClearRecentServersAction() {
        // Removes every ServerNode above the added-servers section, which leaves only the recent
        // servers removed; the added servers, headers, separators and action rows stay.
        return new ServerGUIAction(UIManager.getDefaults().getIcon("ServerList.clearIcon")) {
            public void actionPerformed(ActionEvent e) {
                int start = serverModel.getAddedServersStart();
                int end = serverModel.getAddedServersEnd();
                // recentEnd is the first added server when that section has servers, else the
                // add-server row; both lie after the added header. Example: recent header 0,
                // servers 1 and 2, clear-recent 3, separator 4, added header 5, added server 6,
                // add-server row 7 gives start 6, end 7, recentEnd 6, and the loop removes rows 2
                // and 1.
                int recentEnd = end - start > 0 ? start : end;
                if (recentEnd > 0) {
                    // Walking downwards keeps the lower indexes valid while rows are removed.
                    for (int idx = recentEnd - 1; idx >= 0; idx--) {
                        Object item = serverModel.getElementAt(idx);
                        if (item instanceof ServerNode) {
                            serverModel.removeElementAt(idx);
                        }
                    }
                }
                // The saved recent list is emptied, and the selection is cleared because the
                // selected server may have been one of the removed rows.
                settingsModel.setRecentServers(Collections.<ServerNode>emptyList());
                settingsModel.store();
                selectionModel.setSelectedServer(null);
            }

            @Override
            public String toString() {
                return GuiLocalization.getInstance().getString("net.lorrerel.GUI.components.ServerChooser.clearRecentServersAction.text");
            }

            
        };
    }

    private AbstractGUIAction createClearAddedServersAction() {
        return new ServerGUIAction(UIManager.getDefaults().getIcon("ServerList.clearIcon")) {
            public void actionPerformed(ActionEvent e) {
                int start = serverModel.getAddedServersStart();
                int end = serverModel.getAddedServersEnd();
                // The range from start to end holds only the added servers, so an empty section,
                // where start equals end, skips the loop.
                if (end - start > 0) {
                    for (int idx = end - 1; idx >= start; idx--) {
                        Object item = serverModel.getElementAt(idx);
                        if (item instanceof ServerNode) {
                            serverModel.removeElementAt(idx);
                        }
                    }
                }
                settingsModel.setAddedServers(Collections.<ServerNode>emptyList());
                settingsModel.store();
                // Index 1 is the first row under the recent header; if it holds a server, that
                // most recent server becomes the selection, otherwise the selection is cleared.
                if (serverModel.getElementAt(1) instanceof ServerNode) {
                    selectionModel
                            .setSelectedServer((ServerNode) serverModel.getElementAt(1));
                } else {
                    selectionModel.setSelectedServer(null);
                }
            }

            @Override
            public String toString() {
                return GuiLocalization.getInstance().getString("net.lorrerel.GUI.components.ServerChooser.clearAddedServersAction.text");
            }

            
        };
    }

    /**
     * Builds one header row: the section label plus disabled address and version captions in the
     * shared three-column grid. The background matches the combo box, because the renderer returns
     * this panel itself as the cell.
     */
    private Component createHeader(JLabel mainLabel) {
        JPanel header = new JPanel(renderingGrid);
        header.setBackground(serverBox.getBackground());
        header.add(mainLabel);
        JLabel addressLabel =
                new JLabel(
                        GuiLocalization
                            .getInstance()
                            .getString(
                                    "net.lorrerel.GUI.components.ServerChooser.header.address"));
        addressLabel.setEnabled(false);
        header.add(addressLabel);
        JLabel versionLabel =
                new JLabel(
                        GuiLocalization
                            .getInstance()
                            .getString(
                                    "net.lorrerel.GUI.components.ServerChooser.header.version"));
        versionLabel.setEnabled(false);
        header.add(versionLabel);
        return header;
    }

    /**
     * Draws each kind of row in the server list. A server fills three sub-renderers laid out in
     * the shared grid, so name, address and version line up under the header captions.
     */
    private static class ServerListCellRenderer extends JPanel implements ListCellRenderer {
        private final DefaultListCellRenderer nodeRenderer;
        private final DefaultListCellRenderer address;
        private final DefaultListCellRenderer version;
        private final DefaultListCellRenderer other = new DefaultListCellRenderer();
        private final Border actionBorder = new EmptyBorder(0, 8, 1, 0);
        
        public ServerListCellRenderer(LayoutManager layout) {
            setOpaque(true);
            setLayout(layout);
            nodeRenderer = new DefaultListCellRenderer();
            add(nodeRenderer);
            address = new DefaultListCellRenderer();
            add(address);
            version = new DefaultListCellRenderer();
            add(version);
        }
        
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value instanceof ServerNode) {
                ServerNode node = (ServerNode) value;
                // Each sub-renderer computes its own selection colours for the row; the panel then
                // takes the version cell's background so the whole row is highlighted as one.
                nodeRenderer.getListCellRendererComponent(list, node.getDisplayName(), index, isSelected, cellHasFocus);
                nodeRenderer.setIcon(UIManager.getDefaults().getIcon("Tree.serverIcon"));
                String address = node.getAddress().getHostAddress();
                this.address.getListCellRendererComponent(list, address, index, isSelected, cellHasFocus);
                version.getListCellRendererComponent(list, node.getDisplayVersion(), index, isSelected, cellHasFocus);
                setBackground(version.getBackground());
                // The name cell is made opaque with the row background so the area behind its icon
                // is painted in the same colour as the rest of the row.
                nodeRenderer.setBackground(getBackground());
                nodeRenderer.setOpaque(true);
                return this;
            } else if (value instanceof Component) {
                // Headers and separators are themselves components and are drawn as they are.
                return (Component) value;
            } else if (value instanceof AbstractGUIAction) {
                // Action rows show their toString text with the action's icon, indented by the
                // empty border.
                Component comp = other.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (comp instanceof JLabel) {
                    ((JLabel) comp).setIcon(((AbstractGUIAction) value).getIcon());
                    ((JLabel) comp).setBorder(actionBorder);
                }
                return comp;
            }
            if (value == null) {
                // An empty selection shows a localized prompt in the closed combo box. Anything
                // else, such as the UnreachableServer placeholder or typed text, is drawn by the
                // default renderer through toString.
                value = GuiLocalization.getInstance().getString("net.lorrerel.GUI.components.ServerChooser.SelectServer");
            }
            return other.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }
    
    /**
     * The default list model for the server combo box.
     */
    private class ServerComboBoxModel extends DefaultComboBoxModel
            implements ImageObserver {
        /**
         * True while local discovery runs; imageUpdate asks for more spinner frames only while
         * this holds.
         */
        private boolean localServersUpdating = false;
        /**
         * Mirrors the combo box's editable state; set by the editable property listener in init.
         */
        private boolean editing = false;

        public ServerComboBoxModel() {
            super();
        }

        @Override
        public void setSelectedItem(Object item) {
            // Picking an action row runs the action instead of selecting it, so the current
            // selection stays as it was.
            if (item instanceof Action) {
                Action action = (Action) item;
                action.actionPerformed(new ActionEvent(this,
                        0, action.toString()));
            } else if (isEditing() || item == null || item instanceof ServerNode
                    || item instanceof UnreachableServer) {
                super.setSelectedItem(item);
            }
        }

        public boolean imageUpdate(Image img, int flags, int x, int y,
                int width, int height) {
            // The busy icon reports to this model. A new frame (FRAMEBITS) or a completed image
            // (ALLBITS) repaints the local header row, but only while the popup is open and nobody
            // is editing.
            if (!isEditing() && serverBox.isPopupVisible()
                    && (flags & (FRAMEBITS | ALLBITS)) != 0) {
                if (SwingUtilities.isEventDispatchThread()) {
                    // Model change events must be fired on the GUI thread; image loading can call
                    // this from another thread.
                    updateLocalServerIcon();
                } else {
                    SwingTask.invokeLater(new Runnable() {
                        public void run() {
                            updateLocalServerIcon();
                        }
                    });
                }
            }
            // Returning true asks for more image updates. Updates stop once discovery is no longer
            // running, or the image is complete or aborted.
            return isLocalServersUpdating()
                    && (flags & (ABORT | ALLBITS)) == 0;
        }

        private void updateLocalServerIcon() {
            // Signalling a change of the header row makes the list repaint it with the next
            // spinner frame.
            int localServerIndex = getIndexOf(localHeader);
            fireContentsChanged(this, localServerIndex,
                    localServerIndex);
        }

        public void setLocalServersUpdating(boolean localServersUpdating) {
            this.localServersUpdating = localServersUpdating;
        }

        public boolean isLocalServersUpdating() {
            return localServersUpdating;
        }

        public void setEditing(boolean editing) {
            this.editing = editing;
        }

        public boolean isEditing() {
            return editing;
        }

        /**
         * Inserts the servers one after another starting at index, so they keep their list order.
         */
        public void insertServers(List<ServerNode> serverList, int index) {
            for (int i = 0; i < serverList.size(); i++) {
                insertElementAt(serverList.get(i), index + i);
            }
        }

        /**
         * Inserts a discovered local server, sorted by display name, below the
         * local servers header. Does nothing while the user is editing.
         * 
         * @param node the specified server
         */
        public void addLocalServer(ServerNode node) {
            if (!isEditing()) {
                // The local section is the last one, so every row after its header is a discovered
                // server.
                insertServerSorted(node, serverModel.getIndexOf(localHeader));
            }
        }

        private void insertServerSorted(ServerNode node, int index) {
            if (node == null) {
                throw new NullPointerException("node");
            }
            String nodeString = node.getDisplayName();
            // The loop starts just after the header and is skipped when the header is missing
            // (index -1). Each following row is cast to ServerNode, which holds only because this
            // section ends the model.
            for (int i = index + 1; index >= 0 && i < serverModel.getSize(); i++) {
                ServerNode current = (ServerNode) serverModel.getElementAt(i);
                if (node.equals(current)) {
                    // A server that is already listed is not added twice.
                    return;
                }
                // Inserts before the first name that sorts at or after the new one, ignoring case.
                // Example: with "alpha" and "gamma" listed, "Beta" passes "alpha" and lands before
                // "gamma". A name after all others is appended below.
                if (nodeString.compareToIgnoreCase(current.getDisplayName()) <= 0) {
                    serverModel.insertElementAt(node, i);
                    return;
                }
            }
            serverModel.addElement(node);
        }

        /**
         * Adds a server to the list of manually added servers, unless it is
         * already contained, and stores the list.
         * 
         * @param node the specified server
         * 
         * @return the index of the server in this model
         */
        public int addAddedServer(final ServerNode node) {
            // addServer calls this from a worker thread; the list and the stored servers, read
            // through getServers, are changed on the GUI thread.
            if (!SwingUtilities.isEventDispatchThread()) {
                try {
                    return SwingTask.invokeAndWait(new Callable<Integer>() {
                        public Integer call() {
                            return addAddedServer(node);
                        }
                    });
                } catch (InterruptedException e) {
                    // If the wait is interrupted, the interrupt flag is restored and -1 is
                    // returned; addNewServer then selects nothing.
                    Thread.currentThread().interrupt();
                    return -1;
                } catch (InvocationTargetException e) {
                    // A failure while adding on the GUI thread is rethrown on the calling worker,
                    // so the worker's exception handling sees it.
                    throw new RuntimeException(e.getCause());
                }
            }
            // The server is put at the top of the added section unless it is already there. The
            // whole section is then saved, so the stored list matches the visible rows.
            int index = addUniqueServer(node, getAddedServersStart());
            settingsModel.setAddedServers(getAddedServers());
            settingsModel.store();
            return index;
        }

        private int addUniqueServer(ServerNode node, int index) {
            // index is one past a header, so it is at least 1.
            assert index > 0;
            // The scan runs only over the contiguous servers starting at index. A match returns
            // its current position and the server is not moved; otherwise it goes first in the
            // section.
            for (int i = index; i < serverModel.getSize()
                    && serverModel.getElementAt(i) instanceof ServerNode; i++) {
                if (node.equals(serverModel.getElementAt(i))) {
                    return i;
                }
            }
            serverModel.insertElementAt(node, index);
            return index;
        }
        
        /**
         * Adds a server to the list of recently used servers. The server will be
         * placed at the beginning of the list.
         * 
         * <p>
         * If <code>node</code> was already added, it is moved to the top.
         * 
         * @param node the specified server
         */
        public void addRecentServer(ServerNode node) {
            addServerToBeginning(node, getRecentServersStart());
            // The model change happens on the caller's thread. Saving runs on the GUI thread,
            // because getServers asserts that thread.
            SwingTask.invokeLaterIfNeeded(new Runnable() {
                public void run() {
                    settingsModel.setRecentServers(getRecentServers());
                    settingsModel.store();
                }
            });
        }
        
        private void addServerToBeginning(ServerNode node, int index) {
            assert index > 0;
            // Any copy of the server in the section is removed first, so the insert below leaves
            // the server only at the top.
            for (int i = index; i < serverModel.getSize()
                    && serverModel.getElementAt(i) instanceof ServerNode; i++) {
                if (node.equals(serverModel.getElementAt(i))) {
                    serverModel.removeElementAt(i);
                }
            }
            serverModel.insertElementAt(node, index);
        }

        /**
         * Each section runs from just after its header up to, but not including, its closing
         * action row; both ends are found by position, so they stay right as rows are inserted or
         * removed.
         */
        public int getAddedServersStart() {
            return getIndexOf(addedHeader) + 1;
        }

        public int getAddedServersEnd() {
            return getIndexOf(addServerAction);
        }

        public List<ServerNode> getAddedServers() {
            return getServers(getAddedServersStart(), getAddedServersEnd());
        }

        public int getRecentServersStart() {
            return getIndexOf(recentHeader) + 1;
        }

        public int getRecentServersEnd() {
            return getIndexOf(clearRecentServersAction);
        }

        public List<ServerNode> getRecentServers() {
            return getServers(getRecentServersStart(),
                    getRecentServersEnd());
        }

        private List<ServerNode> getServers(int start, int end) {
            // Section bounds and elements are read from the model, which is changed on the GUI
            // thread.
            DebugUtilities.assertIsGuiThread();
            List<ServerNode> serverList =
                    new ArrayList<ServerNode>(end - start);
            for (int i = start; i < end; i++) {
                Object server = serverModel.getElementAt(i);
                // Every row between a header and its closing action must be a server; anything
                // else there fails the assertion.
                assert server instanceof ServerNode : server;
                serverList.add((ServerNode) server);
            }
            return serverList;
        }
    }

    private void addLocalServers() {
        DebugUtilities.assertIsGuiThread();
        // Only one discovery worker is set at a time. A second call while one is set throws.
        if (localServerAdder != null) {
            // A second call while a worker is set throws instead of starting a second discovery.
            throw new IllegalStateException("addLocalServers() can only be called once");
        }
        localServerAdder = new AvidSwingWorker<Void>() {
            @Override
            public Void construct() throws Exception {
                // The generator works with guest authentication. Each server it finds comes to
                // visitServer on the worker thread.
                NodeGenerator generator = ServerNodeFactory.getServerNodeGenerator(UserAuthentification.GUEST);
                generator.foreach(new ResponseHandler(), new AbstractVisitorCommand<Void>() {
                    public void visitServer(final ServerNode node) throws OperationVetoException {
                        // An interrupt from removeNotify vetoes the next visit, which stops the
                        // generator.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new OperationVetoException();
                        }
                        // Each found server is handed to the GUI thread, because the model is
                        // changed only there.
                        SwingTask.invokeLater(new Runnable() {
                            public void run() {
                                serverModel.addLocalServer(node);
                            }
                        });
                    }
                });
                return null;
            }
            
            @Override
            public void finished() {
                // A worker that has been replaced or dropped leaves the spinner and the updating
                // flag to the current one.
                if (localServerAdder != this) {
                    return;
                }
                synchronized(localServerAdder) {
                    // Removing the disabled icon hides the spinner; clearing the flag makes
                    // imageUpdate stop asking for frames.
                    localLabel.setDisabledIcon(null);
                    serverModel.setLocalServersUpdating(false);
                }
            }
        };
        localServerAdder.start();
    }
    
    /**
     * Placeholder item shown after a failed lookup. Only its toString, a localized message naming
     * the server, is ever used; it is not a ServerNode, so it never reaches the selection model.
     */
    private static class UnreachableServer {
        private final String message;
        
        public UnreachableServer(String serverName) {
            message = GuiLocalization.getInstance().formatMessage("net.lorrerel.GUI.components.ServerChooser.unreachableServer", new Object[]{serverName});
        }
        
        public String toString() {
            return message;
        }
    }
    
    /**
     * Saves the chooser's state whenever the selection model changes. Settings are stored even
     * when the selection is cleared; only a non-null server replaces the most recently used one.
     */
    private class ServerSelectionChangeHandler implements ChangeListener {
        private boolean adjusting;
        
        public boolean isAdjusting() {
            return adjusting;
        }
        
        public void setAdjusting(boolean adjusting) {
            this.adjusting = adjusting;
        }
        
        public void stateChanged(ChangeEvent e) {
            // Set while addNotify restores the saved server, so that restore is not written
            // straight back.
            if (isAdjusting()) {
                return;
            }
            ServerNode server = selectionModel.getSelectedServer();
            if (server != null) {
                settingsModel.setMostRecentlyUsedServer(server);
            }
            settingsModel.store();
        }
    }

    /**
     * Selection model that keeps one server and notifies change listeners only when the selected
     * server really changes.
     */
    public static class DefaultServerSelectionModel implements
            ServerSelectionModel {
        private transient ChangeEvent changeEvent = null;
        private EventListenerList listenerList = new EventListenerList();

        private ServerNode selectedServer;

        public DefaultServerSelectionModel() {
            this(null);
        }

        /**
         * Creates a model with the given server already selected.
         * 
         * @param server the initially selected server, may be {@code null}
         */
        public DefaultServerSelectionModel(ServerNode server) {
            this.selectedServer = server;
        }

        public ServerNode getSelectedServer() {
            return selectedServer;
        }

        public void setSelectedServer(ServerNode server) {
            // A change fires only when going from a server to null, or to a server that is not
            // equal to the current one. Setting the same or an equal server does nothing, which
            // ends the loop between this model and the combo box.
            if (server == null && server != selectedServer
                    || server != null && !server.equals(selectedServer)) {
                this.selectedServer = server;
                fireStateChanged();
            }
        }

        public void addChangeListener(ChangeListener l) {
            listenerList.add(ChangeListener.class, l);
        }

        public void removeChangeListener(ChangeListener l) {
            listenerList.remove(ChangeListener.class, l);
        }

        public ChangeListener[] getChangeListeners() {
            return listenerList.getListeners(ChangeListener.class);
        }

        protected void fireStateChanged() {
            Object[] listeners = listenerList.getListenerList();
            // EventListenerList stores pairs of class and listener in one array, so the walk goes
            // from the last pair to the first in steps of two.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ChangeListener.class) {
                    // Lazily create the event:
                    if (changeEvent == null) {
                        // One event, with this model as source, is created the first time and
                        // reused for every later notification.
                        changeEvent = new ChangeEvent(this);
                    }
                    ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
                }
            }
        }
    }

    /**
     * Base for the list's action rows. The name is set to null; each row's text comes from the
     * toString that each subclass overrides, which the renderer displays.
     */
    private static abstract class ServerGUIAction extends AbstractGUIAction {
        ServerGUIAction(Icon icon) {
            super(false);
            setIcon(icon);
            setName(null);
            setEnabled(true);
        }
    }

    /**
     * The contract the chooser relies on: one selected server, possibly null, plus change
     * listeners that are told when it changes.
     */
    public static interface ServerSelectionModel {
        void addChangeListener(ChangeListener l);

        ServerNode getSelectedServer();

        void removeChangeListener(ChangeListener l);

        void setSelectedServer(ServerNode server);
    }
}
