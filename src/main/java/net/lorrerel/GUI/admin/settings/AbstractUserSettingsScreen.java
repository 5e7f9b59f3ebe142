/*
 * Builds a Swing admin screen with a tree of users and user groups on the left and, on the right,
 * a generated form of settings for the chosen node with an Apply button. The tree is filled by a
 * background Job that reads the users folder of the server's central project and then installs a
 * filtered tree model on the event thread. Picking a node runs a worker on MODEL_OPERATION_QUEUE
 * that loads the model for that node, records it as workingNode, and then rebuilds the form from
 * the model's property group items. Apply saves and reloads the model on the same queue and then
 * reloads the view. Subclasses supply the editing components and updateDefaultProject.
 */
package net.lorrerel.GUI.admin.settings;

import com.dratetro.workgroup.gui.admin.settings.EditorUserSettingsModel;
import com.dratetro.workgroup.gui.admin.settings.SettingsUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.admin.AbstractAdminMenuItem;
import net.lorrerel.GUI.admin.AbstractAdminScreen;
import net.lorrerel.GUI.admin.AdminLocalization;
import net.lorrerel.GUI.admin.components.AntiAliasLabel;
import net.lorrerel.GUI.admin.util.AdminResources;
import net.lorrerel.GUI.admin.util.AdminSwingWorker;
import net.lorrerel.GUI.components.InfoTextField;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.layout.SpringUtilities;
import net.lorrerel.GUI.model.DummyNode;
import net.lorrerel.GUI.model.filters.ViewFilterFactory;
import net.lorrerel.GUI.tree.DefaultNodeTree;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerNode;
import net.lorrerel.JXDK.UserBaseNode;
import net.lorrerel.JXDK.UserGroupNode;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Log;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.common.job.Job;

public abstract class AbstractUserSettingsScreen extends AbstractAdminScreen {

  /**
   * One static executor shared by every instance; the load worker in updateView(Node) and the
   * Apply worker are both submitted to it.
   */
  protected final static ExecutorService MODEL_OPERATION_QUEUE = Dispatchers.createQueue();
  protected final static String DEFAULT_PROJECT_NAME = Configuration.getInstance().getString("net.lorrerel.GUI.admin.default.project.name"); //$NON-NLS-1$

  //<editor-fold defaultstate="collapsed" desc="Constants">
  /** Margins for first line */
  private final static Insets HEADER_INSETS = new Insets(8, 10, 10, 1);
  /** Margins for grouping panel */
  private final static Insets GROUPING_INSETS = new Insets(3, 5, 1, 1);
  /** Margins inside grouping panel */
  private final static Insets COMPONENT_INSETS = new Insets(3, 5, 1, 1);
  //</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc="Fields">
  private NodeTree userTree;
  /**
   * Loaded for each selected node, saved on Apply, and read for the headline user name and the
   * list of rows to build.
   */
  private final AbstractUserSettingsModel model;
  private Box rightPane;
  private JScrollPane tableScrollPane;
  /**
   * Written inside the background load worker and read when the form is rebuilt and when Apply
   * runs; null means nothing is selected, which shows the hint panel.
   */
  private Node workingNode;
  private final AbstractAdminMenuItem menuItem;

  private JButton applyButton;
  //</editor-fold>

  public AbstractUserSettingsScreen(AbstractAdminMenuItem menuItem, AbstractUserSettingsModel model) {
    this.menuItem = menuItem;
    this.model = model;
    
    setBorder(BorderFactory.createEmptyBorder(STANDARD_COMPONENT_INSET.top, STANDARD_COMPONENT_INSET.left,
      STANDARD_COMPONENT_INSET.bottom, STANDARD_COMPONENT_INSET.right));

    // Runs from the constructor, so subclass overrides of updateDefaultProject run before the
    // subclass constructor body has run.
    initComponents();
  }

  protected final AbstractUserSettingsModel getModel() {
    return model;
  }
  //<editor-fold defaultstate="collapsed" desc="Main-Panel">

