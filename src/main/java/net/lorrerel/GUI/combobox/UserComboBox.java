package net.lorrerel.GUI.combobox;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeGeneratorNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.persist.IncompatibleFormatException;
import net.lorrerel.GUI.persist.PersistHandler;
import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VirtualNode;
import net.lorrerel.JXDK.attributes.NameAttribute;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.commands.GetUsersCommand;
import net.lorrerel.JXDK.events.ConnectionAdapter;
import net.lorrerel.JXDK.events.ConnectionEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.OperationAdapter;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.common.DebugUtilities;

/**
 * A JComboBox which can load dynamically all users of a certain project.
 */
public class UserComboBox extends JComboBox {

  private final static Logger LOG = Logger.getLogger(UserComboBox.class.getName());
  public final static VirtualUserNode NOONE = new VirtualUserNode(
    GuiLocalization.getInstance().getString("net.lorrerel.GUI.components.UserComboBox.noone"));
  public final static VirtualUserNode ANYONE = new VirtualUserNode(
    GuiLocalization.getInstance().getString("net.lorrerel.GUI.components.UserComboBox.anyone"));
  private static final String loading = GuiLocalization.getInstance().getString("net.lorrerel.GUI.LoadingTreeNode.Title")
    + "                    ";
  private PersistHandler handler;
  private boolean modelInit = false;
  private NodeAttributeComboBoxModel model;
  private ProjectNode projectNode;
  private VirtualUserNode[] additionalUsers;
  private String selectedUser;
  private final AncestorListener ancestorListener = new AncestorListener() {

    public void ancestorAdded(final AncestorEvent evt) {

      loadUsersInternal();
    }

    public void ancestorMoved(final AncestorEvent evt) {
    }

    public void ancestorRemoved(final AncestorEvent evt) {
    }
  };
  private ProjectConnectionListener connectionListener;
  private LoadUsersListHandler currentLoader;

  /**
   * Creates a UserComboBox.
   */
  public UserComboBox() {

    init();
  }

  /**
   * Creates a UserComboBox with list of users from given ProjectNode.
   *
   * @param projectNode create with users of it
   */
  public UserComboBox(final ProjectNode projectNode) {

    this(projectNode, null, null);
  }

  /**
   * Creates a UserComboBox with list of users from given ProjectNode and adds extra users.
   *
   * @param projectNode     must not be null
   * @param additionalUsers additional users like ANYONE, may be null
   */
  public UserComboBox(final ProjectNode projectNode, final VirtualUserNode[] additionalUsers) {

    this(projectNode, additionalUsers, null);
  }

  /**
   * Creates a UserComboBox with list of users from given ProjectNode and adds extra users.
   *
   * @param projectNode     must not be null
   * @param additionalUsers additional users like ANYONE, may be null
   * @param selectedUser    pre-selected user name
   */
  public UserComboBox(final ProjectNode projectNode, final VirtualUserNode[] additionalUsers,
    final String selectedUser) {

    init();

    // process the user load
    loadUsers(projectNode, additionalUsers, selectedUser);
  }

  private void init() {

    setEditable(false);
    setOpaque(false);
    setRenderer(new UserComboBoxNodeAttributeListCellRenderer());
    setKeySelectionManager(new UserNodeKeySelectionManager());
    addAncestorListener(ancestorListener);
  }

  public void setPersistHandler(final PersistHandler handler) {

    this.handler = handler;

    // restore data immediately
    restoreSettings();
  }

  public PersistHandler getPersistHandler() {

    return handler;
  }

  /**
   * restore settings
   */
  private void restoreSettings() {

    DebugUtilities.assertIsGuiThread();

    // Restoring needs a loaded model, so before the first load this does nothing; it runs again
    // when loading finishes without a preselected user.
    if (handler != null && isDisplayable() && modelInit) {
      try {
        handler.restore();
      }
      catch (IncompatibleFormatException e) {
        LOG.log(Level.WARNING, "Failed to restore settings", e);
      }
    }
  }

  /**
   * Store settings
   */
  private void storeSettings() {

    DebugUtilities.assertIsGuiThread();

    // only save once the model has been initialized
    if (modelInit && handler != null) {
      handler.saveAndFlush();
    }
  }

