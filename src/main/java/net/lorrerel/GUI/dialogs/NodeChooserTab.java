/*
 * Lets a user pick nodes in a tree and collect them in a list below it, with Add, Remove and
 * Remove All buttons between the two views. Selections from the tree, and from any component a
 * subclass registers through addSourceListener, feed one shared source selection model. The add
 * action, the Add button state and the source popup all read that model. Adding can start from the
 * button, the popup, a double-click in the tree or a drop on the list, and every add or remove
 * goes through the target view's MutableNodeProducer.
 */
package net.lorrerel.GUI.dialogs;

import com.dratetro.workgroup.gui.properties.PropertyLayoutFactory;
import com.dratetro.workgroup.gui.switchpane.SwitchPaneButtonHeader;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeSelectionModel;

import net.lorrerel.GUI.DefaultNodeSelectionModel;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.dialogs.localFileView.LocalFileNode;
import net.lorrerel.GUI.dialogs.localFileView.LocalNode;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.menu.SectionId;
import net.lorrerel.GUI.model.MutableNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeListNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.filters.DefaultLeafNodeFilter;
import net.lorrerel.GUI.model.filters.DefaultViewNodeFilter;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.ThumbnailSizeTogglePolicy;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeDragGestureListener;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformDragListener;

public class NodeChooserTab extends SettingsTab
{
  private String title;
  private NodeTree sourceView;
  private NodeSwitchPane targetView;
  private NodeSelectionModel sourceSelectionModel;
  /**
   * The component that last supplied a selection to the shared source model. It decides whose
   * later selections may replace the shared one and whose tree selection gets cleared.
   */
  private Component sourceSelectionComponent;
  private JButton addButton, removeButton, removeAllButton;
  private PopupMenuBuilder popupBuilder;
  private final Insets defaultInsets = new Insets(4, 4, 4, 4);
  /**
   * An optional filter that every selected source node must pass for Add to be enabled; it is also
   * the tree's drag filter. When it is null, any non-empty selection enables Add.
   */
  private NodeFilter selectionFilter;
  private AbstractGUIAction addNodesAction, removeNodesAction, removeAllNodesAction;
  private NodeTreeDragGestureListener gestureListener;
  private ButtonUpdateHandler buttonUpdateHandler;
  private TargetTableButtonUpdateHandler targetTableButtonUpdateHandler;
  /**
   * The filter applied to the target view. It is still null during construction, so initTargetView
   * falls back to DefaultViewNodeFilter's default instance; the two-argument constructor may
   * replace it afterwards.
   */
  private NodeFilter filter;

  public NodeChooserTab()
  {
    this(createDefaultTargetViewModel(), null, "NodeChooserTab");
  }

  public NodeChooserTab(NodeFilter filter, String name)
  {
    // The filter is stored after the chained constructor has already run, so initTargetView and
    // createDefaultTargetModel see it as null here. It is applied to the target view afterwards.
    this(createDefaultTargetViewModel(), null, name);
    if (filter != null)
    {
      this.filter = filter;
      targetView.setNodeFilter(filter);
    }
  }

  /**
   * The actions and popup builder are created before any view because the tree, the drag listener
   * and the delete-key binding are wired to them. The target view is built last and added to the
   * grid after the tree and the buttons, which gives the top-to-bottom order. A null model is
   * replaced by an empty default model built from targetModel.
   */
  public NodeChooserTab(AttributeInfoModel targetModel, GroupableTableModel model, String name)
  {
    this.setLayout(new GridBagLayout());
    this.setName(name);

    // Create stuff
    this.sourceSelectionModel = new DefaultNodeSelectionModel(this);
    this.buttonUpdateHandler = new ButtonUpdateHandler();
    this.getSourceSelectionModel().addNodeSelectionListener(buttonUpdateHandler);
    this.targetTableButtonUpdateHandler = new TargetTableButtonUpdateHandler();
    this.addNodesAction = createAddNodesAction();
    this.removeNodesAction = createRemoveNodesAction();
    this.removeAllNodesAction = createRemoveAllNodesAction();
    this.popupBuilder = new NodeChooserPopupBuilder(this);
    // Build dialog
    initSourceView();
    initSourceLayout();
    initButtons();
    if (model == null)
    {
      model = createDefaultTargetModel(targetModel);
    }
    initTargetView(targetModel, model);
  }

