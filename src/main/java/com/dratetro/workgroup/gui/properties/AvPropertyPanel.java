/*
 * Shows the properties of a list of nodes in a panel, with each property's values combined across
 * all the nodes. setContent stores the project and nodes and restarts a 200 ms single-shot Swing
 * timer, so a burst of calls ends in one refreshView on the event thread. refreshView then clears
 * the panel, shows a multi-selection placeholder for large selections, or shows a loading
 * placeholder while a ContentInitializer worker loads the property model, prefetches keys and edit
 * permissions for every node, and builds the final model. An apply panel floats on the root pane's
 * layered pane while the change collector holds edits. The configure button reloads the model in
 * the background, opens the customize dialog, saves on OK and refreshes.
 */
package com.dratetro.workgroup.gui.properties;

import com.dratetro.workgroup.abplugins.util.AvPropertyModel;
import com.dratetro.workgroup.gui.properties.PropertyPanelModel.PropertyResult;
import com.dratetro.workgroup.gui.userproperties.UserPropertyItem;
import com.dratetro.workgroup.gui.userproperties.UserPropertyModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.model.PropertyItem;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.cumulator.CumulateException;
import net.lorrerel.GUI.model.cumulator.Cumulator;
import net.lorrerel.GUI.model.cumulator.EqualsCumulator;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.attributes.EffectivePermissionsAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.authorization.Permission;
import net.lorrerel.JXDK.authorization.SitewidePermission;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.GetEffectiveSitewidePermissionsCommand;
import net.lorrerel.JXDK.commands.GetHighestWritePermissionsCommand;
import net.lorrerel.JXDK.connection.Connection;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Instant;
import net.lorrerel.common.job.Dispatchers;

public class AvPropertyPanel extends PropertyPanel implements Refreshable {

  private static final Logger LOG = Logger.getLogger(AvPropertyPanel.class.getName());

  /**
   * Value shown when a node's project is disconnected, its handle is invalid, its attribute yields
   * null, or a property's own cumulator fails.
   */
  private static final String NOT_SET = ""; //$NON-NLS-1$

  /**
   * Selections with more nodes than this are not evaluated per node; for example, with the default
   * of 100, a 150-node selection only gets the multi-selection placeholder.
   */
  private final int MAX_EVALUATION_SIZE = Configuration.getInstance().getInt(
          "com.dratetro.workgroup.gui.properties.AvPropertyPanel.maxEvaluationSize", 100);

  /**
   * Static, so every panel's ContentInitializer workers are passed this same queue.
   */
  private static final ExecutorService CONTENT_INIT_QUEUE = Dispatchers.createQueue();

  static final String PANEL_NAME = "object.inspector.view.properties.panel";

  static final String CONFIGURE_BUTTON_NAME = "object.inspector.view.properties.configure.button";

  /**
   * Current selection; null means no content, and refreshView then installs an empty model.
   */
  private List<Node> nodes;

  private ProjectNode project;
  
  /**
   * Replaced on every setContent call; setModel notifies whichever listener was stored last.
   */
  private ContentListener listener;
  
  /**
   * Loaded in background workers by loadPropertyModel and saved by SaveModelJob.
   */
  private UserPropertyModel propModel;

  private JButton configureButton;

  /**
   * Mirrored onto the configure button by the property change listener registered in
   * getConfigureButton.
   */
  private boolean configureVisisble = true;

  private boolean configureEnabled = true;

  /**
   * Most recently started worker; finished() compares itself against this field and drops results
   * from older instances.
   */
  private ContentInitializer contentInitializer;

  /**
   * Model for the "multi" selection case. Stored for reuse (time to create)
   */
  private PropertyPanelModel multiSelectionModel;

  /**
   * Cached like multiSelectionModel and reused by setTemporaryModel.
   */
  private PropertyPanelModel loadingModel;


  /**
   * True only when the last worker found every node to be a version control file that is not a
   * link; the configure action reads it to choose the dialog mode.
   */
  private boolean displayFileProperties = false;

  /**
   * Non-null exactly while the apply panel is installed, so installApplyPanel uses it as an
   * already-installed marker.
   */
  private ApplyChangeListener changeListener;

  private static Timer lastTimer;

  /**
   * Pending debounce timer; each setContent call stops the previous one.
   */
  private Timer setContentTimer;  