  public void addNotify() {

    super.addNotify();

    // on swing thread
    restoreSettings();
  }

  public void removeNotify() {

    // Only when a listener was registered, i.e. after a load started, are the project and extra
    // users dropped; a later loadUsers call is then needed to show users again.
    if (connectionListener != null) {
      projectNode = null;
      additionalUsers = null;
      NodeEventModel.getInstance().removeWeakConnectionListener(connectionListener);
      connectionListener = null;
    }

    // on swing thread
    storeSettings();

    super.removeNotify();
  }


  /**
   * set selected User, must be called in swing thread
   *
   * @param name user name to select
   * @return true if selection is possible, false otherwise
   * @throws CommandFailedException
   */
  public boolean setSelectedUser(final String name) throws CommandFailedException {

    if (name == null) {
      throw new NullPointerException("name");
    }

    ComboBoxModel model = getModel();
    for (int i = 0; i < model.getSize(); i++) {
      Object obj = model.getElementAt(i);

      if (obj instanceof Node) {
        Node node = (Node)obj;

        if (node.getName().equals(name)) {
          setSelectedIndex(i);

          return true;
        }
      }
      // handles entries given as plain strings, like the virtual users
      else if (name.equals(obj)) {
        setSelectedIndex(i);

        return true;
      }
    }
    return false;
  }

  public String getSelectedUser() throws CommandFailedException {

    Object obj = getSelectedItem();
    if (obj instanceof String) {
      return (String)obj;
    }
    else if ((obj != null) && (obj instanceof Node)) {
      return ((Node)obj).getName();
    }
    else {
      return null;
    }
  }

  /**
   * @return the node currently being selected
   * @see #getSelectedUser() for user name
   */
  public Node getSelectedUserNode() {

    final Object value = super.getSelectedItem();

    // Only string items are resolved, and only once loading has produced a model; a selected Node
    // item yields null.
    if (value instanceof String && model != null) {
      Node node = model.findNodeByName((String)value);
      if (node != null) {
        return node;
      }
    }

    return null;
  }

  /**
   * Loads users from given ProjectNode. <p>This will be done automatically when component
   * initially gets visible..
   *
   * @param projectNode     must not be null
   * @param additionalUsers provide extra users like ANYONE, may be null
   */
  public void loadUsers(final ProjectNode projectNode, final VirtualUserNode[] additionalUsers, final String selectedUser) {

    // Resetting the flag forces loadUsersInternal to fetch again even if a list was loaded before.
    modelInit = false;

    // store for later usage (i.e. reload)
    this.projectNode = projectNode;
    this.additionalUsers = additionalUsers;
    this.selectedUser = selectedUser;

    // process the user load
    loadUsersInternal();
  }

  private void loadUsersInternal() {

    DebugUtilities.assertIsGuiThread();

    // Loading is deferred until the box is showing; the ancestor listener calls this again when it
    // becomes visible.
    if (modelInit || !isShowing()) {
      // already done or not necessary
      return;
    }

    // Set before the asynchronous load starts so repeated ancestor events do not start a second
    // load.
    modelInit = true;

    // The listener is registered only once per display cycle; removeNotify unregisters it and
    // clears the project.
    if (connectionListener == null) {
      connectionListener = new ProjectConnectionListener();
      NodeEventModel.getInstance().addWeakConnectionListener(connectionListener);
    }

    // indicator that we are searching
    setModel(new DefaultComboBoxModel<>(new Object[] { loading }));
    setEnabled(false);

    LoadUsersListHandler loadingHandler = new LoadUsersListHandler(projectNode, additionalUsers, selectedUser);
    currentLoader = loadingHandler;
    loadingHandler.start();
  }

  @Override
  public void setModel(final ComboBoxModel aModel) {

    super.setModel(aModel);
  }

  /**
   * search node only
   */
  protected static Node getNode(final Object obj) {

    Node node = null;

    if (obj instanceof Node) {
      node = (Node)obj;
    }
    else if (obj instanceof TreeNodeWrapper) {
      node = ((TreeNodeWrapper)obj).getNode();
    }

    return node;
  }

  /**
   * An AvidSwingWorker to process the list of usernames in a separate thread.
   */
  public class LoadUsersListHandler extends AvidSwingWorker implements OperationListener {

