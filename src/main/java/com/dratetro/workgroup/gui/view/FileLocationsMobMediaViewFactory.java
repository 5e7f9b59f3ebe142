/*
 * Builds an inspector view that lists the media files behind one selected database node,
 * optionally merged with file details from a media indexer. Selection events reach
 * ViewUpdateListener, which decides the view's visibility from the node's forward MIME type and
 * hands the node to an UpdateWorker. That worker swaps saved pane state when the project changes,
 * then has the FileLocationsNodeSwitchPane refresh, which runs a SetProducerJob in the background
 * to fetch mob media and install a node producer. OverlayHandlingListener drives the busy cursor
 * and the empty-table overlay around each production, and ShowHideMIFileInfoAction toggles the
 * indexer columns and triggers a new refresh.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.application.EditorApplication;
import com.dratetro.workgroup.media.util.UMID;
import com.dratetro.workgroup.abplugins.util.AvUtil;
import com.dratetro.workgroup.abplugins.util.DefaultMediaIndexerConnection;
import com.dratetro.workgroup.abplugins.util.FileLocator;
import com.dratetro.workgroup.abplugins.util.FileMobStatus;
import com.dratetro.workgroup.abplugins.util.FileMobStatusEx;
import com.dratetro.workgroup.abplugins.util.MediaIndexerConnection;
import com.dratetro.workgroup.abplugins.util.QualityManagerLookup;
import com.dratetro.workgroup.gui.switchpane.AvNodeSwitchPane;
import com.dratetro.workgroup.gui.switchpane.DefaultSwitchPaneViewHeader;
import com.dratetro.workgroup.util.InterplayUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.table.TableModel;

import net.jini.config.ConfigurationException;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeDataSupport;
import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.components.NodeOverlayComponent;
import net.lorrerel.GUI.menu.DefaultMenuFactory;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeListNodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.switchpane.SwitchPaneMonitor;
import net.lorrerel.GUI.switchpane.SwitchPaneView;
import net.lorrerel.GUI.switchpane.ViewPreset;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.GUI.vcf.factory.AbstractViewFactory;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.GUI.vcf.view.NodeViewContentHandler;
import net.lorrerel.GUI.vcf.view.ObjectInspectorViewContentHandler;
import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.MediaNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.GetMobMediaCommand;
import net.lorrerel.JXDK.connection.AbMobMediaNode;
import net.lorrerel.JXDK.connection.ConnectionNotOpenException;
import net.lorrerel.common.StringUtilities;
import net.lorrerel.common.job.Dispatchers;
import net.lorrerel.wghelpers.timecode.TimeCode;

/**
 * View factory creating the file locations overview of a node's media.
 */
public class FileLocationsMobMediaViewFactory extends AbstractViewFactory {

  /**
   * Names given through setName to the view panel, the table pane and its header.
   */
  final static String PANEL_NAME = "object.inspector.file.locations.tab";
  final static String TABLE_NAME = "object.inspector.file.locations.table";
  final static String HEADER_NAME = "object.inspector.file.locations.view.header";
  /**
   * Localized texts are resolved once when the class loads; the lookup text is used for a
   * ConfigurationException in a cause chain, the retrieve text for any other indexer failure.
   */
  static final String MI_LOOKUP_ERROR = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.FileLocationsMobMediaViewFactory.MILookup.Error");
  static final String MI_FILE_INFO_RETRIEVE_ERROR = GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.FileLocationsMobMediaViewFactory.MIFileInfoRetrieve.Error");


  private static final Logger LOG = Logger.getLogger(FileLocationsMobMediaViewFactory.class.getName());

  public FileLocationsMobMediaViewFactory(ViewInfo viewInfo) {
    super(viewInfo);
  }

  /**
   * creates the view header
   * 
   * @param switchPane the switchpane we should design the header for
   * @return the created header component
   */
  protected DefaultSwitchPaneViewHeader createHeader(AvNodeSwitchPane switchPane) {
    return FileLocationsViewFactoryUtil.createViewHeader(switchPane);
  }