  /**
   * modelName selects the user property model; the name set here lets the panel be found by
   * component name.
   */
  public AvPropertyPanel(String modelName) {
    propModel = new UserPropertyModel(modelName);
    setName(PANEL_NAME);
  }

  /**
   * Installation runs later through invokeLater, after addNotify returns; installApplyPanel does
   * nothing while getRootPane is still null.
   */
  @Override
  public void addNotify() {
    super.addNotify();
    SwingTask.invokeLater(new Runnable() {

      public void run() {
        AvPropertyPanel.this.installApplyPanel();
      }      
    });
  }

  /**
   * Clearing changeListener in uninstallApplyPanel lets the next addNotify install the apply panel
   * again.
   */
  @Override
  public void removeNotify() {
    uninstallApplyPanel();
    super.removeNotify();
  }

  /**
   * Weights of 1.0 give the single cell all spare space, so the SOUTHEAST anchor pushes the
   * configure button into the bottom-right corner.
   */
  @Override
  protected Component createFiller() {
    JPanel filler = new JPanel(new GridBagLayout());
      
    GridBagConstraints con = new GridBagConstraints();
    con.anchor = GridBagConstraints.SOUTHEAST;
    con.insets = new Insets(4,4,4,4);
    con.weightx = 1.0d;
    con.weighty = 1.0d;
    
    filler.add(getConfigureButton(), con);
    return filler;
  }

  /**
   * Created lazily; the listener re-reads both flags on any property change of the panel,
   * including the ones fired by setConfigureButtonVisble and setConfigureButtonEnabled.
   */
  private JButton getConfigureButton() {
    if (configureButton == null) {
      configureButton = new JButton(GuiLocalization.getInstance().getString(
              "com.dratetro.workgroup.gui.view.AvPropertyViewFactory.CustomizeButton")); //$NON-NLS-1$
      
      configureButton.setName(CONFIGURE_BUTTON_NAME);
      configureButton.setEnabled(isConfigureButtonEnabled());
      configureButton.setVisible(isConfigureButtonVisble());
      
      addPropertyChangeListener(new PropertyChangeListener() {      
        public void propertyChange(PropertyChangeEvent evt) {
          configureButton.setEnabled(isConfigureButtonEnabled());
          configureButton.setVisible(isConfigureButtonVisble());
        }      
      });
      
      configureButton.addActionListener(new ConfigureAction());
    }
    return configureButton;
  }

  private UserPropertyModel getUserPropertyModel() {
    return propModel;
  }

  public void setContent(ProjectNode project, List<Node> nodes) {
    setContent(project, nodes, null);
  }

  /**
   * Debounces refreshes: three calls 50 ms apart give one refresh 200 ms after the third. The
   * timer fires on the event thread, which satisfies the assertion in refreshView.
   */
  public void setContent(ProjectNode project, List<Node> nodes, final ContentListener listener) {
    this.project = project;
    this.listener = listener;
    this.nodes = nodes;

    if (setContentTimer != null) {
      setContentTimer.stop();
    }

    setContentTimer = new Timer(200, new ActionListener() {
      
      public void actionPerformed(ActionEvent e) {
        setContentInternal(getProject(), getNodes(), listener);        
      }
    });
    setContentTimer.setRepeats(false);
    setContentTimer.start();
  }

  /**
   * refreshView reads the current fields through getProject and getNodes rather than these
   * arguments.
   */
  private void setContentInternal(ProjectNode project, List<Node> nodes, ContentListener listener) {    
    refreshView();
  }
  
  public synchronized List<Node> getNodes() {
    return nodes;
  }

  /**
   * Refreshes with the same list only when every updated node is on display: showing [a, b], an
   * update of [a] refreshes, but [a, c] does not. An empty update or no content is ignored.
   */
  public synchronized void handleNodesUpdated(List<Node> updatedNodes) {
    
    if (getNodes() == null || updatedNodes.size() == 0) {
      return;
    }

    List<Node> currentNodes = getNodes();

    // If the current nodes contain all of the updated nodes, the content is refreshed.
    if (currentNodes.containsAll(updatedNodes)) {
      setContent(getProject(), getNodes(), listener);
    }

  }