  public Action getAddNodesAction()
  {
    return addNodesAction;
  }

  public Action getRemoveNodesAction()
  {
    return removeNodesAction;
  }

  public NodeSelectionModel getSourceSelectionModel()
  {
    return sourceSelectionModel;
  }

  /**
   * This only filters what the tree shows; unlike setSelectionFilter, it changes neither the
   * button states nor dragging.
   */
  public void setTreeFilter(NodeFilter filter)
  {
    sourceView.setFilter(filter);
  }

  public void setTargetFilter(NodeFilter filter)
  {
    targetView.setNodeFilter(filter);
  }

  protected PopupMenuBuilder getPopupBuilder()
  {
    return popupBuilder;
  }

  /** Initialize the upper part of the dialog. */
  private void initSourceView()
  {
    sourceView = new NodeTree();
    sourceView.setRowHeight(sourceView.getRowHeight() + 2);
    sourceView.setEditable(false);
    sourceView.setExpandWhenHidden(true);
    sourceView.setLeafFilter(new DefaultLeafNodeFilter());
    sourceView.setPopupBuilder(getPopupBuilder());
    sourceView.addDoubleClickHandler(new AddNodesTreeWrapperAction(sourceView), false);

    // Drags from the tree carry an ImportTransferable instead of the dragged nodes. The drop
    // handler only checks its flavor and then adds whatever is in the shared source selection.
    this.gestureListener = new NodeTreeDragGestureListener(sourceView)
    {
      protected Transferable createTransferable(List nodes)
      {
        return new ImportTransferable();
      }
    };
    sourceView.setDragGestureListener(gestureListener);
    // This couples the tree both ways: tree selections flow into the shared model, and the tree's
    // own selection is cleared when another component becomes the source.
    addSourceListener(sourceView, sourceView.getNodeSelectionModel(), sourceView.getSelectionModel());
  }

  protected boolean isSourceSelectionComponent(Component c)
  {
    return c == sourceSelectionComponent;
  }

  /**
   * A selection from c is taken when it is non-empty or when c is already the source, so an empty
   * selection from another component cannot wipe the current one. For example, with two tree nodes
   * shared, another component reporting an empty selection is ignored. One reporting a single node
   * becomes the source, and the shared selection shrinks to that node.
   */
  protected void addSourceListener(final Component c, NodeSelectionModel selectionModel)
  {
    selectionModel.addNodeSelectionListener(new NodeSelectionListener()
    {
      public void valueChanged(NodeSelectionEvent e)
      {
        List selection = e.getSelection();
        if (isSourceSelectionComponent(c) || selection.size() > 0)
        {
          sourceSelectionComponent = c;
          getSourceSelectionModel().setSelectedNodes(selection);
        }
      }

      public void nodeUpdated(NodeSelectionEvent e)
      {
      }
    });
  }

  /**
   * This also clears treeSelectionModel whenever the shared selection changes while a different
   * component is the source, so only the component whose nodes are shared shows them highlighted.
   */
  private void addSourceListener(final Component c, NodeSelectionModel selectionModel, final TreeSelectionModel treeSelectionModel)
  {
    addSourceListener(c, selectionModel);
    this.getSourceSelectionModel().addNodeSelectionListener(new NodeSelectionListener()
    {
      public void valueChanged(NodeSelectionEvent e)
      {
        if (!isSourceSelectionComponent(c))
        {
          treeSelectionModel.clearSelection();
        }
      }

      public void nodeUpdated(NodeSelectionEvent e)
      {
      }
    });
  }

  private void initSourceLayout()
  {
    GridBagConstraints c = new GridBagConstraints();
    // REMAINDER gives the tree its own row, and weight 1 in both directions shares leftover space
    // with the target view, which uses the same weights.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;
    c.insets = defaultInsets;
    c.weightx = 1;
    c.weighty = 1;
    add(getSourceComponent(), c);
  }