  /**
   * Creates and configures the file locations panel
   * 
   * @param viewContext context the view will be used in.
   */
  @Override
  public View createView(ViewContext viewContext) {
    NodeView view = new NodeView();
    view.setName(PANEL_NAME);
    // The pane starts with an empty attribute model; the real columns are installed at the end of
    // createView through setViewModel, after listeners and the header are set up.
    FileLocationsNodeSwitchPane switchPane = new FileLocationsNodeSwitchPane(new AttributeInfoModel(Collections.emptyList()), "FileLocationsMobMediaViewFactory");
    switchPane.setName(TABLE_NAME);

    // Installs a keyboard action that does nothing as the pane's default key action.
    switchPane.setDefaultKeyBoardAction(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Do nothing
      }
    });

    switchPane.setPopupBuilder(FileLocationsViewFactoryUtil.createPopupBuilder());

    // event id used for "go to" selection events
    switchPane.setNodeSelectionEventId(100);
    switchPane.registerOnSelectionManager();
    // A null node filter is passed before SwitchPaneMonitor ties the pane to the view.
    switchPane.setNodeFilter(null);
    SwitchPaneMonitor.register(view, switchPane);

    DefaultSwitchPaneViewHeader header = FileLocationsViewFactoryUtil.createViewHeader(switchPane);
    header.setName(HEADER_NAME);

    view.setViewHeader(header);
    // Selection content reaches the pane through this handler, which turns each event into a
    // DbNode and starts the background update.
    view.setContentHandler(new ViewUpdateListener(switchPane));
    view.setViewName(getViewInfo().getName());
    view.getContentPane().add(switchPane);
    // The view starts hidden; evaluateEvent marks it visible only for a single node whose forward
    // MIME type is accepted.
    view.setViewVisible(false);

    // Double-clicking a row runs the goto action built from the view and the pane's selection
    // model.
    Action gotoAction = new ShowNodeAction(view, switchPane.getNodeSelectionModel());
    switchPane.addDoubleClickListener(gotoAction, false);
    switchPane.setViewModel(FileLocationsViewFactoryUtil.createAttributeInfoModel());

    return view;
  }

  /**
   * Turns content events into a DbNode and starts an UpdateWorker per accepted node; lastProject
   * and updatingWorker persist across events so that a change of project can be detected by
   * identity.
   */
  private static class ViewUpdateListener extends ObjectInspectorViewContentHandler<DbNode> {

    private ProjectNode lastProject;
    private UpdateWorker updatingWorker;
    private final FileLocationsNodeSwitchPane switchPane;

    public ViewUpdateListener(FileLocationsNodeSwitchPane switchPane) {
      this.switchPane = switchPane;
    }

    @Override
    protected void setContent(DbNode content) {
      updateModel(content);
    }

    @Override
    protected DbNode evaluateEvent(ContentHandlerEvent event) throws NodeViewContentHandler.EventVetoException {
      // Rejected events are vetoed by throwing rather than by returning null content.
      if (!shouldEventHandled(event)) {
        throw new NodeViewContentHandler.EventVetoException();
      }

      List<Node> nodes = event.getNodes();
      // Visibility defaults to false, so multi-selections, non-DbNode selections, disconnected
      // projects and nodes without a forward MIME type all leave the view hidden.
      event.setViewShouldBeVisible(false);

      DbNode node = null;
      // Only a selection of exactly one DbNode yields content; for two nodes, or one non-DbNode,
      // node stays null and null is returned.
      if (nodes.size() == 1 && nodes.get(0) instanceof DbNode) {
        node = (DbNode) nodes.get(0);
        // A disconnected project node gives null content with the view hidden.
        if (node instanceof ProjectNode && !node.isConnected()) {
          return null;
        }

        try {
          String mt = node.properties().getString(PropertyKey.MIMETYPE_FORWARD, null);
          // With a forward MIME type present, the view shows only if that type is in the accepted
          // set; a null type keeps the false set above.
          if (mt != null) {
            event.setViewShouldBeVisible(FileLocationsViewFactoryUtil.getAcceptedMimeTypes().contains(mt));
          }
        } catch (CommandFailedException ex) {
          // Property read failures are handed to the base handler, whose result becomes the
          // content.
          return handleCommandFailedException(event, ex);
        }
      }

      return node;
    }

    private void updateModel(DbNode workingNode) {
      // Clears the table first so rows of the previous node do not remain while the new node is
      // resolved.
      switchPane.setProducer(new EmptyNodeProducer());
      if (null == workingNode) {
        return;
      }

      ProjectNode newProject = null;
      try {
        newProject = JXDKUtilities.getProjectNode(workingNode);
      } catch (CommandFailedException e) {
        // A failed lookup is only logged at FINE; the null project then leads to an empty table
        // below.
        LOG.log(Level.FINE, "Could not resolve project node from node " + workingNode + ". " + "Node has been removed or belongs to a project that has been disconnected.", e);
      }
      // No project or a disconnected one leaves the table empty, with lastProject and any running
      // worker left as they are.
      if (newProject == null || !newProject.isConnected()) {
        switchPane.setProducer(new EmptyNodeProducer());
        return;
      }

      boolean updatePaneModel = false;
      // Projects are compared by identity; only a different project object sets updatePaneModel
      // and interrupts the running worker, so selecting another node in the same project starts a
      // second worker without stopping the first.
      if (newProject != lastProject) {
        lastProject = newProject;
        updatePaneModel = true;
        if (updatingWorker != null) {
          updatingWorker.interrupt();
        }
      }

      // A worker starts for every non-null node with a connected project, even when the project is
      // unchanged.
      updatingWorker = new UpdateWorker(workingNode, lastProject, updatePaneModel, switchPane);
      updatingWorker.start();
    }
  }

  /**
   * Runs the project state swap off the calling thread, then sets the working node and refreshes
   * the pane in finished.
   */
  private static class UpdateWorker extends AvidSwingWorker<Boolean> {
    private final DbNode workingNode;
    private final boolean updatePaneModel;
    private final FileLocationsNodeSwitchPane switchPane;

    UpdateWorker(DbNode workingNode, ProjectNode projectNode, boolean updatePaneModel, FileLocationsNodeSwitchPane switchPane) {
      this.workingNode = workingNode;
      this.switchPane = switchPane;
      this.updatePaneModel = updatePaneModel;
    }

    @Override
    public Boolean construct() throws Exception {
      if (updatePaneModel) {
        // The pane's workingNode is still the previous node here, because setWorkingNode runs only
        // in finished; updateStateForProject depends on that to compare the old and new projects.
        switchPane.updateStateForProject(workingNode);
      }
      return updatePaneModel;
    }

    @Override
    public void finished() {
      // The working node must be set before refreshView, which reads it to find the project and
      // the media to fetch.
      switchPane.setWorkingNode(workingNode);
      switchPane.refreshView();
    }
  }

  /**
   * Holds the node currently shown and the latest media loading job; each refresh replaces the job
   * and interrupts the previous one.
   */
  private static class FileLocationsNodeSwitchPane extends NodeSwitchPane implements Refreshable {
    private DbNode workingNode;
    private AvidSwingWorker<List<? extends MediaNode>> setProducerJob;

    private FileLocationsNodeSwitchPane(AttributeInfoModel model, String name) {
      super(model, name);
      // Automatic state recovery is enabled here, while project-specific state is also stored and
      // restored in updateStateForProject.
      setAutomaticStateRecoveryEnabled(true);
    }

    @Override
    public AttributeInfoModel createAttributeInfoModel(ViewPreset viewPreset) throws CommandFailedException {
      return super.createAttributeInfoModel(viewPreset);
    }

    public void setWorkingNode(DbNode workingNode) {
      this.workingNode = workingNode;
    }

    @Override
    public void updateStateForProject(Node node) throws CommandFailedException {
      // Either lookup may throw CommandFailedException, which propagates out to the calling
      // worker.
      final ProjectNode newProject = JXDKUtilities.getProjectNode(node);
      final ProjectNode oldProject = workingNode == null ? null : JXDKUtilities.getProjectNode(workingNode);
      // State is swapped only when a project is found and differs by identity from the current
      // one; storeState for the old project is queued through SwingTask.invokeLater before
      // restoreState for the new one.
      if (newProject != null && newProject != oldProject) {
        if (oldProject != null) {
          SwingTask.invokeLater(new Runnable() {
            @Override
            public void run() {
              storeState(oldProject);
            }
          });
        }

        SwingTask.invokeLater(new Runnable() {
          @Override
          public void run() {
            restoreState(newProject);
          }
        });
      }
    }

    /**
     * Rebuilds the table for workingNode: clears it, checks that the node's project is still
     * connected, then starts a SetProducerJob whose result replaces the producer.
     */
    public void refreshView() {
      setProducer(new EmptyNodeProducer());
      if (workingNode == null) {
        return;
      }

      ProjectNode projectNode = null;
      try {
        projectNode = JXDKUtilities.getProjectNode(workingNode);
      } catch (CommandFailedException e) {
        LOG.log(Level.FINE, "Could not resolve project node from node " + workingNode + ". " + "Node has been removed or belongs to a project that has been disconnected.", e);
      }
      // A removed or disconnected project leaves the table empty and starts no job.
      if (projectNode == null || !projectNode.isConnected()) {
        // the project of the selected node has been removed or disconnected
        setProducer(new EmptyNodeProducer());
        return;
      }

      if (setProducerJob != null) {
        // The previous job is interrupted whether or not it has finished, since the field is only
        // ever replaced here.
        setProducerJob.interrupt();
      }

      AttributeInfoModel model = getViewModel();
      // The indexer lookup runs only when the current view model holds the MI columns, which
      // ShowHideMIFileInfoAction toggles.
      boolean showMediaIndexerFileInfo = FileLocationsViewFactoryUtil.containMINodeAttributes(model);

      setProducerJob = new SetProducerJob(workingNode, showMediaIndexerFileInfo);
      setProducerJob.start();
    }

    /**
     * Loads the mob media of one node on the default dispatcher; construct returns a media list or
     * null, and finished turns it into the table producer.
     */
    private class SetProducerJob extends AvidSwingWorker<List<? extends MediaNode>> {
      private final DbNode workingNode;
      private final boolean showMediaIndexerFileInfo;
      /**
       * Caches indexer connections per workgroup for the life of this job only; each refresh
       * creates a new job and so a new cache.
       */
      private final Map<String, MediaIndexerConnection> mediaIndexerConnections;

      private SetProducerJob(DbNode workingNode, boolean showMediaIndexerFileInfo) {
        super(Dispatchers.getDefault());
        this.workingNode = workingNode;
        this.showMediaIndexerFileInfo = showMediaIndexerFileInfo;
        mediaIndexerConnections = new HashMap<String, MediaIndexerConnection>();
      }

      @Override
      public List<? extends MediaNode> construct() throws Exception {
        try {
          ProjectNode project = JXDKUtilities.getProjectNode(workingNode);
          // The media command runs on the resolved asset node, while the project comes from the
          // selected node itself.
          AbstractAssetFileNode resolved = InterplayUtil.resolveNode(workingNode);
          setCurrentProject(project);
          GetMobMediaCommand command = GetMobMediaCommand.create();
          // Copied into a mutable ArrayList because addMediaIndexerInfo appends rows for file mobs
          // the command did not return.
          List<MediaNode> media = new ArrayList<MediaNode>(command.execute(ResponseHandler.NULL_RESPONSE_HANDLER, resolved));
          if (showMediaIndexerFileInfo) {
            addMediaIndexerFileInfo(project, resolved, media);
          }
          return media;
        } catch (ObjectNotFoundException e) {
          return null;
        } catch (ConnectionNotOpenException e) {
          return null;
        }
      }

      /**
       * Reports indexer failures as dialogs instead of failing the job, so the media list is still
       * returned, with any rows changed or appended before the failure; interruptions found
       * anywhere in the cause chain are rethrown instead.
       */
      private void addMediaIndexerFileInfo(ProjectNode project, AbstractAssetFileNode resolved, List<MediaNode> media) throws InterruptedCommandException, InterruptedException {
        try {
          addMediaIndexerInfo(project, resolved, media);
        } catch (Exception e) {
          // Walks the cause chain from the outer exception: a CommandFailedException wrapping a
          // ConfigurationException shows the lookup error and stops, while a chain with neither an
          // interruption nor a ConfigurationException runs out to null and shows the generic
          // retrieve error.
          Throwable cause = e;
          do {
            if (cause instanceof InterruptedCommandException) {
              throw (InterruptedCommandException) cause;
            } else if (cause instanceof InterruptedException) {
              throw (InterruptedException) cause;
            } else if (cause instanceof ConfigurationException) {
              ShowMessageDialogInvoker.handleException(new CommandFailedException(MI_LOOKUP_ERROR, cause));
              // The break leaves cause non-null, which skips the generic dialog below.
              break;
            }
            cause = cause.getCause();
          } while (cause != null);

          if (cause == null) {
            ShowMessageDialogInvoker.handleException(new CommandFailedException(MI_FILE_INFO_RETRIEVE_ERROR, e));
          }
        }
      }

      /**
       * Merges indexer file status into the media rows for master mobs only; archive nodes and
       * non-master mobs keep the rows the command returned.
       */
      private void addMediaIndexerInfo(ProjectNode project, DbNode workingNode, List<MediaNode> nodes) throws CommandFailedException, OperationVetoException {
        if (AvUtil.isArchiveNode(workingNode)) {
          return;
        }

        if (!AvUtil.isMasterMob(workingNode)) {
          return;
        }

        // Indexes existing rows by name, because a row whose name equals an indexer file mob id
        // receives that file's columns; with duplicate names only the last row is kept in the map.
        final Map<String, MediaNode> media = new HashMap<String, MediaNode>();
        for (MediaNode node : nodes) {
          media.put(node.getName(), node);
        }

        MediaIndexerConnection connection = getMediaIndexerConnection(workingNode);
        QualityManagerLookup lookup = new QualityManagerLookup(connection);
        Map<UMID, FileMobStatusEx> map = lookup.getFileMobStatusEx(ResponseHandler.NULL_RESPONSE_HANDLER, workingNode);
        // A null map adds nothing, and null entries in it are skipped.
        if (map != null) {
          for (FileMobStatusEx statusEx : map.values()) {
            if (statusEx != null) {
              FileMobStatus status = statusEx.getStatus();
              String fmobid = status.getFileMobId().toString();

              MediaNode mediaNode = media.get(fmobid);
              // An indexed file without a matching row is appended as a new AbMobMediaNode
              // carrying only the indexer properties.
              if (mediaNode == null) {
                mediaNode = new AbMobMediaNode(project, null);
                nodes.add(mediaNode);
              }

              NodeProperties properties = mediaNode.properties();

              FileLocator locator = status.getFileLocator();

              long filesize = status.getFileSize();
              String format = status.getResolution().getDisplayName();
              String track = statusEx.getTrack() + statusEx.getTrackNum();

              float fps = statusEx.getFps();
              boolean dropframe = statusEx.isDropframe();
              long duration = statusEx.getDuration();
              long start = statusEx.getStart();
              // End is start plus duration, e.g. start 1000 and duration 250 give end 1250; all
              // three are then formatted as timecodes with the same fps and drop-frame setting.
              long end = duration + start;
              int audioBitDepth = statusEx.getStatus().getBitDepth();
              long audioSampleRate = statusEx.getStatus().getSampleRate();
              String channelid = statusEx.getChannelid();

              properties.set(FileLocationsViewFactoryUtil.MI_FILE_PATH, locator.getFileLocator());
              properties.set(FileLocationsViewFactoryUtil.MI_FILE_SIZE, StringUtilities.convertToOptimalFileSize(filesize));
              properties.set(FileLocationsViewFactoryUtil.MI_FORMAT, format);
              properties.set(FileLocationsViewFactoryUtil.MI_TRACK, track);
              properties.set(FileLocationsViewFactoryUtil.MI_START, getTimecode(dropframe, start, fps));
              properties.set(FileLocationsViewFactoryUtil.MI_END, getTimecode(dropframe, end, fps));
              properties.set(FileLocationsViewFactoryUtil.MI_DURATION, getTimecode(dropframe, duration, fps));
              properties.set(FileLocationsViewFactoryUtil.MI_FPS, String.valueOf(fps));
              // A bit depth or sample rate of zero or less is shown as an empty cell; a positive
              // value such as 24 becomes "24".
              properties.set(FileLocationsViewFactoryUtil.MI_AUDIO_BIT_DEPTH, audioBitDepth > 0 ? String.valueOf(audioBitDepth) : "");
              properties.set(FileLocationsViewFactoryUtil.MI_AUDIO_SAMPLE_RATE, audioSampleRate > 0 ? String.valueOf(audioSampleRate) : "");
              properties.set(FileLocationsViewFactoryUtil.MI_CHANNEL_ID, channelid);
            }
          }
        }
      }

      /**
       * Finds the node's workgroup and reuses a connection already cached for it in this job,
       * otherwise opens one and caches it.
       */
      private MediaIndexerConnection getMediaIndexerConnection(DbNode node) throws CommandFailedException {
        String workgroup = DefaultMediaIndexerConnection.getWorkgroup(node);
        MediaIndexerConnection connection = mediaIndexerConnections.get(workgroup);
        if (connection == null) {
          connection = DefaultMediaIndexerConnection.getConnection(node);
          mediaIndexerConnections.put(workgroup, connection);
        }
        return connection;
      }

      private String getTimecode(boolean dropframe, long sample, float fps) {
        // The sample count is narrowed to int, so counts beyond Integer.MAX_VALUE wrap before
        // TimeCode converts them.
        TimeCode tc = TimeCode.valueOf(fps, dropframe, (int) sample);
        return tc.toString();
      }

      @Override
      public void finished() {
        // Null from construct gives an empty producer; otherwise the list is passed as a raw List
        // to NodeListNodeProducer.
        if (get() == null) {
          setProducer(new EmptyNodeProducer());
        } else {
          setProducer(new NodeListNodeProducer((List) get()));
        }
      }
    }

    @Override
    public NodeSwitchPaneListenerAdapter createOverlayHandlingListener(NodeSwitchPane switchPane) {
      // Supplies this factory's listener so that production start and end drive the cursor and the
      // table overlay.
      return new FileLocationsMobMediaViewFactory.OverlayHandlingListener(switchPane);
    }
  }


  /**
   * Reacts to the pane's production start and end: a wait cursor during loading, and an overlay
   * type chosen from the resulting row count.
   */
  private static class OverlayHandlingListener extends NodeSwitchPane.NodeSwitchPaneListenerAdapter {
    private volatile boolean foundNodes;

    public OverlayHandlingListener(NodeSwitchPane switchPane) {
      super(switchPane);
    }

    private volatile boolean enumerating = false;

    @Override
    protected void productionStart() {
      // The overlay logic runs only for a NodeAttributeTableModel; other models still get the wait
      // cursor.
      if (getTableModel() instanceof NodeAttributeTableModel) {
        NodeAttributeTableModel natm = (NodeAttributeTableModel) getTableModel();
        foundNodes = false;

        // An already empty table gets overlay type 0 at start; a table still showing rows keeps
        // its overlay state until production ends.
        if (getTableModel().getRowCount() == 0) {
          setOverlayInfo(0);
        }

        // enumerating marks a production started on this model, which productionEnded uses to
        // choose overlay type 1 over 0.
        enumerating = true;
      }

      SwingTask.invokeLater(new Runnable() {

        @Override
        public void run() {
          nodeSwitchPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
      });

    }

    @Override
    protected void productionEnded() {
      if (getTableModel() instanceof NodeAttributeTableModel) {
        NodeAttributeTableModel natm = (NodeAttributeTableModel) getTableModel();
        // Rows present clear the overlay with -1; no rows after a start on this model give 1; no
        // rows otherwise give 0.
        foundNodes = getTableModel().getRowCount() > 0;

        if (foundNodes) {
          setOverlayInfo(-1);
        } else if (enumerating) {
          setOverlayInfo(1);
        } else {
          setOverlayInfo(0);
        }
        enumerating = false;
      }

      // For a NodeAttributeTableModel enumerating was just reset, so the cursor is always restored
      // then; for other models it is restored only while enumerating is false.
      if (!enumerating) {
        SwingTask.invokeLater(new Runnable() {
          @Override
          public void run() {
            nodeSwitchPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          }
        });
      }
    }

    /**
     * Sets the overlay of the selected view; a type of -1 clears it.
     */
    private void setOverlayInfo(final int type) {
      SwingTask.invokeLater(new Runnable() {
        public void run() {
          // The selected view is cast to SwitchPaneView, and the overlay changes only when its
          // node component is a NodeOverlayComponent.
          SwitchPaneView view = (SwitchPaneView) nodeSwitchPane.getSelectedView();
          NodeDataSupport nodeComponent = view.getNodeComponent();
          if (nodeComponent instanceof NodeOverlayComponent) {
            NodeOverlayComponent nodeOverlayComponent = (NodeOverlayComponent) nodeComponent;
            if (type == -1) {
              nodeOverlayComponent.clearOverlayInfo();
            } else {
              nodeOverlayComponent.setOverlayInfo(type);
            }
          }
        }
      });
    }

    private TableModel getTableModel() {
      // Reads the table model nested in the pane's model on each call, so a replaced model is
      // seen.
      return nodeSwitchPane.getModel().getModel();
    }
  }

  /**
   * Adds or removes the media indexer columns of the file locations pane and reloads it, so that
   * the indexer lookup starts or stops with the columns.
   */
  public static class ShowHideMIFileInfoAction extends AbstractGUIAction {

    private FileLocationsNodeSwitchPane switchPane;

    public FileLocationsNodeSwitchPane getSwitchPane() {
      // The pane is searched from the editor frame on first use and cached once found; a null
      // result is not cached, so later calls search again.
      if (switchPane == null) {
        switchPane = findSwitchPane(EditorApplication.getEditorFrame());
      }
      return switchPane;
    }

    public ShowHideMIFileInfoAction() {
      // Enabled only if the debug menu is enabled when the action is constructed.
      setEnabled(DefaultMenuFactory.isDebugMenuEnabled());
      setName(GuiLocalization.getInstance().getString("com.dratetro.workgroup.gui.view.FileLocationsMobMediaViewFactory.ShowHideMIFileInfoAction.Name"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      FileLocationsNodeSwitchPane switchPane = getSwitchPane();
      if (switchPane == null) {
        return;
      }
      AttributeInfoModel model = switchPane.getViewModel();

      if (FileLocationsViewFactoryUtil.containMINodeAttributes(model)) {
        FileLocationsViewFactoryUtil.removeMINodeAttributes(model);
      } else {
        FileLocationsViewFactoryUtil.addMINodeAttributes(model);
      }

      // The toggled model is set back on the pane, and refreshView starts a new job that reads the
      // model again to decide on the indexer lookup.
      switchPane.setViewModel(model, true);
      switchPane.refreshView();
    }

    /**
     * Depth-first search through the component tree, returning the first
     * FileLocationsNodeSwitchPane in child order, or null when none is found.
     */
    private FileLocationsNodeSwitchPane findSwitchPane(Component parentComponent) {
      if (parentComponent instanceof FileLocationsNodeSwitchPane) {
        return (FileLocationsNodeSwitchPane) parentComponent;
      }

      if (parentComponent instanceof Container) {
        for (Component comp : ((Container) parentComponent).getComponents()) {
          JComponent jComponent = findSwitchPane(comp);
          if (jComponent instanceof FileLocationsNodeSwitchPane) {
            return (FileLocationsNodeSwitchPane) jComponent;
          }
        }
      }
      return null;
    }
  }


}