  /**
   * When every current node is removed, the nodes are set to null and the panel clears; an empty
   * current list always takes this branch. Otherwise a copy without the removed nodes is set:
   * current [a, b, c] with removed [b, d] gives [a, c].
   */
  public synchronized void handleNodesRemoved(List<Node> removedNodes) {

    if (getNodes() == null) {
      // property view has no content, so well, we can't handle the removed nodes.
      return;
    }

    ProjectNode project = getProject();

    List<Node> currentNodes = getNodes();

    // If the list of removed nodes contains all of the current nodes, the content is cleared.
    if (removedNodes.containsAll(currentNodes)) {
      setContent(project, null, listener);
    } else {
      // Otherwise only the removed nodes are taken out of the current nodes.

      int oldSize = currentNodes.size();

      List<Node> newNodes = new ArrayList<Node>(currentNodes);

      Iterator<Node> iterator = removedNodes.iterator();

      while (iterator.hasNext()) {
        Node removedNode = iterator.next();
        // Nodes that are not on display are skipped; List.remove drops only the first equal
        // element.
        int index = currentNodes.indexOf(removedNode);
        if (index >= 0) {
          newNodes.remove(removedNode);
        }

      }
      
      // setContent runs only when at least one node was really taken out, which avoids a needless
      // refresh.
      if (oldSize > newNodes.size()) {
        setContent(project, newNodes, listener);
      }
    }
  }
  
  public synchronized ProjectNode getProject() {
    return project;
  }

  /**
   * Must run on the event thread. The configure button is hidden and disabled until a worker's
   * finished() restores it, so it is never used against a model that is still loading.
   */
  public void refreshView() {
    DebugUtilities.assertIsGuiThread();
    
    setConfigureButtonEnabled(false);
    setConfigureButtonVisble(false);
    
    // Interrupting the old worker is not enough on its own; its finished() still runs, and the
    // identity check there drops its results.
    if (contentInitializer != null) {
      contentInitializer.interrupt();
    }
    
    final List<Node> nodes = getNodes();
    final ProjectNode newProject = getProject();

    // setModel(null) installs an empty model and reports contentInitializationFailed to the
    // listener.
    if (newProject == null || !newProject.isConnected() || nodes == null) {
      setModel(null);
      
    } else {
      if (nodes.size() > MAX_EVALUATION_SIZE) {
        setMultiSelectionModel();
        
      } else {
        setLoadingModel();
        contentInitializer = new ContentInitializer(newProject, nodes);
        contentInitializer.start();
      }
    }      
    
    // Pending edits belong to the previous content, so they are discarded whatever branch was
    // taken.
    getChangeCollector().cancelChanges(); 
    
  }

  private void setMultiSelectionModel() {
    multiSelectionModel = setTemporaryModel(multiSelectionModel, MULTI_SELECTION);
  }

  private void setLoadingModel() {
    loadingModel = setTemporaryModel(loadingModel, LOADING);
  }

  /**
   * Does nothing and returns the cache when there is no current model, or when there are no
   * pending edits and the placeholder is already on display. A new placeholder is built when none
   * is cached, when the displayed rows differ, or when edits exist. super.setModel is used so that
   * the content listener is not told about placeholders.
   */
  private PropertyPanelModel setTemporaryModel(PropertyPanelModel tempModel, Object tempValue) {
    PropertyPanelModel oldModel = getModel();
    
    if (oldModel == null || (!getChangeCollector().hasChanges() && oldModel == tempModel)) {
      return tempModel;
    }

    if (tempModel == null || hasPropertiesChanged(oldModel, tempModel) 
            || getChangeCollector().hasChanges()) {
      tempModel = new TemporaryPropertyPanelModel(oldModel, tempValue);
    }      

    super.setModel(tempModel);
    return tempModel;
  }

  /**
   * Compares by row count and by identity of the PropertyItem at each position; the same items in
   * the same order give false, even if the values differ.
   */
  private boolean hasPropertiesChanged(PropertyPanelModel oldModel, PropertyPanelModel newModel) {
    if (oldModel.getSize() != newModel.getSize()) {
      return true;
    }
    Iterator<PropertyResult> oldIter = oldModel.iterator();
    Iterator<PropertyResult> newIter = newModel.iterator();
    
    while (oldIter.hasNext() && newIter.hasNext()) {
      PropertyResult oldResult = oldIter.next();
      PropertyResult newResult = newIter.next();
      if (oldResult.getPropertyItem() != newResult.getPropertyItem() ) {
        return true;
      }
    }
    
    return false;
  }


  /**
   * Lazily creates the apply panel, bound to the shared change collector.
   */
  private synchronized ApplyPanel getApplyPanel() {
    if (applyPanel == null) {
      applyPanel = new ApplyPanel(this, getChangeCollector());      
    }
    return applyPanel;
  }