    private final ProjectNode projectNode;
    private final VirtualUserNode[] additionalUsers;
    private final String selectedUserName;

    /**
     * Creates new LoadUsersListHandler.
     */
    public LoadUsersListHandler(final ProjectNode projectNode, final VirtualUserNode[] additionalUsers,
      final String selectedUser) {

      this.projectNode = projectNode;
      this.additionalUsers = additionalUsers;
      this.selectedUserName = selectedUser;
    }

    /**
     * start process of users fetching.
     */
    @Override
    public Object construct() throws Exception {

      // creating single command
      NodeCollection users = GetUsersCommand.create().executeGetUsers(new ResponseHandler(), projectNode);

      return new NodeGeneratorNodeProducer(users);
    }

    @Override
    public void finished() {

      if (currentLoader != this) {
        return;
      }

      // Assigned to the outer field on the Swing thread but not yet installed; operationFinished
      // installs it once the producer has delivered all rows.
      model = new NodeAttributeComboBoxModel(
        (NodeProducer)get(), Collections.singletonList(NameAttribute.getInstance()),
        additionalUsers, userComparator, this);

    }

    public void operationStarted(final OperationEvent evt) throws OperationVetoException {
    }

    public void operationProgress(final OperationEvent evt) throws OperationVetoException {
    }

    public void operationFinished(final OperationEvent evt) throws OperationVetoException {
      // fire the firstSelected when model initialized
      final String finalSelectedUser = selectedUserName;
      SwingTask.invokeLater(new Runnable() {
        public void run() {
          if (currentLoader != LoadUsersListHandler.this) {
            return;
          }
          // The model is installed only now, after sorting, so the loading placeholder stays
          // visible until the list is complete.
          setModel(model);
          setEnabled(true);

          // An explicit preselected name wins over persisted settings; settings are restored only
          // when none was given.
          if (finalSelectedUser != null) {
            // Goes through the model, which ignores the name if no entry equals it, leaving the
            // selection unchanged.
            setSelectedItem(finalSelectedUser);
          }
          else {
            restoreSettings();
          }
        }
      });
    }
  }

  /**
   * A model for the derived users combobox.
   */
  private static class NodeAttributeComboBoxModel extends AbstractListModel implements ComboBoxModel {

    private NodeAttributeTableModel nodeAttributeTableModel;
    private ArrayList dataList = new ArrayList();
    private Object selectedItem;
    private Comparator comparator;
    private List additionalNodes;

    private volatile boolean loadingFinished = false;

    private NodeProducer producer;

    NodeAttributeComboBoxModel(final NodeProducer producer, final List nodeAttributes, final Node[] additionalNodes,
      final Comparator comparator, final OperationListener operationListener) {

      this.producer = producer;
      this.comparator = comparator;

      this.additionalNodes = (additionalNodes != null) ? Arrays.asList(additionalNodes) : Collections.EMPTY_LIST;

      nodeAttributeTableModel = new NodeAttributeTableModel(new EmptyNodeProducer(), nodeAttributes);
      nodeAttributeTableModel.setPrefetchColumns(new int[] { 0 });

      addListDataListener(new ListDataListener() {

        public void contentsChanged(final ListDataEvent e) {
          reload();
        }

        public void intervalAdded(final ListDataEvent e) {
          // Capacity is grown before the lock is taken; the values themselves are appended under
          // the lock, so getSize and getElementAt never see a half-filled range.
          dataList.ensureCapacity(e.getIndex1() + 1);
          synchronized (dataList) {
            for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
              Object value = null;

              // Rows are appended in the order the table model inserts them; sorting happens only
              // once loading has finished.
              value = nodeAttributeTableModel.getValueAt(i, 0);

              dataList.add(value);
            }
          }
        }

        public void intervalRemoved(final ListDataEvent e) {
        }
      });