  /**
   * Subclasses can override this to wrap or replace the tree's container. It is called from the
   * constructor after the tree exists.
   */
  protected Component getSourceComponent()
  {
    return new NXNScrollPane(getSourceView());
  }

  /** Initialize the lower part of the dialog. */
  private void initTargetView(AttributeInfoModel targetModel, GroupableTableModel model)
  {
    AttributeInfoModel viewModel = targetModel != null ? targetModel : createDefaultTargetViewModel();
    targetView = new NodeSwitchPane(viewModel, getName() + ".TargetView");
    targetView.setThumbnailTogglePolicy(new ThumbnailSizeTogglePolicy(SwitchPaneButtonHeader.getThumbDimensionList()));
    if (filter == null)
    {
      filter = DefaultViewNodeFilter.getDefaultInstance();
    }
    targetView.setNodeFilter(filter);
    NodeChooserDragListener dragListener = new NodeChooserDragListener(addNodesAction);
    targetView.setDropTargetListener(dragListener);
    targetView.setPopupBuilder(popupBuilder);

    // Update buttons on change in model.
    targetView.getNodeSelectionModel().addNodeSelectionListener(buttonUpdateHandler);
    // The table listener is attached after setModel, so installing the initial model does not fire
    // TargetTableButtonUpdateHandler.
    targetView.setModel(model);
    // So at least the initial model does not trigger calls to buttons states.
    targetView.getModel().getModel().addTableModelListener(targetTableButtonUpdateHandler);

    // The key stroke stored in UIManager under "Component.deleteKey" removes the selected target
    // nodes while the view has focus; a double-click removes them as well.
    KeyStroke kstroke = (KeyStroke)UIManager.get("Component.deleteKey");
    targetView.registerKeyboardAction(removeNodesAction, kstroke, JComponent.WHEN_FOCUSED);
    targetView.addDoubleClickListener(getRemoveNodesAction(), false);

    GridBagConstraints c = new GridBagConstraints();
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;
    c.insets = defaultInsets;
    c.weightx = 1;
    c.weighty = 1;
    add(targetView, c);
  }

  private GroupableTableModel createDefaultTargetModel(AttributeInfoModel viewModel)
  {
    // The target list starts empty, over Collections.EMPTY_LIST, with columns and sort comparators
    // taken from viewModel.
    GroupableTableModel model = new GroupableTableModel(new NodeAttributeTableModel(new NodeListNodeProducer(Collections.
      EMPTY_LIST, this.filter), viewModel.getNodeAttributes()));
    model.setComparators(viewModel.getComparators());
    return model;
  }

  public static AttributeInfoModel createDefaultTargetViewModel()
  {
    List infoList = new ArrayList();
    infoList.addAll(PropertyLayoutFactory.getMandatoryAttributeInfos());
    return new AttributeInfoModel(infoList);
  }