  private void uninstallApplyPanel() {
    // getApplyPanel creates the panel if it never existed; its parent is then null and only the
    // listener is detached.
    ApplyPanel panel = getApplyPanel();
    Container parent = panel.getParent();
    if (parent != null) {
      parent.remove(panel);
      parent.validate();
      parent.repaint();
    }
    
    if (changeListener != null) {
      getChangeCollector().removeChangeListener(changeListener);
      changeListener = null;
    }
  }


  

  private void installApplyPanel() {
    if (changeListener != null) {
      return;
    }
    
    JRootPane rootPane = getRootPane(); 

    if (rootPane != null) {
      JLayeredPane layeredPane = rootPane.getLayeredPane();
      // APPLY_PANEL_LAYER places the panel above the normal content of the root pane instead of
      // inside this panel's layout.
      layeredPane.add(getApplyPanel(), APPLY_PANEL_LAYER);

      rootPane.revalidate();
      rootPane.repaint();

      changeListener = new ApplyChangeListener(rootPane, layeredPane);
      getChangeCollector().addChangeListener(changeListener);
    }
  }

  /**
   * Keeps the old rows' property items so the layout stays stable, but sets every value to the
   * placeholder, such as LOADING or MULTI_SELECTION.
   */
  private static class TemporaryPropertyPanelModel extends PropertyPanelModel {
    
    public TemporaryPropertyPanelModel(PropertyPanelModel oldModel, Object tempValue) {
      for (int i = 0; i < oldModel.getSize(); i++) {
        PropertyItem<?> item = oldModel.getPropertyResult(i).getPropertyItem();
        PropertyResult tempResult = new PropertyResult(item);
        tempResult.setValue(tempValue);
        add(tempResult);
      }
    }    
  }

  /**
   * A null model becomes an empty one, but the listener still sees the difference: success for a
   * real model, failure for null.
   */
  @Override
  public void setModel(PropertyPanelModel model) {
    super.setModel(model != null ? model : new PropertyPanelModel());
    
    if (listener != null) {
      if (model != null) {
        listener.contentInitialized();
      } else {
        listener.contentInitializationFailed();
      }
    }
  }

  /**
   * Fires only on a real change, and the listener from getConfigureButton applies the new value.
   */
  private void setConfigureButtonVisble(boolean configureVisisble) {
    
    if (this.configureVisisble != configureVisisble) {
      this.configureVisisble = configureVisisble;
      firePropertyChange("configureButtonVisble", !configureVisisble, configureVisisble);
    }
  }

  private boolean isConfigureButtonVisble() {
    return configureVisisble;
  }

  private void setConfigureButtonEnabled(boolean configureEnabled) {
    
    if (this.configureEnabled != configureEnabled) {
      this.configureEnabled = configureEnabled;
      firePropertyChange("configureButtonEnabled", !configureEnabled, configureEnabled);
    }
  }

  private boolean isConfigureButtonEnabled() {
    return configureEnabled;
  }

  /**
   * Runs in background workers. The order matters: layout properties are added after the load,
   * then sorting and updating the enabled set give the list that getEnabledPropertyItems returns.
   */
  private void loadPropertyModel(ProjectNode project) throws CommandFailedException {
    propModel.loadModel(project);
    
    List<PropertyItem<?>> layoutProperties = PropertyLayoutFactory.getLayoutProperties(project);
    propModel.addAll(layoutProperties, true);
    
    propModel.sort();
    propModel.updatedEnabledProperties();    
  }
  
  /**
   * Accepts version control files that are not links. It needs no extra property keys, so getKeys
   * is empty.
   */
  final class FileFilter implements NodeFilter {

   
    public boolean accept(Node node) throws CommandFailedException {
      if (node instanceof VersionControlFileNode) {
        if (!(node instanceof LinkNode)) {
          return true;
        }
      }
      return false;
    }

   
    public Collection<PropertyKey> getKeys() {
      return Collections.emptyList();
    }
    
  }
  
  
  /**
   * Builds the property results off the event thread on CONTENT_INIT_QUEUE and installs them from
   * finished().
   */
  final class ContentInitializer extends AvidSwingWorker<List<PropertyResult>> {
    
    private final ProjectNode project;
    
    private final Map<Node,PropertyMap> nodePropertyMapMap;
    