  @SuppressWarnings({"unchecked"})
  protected void initComponents() {
    // SpringLayout with a single child (the split pane), which makeCompactGrid later stretches
    // over the whole screen.
    setLayout(new SpringLayout());

    // Tree on left side
    userTree = new DefaultNodeTree(new DummyNode());

    // Only starts the background load; until it finishes the tree shows the placeholder DummyNode
    // root.
    updateNodeTree();
    updateDefaultProject();
    //Entfernen des DefaultMouseListeners f√ºr das Erstellen von PopupMenus
    userTree.setPopupBuilder(null);
    

    // Several nodes may be selected, but ServerTreeSelectionListener uses only the first one.
    TreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();
    treeSelectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    userTree.setSelectionModel(treeSelectionModel);
    userTree.addTreeSelectionListener(new ServerTreeSelectionListener());
    JScrollPane treeScrollPane = new NXNScrollPane();
    treeScrollPane.setViewportView(userTree);
    treeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    treeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    tableScrollPane = new JScrollPane();
    // Scrolls the form 20 pixels per unit step instead of the default.
    tableScrollPane.getVerticalScrollBar().setUnitIncrement(20);

    // Main panel for right side
    rightPane = Box.createVerticalBox();

    rightPane.add(tableScrollPane);

    // The continuous layout flag is true, so both sides are redrawn while the divider moves; the
    // tree starts 220 pixels wide.
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,true,treeScrollPane,rightPane);
    splitPane.setDividerLocation(220);
    // A zero preferred size keeps the split pane from forcing the screen's preferred size; the 1x1
    // compact grid sizes it to the available space.
    splitPane.setPreferredSize(new Dimension(0,0));
    add(splitPane);

    SpringUtilities.makeCompactGrid(this,1,1,0,0,0,0);