      nodeAttributeTableModel.addTableModelListener(new TableModelListener() {

        public void tableChanged(final TableModelEvent e) {
          if (e.getType() == TableModelEvent.INSERT) {
            fireIntervalAdded(NodeAttributeComboBoxModel.this, e.getFirstRow(), e.getLastRow());
          }
          if (e.getType() == TableModelEvent.UPDATE) {
            fireContentsChanged(NodeAttributeComboBoxModel.this, e.getFirstRow(), e.getLastRow());
          }

          if (e.getType() == TableModelEvent.DELETE) {
            fireIntervalRemoved(NodeAttributeComboBoxModel.this, e.getFirstRow(), e.getLastRow());
          }
        }
      });

      producer.addOperationListener(new OperationAdapter() {

        public void operationFinished(final OperationEvent e) throws OperationVetoException {
          // wait till all events were processed
          loadingFinished = true;

          SwingTask.invokeLater(new Runnable() {

            public void run() {
              // Re-checked on the Swing thread because a reload may have reset the flag after this
              // task was queued.
              if (loadingFinished) {
                // Sorting in place does not fire a list event, so views pick up the new order only
                // when they next read the model.
                Collections.sort(dataList, comparator);

                // catch the operationFinished; only needed for
                // UserComboBox
                if (operationListener != null) {
                  try {
                    // Passed null; the UserComboBox listener ignores the event and only installs
                    // the model and applies the selection.
                    operationListener.operationFinished(null);
                  }
                  catch (OperationVetoException ove) {
                    // do nothing
                  }
                }
              }
            }
          });
        }
      });

      nodeAttributeTableModel.setNodeProducer(producer);
    }

    private void reload() {

      // Cleared here so a sort scheduled by an earlier operationFinished is skipped if a reload
      // started in between.
      loadingFinished = false;

      synchronized (dataList) {
        dataList.clear();
      }

      nodeAttributeTableModel.setNodeProducer(producer);
    }

    private Node findNodeByName(final String name) {

      Iterator iter = additionalNodes.iterator();
      while (iter.hasNext()) {
        Node node = (Node)iter.next();
        // Virtual users are matched by their string form, which for VirtualUserNode is the display
        // name; they are checked before the loaded users, so a loaded user with the same name is
        // never returned.
        if (name.equals(node + "")) {
          return node;
        }
      }
      int size = nodeAttributeTableModel.getRowCount();
      for (int idx = 0; idx < size; idx++) {
        if (name.equals(nodeAttributeTableModel.getValueAt(idx, 0))) {
          // Column -1 yields the node object of that row rather than an attribute value.
          return (Node)nodeAttributeTableModel.getValueAt(idx, -1);
        }
      }

      return null;
    }

    public Object getSelectedItem() {

      return selectedItem;
    }

    public void setSelectedItem(final Object anItem) {

      if (anItem == null) {
        return;
      }

      int size = getSize();
      for (int i = 0; i < size; i++) {
        if (anItem.equals(getElementAt(i))) {
          selectedItem = anItem;

          return;
        }
      }
    }

    public int getSize() {

      synchronized (dataList) {
        return additionalNodes.size() + dataList.size();
      }
    }

    public Object getElementAt(final int index) {

      synchronized (dataList) {
        // Additional users always occupy the first indices; loaded users follow, so with two
        // additional users the loaded row 0 is index 2.
        if (index < additionalNodes.size()) {
          Object value = additionalNodes.get(index);

          // Additional users are handed out as strings, not nodes, so setSelectedUser and
          // getSelectedUser see them as plain names and getSelectedUserNode resolves them back
          // through findNodeByName.
          return value + "";
        }
        else {
          return dataList.get(index - additionalNodes.size());
        }
      }
    }

    public void addListDataListener(final ListDataListener l) {

      super.addListDataListener(l);
    }