    private final List<Node> nodes;
    
    /**
     * Used when a property has no cumulator of its own; its failures become MULTI_SELECTION rather
     * than errors.
     */
    private final Cumulator<Object> defaultCumulator; 

    private final NodeFilter displayFilePropertiesFilter = new FileFilter();

    private ContentInitializer(ProjectNode project, List<Node> nodes) {
      super(CONTENT_INIT_QUEUE);
      // Runs on the event thread in refreshView, so the configure action sees false until
      // construct recomputes the flag.
      displayFileProperties = false;
      if (project == null) {
        throw new NullPointerException("project");
      }      
      if (nodes == null) {
        throw new NullPointerException("nodes");
      }      
      this.project = project;
      this.defaultCumulator = new EqualsCumulator();
      this.nodes = nodes;
      this.nodePropertyMapMap = new HashMap<Node,PropertyMap>();
    }
    
    private boolean isConnected() {
      return project.getConnection().getStatus() == Connection.Status.CONNECTED;
    }

    /**
     * While connected, the model is reloaded and file mode swaps the user's enabled properties for
     * the default asset properties of these nodes. When disconnected, the enabled items from the
     * last load are evaluated.
     */
    public List<PropertyResult> construct() throws Exception {
      List<PropertyResult> propertyResults = null;
      if (isConnected()) {      
        
        displayFileProperties = displayFileAssetPropertys(nodes);
        
        loadPropertyModel(project);
        
        if (displayFileProperties) {
          List<PropertyItem<?>> list = PropertyLayoutFactory.getDefaultAssetProperties(
                  nodes, propModel);
          return calculateAllValues(list);
        }
      }
      propertyResults = calculateAllValues(propModel.getEnabledPropertyItems());
      return propertyResults;
    }
    


    /**
     * Changes are cancelled even for stale workers. A null result installs no model and so reports
     * failure; the configure button comes back only for the current worker.
     */
    public void finished() {
      getChangeCollector().cancelChanges();
      if (this != contentInitializer) {
        // Ignore results from any earlier instantiation
        return;
      }
      
      List<PropertyResult> results = get();
      PropertyPanelModel model = null;
      if (results != null) {
        model = new PropertyPanelModel();
        model.add(results);
      }

      setModel(model);
      setConfigureButtonEnabled(true);
      setConfigureButtonVisble(true);
    }  
    
    /**
     * Connection-not-open errors are dropped silently; all others go to the panel's own handler.
     */
    @Override
    protected void displayException(Throwable ex) {
      if (!(ex instanceof ConnectionNotOpenException)) {
        AvPropertyPanel.this.displayException(ex);
      }
    }
    
    /**
     * All nodes must pass the filter, so an empty list returns true.
     */
    private boolean displayFileAssetPropertys(List<Node> nodes) throws CommandFailedException {
      for (Node node : nodes) {
        if (!displayFilePropertiesFilter.accept(node)) {
          return false;
        }
      }
      return true;
    }
    
    /**
     * Union of the keys of every property's attribute plus the effective-permission keys, so one
     * prefetch serves both the values and canEdit. The set removes duplicate keys.
     */
    private Collection<PropertyKey> getPrefetchKeys(List<PropertyItem<?>> props) {
      Set<PropertyKey> prefetchKeys = new HashSet<PropertyKey>();
      for (PropertyItem<?> item : props) {
        NodeAttribute<?> attribute = item.getAttributeInfo().getNodeAttribute();
        prefetchKeys.addAll(attribute.getKeys());
      }
      prefetchKeys.addAll(EffectivePermissionsAttribute.getInstance().getKeys());
      return Collections.unmodifiableSet(prefetchKeys);
    }
    
    /**
     * Prefetches once for all nodes, then combines the values for each property in the given
     * order. Only the first UserPropertyItem is flagged as the first custom property.
     */
    private List<PropertyResult> calculateAllValues(List<PropertyItem<?>> props) throws CommandFailedException, OperationVetoException {
      
      Collection<PropertyKey> keys = getPrefetchKeys(props);
      
      List<PropertyResult> results = new ArrayList<PropertyResult>(props.size());
      boolean isFirstUserProp = true;

      Map<Node,PropertyPrefetch> prefetchedResult = resolveProperties(nodes, keys);
      
      for (PropertyItem<?> prop : props) {
        
        PropertyResult res = loopNodes(prop, prefetchedResult);
        if (isFirstUserProp) {
          // Only the first custom property needs to set this.
          if (prop instanceof UserPropertyItem) {
            res.setFirstCustomProperty(true);
            isFirstUserProp = false;
          }
        }
        
        results.add(res);
      }
      return Collections.unmodifiableList(results);
    }
    