    // buttons at the bottom (Apply)
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,4));
    JPanel helperPanel = new JPanel( new GridLayout( 1, 2, 4, 4 ) );
    applyButton = new JButton();
    // Installs the default action on the button; subclasses can swap it through setApplyAction,
    // which must run after this line because applyButton is null before it.
    setApplyAction(new ApplyAction());
    helperPanel.add(applyButton);                              
    buttonPanel.add(helperPanel);
    // Horizontal filler that takes the remaining width so the button stays on the right.
    buttonPanel.add( new Box.Filler( new Dimension(0,0 ), new Dimension(Short.MAX_VALUE, 0), new Dimension(0,0) ) );
    rightPane.add(buttonPanel);
    // Caps the button row at its preferred height so the vertical Box gives all extra height to
    // the form's scroll pane.
    buttonPanel.setMaximumSize(buttonPanel.getPreferredSize());

    // workingNode is still null here, so this shows the "no user selected" hint.
    updateView();
  }

  protected void setApplyAction(AbstractAction action) {
    applyButton.setAction(action);
  }

  /**
   * Throws away the old form and builds a new one from the current workingNode and model; it is
   * called from initComponents and from the workers' finished callbacks.
   */
  private void updateView() {
    Component propertyPanel = createPropertyPanel();
    tableScrollPane.setViewportView(propertyPanel);
    tableScrollPane.revalidate();
    tableScrollPane.repaint();
  }

  protected abstract void updateDefaultProject();

  private void updateNodeTree() {
    // Reads the server node on the calling thread; the remote lookups happen inside the Job.
    final ServerNode serverNode = getAdministrationModel().getServerNode();

    Job job = new Job() {

      public void run() {
        try {
          // Either lookup may throw CommandFailedException; it is logged and shown in a dialog,
          // and the tree keeps its placeholder root.
          ProjectNode centralProject = serverNode.getCentralProjectNode();
          final UserGroupNode usersRoot = (UserGroupNode) centralProject.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS);
          // Tree model changes are handed to the Swing event thread.
          SwingTask.invokeLater(new Runnable() {

          public void run() {
            if (userTree != null) {
              NodeTreeModel userModel = new NodeTreeModel(usersRoot);
              // The filter shows only user and user group nodes below the users folder.
              userModel.setFilter(ViewFilterFactory.createUserAndUserGroupNodeFilter());
              userTree.setNodeModel(userModel);
              // Selecting the root fires ServerTreeSelectionListener, which loads the settings of
              // the root if it is a UserBaseNode.
              userTree.setSelectedNodes(Collections.singletonList(userTree.getRootNode()));
            }
          }
        });
        } catch (CommandFailedException ex) {
          Log.write(ex);
          ShowMessageDialogInvoker.handleException(ex);
        }
      }
    };
    job.start();
  }

  

  private JPanel createPropertyPanel() {
    // With no node the form is just a centred hint label.
    if (workingNode == null) {
      // no node, show hint
      JPanel contentPanel = new JPanel(new GridBagLayout());
      GridBagConstraints currentGC = new GridBagConstraints();
      currentGC.weightx = 1.0;
      currentGC.weighty = 1.0;
      currentGC.anchor = GridBagConstraints.CENTER;
      contentPanel.add(new JLabel(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.EditorUserSettingsMenuItem.label.noUserSelected")), currentGC);
      return contentPanel;
    } else {
      JPanel contentPanel = new JPanel(new GridBagLayout());    
      //adding headline
      createTopLine(contentPanel);
      //adding content
      create(contentPanel, model.getPropertyGroupItems());
      return contentPanel;
    }
  }

  private void createTopLine(JPanel panel) {
    GridBagConstraints currentGC = new GridBagConstraints();
    // REMAINDER makes the headline take a whole row of the grid.
    currentGC.gridwidth = GridBagConstraints.REMAINDER;
    currentGC.weightx = 1.0;
    currentGC.insets = HEADER_INSETS;
    currentGC.fill = GridBagConstraints.BOTH;
    // The headline is formatted with the user name of the model loaded for the current node.
    JLabel label = new AntiAliasLabel(AdminLocalization.getInstance().formatMessage("com.dratetro.workgroup.gui.admin.settings.EditorUserSettingsMenuItem.headline", new Object[]{model.getUserName()}));
    label.setFont(getFont().deriveFont(Font.BOLD));
    panel.add(label, currentGC);
  }

  /**
   * Walks a list of rows in order; a PropertyGroup recurses through createGroup into a nested
   * panel, a SettingsModelItem becomes one property row, and other entries are skipped.
   */
  private void create(JPanel panel, List items) {
    Iterator it = items.iterator();
    while(it.hasNext() ) {
      Object val = it.next();
      if(val instanceof PropertyGroup) {
        createGroup(panel, (PropertyGroup)val);
      } else if(val instanceof SettingsModelItem) {
        createItem(panel, (SettingsPropertyItem)val, it.hasNext());
      }
    }

    // filler to push entries to the top
    GridBagConstraints gc = new GridBagConstraints();
    // The filler row index comes from the size of the model's top-level list even inside nested
    // group panels; for 3 top-level entries it lands on gridy 5, and its weighty of 1 takes the
    // spare height so rows sit at the top.
    gc.gridy = model.getPropertyGroupItems().size() + 2;
    gc.weighty = 1;

    panel.add(new JPanel(), gc);
  }

  private void createGroup(JPanel panel, PropertyGroup group) {

    GridBagConstraints currentGC = new GridBagConstraints();
    currentGC.gridx = 0;
    currentGC.weightx = 1.0;
    // A group spans columns 0 and 1 of the parent grid and stretches in both directions.
    currentGC.gridwidth = 2;
    currentGC.insets = GROUPING_INSETS;
    currentGC.fill = GridBagConstraints.BOTH;
    // grouping panel
    JPanel basePanel = new JPanel(new BorderLayout());
    basePanel.setBorder(BorderFactory.createTitledBorder(group.getName()));
    // property components
    JPanel contentPanel = new JPanel(new GridBagLayout());
    // Builds the group's own entries, including further subgroups, into its private grid.
    create(contentPanel, group.getCollection());

    basePanel.add(contentPanel, BorderLayout.CENTER);
    panel.add(basePanel, currentGC);
  }

  private void createItem(JPanel panel, final SettingsPropertyItem item, boolean hasMore) {
    // A null item stops the build at once instead of failing inside a layout call.
    if (item == null) throw new NullPointerException("item");
    GridBagConstraints currentGC = new GridBagConstraints();
    currentGC.gridx = 0;
    currentGC.anchor = GridBagConstraints.WEST;
    currentGC.insets = COMPONENT_INSETS;

    // if there is a description, add it in its own line
    if (item.getDescription() != null) {
      currentGC.gridwidth = GridBagConstraints.REMAINDER;
      InfoTextField label = new InfoTextField();
      label.setText(item.getDescription());
      currentGC.fill = GridBagConstraints.HORIZONTAL;
      panel.add(label, currentGC);
      // Resets fill so the following label is not stretched.
      currentGC.fill = GridBagConstraints.NONE;
    }

    currentGC.gridwidth = GridBagConstraints.REMAINDER;

    // property name
    currentGC.gridwidth = 1;

    // An item that depends on another property is indented: its label moves from column 0 to
    // column 1.
    boolean indent = item.getDependingPropertyItem() != null;
    if(indent) {
      currentGC.gridx = 1;
    }


    final JLabel label = new JLabel(item.getDisplayName());
    panel.add(label, currentGC);

    // editing component
    currentGC.weightx = 1.0;

    // Both branches put the editor at column 1 spanning two columns; for dependent items this is
    // changed again below.
    if(indent) {
      currentGC.gridx = 1;
      currentGC.gridwidth = 2;
    } else {
      currentGC.gridx = 1;
      currentGC.gridwidth = 2;
    }

    currentGC.fill = GridBagConstraints.HORIZONTAL;
    // The abstract factory chooses the component type for this item.
    final JComponent editingComp = createEditingComponent(item);

    final boolean editableAtAll = item.isEditable();
    final boolean finallyEditable = editableAtAll;


    // A row can be edited right away only if it is editable and not inherited; the
    // non-short-circuit & gives the same result as && here.
    final boolean editable = !item.isInherited() & editableAtAll;

    // Dependent rows end up with the label in column 1 and the editor in column 2 alone; other
    // rows have the label in column 0 and the editor over columns 1 and 2.
    if(item.getDependingPropertyItem() != null) {
      currentGC.gridx = 2;
      currentGC.gridwidth = 1;
    }

    editingComp.setEnabled(editable);
    panel.add(editingComp, currentGC);

    // delete / edit button
    currentGC.weightx = 0.0;
    // The button goes in column 3 of the row the editor was placed in.
    currentGC.gridy = GridBagConstraints.RELATIVE;
    currentGC.gridx = 3;
    currentGC.fill = GridBagConstraints.NONE;

    // Rows that can be edited now get a delete button that reverts to the inherited value; others
    // get an edit button that unlocks the editor.
    final JButton actionButton = editable
      ? createDeleteButton(item, editingComp)
      : createEditButton(item, editingComp);
    actionButton.setPreferredSize(new Dimension(20, 20));
    // The button follows editability alone, so an inherited but editable row can still be
    // unlocked.
    actionButton.setEnabled(editableAtAll);
    panel.add(actionButton, currentGC);

    if(item.getDependingPropertyItem() != null) {
      // Re-evaluates the row whenever the controlling item fires a "value" change; the row is
      // enabled only if that item's value is the same object (==) as the expected depending value,
      // so an equal but different object disables it.
      item.getDependingPropertyItem().addPropertyChangeListener(new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          if("value".equals(evt.getPropertyName())) {
            boolean enabled = (finallyEditable && item.getDependingPropertyItem().getValue() == item.getDependingPropertyValue());
            label.setEnabled(enabled);
            editingComp.setEnabled(enabled);
            actionButton.setEnabled(enabled && editableAtAll);
          }
        }
      });
      // Sets the starting state once, since the listener only reacts to later changes.
      boolean enabled = (finallyEditable && item.getDependingPropertyItem().getValue() == item.getDependingPropertyValue());
      label.setEnabled(enabled);
      editingComp.setEnabled(enabled);
      // At this point isEnabled() equals editableAtAll (set above), so this matches the listener's
      // rule.
      actionButton.setEnabled(enabled && actionButton.isEnabled());
    }
  }

  /**
   * Subclasses return the editor for one item; the helper below handles the common cases.
   */
  protected abstract JComponent createEditingComponent(SettingsPropertyItem<?> item);

  /**
   * availableOnGroups says whether the item may be set on user groups at all.
   */
  protected JComponent createEditingComponent(final SettingsPropertyItem item, boolean availableOnGroups) {
    JComponent editingComponent;

    // For a group node an item that is not available on groups (and is not a role element) gets a
    // disabled combo showing only NOT_AVAILABLE_ON_GROUPS, with no listener, so nothing is written
    // back.
    if (!availableOnGroups &&
      !(item instanceof EditorUserSettingsModel.RoleModelElement) &&
      workingNode instanceof UserGroupNode)
    {
      JComboBox comp = new JComboBox();
      comp.insertItemAt(SettingsModelItem.NOT_AVAILABLE_ON_GROUPS, 0);
      comp.setSelectedIndex(0);
      comp.setEnabled(false);

      return comp;
    }

    // Items of type SettingsModelItem reuse the static editor factory of
    // AbstractProjectSettingsScreen.
    if (item instanceof SettingsModelItem) {
      return AbstractProjectSettingsScreen.createEditingComponent(item, true);
    } else {
      // An item with a value enumeration gets a combo of its allowed values.
      if (item.getPropertyValueEnumeration() != null) {
        // use a combo box for enumerations
        List<PropertyValue> values = item.getPropertyValueEnumeration().getItems();
        final JComboBox comp = new JComboBox(values.toArray());
        comp.getModel();
        Object selectedValue = item.getValue();

        // Non-role items get a "not set" entry at index 0, chosen when the value is null or
        // already that entry.
        if( !(item instanceof EditorUserSettingsModel.RoleModelElement) ){
          // Add an entry representing that the property is not set.
          comp.insertItemAt(SettingsPropertyItem.NOT_SET_ENTRY, 0);
          selectedValue = selectedValue == null || selectedValue == SettingsPropertyItem.NOT_SET_ENTRY ?
                          SettingsPropertyItem.NOT_SET_ENTRY : selectedValue;
        } else {
          // for roles a missing value is shown as removed
          selectedValue = selectedValue == null ? EditorUserSettingsModel.REMOVE : selectedValue;

        }

        // The initial selection is made before the listener is attached, so it does not write back
        // into the item.
        comp.setSelectedItem(selectedValue);

        comp.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            // Swing sends both DESELECTED and SELECTED events for one change, so setValue runs
            // twice with the same selected item.
            item.setValue((PropertyValue) comp.getSelectedItem());
          }
        });

        editingComponent = comp;

      } else if(item.getPropertyType() == Boolean.class) {
        // Boolean items use the shared boolean enumeration plus a "not set" entry at index 0,
        // which is written back as null.
        JComboBox comp = new JComboBox(SettingsUtilities.BOOLEAN_ENUM.getItems().toArray());
        comp.insertItemAt(SettingsModelItem.NOT_SET_ENTRY, 0);

        if(item.getValue() == null || item.getValue() == SettingsModelItem.NOT_SET_ENTRY) {
          comp.setSelectedIndex(0);
        } else {
          comp.setSelectedItem(item.getValue());
        }

        comp.addItemListener(new ItemListener() {

          public void itemStateChanged(ItemEvent e) {

            if(comp.getSelectedItem() == SettingsModelItem.NOT_SET_ENTRY) {
              item.setValue(null);
            } else {
              item.setValue((PropertyValue)comp.getSelectedItem());
            }
          }
        });

        editingComponent = comp;
      } else {
        JTextField comp = new JTextField();
        // A null value is shown as the text form of NOT_SET_ENTRY; the listener is attached after
        // setText, so this text is not written back.
        comp.setText(item.getValue() == null ? (SettingsModelItem.NOT_SET_ENTRY + "") : (item.getValue() + ""));
        // Every edit writes a fresh PropertyValue holding the whole current text; an empty field
        // becomes a PropertyValue of the empty string, not null.
        comp.getDocument().addDocumentListener(new DocumentListener() {

          private void setValue(String text) {
            item.setValue(new PropertyValue(text));

          }

          public void changedUpdate(DocumentEvent e) {
            setValue(comp.getText());
          }

          public void insertUpdate(DocumentEvent e) {
            setValue(comp.getText());
          }

          public void removeUpdate(DocumentEvent e) {
            setValue(comp.getText());
          }
        });

        editingComponent = comp;
      }
    }

    return editingComponent;
  }

  /**
   * Clears the editor through the shared helper and then marks the item as inherited again.
   */
  private JButton createDeleteButton(final SettingsModelItem item, final JComponent comp) {
    JButton button = new JButton(AdminResources.getIcon("admin.ICON_DELETE_SMALL")); //$NON-NLS-1$
    button.setToolTipText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.EditorUserSettingsMenuItem.deletebutton.tooltip"));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        AbstractProjectSettingsScreen.deleteComponentValue(item, comp, true);
        item.setInherited(true);
      }
    });
    return button;
  }

  /**
   * Unlocks the editor and marks the item as overridden; the icon stays "edit" until the form is
   * rebuilt.
   */
  private JButton createEditButton(final SettingsModelItem item, final JComponent comp) {
    JButton button = new JButton(AdminResources.getIcon("admin.ICON_EDIT_SMALL")); //$NON-NLS-1$
    button.setToolTipText(AdminLocalization.getInstance().getString("com.dratetro.workgroup.gui.admin.settings.EditorSettingsMenuItem.editbutton.tooltip"));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        comp.setEnabled(true);
        item.setInherited(false);
      }
    });
    return button;
  }

  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Logic">
  protected void updateView(final Node node) {

    // Loading runs in the worker's construct on the model queue; finished rebuilds the form once
    // it is done.
    AdminSwingWorker worker = new AdminSwingWorker(menuItem, this, MODEL_OPERATION_QUEUE) {

      public Object construct(ResponseHandler handler) throws Exception {
        // A null node skips loading but still clears workingNode, which leads to the hint panel.
        if(node != null) {
          model.load(node);
        }
        // Set only after load so the rebuilt form never pairs a new node with the old model data.
        workingNode = node;
        return null;
      }

      public void finished() {
        updateView();
      }
    };

    // Started through the inherited startWorker under the name "updateView".
    startWorker("updateView", worker); //$NON-NLS-1$

  }

  public Node getWorkingNode() {
    return workingNode;
  }

  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="Inner Classes">

  private class ApplyAction extends AbstractAction {
    /**
     * Takes the button text and tooltip from the admin localization.
     */
    ApplyAction() {
      super(AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.settings.AbstractUserSettingsScreen.ApplyButton"));
      putValue(SHORT_DESCRIPTION, AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.settings.AbstractUserSettingsScreen.ApplyButton.Tooltip"));
    }

    public void actionPerformed(ActionEvent e) {
      // The button that fired stays disabled until the worker finishes or fails.
      final JButton applyButton = (JButton) e.getSource();
      applyButton.setEnabled(false);
      AvidSwingWorker worker = new AvidSwingWorker(MODEL_OPERATION_QUEUE) {

        @SuppressWarnings({"ThrowableInstanceNeverThrown"})
        public Object construct() throws Exception {

          // Saves and then reloads the same node so the model reflects the stored state; with no
          // node nothing is saved.
          if (workingNode != null) {
            // save
            model.save(workingNode);
            // reload
            model.load(workingNode);
          }
          return null;
        }

        // After the base error handling, the button is enabled again so the user can retry.
        protected void handleException(Throwable ex) {
          super.handleException(ex);
          applyButton.setEnabled(true);
        }

        public void finished() {
          // Reloads the model for the node again and rebuilds the form before the success message
          // is shown; the message is shown even when no node was selected.
          updateView(workingNode);

          ShowMessageDialogInvoker.handleSuccess(
            AbstractUserSettingsScreen.this,
            AdminLocalization.getInstance().getString("net.lorrerel.GUI.admin.settings.AbstractProjectSettingsScreen.applied.message"));

          applyButton.setEnabled(true);
        }
      };
      worker.start();
    }
  }

  private class ServerTreeSelectionListener implements TreeSelectionListener {
    /**
     * Only the first selected node counts; a node that is not a UserBaseNode keeps the current
     * form, and an empty selection clears it.
     */
    public void valueChanged(TreeSelectionEvent e) {
      java.util.List nodes = userTree.getSelectedNodes();
      if ((nodes != null) && (nodes.size() > 0)) {
        Node node = (Node) nodes.get(0);
        if (node instanceof UserBaseNode) {
          // user / group was selected: fill table with new node
          updateView(node);
        }
      } else {
        updateView(null);
      }
    }
  }

  //</editor-fold>
}