  private void initButtons()
  {
    addButton = new JButton(addNodesAction);
    removeButton = new JButton(removeNodesAction);
    removeAllButton = new JButton(removeAllNodesAction);
    // Add and Remove start disabled until a source or target selection enables them through the
    // update handlers.
    addButton.setEnabled(false);
    addButton.setOpaque(false);
    removeButton.setEnabled(false);
    removeButton.setOpaque(false);
    removeAllButton.setOpaque(false);
    JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 4, 4));
    buttonPanel.setOpaque(false);
    buttonPanel.add(addButton);
    buttonPanel.add(removeButton);
    buttonPanel.add(removeAllButton);
    GridBagConstraints c = new GridBagConstraints();
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.CENTER;
    // Fill NONE and no vertical weight keep the button row at its preferred size, so extra height
    // goes to the two views.
    c.fill = GridBagConstraints.NONE;
    c.insets = defaultInsets;
    c.weightx = 1;
    add(buttonPanel, c);
  }

  private void updateButtons()
  {
    updateAddButton();
    updateRemoveButtons();
  }

  /**
   * Add is enabled only when the shared selection is non-empty and every node passes
   * selectionFilter, if one is set. The loop stops at the first rejection: with three nodes and
   * the second rejected, the third is never checked. On CommandFailedException the error is logged
   * and shown, and the button keeps its previous state.
   */
  private void updateAddButton()
  {
    try
    {
      Collection nodes = getSourceSelectionModel().getSelectedNodes();
      boolean enable = !nodes.isEmpty();
      if (selectionFilter != null)
      {
        Iterator i = nodes.iterator();
        while (i.hasNext() && enable)
        {
          Node node = (Node)i.next();
          if (!selectionFilter.accept(node))
          {
            enable = false;
          }
        }
      }
      addButton.setEnabled(enable);
    }
    catch (CommandFailedException ex)
    {
      Log.write(ex);
      ShowMessageDialogInvoker.handleException(this, ex);
    }
  }

  /**
   * Remove follows the target selection, and Remove All follows the row count. For example, five
   * unselected rows give Remove disabled and Remove All enabled.
   */
  private void updateRemoveButtons()
  {
    List nodes = targetView.getNodeSelectionModel().getSelectedNodes();
    boolean enable = nodes.size() > 0;
    removeButton.setEnabled(enable);
    enable = targetView.getModel().getModel().getRowCount() > 0;
    removeAllButton.setEnabled(enable);
  }

  /**
   * This applies one filter to both the Add check and tree dragging, then re-evaluates every
   * button at once so the filter takes effect before any selection change.
   */
  public void setSelectionFilter(NodeFilter filter)
  {
    selectionFilter = filter;
    gestureListener.setDragFilter(filter);
    updateButtons();
  }

  public void setRootNode(Node root)
  {
    sourceView.setRootNode(root);
  }

  public Node getRootNode()
  {
    return sourceView.getRootNode();
  }

  /**
   * The target selection, lead index included, is cleared before the producer is emptied, so no
   * selection points at removed rows. If the target producer is not mutable, this throws
   * IllegalStateException through getTargetViewProducer.
   */
  public void removeAllNodes()
  {
    targetView.getSelectionModel().setLeadSelectionIndex( -1);
    targetView.getSelectionModel().clearSelection();
    MutableNodeProducer producer = getTargetViewProducer();
    producer.removeAllNodes(null);
  }

  public NodeTree getSourceView()
  {
    return sourceView;
  }

  public NodeSwitchPane getTargetView()
  {
    return targetView;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public String getTitle()
  {
    return title;
  }

  /**
   * Returns true for any dialog and performs no checks; onOk below does the same.
   */
  public boolean onCancel(JDialog dialog)
  {
    return true;
  }

  public boolean onOk(JDialog dialog)
  {
    return true;
  }

  public void dispose()
  {
    sourceView.dispose();
    targetView.dispose();
  }

  /**
   * Every add and remove path goes through this check, so a producer that cannot be changed makes
   * them throw instead of doing nothing.
   */
  protected MutableNodeProducer getTargetViewProducer()
  {
    NodeProducer producer = targetView.getProducer();
    if (!(producer instanceof MutableNodeProducer))
    {
      throw new IllegalStateException(
        "Target view must have a MutableNodeProducer to remove nodes from from model");
    }
    return (MutableNodeProducer)producer;
  }

  /**
   * The selected target nodes are read inside the worker's construct method, not when this method
   * is called.
   */
  protected void removeSelectionFromTargetView()
  {
    final MutableNodeProducer producer = getTargetViewProducer();
    AvidSwingWorker worker = new AvidSwingWorker()
    {
      public Object construct() throws Exception
      {
        producer.removeNodes(targetView.getNodeSelectionModel()
                             .getSelectedNodes(), null);
        return null;
      }

      public void finished()
      {}

    };
    worker.start();
  }

  /**
   * Nodes the producer already contains are skipped, and when nothing new remains, no worker
   * starts. For example, adding A, B and C while B is listed passes only A and C to addNodes.
   */
  protected void addSelectionToTargetView(List nodes)
  {
    final MutableNodeProducer producer = getTargetViewProducer();
    final List nodesToAdd = new ArrayList(nodes.size());
    Iterator i = nodes.iterator();
    while (i.hasNext())
    {
      Node node = (Node)i.next();
      if (!producer.containsNode(node))
      {
        nodesToAdd.add(node);
      }
    }
    if (nodesToAdd.size() > 0)
    {
      AvidSwingWorker worker = new AvidSwingWorker()
      {
        public Object construct()
        {
          producer.addNodes(nodesToAdd, null);
          return null;
        }

        public void finished()
        {}

      };
      worker.start();
    }
  }

  private AbstractGUIAction createAddNodesAction()
  {
    return new AddNodesAction();
  }

  private AbstractGUIAction createRemoveNodesAction()
  {
    return new RemoveNodesAction();
  }

  private AbstractGUIAction createRemoveAllNodesAction()
  {
    return new RemoveAllNodesAction();
  }

  public void restoreSettings(String settingsKey)
  {}

  public void storeSettings(String settingsKey)
  {}

  /**
   * A double-click adds only when exactly one tree node is selected and it is not a FolderNode. A
   * LocalNode is accepted only if it is a LocalFileNode. When the checks pass, the inherited
   * action adds the shared source selection.
   */
  class AddNodesTreeWrapperAction extends AddNodesAction
  {
    private NodeTree tree;

    public AddNodesTreeWrapperAction(NodeTree tree)
    {
      this.tree = tree;
    }

    public void actionPerformed(ActionEvent e)
    {
      List nodes = tree.getSelectedNodes();
      if ((nodes.size() != 1) || nodes.get(0) instanceof FolderNode)
      {
        return;
      }
      if (nodes.get(0) instanceof LocalNode &&
          !(nodes.get(0) instanceof LocalFileNode))
      {
        return;
      }

      super.actionPerformed(e);
    }
  }

  class AddNodesAction
    extends AbstractGUIAction
  {
    public AddNodesAction()
    {
      setName(GuiLocalization.getInstance()
              .getString("net.lorrerel.GUI.UIManager.AddButtonText"));
      setEnabled(true);
    }

    /**
     * After adding, the shared selection is emptied; the resulting selection event re-evaluates
     * the buttons, which disables Add.
     */
    public void actionPerformed(ActionEvent e)
    {
      NodeSelectionModel model = getSourceSelectionModel();
      addSelectionToTargetView(model.getSelectedNodes());
      model.setSelectedNodes(Collections.EMPTY_LIST);
    }
  }

  class RemoveNodesAction
    extends AbstractGUIAction
  {
    public RemoveNodesAction()
    {
      setName(GuiLocalization.getInstance()
              .getString("net.lorrerel.GUI.UIManager.RemoveButtonText"));
      setEnabled(true);
    }

    public void actionPerformed(ActionEvent e)
    {
      removeSelectionFromTargetView();
    }
  }

  class RemoveAllNodesAction
    extends AbstractGUIAction
  {
    public RemoveAllNodesAction()
    {
      setName(GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.RemoveAllButtonText"));
      setEnabled(true);
    }

    public void actionPerformed(ActionEvent e)
    {
      removeAllNodes();
    }
  }

  /**
   * This handler is registered on both the shared source model and the target view's selection
   * model, so a change in either selection re-evaluates all three buttons.
   */
  class ButtonUpdateHandler
    implements NodeSelectionListener
  {
    public void nodeUpdated(NodeSelectionEvent e)
    {
      updateButtons();
    }

    public void valueChanged(NodeSelectionEvent e)
    {
      updateButtons();
    }
  }

  /**
   * This runs on every target table change and re-evaluates Add. It only ever disables the remove
   * buttons, when the table is empty; enabling them is left to updateButtons.
   */
  class TargetTableButtonUpdateHandler
    implements TableModelListener
  {
    public void tableChanged(TableModelEvent e)
    {
      updateAddButton();
      TableModel model = (TableModel)e.getSource();
      if (model.getRowCount() == 0)
      {
        removeButton.setEnabled(false);
        removeAllButton.setEnabled(false);
      }
    }
  }

  /**
   * Accepts only drags offering IMPORT_FLAVOR, which in this class only ImportTransferable
   * reports. A drop reads no transfer data; it runs the given action, which adds the shared source
   * selection as it stands at drop time.
   */
  class NodeChooserDragListener
    implements PlatformDragListener
  {
    private Action action;

    /**
     * Construct the drag listener.
     * @param action the action to perform on drop
     */
    public NodeChooserDragListener(Action action)
    {
      this.action = action;
    }

    /**
     * @see net.lorrerel.platform.PlatformDragListener#dragEnter(net.lorrerel.platform.PlatformDragEvent)
     */
    public void dragEnter(net.lorrerel.platform.PlatformDragEvent e)
    {
      dragOver(e);
    }

    /**
     * @see net.lorrerel.platform.PlatformDragListener#dragOver(net.lorrerel.platform.PlatformDragEvent)
     */
    public void dragOver(net.lorrerel.platform.PlatformDragEvent e)
    {
      if (e.isDataFlavorSupported(NodeChooserTab.IMPORT_FLAVOR))
      {
        e.accept();
      }
      else
      {
        e.reject();
      }
    }

    /**
     * @see net.lorrerel.platform.PlatformDragListener#dragExit(net.lorrerel.platform.PlatformDragEvent)
     */
    public void dragExit(net.lorrerel.platform.PlatformDragEvent e)
    {}

    /**
     * @see net.lorrerel.platform.PlatformDragListener#drop(net.lorrerel.platform.PlatformDragEvent)
     */
    public void drop(net.lorrerel.platform.PlatformDragEvent e)
    {
      if (e.isDataFlavorSupported(NodeChooserTab.IMPORT_FLAVOR))
      {
        action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_FIRST, "add_nodes"));
      }
    }

    /**
     * @see net.lorrerel.platform.PlatformDragListener#dropActionChanged(net.lorrerel.platform.PlatformDragEvent)
     */
    public void dropActionChanged(net.lorrerel.platform.PlatformDragEvent e)
    {
      // Accepted whatever the flavor, unlike dragOver.
      e.accept();
    }
  }

  /**
   * Both menus are built on first use and cached. An event from the target view gets Remove and
   * Remove All; an event from any other source gets Add.
   */
  private static class NodeChooserPopupBuilder
    implements PopupMenuBuilder
  {
    private MenuCreator sourceViewPopup;
    private MenuCreator targetViewPopup;
    private NodeChooserTab tab;

    public NodeChooserPopupBuilder(NodeChooserTab tab)
    {
      this.tab = tab;
    }

    private MenuCreator getSourcePopup()
    {
      if (sourceViewPopup == null)
      {
        sourceViewPopup = new MenuCreator();
        sourceViewPopup.append(SectionId.valueOf("section"), tab.addNodesAction);
      }
      return sourceViewPopup;
    }

    private MenuCreator getTargetPopup()
    {
      if (targetViewPopup == null)
      {
        targetViewPopup = new MenuCreator();
        targetViewPopup.append(SectionId.valueOf("t"), tab.removeNodesAction, tab.removeAllNodesAction);
      }
      return targetViewPopup;
    }

    public MenuCreator getPopupMenu(InputEvent event)
    {
      Object source = event.getSource();
      if (source == tab.targetView)
      {
        return getTargetPopup();
      }
      else
      {
        return getSourcePopup();
      }
    }
  }

  /**
   * This flavor is matched by identity in ImportTransferable, so only this exact instance counts
   * as supported.
   */
  private static DataFlavor IMPORT_FLAVOR = new DataFlavor(NodeChooserTab.class,
    "Import");

  /**
   * A marker transferable that advertises IMPORT_FLAVOR but returns null from getTransferData for
   * every flavor, because drops act on the shared source selection instead.
   */
  static class ImportTransferable
    implements Transferable
  {
    public Object getTransferData(DataFlavor flavor) throws
      UnsupportedFlavorException, IOException
    {
      return null;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
      return new DataFlavor[]{IMPORT_FLAVOR};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      return (flavor == IMPORT_FLAVOR);
    }

  }

}