    /**
     * Visits each node once, reading the prefetched keys and running the permission commands, and
     * returns a map from node to its prefetch.
     */
    private Map<Node, ContentInitializer.PropertyPrefetch> resolveProperties(List<Node> nodes, final Collection<PropertyKey> keys) throws OperationVetoException, CommandFailedException {
      NodeGenerator generator = NodeListNodeCollection.createPrefetchGenerator(nodes, keys);
      
      GeneratorResult<PropertyPrefetch> result = generator.foreach(ResponseHandler.NULL_RESPONSE_HANDLER, new AbstractVisitorCommand<PropertyPrefetch>() {

        public void visitNode(Node node) throws CommandFailedException, OperationVetoException {
          PropertyMap map = node.properties().getAll(keys);
          boolean canEdit = canEdit(node);
          setResult(new PropertyPrefetch(map, canEdit));
        }
      });

      return result.results();
    }
    
    private class PropertyPrefetch {
      
      private final PropertyMap map;
      
      private final boolean canEdit;
      
      private PropertyPrefetch(PropertyMap map, boolean canEdit) {
        this.map = map;
        this.canEdit = canEdit;
      }

      public PropertyMap getMap() {
        return map;
      }

      public boolean isCanEdit() {
        return canEdit;
      }

    }
    
   

    /**
     * canEdit is the AND of all nodes, so one read-only node makes the whole property read-only.
     * With an empty map the loop never runs and the result keeps its initial value.
     */
    private PropertyResult loopNodes(PropertyItem<?> property, Map<Node, ContentInitializer.PropertyPrefetch> prefetchedResult) throws CommandFailedException, OperationVetoException {
      Cumulator cumulator = property.getCumulator();

      PropertyResult result = PropertyPanelModel.createResult(property);

      boolean canEdit = true;
      for (PropertyPrefetch prefetch : prefetchedResult.values()) {
        canEdit &= prefetch.isCanEdit();
      }

      try {
        // Stops early once values diverge, since MULTI_SELECTION cannot change back. canEdit is
        // the flags of all nodes combined.
        for (Map.Entry<Node, PropertyPrefetch> data : prefetchedResult.entrySet()) {
          // With the default cumulator, values A, A, B fail on B, become MULTI_SELECTION, and the
          // next pass stops here.
          Object currentValue = result.getValue();
          if (currentValue == MULTI_SELECTION) {
            break;
          }

          Node node = data.getKey();
          PropertyPrefetch preftechedData = data.getValue();
          PropertyMap propertyMap = preftechedData.getMap();

          result.setCanEdit(canEdit);

          Object value = calculateValue(property.getAttributeInfo(), node, propertyMap);

          // A property's own cumulator failure is wrapped so the outer catch can tell it apart
          // from real command failures.
          try {
            Object cumulativeValue = cumulateValue(cumulator, value, currentValue);
            result.setValue(cumulativeValue);
          } catch (CumulateException e) {
            throw new CommandFailedException(e);
          }
        }
      } catch (CommandFailedException ex) {
        // Cumulation errors are logged, shown to the user, and end as NOT_SET; other command
        // failures propagate to the worker.
        if (ex.getCause() instanceof CumulateException) {
          CumulateException ce = (CumulateException)ex.getCause();
          Logger.getLogger(AvPropertyPanel.class.getName()).log(Level.SEVERE, "", ce);
          ShowMessageDialogInvoker.handleException(ce);
          result.setValue(NOT_SET);
          return result;
        } else {
          throw ex;
        }
      }
      // Only Long values are converted; placeholders such as MULTI_SELECTION or NOT_SET pass
      // through unchanged.
      if (property.getAttributeInfo().getNodeAttribute().getType() == Instant.class) {
        // need to convert the actual value from db time to real time
        Object resultValue = result.getValue();
        if (resultValue instanceof Long) {
          result.setValue(JXDKUtilities.fromServerTime(resultValue.toString()));
        }
      }
      return result;
    }