    public void removeListDataListener(final ListDataListener l) {

      super.removeListDataListener(l);
    }
  }

  /**
   * A class to render the NodeAttributeComboBox tags.
   */
  public static class UserComboBoxNodeAttributeListCellRenderer extends DefaultListCellRenderer {

    public UserComboBoxNodeAttributeListCellRenderer() {
    }

    public Component getListCellRendererComponent(
      final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {

      // get the text
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      setIcon(UIManager.getIcon("Tree.userIcon"));

      return this;
    }
  }

  /**
   * Comparator to compare users
   */
  Comparator userComparator = new Comparator() {

    public int compare(final Object o1, final Object o2) {

      // Only two strings are ordered, case-insensitively; if o2 is null the result is -1,
      // otherwise any pair involving a non-string gives 1, which moves such entries towards the
      // end.
      if (o1 instanceof String && o2 instanceof String) {
        // compare the names
        return ((String)o1).compareToIgnoreCase((String)o2);
      }
      else if (o2 == null) {
        // anything sorts before a null object
        return -1;
      }
      else {
        // always be higher than anything null to flush nulls to end of
        // collection
        return 1;
      }
    }
  };

  /**
   * A class that handles the several additional users.
   */
  public static final class VirtualUserNode extends VirtualNode {

    private final String displayName;

    /**
     * Creates new VirtualUserNode.
     *
     * @param name user name otherwise equals displayed name
     */
    public VirtualUserNode(final String name) {

      displayName = name;
    }

    public String getName() {

      return displayName;
    }

    public String getDisplayName() {

      return displayName;
    }

    public Children children() {

      return Children.EMPTY_CHILDREN;
    }

    public String toString() {

      return displayName;
    }
  }

  /**
   * Clears the list when the project connection closes and reloads the users when it opens.
   */
  private class ProjectConnectionListener extends ConnectionAdapter {

    public void connectionClosed(final ConnectionEvent evt) {

      final ProjectNode project = (ProjectNode)evt.getSource();
      SwingTask.invokeLater(new Runnable() {

        public void run() {

          // Events from other projects are ignored; identity comparison matches the project this
          // box was loaded with.
          if (project == projectNode) {
            setModel(new DefaultComboBoxModel<>(new Object[]{}));
            setEnabled(false);
          }
        }
      });
    }

    public void connectionOpened(final ConnectionEvent evt) {

      final ProjectNode project = (ProjectNode)evt.getSource();
      SwingTask.invokeLater(new Runnable() {

        public void run() {

          if (project == projectNode) {
            // Cleared so that loadUsersInternal reloads after the connection reopens.
            modelInit = false;
            loadUsersInternal();
          }
        }
      });
    }
  }

  /**
   * Implementation of KeySelectionManager that selects the next entry whose name starts with the
   * typed key, using the node name where the entry is a node.
   */
  public static class UserNodeKeySelectionManager implements JComboBox.KeySelectionManager {

    public int selectionForKey(char aKey, final ComboBoxModel model) {

      // -1 when nothing is selected, so the search below starts at index 0.
      int currentSelection = -1;
      Object selectedItem = model.getSelectedItem();
      if (selectedItem != null) {
        for (int i = 0, c = model.getSize(); i < c; i++) {
          // Identity comparison; an equal but distinct element is not treated as the current
          // selection.
          if (selectedItem == model.getElementAt(i)) {
            currentSelection = i;

            break;
          }
        }
      }

      aKey = Character.toLowerCase(aKey);
      try {
        // The search begins after the current selection and then wraps around to the start, so
        // repeated presses of one key cycle through matching entries.
        ++currentSelection;
        for (int i = currentSelection, c = model.getSize(); i < c; i++) {
          String v = getAt(model, i);
          if (v.length() > 0 && Character.toLowerCase(v.charAt(0)) == aKey) {
            return i;
          }
        }
        for (int i = 0; i < currentSelection; i++) {
          String v = getAt(model, i);
          if (v.length() > 0 && Character.toLowerCase(v.charAt(0)) == aKey) {
            return i;
          }
        }
      }
      catch (Exception e) {
        // elements may not be available yet
        LOG.log(Level.SEVERE, "", e);

        // No selection change is requested when an element cannot be read.
        return -1;
      }

      // default implementation
      return -1;
    }

    private String getAt(final ComboBoxModel model, final int i) {

      Object o = model.getElementAt(i);

      try {
        if (o instanceof Node) {
          return ((Node)o).getName();
        }
        else if (o instanceof TreeNodeWrapper) {
          Object entry = ((TreeNodeWrapper)o).getNode();

          if (entry instanceof Node) {
            return ((Node)entry).getName();
          }
          else {
            return entry.toString();
          }
        }
        else {
          return o.toString();
        }
      }
      catch (Exception e) {
        // fall back to the plain string of the element
        LOG.log(Level.SEVERE, "", e);

        return o.toString();
      }
    }
  }
}
