package net.lorrerel.GUI.preview;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeModelEvent;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.ProducerNodeComponent;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.components.NodeOverlayComponent;
import net.lorrerel.GUI.events.PrintComponentEvent;
import net.lorrerel.GUI.events.PrintComponentListener;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableModelEvent;
import net.lorrerel.GUI.groupabletable.GroupableTableModelListener;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.groupabletable.PlainTreeTableModelAdapter;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.cache.NodeViewIconCache;
import net.lorrerel.GUI.platf.UIUtilities;
import net.lorrerel.GUI.print.FOWriter;
import net.lorrerel.GUI.print.PrintableComponent;
import net.lorrerel.GUI.util.OverlayMessageHandler;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.cache.CacheableOperation;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.events.OperationEvent;
import net.lorrerel.JXDK.events.OperationListener;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.job.Job;
import net.lorrerel.platform.PlatformDragGestureListener;
import net.lorrerel.platform.PlatformDragListener;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Extension of {@link JPreview} for displaying {@link net.lorrerel.JXDK.Node}s
 * using cell renderers implementing {@link net.lorrerel.GUI.preview.PreviewCellRenderer}
 * and providing advanced functionality like drag and drop, node property
 * visualization and popup menu support.
 *
 */
public class NodePreview extends JPreview
    implements ProducerNodeComponent, PrintableComponent, NodeOverlayComponent, Refreshable
{
  /**
   * Listener for handling drops into this component.
   */
  private PlatformDragListener dropTargetListener;
  private PlatformDragGestureListener dragGestureListener;

  /**
   * Cache for storing node images.
   */
  private NodeViewIconCache imageCache;
  
  /**
   * Default mouse listener enabeling popup menu and double click action
   * handling.
   */
  private NodePreviewMouseListener defaultNodeMouseHandler;

  private PropertyChangeListener iconCacheFlusher;
  
  private boolean autoDispose=true;
  
  private NodeFilter leafFilter;
  private NodeFilter nodeFilter;
  private NodeSelectionModel nodeSelectionModel;

  private OverlayMessageHandler overlayMessageHandler = new OverlayMessageHandler();
  
  private GroupableTableModel groupableTableModel;

  private final KeepSelectionListener keepSelectionListener=new KeepSelectionListener();

  public NodePreview() {
    super();
    init();
  }

  public NodePreview(GroupableTableModel model) {
    super();
    init();
    setModel(model);
  }

  /**
   * Order matters: the icon cache must exist before the cell renderer that uses it, and the mouse
   * handler must exist before any popup or double click accessors are called.
   */
  private void init() {
    imageCache=createDefaultNodeIconCache(this);
    setCellRenderer(new NodePreviewCellRenderer(imageCache));
    
    // set the default mouse listener
    defaultNodeMouseHandler=new NodePreviewMouseListener();
    addMouseListener(defaultNodeMouseHandler);
    
    nodeSelectionModel=new PreviewNodeSelectionModel(this);
    
    iconCacheFlusher = new IconCacheFlusher();
    // Listens on this component too, so a "producer" or "model" property change here flushes
    // cached icons.
    addPropertyChangeListener(iconCacheFlusher);
    
  }
  
  public void scrollToLeadSelection() {
    super.scrollToLeadSelection();
  }

  public void refreshView() {
    getNodeIconCache().flush();
  }
 
  
  /**
   * Returns the {@link NodeViewIconCache} used by this preview.
   * 
   * @return  the current {@link NodeViewIconCache}.
   */
  public final NodeViewIconCache getNodeIconCache() {
    return imageCache;
  }

  /**
   * Returns the {@link NodeSelectionModel} used by this preview.
   * 
   * @return  this preview's {@link NodeSelectionModel}.
   */
  public NodeSelectionModel getNodeSelectionModel() {
    return nodeSelectionModel;
  }
  
  /**
   * Sets the {@link NodeSelectionModel} used by this preview. Note that a preview can
   * only have <strong>one</strong> {@link NodeSelectionModel} to work properly with other nxn GUI components. 
   * 
   * @param nodeSelectionModel  the new {@link NodeSelectionModel}
   */
  public void setNodeSelectionModel(NodeSelectionModel nodeSelectionModel) {
    // Null is rejected because other components rely on the preview always having a selection
    // model.
    if(nodeSelectionModel==null) throw new NullPointerException("nodeSelectionModel");
    if(this.nodeSelectionModel!=nodeSelectionModel) {
      NodeSelectionModel oldModel=this.nodeSelectionModel;
      this.nodeSelectionModel=nodeSelectionModel;
      firePropertyChange("nodeSelectionModel", oldModel, nodeSelectionModel);
    }
  }



  /**
   * Column -1 is passed to the model to request the whole row object instead of a cell value.
   */
  protected final Object getRowValue(int index) {
    return getModel().getValueAt(index, -1);
  }

  /**
   * To dispose this component if removed from an ui container.
   * Usefull if this component is added to the GUI than it can be disposed.
   * 
   * @param dispose 
   */
  public final void setAutoDispose(boolean dispose) {
    if(autoDispose!=dispose) {
      autoDispose = dispose;
      // The old value is the negation of the new one, since the event fires only on an actual
      // change.
      firePropertyChange("autoDispose", !dispose, dispose);
    }
  }
  /**
   * Returns if autoDispose is enabeled for this component.
   * @return true if is enabeled.
   */
  public final boolean isAutoDispose() {
    return autoDispose;
  }
  
  /**
   * With autoDispose on, removing the component from its container disposes it, dropping drag and
   * drop listeners and the icon cache; re-adding it later does not recreate them.
   */
  public void removeNotify() {
    // this is called if component is removed from an ui component.
    if(autoDispose) dispose();
    super.removeNotify();
  }


  
  /**
   * Disposes all of the resources held by this component.
   */
  public void dispose() {
    // remove listener
    setDragGestureListener(null);
    setDropTargetListener(null);

    // clear cache listener
    getNodeIconCache().dispose();
  }

  /**
   * Returns the {@link NodeAttributeTableModel} of this NodePreview.
   * 
   * @return the {@link NodeAttributeTableModel}
   */
  public NodeAttributeTableModel getNodeAttributeTableModel() {
    if(groupableTableModel!=null) {
      return (NodeAttributeTableModel)groupableTableModel.getModel();
    } else if(getModel() instanceof NodeAttributeTableModel){
      return (NodeAttributeTableModel)getModel();
    } else {
      throw new AssertionError("No NodeAttributeTableModel in this component as expected.");
    }
  }

  /**
   * Returns the GroupableTableModel of this preview. If the preview is not continuous the return value will be null.
   * @return
   */
  public final GroupableTableModel getGroupableTableModel() {
    return groupableTableModel;
  }
  /**
   * sets the GroupableTableModel to support continuous loading of data.
   *
   * @param groupableTableModel the new model for the preview
   */
  public final void setModel(GroupableTableModel groupableTableModel) {
    // Replacing the model moves every listener this preview hangs on it: the icon cache flusher
    // and the selection keeper are removed from the old model before being added to the new one,
    // so neither is registered twice. The table model actually shown is a flat adapter over the
    // groupable model.
    if(groupableTableModel==null) throw new NullPointerException("groupableTableModel");
    if(this.groupableTableModel!=groupableTableModel) {
      removeIconCacheFlusher(this.groupableTableModel);

      GroupableTableModel previousGroupableTableModel=this.groupableTableModel;
      if(previousGroupableTableModel!=null) {
        previousGroupableTableModel.removeGroupableTableModelListener(keepSelectionListener);
        previousGroupableTableModel.removePropertyChangeListener(keepSelectionListener);
      }

      this.groupableTableModel=groupableTableModel;

      groupableTableModel.addGroupableTableModelListener(keepSelectionListener);
      groupableTableModel.addPropertyChangeListener(keepSelectionListener);

      addIconCacheFlusher(groupableTableModel);

      // JPreview works on a plain TableModel, so the tree is flattened through the adapter before
      // being handed to the superclass.
      TableModel tableModel=new PlainTreeTableModelAdapter(groupableTableModel);
      setModel(tableModel);
    }
  }

  private void addIconCacheFlusher(GroupableTableModel groupableTableModel) {
    if(groupableTableModel.getModel() instanceof NodeAttributeTableModel) {
      NodeAttributeTableModel model=(NodeAttributeTableModel)groupableTableModel.getModel();
      model.addPropertyChangeListener(iconCacheFlusher);
    }
  }

  private void removeIconCacheFlusher(GroupableTableModel groupableTableModel) {
    if(groupableTableModel!=null && groupableTableModel.getModel() instanceof NodeAttributeTableModel) {
      NodeAttributeTableModel model=(NodeAttributeTableModel)groupableTableModel.getModel();
      model.removePropertyChangeListener(iconCacheFlusher);
    }
  }

  /**
   * Cached icons depend on the producer and model, so either change makes them stale.
   */
  private class IconCacheFlusher implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent evt) {
      if(evt.getPropertyName().equals("producer") || evt.getPropertyName().equals("model")) {
        refreshView();
      }
    }
  }

  public void setModel(TableModel model) {
    super.setModel(model);
  }



  /**
   * Sets the {@link NodeProducer} to produce the {@link net.lorrerel.JXDK.Node}s
   * which can be displayed by this component.
   *
   * @param producer
   */
  public void setProducer(NodeProducer producer) {
    if(producer!=getProducer()) {
      NodeProducer old=getProducer();

      // dettach old operation listeners from old producer
      dettachOperationListeners(old);

      // attach old operation listeners to new producer
      attachOperationListeners(producer);

      // set the producer and remove the cache because the producer has changed
      getNodeAttributeTableModel().setNodeProducer(producer);
      // Icons belong to the previous producer's nodes and must not be shown for the new ones.
      getNodeIconCache().flush();

      // auto-update
      if(isVisible()) {
        // Reading the row count is the only trigger here for a visible preview; the returned value
        // is ignored.
        getNodeCount();
      }

      firePropertyChange("producer", old, producer);
    }
  }

  /**
   * Returns the {@link NodeProducer} of this NodePreview.
   * 
   * @return the {@link NodeProducer}
   */
  public NodeProducer getProducer() {
    return getNodeAttributeTableModel().getNodeProducer();
  }

  /**
   * Returns the {@link NodeFilter} used to filter the Nodes produced by the {@link NodeProducer}.
   * @return
   */
  public NodeFilter getFilter() {
    return nodeFilter;
  }

  /**
   * Sets the {@link NodeFilter} used to filter the Nodes produced by the {@link NodeProducer}.
   * @param filter
   */
  public void setFilter(NodeFilter filter) {
    if(filter!=getFilter()) {
      NodeFilter old=getFilter();
      nodeFilter=filter;
      firePropertyChange("filter", old, filter);
    }
  }

  public void setLeafFilter(NodeFilter filter) {
    if(filter!=getLeafFilter()) {
      NodeFilter old=getLeafFilter();
      leafFilter = filter;
      firePropertyChange("leafFilter", old, filter);
    }    
  }

  public NodeFilter getLeafFilter() {
    return leafFilter;
  }

  /**
   * Sets the listener for drop requests into this component.
   *
   * @param l
   */
  public final void setDropTargetListener(PlatformDragListener l) {
    if(dropTargetListener!=l) {
      if(dropTargetListener!=null) removeDropTargetListener(dropTargetListener);
      try {
        if(l!=null) addDropTargetListener(l);
        PlatformDragListener old=dropTargetListener;
        dropTargetListener = l;
        firePropertyChange("dropTargetListener", old, l);
      } catch(TooManyListenersException ex) {
        Log.write(ex);
      }
    }
  }

  /**
   * Returns the {@link net.lorrerel.platform.PlatformDragGestureListener} associated with this NodePreview.
   *
   * @return the {@link net.lorrerel.platform.PlatformDragGestureListener}
   */
  public PlatformDragGestureListener getDragGestureListener() {
    return dragGestureListener;
  }

  /**
   * Returns the {@link net.lorrerel.platform.PlatformDragListener} associated with this NodePreview.
   *
   * @return the {@link net.lorrerel.platform.PlatformDragListener}
   */
  public PlatformDragListener getDropTargetListener() {
    return dropTargetListener;
  }

  /**
   * Sets the listener for drag request of this component.
   * 
   * @param l
   */
  public final void setDragGestureListener(PlatformDragGestureListener l) {
     if(dragGestureListener!=l) {
      if(dragGestureListener!=null) removeDragGestureListener(dragGestureListener);
      try {
        if(l!=null) addDragGestureListener(l);
        PlatformDragGestureListener old=dragGestureListener;
        dragGestureListener = l;
        firePropertyChange("dragGestureListener", old, l);
      } catch(TooManyListenersException ex) {
        Log.write(ex);
      }
    }
  }

  public PopupMenuBuilder getEmptySpacePopupBuilder() {
    return defaultNodeMouseHandler.getEmptySpacePopupBuilder();
  }

  public void setEmptySpacePopupBuilder(PopupMenuBuilder popupMenuBuilder) {
    if(popupMenuBuilder!=getEmptySpacePopupBuilder()) {
      PopupMenuBuilder old=getEmptySpacePopupBuilder();
      defaultNodeMouseHandler.setEmptySpacePopupBuilder(popupMenuBuilder);
      firePropertyChange("emptySpacePopupBuilder", old, popupMenuBuilder);
    }
  }

  /**
   * Sets the {@link net.lorrerel.GUI.menu.PopupMenuBuilder} for this components. If the popupMenuBuilder
   * returns null or <code>null</code> is set as popupMenuBuilder no
   * popup menu will be shown if the right mouse button or the context key is pressed.
   * The default is null.
   * 
   * @param popupMenuBuilder
   */
  public void setPopupBuilder(PopupMenuBuilder popupMenuBuilder) {
    if(popupMenuBuilder!=getPopupBuilder()) {
      PopupMenuBuilder old=getPopupBuilder();
      defaultNodeMouseHandler.setPopupBuilder(popupMenuBuilder);
      firePropertyChange("popupMenu", old, popupMenuBuilder);
    }
  }

  /**
   * Returns the {@link net.lorrerel.GUI.menu.PopupMenuBuilder} of this component.
   *
   * @return the {@link net.lorrerel.GUI.menu.PopupMenuBuilder} of this component
   */
  public PopupMenuBuilder getPopupBuilder() {
    return defaultNodeMouseHandler.getPopupBuilder();
  }

  /**
   * Sets the {@link net.lorrerel.JXDK.Node}s selected in this Component.
   * 
   * @param nodes Nodes to select.
   */
  public void setSelectedNodes(List<? extends Node> nodes) {
    getNodeSelectionModel().setSelectedNodes(nodes);
  }

  /**
   * Returns list of currently selected {@link net.lorrerel.JXDK.Node}s.
   *
   * @return list of currently selected {@link net.lorrerel.JXDK.Node}s.
   */
  public List<Node> getSelectedNodes() {
    return getSelectedNodes(this);
  }

  /**
   * Returns list of currently selected {@link net.lorrerel.JXDK.Node}s.
   * 
   * @return list of currently selected {@link net.lorrerel.JXDK.Node}s.
   */
  static public List<Node> getSelectedNodes(JPreview preview) {
		DebugUtilities.assertIsGuiThread();
    TableModel model = preview.getModel();
    ListSelectionModel selModel = preview.getSelectionModel();

    int max = selModel.getMaxSelectionIndex();
    int min = selModel.getMinSelectionIndex();
    List<Node> data = new ArrayList<Node>(model.getRowCount());
    if (min != -1 && max != -1) {
      for (int i = min; i < max + 1; i++) {
        if (selModel.isSelectedIndex(i)) {
          data.add((Node)preview.getRowValue(i));
        }
      }
    }

    return data;
  }


  /**
   * Returns the 'real' index of the Node in the Vector, because some Nodes could be filtered
   *
   * @param location
   * @return the 'real' index of the Node in the Vector, because some Nodes could be filtered
   */
  public int getIndex(java.awt.Point location) {
    return getIndexForPoint(location);
  }

  /**
   * Returns the node at the given index-position of the NodeListCollection.
   *
   * @param index
   * @return the node at the given index-position of the NodeListCollection.
   */
  public Node getNode(int index) {
    return (Node)getRowValue(index);
  }

  /**
   * Returns the current number of Nodes in this component.
   *
   * @return the number of Nodes in this component
   */
  public int getNodeCount() {
    return getModel().getRowCount();
  }

  /**
   * Returns true if the node at the given index in the
   * preview is selected.
   *
   * @param idx the index of the node
   * @return true if the node is selected
   */
  public boolean isSelected(final int idx) {
    return this.getSelectionModel().isSelectedIndex(idx);
  }

  public void cancelEditing() {
    if(getCellEditor()!=null) getCellEditor().cancelCellEditing();
  }

  public boolean isEditing() {
    return getCellEditor()!=null;
  }

  /**
   * Sets the Action which should be executed
   * if a user press the default key stroke like Enter
   * or if the user clicks two times on a Node.
   *
   * @param action the default action which will be executed
   */
  public void setDefaultKeyBoardAction(javax.swing.Action action) {
    UIUtilities.setDefaultKeyBoardAction(this, action);
  }

  /**
   * Adds the given action for double click handling.
   *
   * @param action the action which will be executed if a user double clicks a
   * Node.
   * @param acceptShiftDown flag which indicates if the double click event will
   * accepted if the shift modifiers are set in the mouse event (e.g. holding
   * down shift will execute the action).
   */
  public void addDoubleClickHandler(Action action,boolean acceptShiftDown) {
    defaultNodeMouseHandler.addDoubleClickHandler(action, acceptShiftDown);
  }

  /**
   * Removes the given action from double click handling.
   * 
   * @param action the action which will be unregistered for double click
   * handling
   * @param shiftDown flag which indicates if the double click event must contain
   * the shift modifier to execute the action (e.g. holding down shift will
   * execute the action).
   */
  public void removeDoubleClickHandler(Action action,boolean shiftDown) {
    defaultNodeMouseHandler.removeDoubleClickHandler(action,shiftDown);
  }


  /**
   * Adds the listener to the component to be notified if a drop request occurs.
   *
   * @param dragListener the DropTargetListener
   * @throws java.util.TooManyListenersException
   */
  private void addDropTargetListener(PlatformDragListener dragListener) throws TooManyListenersException {
    PlatformManager.addDropTargetListener(this, dragListener);
  }

  /**
   * Adds the listener to the component to be notified if a drag request occurs.
   *
   * @param l the {@link net.lorrerel.platform.PlatformDragGestureListener}
   * @throws java.util.TooManyListenersException
   */
  private void addDragGestureListener(PlatformDragGestureListener l) throws TooManyListenersException {
    PlatformManager.addDragGestureListener(this, l);
  }

  /**
   * Removes the listener from the component and revokes the ability of the
   * component to accept drops.
   *
   * @param dragListener
   */
  private void removeDropTargetListener(PlatformDragListener dragListener) {
    PlatformManager.removeDropTargetListener(this, dragListener);
  }

  /**
   * Removes the {@link net.lorrerel.platform.PlatformDragGestureListener} and revokes the ability of the
   * component to accept drag request.
   *
   * @param l
   */
  private void removeDragGestureListener(PlatformDragGestureListener l) {
    PlatformManager.removeDragGestureListener(this, l);
  }

  /**
   * Creates a default {@link NodeViewIconCache} for the specified preview.
   *
   * @param preview
   * @return a {@link NodeViewIconCache}
   */
  public static NodeViewIconCache createDefaultNodeIconCache(final JPreview preview) {
    if(preview==null) throw new NullPointerException("preview");
    final NodeViewIconCache cache=new NodeViewIconCache(preview);
    cache.addIconCacheListener(new DefaultPreviewIconCacheListener(preview));

    return cache;
  }

  /**
   * Attaches all {@link OperationListener}s of this component to the producer.
   *
   * @param producer the new producer
   */
  private void attachOperationListeners(NodeProducer producer) {
    if(producer!=null) {
      Object[] listeners=listenerList.getListenerList();
      for(int i=listeners.length-2; i>=0; i-=2) {
        if(listeners[i]==OperationListener.class) {
          OperationListener l=(OperationListener)listeners[i+1];
          producer.addOperationListener(l);
        }
      }
    }
  }

  /**
   * Dettaches all {@link OperationListener}s of this component
   * from the producer.
   *
   * @param producer the old producer
   */
  private void dettachOperationListeners(NodeProducer producer) {
    if(producer!=null) {
      Object[] listeners=listenerList.getListenerList();
      for(int i=listeners.length-2; i>=0; i-=2) {
        if(listeners[i]==OperationListener.class) {
          OperationListener l=(OperationListener)listeners[i+1];
          producer.removeOperationListener(l);
        }
      }
    }
  }
  
  /**
   * Returns preview size depending on the message overlay info.
   *
   * @return preview size depending on the message overlay info.
   */
  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    
    if(isOverlayInfoDisplayed()) {
      Dimension overlaySize = overlayMessageHandler.getSize();
      Point p = overlayMessageHandler.getLocation();
      size.width = Math.max(size.width,(overlaySize.width + p.x));
      size.height = Math.max(size.height,(overlaySize.height + p.y));
    }
    
    return size;
  }

  /**
   * Displays an overlay info text with the given image.
   *
   * @param infoText info text to display
   * @param img image to display in the center of the overlay info
   * @param location type of the overlay info
   */
  public void setOverlayInfo(String infoText,Icon img,int location) {
    overlayMessageHandler.setOverlayInfo(infoText,img,location);
  }

  /**
   * Initializes the default search overlay info.
   */
  public void initDefaultSearchOverlayInfo() {
    overlayMessageHandler.initDefaultSearchOverlayInfo();
  }

  
  /**
   * Displays an overlay info based on the given parameter.
   *
   * @param type type of the overlay info that will be displayed.
   */
  final public void setOverlayInfo(int type) {
    overlayMessageHandler.showOverlay(this,type);
  }
  
  /**
   * Clears the overlay info messages.
   */
  final public void clearOverlayInfo() {
    overlayMessageHandler.clearOverlay(this);
  }
  

  /**
   * Returns whether an overlay message is currently displayed.
   *
   * @return whether an overlay message is currently displayed.
   */
  final protected boolean isOverlayInfoDisplayed() {
    overlayMessageHandler.isOverlayDisplayed(this);
    return false;
  }
  
  private URL getPrintTemplate() {
    return ResourceUtilities.getResourceURL("resources/print/NodePreview.xslt");          
  }

  /**
   * Prints the content of this component as an xml suitable to the FOWriter.
   *
   * @param doc empty document used to create the output xml
   * @param listener PrintComponentListener called after finishing the conversion
   */
  public void printToXML(final Document doc, final PrintComponentListener listener) {
    
    listener.updatePrintStatus(GuiLocalization.getInstance().getString("net.lorrerel.GUI.preview.NodePreview.waitForPrint"));
    imageCache.setResolveIconDirect(true);
    if(!getProducer().isProductionFinished()) {
      getProducer().addOperationListener(new OperationListener() {
        public void operationStarted( final OperationEvent e ) throws OperationVetoException
        {
        }
        public void operationProgress( final OperationEvent e ) throws OperationVetoException
        {
        }
        public void operationFinished( final OperationEvent e ) throws OperationVetoException
        {
          getProducer().removeOperationListener(this);
          
          // Printing starts 1.5 seconds after production ends, once, on the Swing timer thread.
          final Timer timer = new Timer(1500,new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
              delayedPrintToXML(doc, listener);
            }
          });
          timer.setRepeats(false);
          timer.start();
        }
      });
    } else {
       final Timer timer = new Timer(1500,new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
          delayedPrintToXML(doc, listener);
        }
      });
      timer.setRepeats(false);
      timer.start();
    }
  }

  public Component getComponent() {
    return this;
  }

  /**
   * Builds the print document in a background job and notifies the
   * listener when it is done.
   *
   * @param doc the XML-Document
   * @param listener the PrintListener.
   */
  private void delayedPrintToXML(final Document doc, final PrintComponentListener listener) {
    final int rowCount = getModel().getRowCount();
    if(rowCount == 0) {
      listener.printingEnded(new PrintComponentEvent(this, doc, getPrintTemplate(), null));
      return;
    }

    final PreviewCellRenderer cellRenderer = getCellRenderer();
    java.awt.Component sizeComp = cellRenderer.getPreviewCellRendererComponent(NodePreview.this,
        getRowValue(0), 0, false, false);
    Dimension tempSize = getCellSize();
    try {
      if(sizeComp instanceof javax.swing.JComponent) {
        ((javax.swing.JComponent)sizeComp).setPreferredSize(getCellSize());
      }
      tempSize = FOWriter.saveComponentAsJPEG(sizeComp, FOWriter.getNextTempPictureFileName());
    } catch(IOException io) {
    }
    final Dimension picSize = tempSize;

    final List<DbNode> dbnodes = new ArrayList<DbNode>(rowCount);
    final Node nodes[] = new Node[rowCount];
    for(int i=0;i<nodes.length;i++) {
      nodes[i] = (Node)getRowValue(i);
      // Only connected DbNodes are collected, so the job can resolve their modification time in
      // one batch.
      if(nodes[i] instanceof DbNode) {
        @SuppressWarnings("cast")
		DbNode node = (DbNode)nodes[i];
        if(node.getConnection() != null &&
           node.getConnection().getStatus() == Connection.Status.CONNECTED) {

          // resolve SMOT_DIRECT for the modification-time
          dbnodes.add(node);
        }
      }
    }

    final Job runner = new Job() {
      private String picFileName;
      private PrintComponentEvent evt = null;
      private boolean errorAbort = false;

      public void run() {
        try {
          final Vector<PrintPictureCacheable> cacheables = new Vector<PrintPictureCacheable>();
          final Vector<PrintPictureCacheable> loadQueue = new Vector<PrintPictureCacheable>();

          // create Cacheables for the PrintPictures
          if(listener.isAborted()) return;
          final NodeListNodeCollection nlc = new NodeListNodeCollection(dbnodes);

          final PropertyKey[] props = new PropertyKey[] {
            PropertyKey.SMOT_DIRECT
          };
          // Resolving in one batch lets each PrintPictureCacheable read the time without its own
          // round trip.
          nlc.resolve(java.util.Arrays.asList(props));
          dbnodes.clear();

          for(int i=0;i<nodes.length;i++) {
            if(listener.isAborted()) return;

            final PrintPictureCacheable cacheable = new PrintPictureCacheable(
                "NodePreview", nodes[i], i, picSize);

            // look, if already in cache
            try {
              // When the cache lookup fails the node is still queued, so a picture is generated
              // rather than missing.
              if(!FOWriter.getPrintCache().isCached(cacheable)) {
                loadQueue.add(cacheable);
              }
            } catch(Exception ex) {
              // fill the loadQueue anyway
              loadQueue.add(cacheable);
            }
            cacheables.add(cacheable);
          }

          // if the loadQueue is not empty load all Nodes in the loadQueue
          final int pqSize = loadQueue.size();
          for(int i=0;loadQueue.size()>0;i++) {
            if(listener.isAborted()) return;
            final Object[]  args = new Object[] {
              new Integer(i), new Integer(pqSize), new Integer(loadQueue.size())
            };
            // Status is reported every 20 pictures, for example at 0, 20 and 40 of 45 queued.
            if(i%20 == 0) {
              listener.updatePrintStatus(GuiLocalization.getInstance().formatMessage(
                  "net.lorrerel.GUI.preview.NodePreview.saveCache", args));
            }
            final PrintPictureCacheable cacheable = loadQueue.remove(0);
            // export the picture on the EDT (loading the image also on EDT)
            SwingTask.invokeAndWait(new Runnable() {
               public void run() {
                try {
                  FOWriter.getPrintCache().get(cacheable);
                } catch(OutOfMemoryError oom) {
                  setResult(new PrintComponentEvent(NodePreview.this, doc,
                      getPrintTemplate(), oom));
                  setErrorAbort(true);
                } catch(Exception ex) {
                  Log.writeError("Error loading print-picture: " + ex.getMessage());
                }
              }
            });
            // An OutOfMemoryError during loading stops the job; the error event already stored is
            // delivered in finally.
            if(isErrorAbort()) return;
          }

          // create the xsl-fo document
          listener.updatePrintStatus(GuiLocalization.getInstance().getString(
              "net.lorrerel.GUI.preview.NodePreview.initUI.status.creatingDocument"));

          final Element tableElement = doc.createElement("table");
          doc.appendChild(tableElement);

          Element rowElement = doc.createElement("th");
          tableElement.appendChild(rowElement);
          for(int col = 0; col < getColumnCount(); col++) {
            final Element colElement = doc.createElement("header");
            colElement.setAttribute("name", "");
            colElement.setAttribute("image", "");
            colElement.setAttribute("width", Integer.toString(getCellSize().width));
            rowElement.appendChild(colElement);
          }

          String lastBG = "#FFFFFF";
          String lastFG = "#000000";

          // Rows are rounded up, for example 10 nodes in 4 columns give 2 full rows plus 1 partial
          // row, so 3 rows.
          int colcount = getColumnCount();
          int rows = nodes.length / colcount;
          int rest = nodes.length % colcount;
          if(rest > 0) rows++;

          String widthString   = Integer.toString(picSize.width);
          String heightString  = Integer.toString(picSize.height);

          for(int row = 0; row < rows; row++) {
            if(listener.isAborted()) return;
            rowElement = doc.createElement("row");
            tableElement.appendChild(rowElement);
            String valueText = "";
            for(int col = 0; col < colcount; col++) {
              final Element colElement = doc.createElement("column");
              setFileName("");
              final int index = row*colcount+col;
              // Cells past the last node in the final row are still emitted with an empty image
              // name.
              if(index < nodes.length) {
                SwingTask.invokeAndWait(new Runnable() {
                  public void run() {
                    try {
                      final Object obj = FOWriter.getPrintCache().get(cacheables.get(index));
                      final PlatformFile pf = (PlatformFile)obj;
                      final String fileName = pf.getAbsolutePath();
                      setFileName(fileName);

                    } catch(Exception ex) {
                      Log.writeError("Cannot create Print-Picture for NodePreview. Reason: " + ex.getMessage());
                      setFileName("");
                    }
                  }
                });
              }

              colElement.setAttribute("image", getFileName());
              colElement.setAttribute("padding-left", "0");
              colElement.setAttribute("padding-top", "0");
              colElement.setAttribute("padding-right", "0");
              colElement.setAttribute("padding-bottom", "0");
              colElement.setAttribute("alignment", "center");
              colElement.setAttribute("width", widthString);
              colElement.setAttribute("height", heightString);
              colElement.setAttribute("background-color", lastBG);
              colElement.setAttribute("color", lastFG);
              rowElement.appendChild(colElement);
              final CDATASection textContent = doc.createCDATASection(valueText);
              colElement.appendChild(textContent);
            }
          }

          setResult(new PrintComponentEvent(NodePreview.this, doc, getPrintTemplate(), null));
        } catch(Throwable ex) {
          Log.write(ex);
          setResult(new PrintComponentEvent(NodePreview.this, doc, getPrintTemplate(), ex));
        } finally {
          imageCache.setResolveIconDirect(false);
          try {
            Thread.sleep(1000);
          } catch(Exception ex) {
          }
          listener.printingEnded(getResult());
        }
      }

      public void setErrorAbort(boolean value) {
        errorAbort = value;
      }

      public boolean isErrorAbort() {
        return errorAbort;
      }

      public void setResult(PrintComponentEvent evt) {
        this.evt = evt;
      }

      public PrintComponentEvent getResult() {
        return evt;
      }

      private String getFileName() {
        return picFileName;
      }

      private void setFileName(String fileName) {
        picFileName = fileName;
      }

      public String toString() {
        return "NodePreviewPrinter";
      }
    };

    listener.updatePrintStatus(GuiLocalization.getInstance().getString(
        "net.lorrerel.GUI.preview.NodePreview.copyModel"));

    runner.start();
  }

  /**
   * Cache entry for one rendered cell picture. The key combines prefix, node text and picture
   * size, so a size change yields a new entry; the modification time comes from SMOT_DIRECT for
   * connected DbNodes and is the current time otherwise, including when reading it fails.
   */
  private class PrintPictureCacheable implements CacheableOperation {
    private String key;
    private java.util.Date modificationTime;
    private Object element;
    private int idx;

    public PrintPictureCacheable(final String prefix, final Object element,
                                 final int index, final Dimension size) {
      if(element instanceof DbNode) {
        @SuppressWarnings("cast")
		DbNode node = (DbNode)element;
        if(node.getConnection() != null &&
           node.getConnection().getStatus() == Connection.Status.CONNECTED) {
          try {
            modificationTime = ((DbNode)element).properties().getInstant(PropertyKey.SMOT_DIRECT).toDate();
            if(modificationTime == null) {
              modificationTime = new java.util.Date();
            }
          } catch(CommandFailedException ex) {
            modificationTime = new java.util.Date();
          }
        } else {
          modificationTime = new java.util.Date();
        }
      } else {
        modificationTime = new java.util.Date();
      }
      key = prefix + element.toString() + "_" + size;
      this.element = element;
      idx = index;
    }

    public int getIndex() {
      return idx;
    }

    public Object getElement() {
      return element;
    }

    /**
     * Renders the cell at the preview's cell size into the cache file and returns that file, which
     * the print loop treats as a PlatformFile.
     */
    public Object generate(PlatformFile cacheFile) throws IOException, CommandFailedException {
      final java.awt.Component comp = getCellRenderer().getPreviewCellRendererComponent(NodePreview.this,
            element, idx, false, false);
      if(comp instanceof javax.swing.JComponent) {
        ((javax.swing.JComponent)comp).setPreferredSize(getCellSize());
      }
      FOWriter.saveComponentAsJPEG(comp, cacheFile);
      return cacheFile;
    }

    /**
     * The cached value is the file itself, so reading needs no parsing.
     */
    public Object read(PlatformFile cacheFile) throws IOException, CommandFailedException {
      return cacheFile;
    }

    public String getKey() throws IOException {
      return key;
    }

    public java.util.Date getModificationTime() throws IOException {
      return modificationTime;
    }
  }


  /**
   * Looks into a GroupableTableModel and gathers all flattened
   * selected indices that are present in the table.
   
   * @return the flattened selected indices present in the table
   */
  private int[] getSelectedRowsFlat() {
    int []selectedRows=getSelectedIndices();
    HashSet<Integer> selectedRowsList=new HashSet<Integer>(1000);
    
    for(int i=0;i<selectedRows.length;i++) {

      // Selection indices can lag behind the model while it changes, so out of range rows are
      // skipped instead of being looked up.
      if(selectedRows[i]<0 || selectedRows[i]>=getModel().getRowCount()) {
        continue;
      }

      // ROW_COLUMN requests the row object, GROUP_ROW_INDEX marks a group row
      GroupableTableModelRow row=(GroupableTableModelRow)getModel().getValueAt(selectedRows[i], GroupableTableModel.ROW_COLUMN);

      int index=row.getRowIndex();
      if(index!=GroupableTableModel.GROUP_ROW_INDEX) {
        selectedRowsList.add(new Integer(index));
      }
    }
    
    // Copies the set into an array; the set's iteration order is unspecified, hence the sort
    // below.
    int[] selectedRowsFlat = new int[selectedRowsList.size()];
    {
      int count=0;
      for(Iterator i=selectedRowsList.iterator();i.hasNext();) {
        Integer integerIndex=(Integer)i.next();
        selectedRowsFlat[count]=integerIndex.intValue();
        count++;
      }
    }
    
    Arrays.sort(selectedRowsFlat);
    return selectedRowsFlat;
  }
  
  /**
   * Keeps the user's selection across regrouping or reloading of the GroupableTableModel by
   * remembering underlying row indices, which stay stable while display positions change.
   * Registered on a model in setModel and removed from the previous one there.
   */
  private class KeepSelectionListener implements GroupableTableModelListener, PropertyChangeListener {
    private int[] selectedUnderlyingRows;
    public KeepSelectionListener() {
    }

    public void treeNodesWillInsert(GroupableTableModelEvent e) {
    }
    public void treeNodesWillUpdate(GroupableTableModelEvent e) {
    }
    public void treeNodesWillRemove(GroupableTableModelEvent e) {
    }
    public void treeNodesInserted(TreeModelEvent e) {
    }
    public void treeNodesChanged(TreeModelEvent e) {
    }
    public void treeNodesRemoved(TreeModelEvent e) {
    }
    /**
     * Snapshots the selection only on the first structure change of a burst, so a second change
     * before Ready cannot overwrite it with an already disturbed selection; the snapshot is
     * cleared again only in restoreSelection.
     */
    public void treeStructureWillChange(TreeModelEvent e) {
      if(selectedUnderlyingRows==null) {
        selectedUnderlyingRows=getSelectedRowsFlat();
      }
      // Selection events stay marked as adjusting from here until restoreSelection clears the flag
      // once the model reports Ready.
      getSelectionModel().setValueIsAdjusting(true);
    }
    public void treeStructureChanged(TreeModelEvent e) {
    }

    public void operationStarted(OperationEvent e) {
    }
    public void operationProgress(OperationEvent e) {
    }

    /**
     * Selection is restored only when the model's "state" property becomes Ready; the model may
     * fire this off the event thread, so the restore is moved onto it when needed.
     */
    public void propertyChange(PropertyChangeEvent evt) {
      if(evt.getPropertyName().equals("state")
         && evt.getNewValue()== GroupableTableModel.State.Ready) {
          if(SwingUtilities.isEventDispatchThread()) {
            restoreSelection();
          } else {
            SwingTask.invokeLater(new Runnable() {
              public void run() {
                restoreSelection();
              }
            });
          }
      }
    }

    /**
     * Maps each saved underlying row index back to the first displayed row carrying that index and
     * reselects it. Saved rows not found among the current rows are silently dropped. The
     * adjusting flag is always reset, even when nothing was saved.
     */
    private void restoreSelection() {
      if(selectedUnderlyingRows!=null && selectedUnderlyingRows.length>0) {
        int j;
        int rowCount=getModel().getRowCount();
        for(j=0;j<selectedUnderlyingRows.length;j++) {

          // Linear scan per saved row, so cost is saved rows times displayed rows.
          for(int i=0;i<rowCount;i++) {
            GroupableTableModelRow row=(GroupableTableModelRow)getModel().getValueAt(i,GroupableTableModel.ROW_COLUMN);

            if(row.getRowIndex()!=selectedUnderlyingRows[j]) {
              continue;
            }
            if(getSelectionModel().getLeadSelectionIndex()>rowCount) {
              getSelectionModel().setLeadSelectionIndex(i);
            }
            getSelectionModel().addSelectionInterval(i,i);
            break;
          }
        }
      }
      // Clearing the snapshot lets the next structure change capture a fresh selection.
      selectedUnderlyingRows=null;
      getSelectionModel().setValueIsAdjusting(false);
    }
  }
}