    /**
     * Needs WRITE_ATTRIBUTES or WRITE_USER_ATTRIBUTES on the node and also the sitewide
     * CAN_MODIFY_PROPERTIES_IN_ACCESS on its project; without write permission the sitewide query
     * is skipped.
     */
    private boolean canEdit(Node node) throws CommandFailedException, OperationVetoException {
      Set<Permission> permissions = GetHighestWritePermissionsCommand.create().execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
      boolean hasWriteAttributesPermission = permissions.contains(Permission.WRITE_ATTRIBUTES) || permissions.contains(Permission.WRITE_USER_ATTRIBUTES);
      if (hasWriteAttributesPermission) {
        ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
        Set<SitewidePermission> sitewidePermissions = GetEffectiveSitewidePermissionsCommand.create().execute(ResponseHandler.NULL_RESPONSE_HANDLER, projectNode);
        return sitewidePermissions.contains(SitewidePermission.CAN_MODIFY_PROPERTIES_IN_ACCESS);
      }
      return hasWriteAttributesPermission;      
    }

    /**
     * Reads the attribute from the prefetched map and passes it through the attribute's value
     * mutator; a null result maps to NOT_SET.
     */
    private Object calculateValue(AttributeInfo attributeInfo, Node node,
            PropertyMap propertyMap) throws CommandFailedException {
      
      ProjectNode projectNode = JXDKUtilities.getProjectNode(node);
      if ((projectNode != null) && !projectNode.isConnected()) {
        return NOT_SET;
      }
      
      if ((node instanceof DbNode) && ((DbNode)node).getHandle().equals(Handle.INVALID_HANDLE)) {
        return NOT_SET;
      }
      
      Object value = attributeInfo.getValueMutator()
              .mutate(attributeInfo.getNodeAttribute().getInternal(node, propertyMap, null), node);
      
      return value == null ? NOT_SET : value;
    }

    /**
     * A null resultValue marks the first node, whose value is taken as is. NOT_SET is not null, so
     * it takes part in later cumulation like any other value.
     */
    private Object cumulateValue(Cumulator<Object> cumulator,
            Object value, Object resultValue) throws CumulateException {

      if (resultValue == null) {
        return value;
      }

      if (cumulator != null) {
        return cumulator.cumulate(resultValue, value);
      }

      try {
        return defaultCumulator.cumulate(resultValue, value);
      } catch (CumulateException ex) {
        // values differ, shown as a multi selection
      }

      return MULTI_SELECTION;
    }  
  }
  
  /**
   * Listens to the change collector. A cancel event hides the apply panel; any other event hands
   * the current nodes to the collector, shows the panel and repositions it.
   */
  private class ApplyChangeListener implements PropertyChangeListener {

    private final JRootPane rootPane;
    private final JLayeredPane layeredPane;

    public ApplyChangeListener(JRootPane rootPane, JLayeredPane layeredPane) {
      this.rootPane = rootPane;
      this.layeredPane = layeredPane;
      addResizeDetection();
    }

    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("CHANGE_COLLECTOR_CHANGES_CANCELLED_PROPERTY")) {
        applyPanel.setVisible(false);

        rootPane.revalidate();
        rootPane.repaint();
        return;
      }

      getChangeCollector().setNodes(AvPropertyPanel.this.getNodes());
      getApplyPanel().setVisible(true);
      adjustPosition();
    }

    /**
     * Runs from the constructor and hooks the panel's parent, so the strip follows the parent's
     * size.
     */
    public void addResizeDetection() {
      JComponent parent = (JComponent)getParent();
      parent.addComponentListener(new ComponentListener() {

        public void componentResized(ComponentEvent e) {
          adjustPosition();
        }

        public void componentMoved(ComponentEvent e) {
        }

        public void componentShown(ComponentEvent e) {
        }

        public void componentHidden(ComponentEvent e) {
        }
      });
    }

    /**
     * Places the apply panel along the bottom of the parent's inner area,
     * in the coordinates of the layered pane.
     **/
    private void adjustPosition() {
      // Example: parent on screen at (100, 200) with inner area (2, 2, 300, 400) gives y = 2 + 400
      // - 36 + 200 = 566. With the layered pane at (90, 150), y = 566 - 146 = 420, x = 100 - 95 =
      // 5 and width = 304.
      JComponent parent = (JComponent)getParent();

      if ((parent == null) || !parent.isShowing()) {
        return;
      }

      Point locationOnScreen = parent.getLocationOnScreen();
      Rectangle rectangle = new Rectangle();
      SwingUtilities.calculateInnerArea(parent, rectangle);

      Rectangle newBounds = new Rectangle(rectangle);
      newBounds.height = 36;
      newBounds.y = rectangle.y + rectangle.height - newBounds.height + locationOnScreen.y;
      newBounds.x = locationOnScreen.x;

      Point offset = layeredPane.getLocationOnScreen();
      newBounds.y -= offset.y - 4;
      newBounds.x -= offset.x + 5;
      newBounds.width += 4;

      ApplyPanel applyPanel = getApplyPanel();
      applyPanel.setBounds(newBounds);

      applyPanel.revalidate();
      applyPanel.repaint();
      rootPane.revalidate();
      rootPane.repaint();
    }
  }


  /**
   * Chain: load the model in the background, show the dialog, save on OK, then refresh.
   */
  private class ConfigureAction implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      new LoadPropertyModelJob().start();
    }

    /**
     * Refreshing after the save re-evaluates the nodes with the new property configuration.
     */
    private class SaveModelJob extends AvidSwingWorker<Void> {

      @Override
      public Void construct() throws Exception {
        getUserPropertyModel().saveModel(getProject());
        return null;
      }

      @Override
      public void finished() {
        refreshView();
      }
    }
    
    /**
     * Runs on the property model queue; it calls flushAll on the project's properties before
     * reloading so the dialog reflects a fresh read.
     */
    private class LoadPropertyModelJob extends AvidSwingWorker<Void> {
      
      public LoadPropertyModelJob() {
        super(AvPropertyModel.PROPERTYMODEL_QUEUE_ID);
      }
      
      @Override
      public Void construct() throws Exception {
        ProjectNode project = getProject();
        if (project != null && project.isConnected()) {
          project.properties().flushAll();
          loadPropertyModel(project);
        }
        return null;
      }
      
      @Override
      public void finished() {
        
        Frame frame = DialogUtilities.getFrame(AvPropertyPanel.this);
        CustomizePropertiesDialog dialog;
        
        // Uses the flag from the last ContentInitializer, which is false while a load is in
        // progress.
        if (displayFileProperties) {
          // This case is where the nodes are all files.
          //
          dialog = startFilePropertyDialog(frame);
        } else {          
          dialog = new CustomizePropertiesDialog(getProject(), 
                  frame,
                  getUserPropertyModel(), 
                  getUserPropertyModel().getSystemProperties(),
                  getUserPropertyModel().getUserProperties(),
                  null,
                  CustomizePropertiesDialog.ViewType.OBJECT_INSPECTOR);
        }
          
        if (dialog.showDialog(AvPropertyPanel.this) == JOptionPane.OK_OPTION) {
          new SaveModelJob().start();
        }
      }

      /**
       * Create a file property dialog from the non-user properties currently
       * shown in the panel, sorted with the model's comparator.
       *
       * @param frame    The parent frame for the dialog.
       *
       * @return  The newly created dialog.
       */
      private CustomizePropertiesDialog startFilePropertyDialog(Frame frame) {
        // The set removes duplicate items; user properties are left out because they are passed
        // separately.
        Set<PropertyItem<?>> foundProperties = new HashSet<PropertyItem<?>>();
        int size = getModel().getSize();

        for (int idx=0; idx<size; ++idx) {
          PropertyResult result = getModel().getPropertyResult(idx);
          PropertyItem<?> propertyItem = result.getPropertyItem();
          if (!(propertyItem instanceof UserPropertyItem)) {
            foundProperties.add(propertyItem);
          }
        }

        List<PropertyItem<?>> fileProperties = new ArrayList<PropertyItem<?>>(foundProperties);
        // Sorting restores a stable order, since HashSet iteration order is undefined.
        Collections.sort(fileProperties, getUserPropertyModel().getComparator());

        CustomizePropertiesDialog dialog = new CustomizePropertiesDialog(getProject(), 
                                    frame, getUserPropertyModel(), 
                                    fileProperties,
                                    getUserPropertyModel().getUserProperties(), 
                                    null,
                                    CustomizePropertiesDialog.ViewType.OBJECT_INSPECTOR_FILE_MODE);
        return dialog;
      }

    }
  }

  /**
   * Callbacks come from setModel: a real model gives contentInitialized and a null model gives
   * contentInitializationFailed, including when refreshView clears the panel.
   */
  public interface ContentListener extends EventListener {
    
    void contentInitialized ();
    
    void contentInitializationFailed ();
  }
}
