/*
 * Shows the version history of one repository node in a dialog: a table of history entries with
 * buttons for viewing, getting, rolling back, comparing and labelling versions. setNode records
 * the node, fetches its display name in the background for the title, shows or hides buttons and
 * checkboxes by what the node supports, and then calls updateSwitchPane. updateSwitchPane gives
 * the table a filter built from the two "show" checkboxes and builds a HistoryNodeProducer on a
 * shared queue. That producer wraps a HistoryNodeGenerator, which finds the node's "NxN:History"
 * container and merges its filtered children with the node's label nodes. The producer then
 * follows node events to add, remove or refresh rows.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.actions.ActionFactory;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.AddLabelAction;
import net.lorrerel.GUI.actions.CloseWindowAction;
import net.lorrerel.GUI.actions.GetVersionAction;
import net.lorrerel.GUI.actions.RemoveLabelAction;
import net.lorrerel.GUI.actions.RollbackAction;
import net.lorrerel.GUI.actions.ShowDifferencesAction;
import net.lorrerel.GUI.actions.ViewVersionAction;
import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.model.NodeGeneratorNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoFactory;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.switchpane.NodeSwitchPane;
import net.lorrerel.GUI.table.FocusAwareCellRenderer;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.GUI.util.GridBagBuilder;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.BasicVersionControlCommands;
import net.lorrerel.JXDK.Children;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.HistoryContainerNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.VersionControlCommands;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.collections.CompositeNodeGenerator;
import net.lorrerel.JXDK.collections.GeneratorResult;
import net.lorrerel.JXDK.collections.NodeGenerator;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.GetLabelsCommand;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.JXDK.filters.HistoryNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.JXDK.filters.VersionControlNodeFilters;
import net.lorrerel.common.Log;
import net.lorrerel.common.Settings;
import net.lorrerel.common.job.Dispatchers;

/**
 * The dialog needs setNode before the table has content, because updateSwitchPane reads
 * currentNode.
 */
public class HistoryDialog extends JDialog {
  /**
   * Static, so every history dialog submits its producer-building jobs to this one executor.
   */
  private static final ExecutorService QUEUE = Dispatchers.createQueue();
  
  /**
   * Column indexes in the order createModel lists its attributes; the ninth attribute, file size
   * at index 8, has no constant here.
   */
  protected static final int COLUMN_ICON = 0;
  protected static final int COLUMN_VERSION = 1;
  protected static final int COLUMN_USER = 2;
  protected static final int COLUMN_COMMENT = 3;
  protected static final int COLUMN_DATE = 4;
  protected static final int COLUMN_ACTION = 5;
  protected static final int COLUMN_SIZE = 6;
  protected static final int COLUMN_ONLINE = 7;
  /**
   * Settings keys under which removeNotify saves the checkbox states and addNotify reads them
   * back, defaulting to true.
   */
  protected static final String SHOW_STRUCTURAL_CHANGES_PROPERTY = "net.lorrerel.GUI.dialogs.HistoryDialog.showStructuralChanges";
  protected static final String SHOW_LABELS_PROPERTY = "net.lorrerel.GUI.dialogs.HistoryDialog.showLabels";

  protected static final String CONFIGURATION_PROPERTY = "net.lorrerel.GUI.dialogs.HistoryDialog.NodeToggleView.Configuration";
  protected static final String VIEW_TYPE_PROPERTY = "net.lorrerel.GUI.dialogs.HistoryDialog.NodeToggleView.ViewType";

  
  /**
   * Component names set with setName, so each control can be found by name at runtime.
   */
  static final String DIALOG_NAME = "history.dialog";
  static final String HISTORY_VIEW_NAME = "HistoryView";
  static final String HISTORY_GROUPABLE_TABLE_VIEW_NAME = HISTORY_VIEW_NAME + ".Table";
  static final String ADD_LABEL_BUTTON_NAME = DIALOG_NAME + ".AddLabelButton";
  static final String REMOVE_LABEL_BUTTON_NAME = DIALOG_NAME + ".RemoveLabelButton";
  static final String GET_VERSION_BUTTON_NAME = DIALOG_NAME + ".GetButton";
  static final String VIEW_BUTTON_NAME = DIALOG_NAME + ".ViewButton";
  static final String ROLLBACK_BUTTON_NAME = DIALOG_NAME + ".RollbackButton";
  static final String SHOW_DIFFERENCES_BUTTON_NAME = DIALOG_NAME + ".ShowDifferencesButton";
  static final String CLOSE_BUTTON_NAME = DIALOG_NAME + ".CloseButton";
  static final String SHOW_LABELS_CHECKBOX_NAME = DIALOG_NAME + ".ShowLabelsCheckBox";
  static final String SHOW_STRUCTURAL_CHANGES_CHECKBOX_NAME = DIALOG_NAME + ".ShowStructuralChangesCheckBox";


  /**
   * Compared by identity in setNode and read when each producer job runs, not when it is queued.
   */
  protected Node currentNode;
  private NodeSwitchPane switchPane;
  private JButton addLabelButton;
  private JButton removeLabelButton;
  private JButton getButton;
  private JButton showDifferencesButton;
  private JCheckBox showLabels;
  private JPanel historyPanel;
  private JCheckBox showStructuralChanges;
  private JButton viewButton;
  private JButton rollbackButton;

  /**
   * Created in createFilterPanel and attached to both checkboxes in addNotify, so checkbox clicks
   * only rebuild the table once the dialog is displayable.
   */
  private ActionListener filterListener;

  /**
   * Layout is built before pack, because pack makes the window displayable and so runs addNotify,
   * which uses the checkboxes initComponents creates.
   */
  public HistoryDialog(final Frame parent, final boolean modal) {
    super(parent, modal);

    setName(DIALOG_NAME);

    ActionFactory actionFactory = ActionManager.getActionFactory();
    initComponents(actionFactory);

    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    this.pack();
    DialogUtilities.setResizeAdapter(this);
    // Keyed by the runtime class name, so a subclass keeps its own saved bounds; dispose stores
    // under the same key.
    DialogUtilities.restoreWindowState(this.getClass().getName(), this, this.getSize());
  }

  /**
   * Overridable factory; the pane takes its columns from createModel.
   */
  protected NodeSwitchPane createSwitchPane() {
    return new NodeSwitchPane(createModel(), HISTORY_VIEW_NAME);
  }

  /**
   * Must run before initKeyboardActions, because that method registers its bindings on the
   * switchPane field set here.
   */
  private Component createVersionView(ActionFactory actionFactory) {
    switchPane = createSwitchPane();
    switchPane.setLeafFilter(null);
    switchPane.setPopupBuilder(MenuBuilderFactory.getDefaultPopupMenuBuilder());

    // Double-clicking a row opens ViewVersionAction or GetVersionAction depending on the flag
    // passed; Enter from the keyboard runs the view action.
    switchPane.addDoubleClickListener(actionFactory.getAction(ViewVersionAction.class), false);
    switchPane.addDoubleClickListener(actionFactory.getAction(GetVersionAction.class), true);
    switchPane.setDefaultKeyBoardAction(actionFactory.getAction(ViewVersionAction.class));
    switchPane.registerOnSelectionManager();

    initKeyboardActions(actionFactory);

    return switchPane;
  }

  /**
   * Buttons go in column 1, rows 0 to 6 in this order: view, get, rollback, differences, add
   * label, remove label, close. The table is in column 0, row 0, with both weights 1.0, so it
   * takes all extra space when the dialog is resized.
   */
  private void initComponents(ActionFactory actionFactory) {
    getContentPane().setLayout(new GridBagLayout());

    historyPanel = new JPanel();
    historyPanel.setLayout(new GridBagLayout());

    viewButton = new JButton(actionFactory.getAction(ViewVersionAction.class));
    // One Insets object is shared by every constraint in this layout.
    Insets insets = new Insets(4, 4, 4, 4);
    viewButton.setIcon(null);
    viewButton.setName(VIEW_BUTTON_NAME);
    historyPanel.add(viewButton, new GridBagBuilder().gridx(1).gridy(0)
                     .fill(GridBagBuilder.Fill.HORIZONTAL).insets(insets).create());

    getButton = new JButton(actionFactory.getAction(GetVersionAction.class));
    getButton.setIcon(null);
    getButton.setName(GET_VERSION_BUTTON_NAME);
    historyPanel.add(getButton, new GridBagBuilder().gridx(1).gridy(1)
                     .fill(GridBagBuilder.Fill.HORIZONTAL).insets(insets).create());


    rollbackButton = new JButton(actionFactory.getAction(RollbackAction.class));
    rollbackButton.setIcon(null);
    rollbackButton.setName(ROLLBACK_BUTTON_NAME);
    historyPanel.add(rollbackButton, new GridBagBuilder().gridx(1).gridy(2)
                     .fill(GridBagBuilder.Fill.HORIZONTAL).insets(insets).create());


    showDifferencesButton = new JButton(actionFactory.getAction(ShowDifferencesAction.class));
    showDifferencesButton.setIcon(null);
    showDifferencesButton.setName(SHOW_DIFFERENCES_BUTTON_NAME);
    historyPanel.add(showDifferencesButton, new GridBagBuilder().gridx(1).gridy(3)
                     .fill(GridBagBuilder.Fill.HORIZONTAL).insets(insets).create());


    // Close is built by hand rather than from an action, and it calls this class's dispose, so the
    // producer and pane are released.
    final JButton closeButton = new JButton();
    closeButton.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.HistoryDialog.CloseButtonText"));
    closeButton.setName(CLOSE_BUTTON_NAME);
    closeButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent evt) {
          dispose();
        }
    });

    // Enter in a field that does not consume it presses Close.
    getRootPane().setDefaultButton(closeButton);
    historyPanel.add(closeButton, new GridBagBuilder().gridx(1).gridy(6)
                     .fill(GridBagBuilder.Fill.HORIZONTAL).insets(insets).create());


    Component view = createVersionView(actionFactory);
    historyPanel.add(view, new GridBagBuilder().gridx(0).gridy(0)
                     .fill(GridBagBuilder.Fill.BOTH).gridheight(-1)
                     .weightx(1.0).weighty(1.0).insets(insets).create());

    // The action's text is replaced by a localized string, and the icon is removed as on the other
    // buttons.
    addLabelButton = new JButton(actionFactory.getAction(AddLabelAction.class));
    addLabelButton.setIcon(null);
    addLabelButton.setMnemonic(-1);
    addLabelButton.setText(GuiLocalization.getInstance().getString("net.lorrerel.GUI.HistoryDialog.AddLabelButtonText"));
    addLabelButton.setName(ADD_LABEL_BUTTON_NAME);
    historyPanel.add(addLabelButton, new GridBagBuilder().gridx(1).gridy(4)
                     .fill(GridBagBuilder.Fill.HORIZONTAL).insets(insets).create());

    removeLabelButton = new JButton(actionFactory.getAction(RemoveLabelAction.class));
    removeLabelButton.setIcon(null);
    removeLabelButton.setMnemonic(-1);
    removeLabelButton.setName(REMOVE_LABEL_BUTTON_NAME);
    historyPanel.add(removeLabelButton, new GridBagBuilder().gridx(1).gridy(5)
                     .fill(GridBagBuilder.Fill.HORIZONTAL).anchor(GridBagBuilder.Anchor.NORTH).insets(insets).create());

    // The checkbox row sits at row 6 under the table, beside Close.
    historyPanel.add(createFilterPanel(), new GridBagBuilder().gridx(0).gridy(6)
                     .fill(GridBagBuilder.Fill.HORIZONTAL).anchor(GridBagBuilder.Anchor.SOUTHWEST).create());

    getContentPane().add(historyPanel, new GridBagBuilder().gridx(0).gridy(0)
                         .fill(GridBagBuilder.Fill.BOTH).weightx(1.0).weighty(1.0).create());
  }

  /**
   * The listener reads both checkboxes each time, so a click on either one rebuilds the table with
   * the current pair of values.
   */
  private JPanel createFilterPanel() {

    // This actionListener is called whenever the state of one of the "show" checkbuttons change
    filterListener = new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          updateSwitchPane(showLabels.isSelected(), showStructuralChanges.isSelected());
        }
    };

    String label = GuiLocalization.getInstance().getString("net.lorrerel.GUI.HistoryDialog.showLabels");
    // Both boxes start checked; addNotify then replaces these values with the saved ones.
    showLabels = new JCheckBox(label, true);
    showLabels.setName(SHOW_LABELS_CHECKBOX_NAME);
    
    label = GuiLocalization.getInstance().getString("net.lorrerel.GUI.HistoryDialog.showStructuralChanges");
    showStructuralChanges = new JCheckBox(label, true);
    showStructuralChanges.setName(SHOW_STRUCTURAL_CHANGES_CHECKBOX_NAME);
    
    JPanel filterPanel = new JPanel(new GridBagLayout());
    Insets insets = new Insets(4, 4, 4, 0);
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = insets;

    filterPanel.add(showLabels, c);
    filterPanel.add(showStructuralChanges, c);

    // glue
    c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.weightx = 1.0;
    c.insets = insets;

    filterPanel.add(Box.createGlue(), c);

    return filterPanel;
  }

  /**
   * Runs when the dialog becomes displayable, first through pack in the constructor.
   */
  public void addNotify() {
    super.addNotify();
    // setSelected below fires no action events in Swing, so restoring the saved values does not
    // start a table update by itself; setNode's later updateSwitchPane call picks them up.
    showLabels.addActionListener(filterListener);
    showStructuralChanges.addActionListener(filterListener);

    Settings settings = Settings.getInstance();
    boolean selected = settings.getBoolean(SHOW_LABELS_PROPERTY, true);
    showLabels.setSelected(selected);
    selected = settings.getBoolean(SHOW_STRUCTURAL_CHANGES_PROPERTY, true);
    showStructuralChanges.setSelected(selected);
  }

  /**
   * Saves the checkbox states before the native peer goes away; super.dispose reaches this method.
   */
  public void removeNotify() {
    Settings.getInstance().set(SHOW_STRUCTURAL_CHANGES_PROPERTY, showStructuralChanges.isSelected());
    Settings.getInstance().set(SHOW_LABELS_PROPERTY, showLabels.isSelected());

    super.removeNotify();
  }

  /**
   * The order here must match the COLUMN_ constants; moving an entry shifts every later index.
   */
  protected AttributeInfoModel createModel() {
    return new AttributeInfoModel(Arrays.asList(new AttributeInfo<?>[] {
        AttributeInfoFactory.createDefaultNodeIconColumn(),
          AttributeInfoFactory.createVersionDisplayNameInfo(),
          AttributeInfoFactory.createVersionUserInfo(),
          AttributeInfoFactory.createVersionCommentInfo(),
          AttributeInfoFactory.createVersionTimeInfo(),
          AttributeInfoFactory.createVersionActionInfo(),
          AttributeInfoFactory.createVersionSizeInfo(),
          AttributeInfoFactory.createVersionOnlineInfo(),
          AttributeInfoFactory.createFileSizeInfo()
          }));
  }

  /**
   * Adds keyboard actions to this dialog
   */
  protected void initKeyboardActions(ActionFactory actionFactory) {
    // Both key sets fire while any part of the dialog has focus.
    actionFactory.registerActions(switchPane, JComponent.WHEN_IN_FOCUSED_WINDOW, ActionManager.KeyActionsType.KEY_ACTIONS_VIEW);
    actionFactory.registerActions(switchPane, JComponent.WHEN_IN_FOCUSED_WINDOW, ActionManager.KeyActionsType.KEY_ACTIONS_CLOSE_QUIT);
    // Escape fires CloseWindowAction on key release, the true argument, and only while focus is
    // inside the pane.
    switchPane.registerKeyboardAction(actionFactory.getAction(CloseWindowAction.class), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }

  /**
   * Dispose all resources used by this window
   */
  public void dispose() {
    // Releases the current producer before the pane, then saves window bounds before
    // super.dispose, while the dialog still has its size.
    NodeProducer producer = switchPane.getProducer();
    if (producer != null) {
      producer.dispose();
    }
    switchPane.dispose();
    DialogUtilities.storeWindowState(this.getClass().getName(), this);
    // Calls removeNotify, which saves the checkbox states; the root pane is cleared only after
    // that.
    super.dispose();
    setRootPane(null);
  }

  /**
   * Throws NullPointerException for null. Passing the node that is already shown does nothing, so
   * no reload starts.
   */
  public void setNode(final Node node) throws CommandFailedException
  {
  	if( node == null )
      throw new NullPointerException( "node" );
    
    if (currentNode != node) {
      currentNode = node;

      // The loading title stays if the display name comes back null.
      setTitle( GuiLocalization.getInstance().getString( "net.lorrerel.GUI.LoadingTreeNode.Title" ) );
      AvidSwingWorker nameJob = new AvidSwingWorker() {
          public Object construct() throws Exception {
            return DisplayNameAttribute.getInstance().get(node);
          }
          public void finished() {
            
            // get() returns the display name found by construct, formatted into the localized
            // title.
            if (get() != null) {
              String panelTitle = GuiLocalization.getInstance().formatMessage(
                  "net.lorrerel.GUI.HistoryDialog.Title",
                  new Object[] {get().toString()});
              setTitle(panelTitle);
            }
          }
        };
      nameJob.start();
      
      // Visibility changes only for nodes with version commands; for other nodes the controls keep
      // whatever visibility they had. For example, a FolderNode hides view, get, differences and
      // rollback, while a non-folder node with full VersionControlCommands shows all four.
      if ( node instanceof BasicVersionControlCommands )
      {
      	
        // A non-folder node with only the basic commands hides the three version buttons but keeps
        // rollback.
        boolean versionButtonsVisible = (node instanceof VersionControlCommands && !(node instanceof FolderNode));
        boolean rollbackButtonVisible = !(node instanceof FolderNode);

        viewButton.setVisible(versionButtonsVisible);
        getButton.setVisible(versionButtonsVisible);
        showDifferencesButton.setVisible(versionButtonsVisible);
        rollbackButton.setVisible(rollbackButtonVisible);
        
        // Add-label, remove-label and the show-labels checkbox are shown or hidden together by one
        // filter result.
        boolean labelControlsVisible = VersionControlNodeFilters.labelManagementFilter.accept(node);
      
        
        addLabelButton.setVisible(labelControlsVisible);
        removeLabelButton.setVisible(labelControlsVisible);
        showLabels.setVisible(labelControlsVisible);

        boolean structureControlsVisible = VersionControlNodeFilters.structureVersioningFilter.accept(node);
        showStructuralChanges.setVisible(structureControlsVisible);
      }

      // Queued so the checkboxes are read after this call returns, in their state when the task
      // runs.
      SwingTask.invokeLater(new Runnable() {
        public void run() {
          updateSwitchPane(showLabels.isSelected(), showStructuralChanges.isSelected());
        }
      });
    }
  }


  /**
   * Every call builds a new producer on QUEUE, and the pane switches to it in finished. The pane's
   * filter follows the label checkbox, while the producer's filter always leaves labels out.
   */
  private void updateSwitchPane(boolean showLabels, boolean showStructuralChanges) {
    switchPane.setNodeFilter(createFilter(showLabels, showStructuralChanges, true));

    // labels are supplied separately by the producer, so the history nodes are filtered without them
    final NodeFilter producerFilter = createFilter(false, showStructuralChanges, true);

    // Create and start the job
    AvidSwingWorker worker = new AvidSwingWorker(QUEUE) {
        public Object construct() throws Exception {
          // Reads currentNode when the job runs, so a setNode made after queuing but before
          // running loads the newer node.
          return new HistoryNodeProducer(currentNode, producerFilter, showLabels);
        }
        public void finished() {
          switchPane.setProducer((NodeProducer) this.get());
        }
    };
    worker.start();
  }

  /**
   * All three dialog filters pass true for inherited labels; only the generator's filter on the
   * link target's labels passes false.
   */
  private static NodeFilter createFilter(boolean showLabels, boolean showStructuralChanges, boolean showInheritedLabels) {
    return new HistoryNodeFilter(showLabels, showStructuralChanges, showInheritedLabels);
  }
  

  /**
   * Shows a Boolean cell as the localized online or offline text; other values are passed on
   * unchanged.
   */
  private static class NodeOnlineTableCellRenderer extends FocusAwareCellRenderer
  {
  	/**
  	 * Looked up once, when the class loads.
  	 */
  	private static String online = GuiLocalization.getInstance().getString( "net.lorrerel.GUI.HistoryDialog.Online.Label" );
  	private static String offline = GuiLocalization.getInstance().getString( "net.lorrerel.GUI.HistoryDialog.Offline.Label" );
  	
    public NodeOnlineTableCellRenderer()
    {
    }
    
    
    public Component getTableCellRendererComponent( 
        JTable table, 
        Object value, 
        boolean isSelected, 
        boolean hasFocus,
        int row, 
        int column)       
    {
      
    	// Non-Boolean values, including null, reach the superclass as they are.
    	if (value instanceof Boolean) {
    		value = ((Boolean)value).booleanValue() ? online : offline;
    	}
    	
    	return super.getTableCellRendererComponent( table, value, isSelected, hasFocus,
          																					row, column);
    }
    
    
    
    
    
  }

  /**
   * Resolves a link to its target, loads that node's history container, and serves one
   * CompositeNodeGenerator built in the constructor; select, reject and foreach all go to it.
   */
  private static class HistoryNodeGenerator
      implements NodeGenerator 
    {
    private final Node parentNode;
    private final NodeGenerator inner;
    
    /**
     * Producer filter; getEffectedNodes applies it to added nodes only.
     */
    private NodeFilter filter;
    
    /**
     * Cache filled by the first getHistoryParentNode call with a non-null node; later calls return
     * it whatever node they are given.
     */
    private HistoryContainerNode newParentNode;
    private final Node masterParent;
    private Node historyNode;

    /**
     * Order matters: masterParent must be resolved before the history container is looked up on
     * it, and the container's children are refreshed before they are filtered and merged.
     */
    public HistoryNodeGenerator(final Node parentNode, final NodeFilter filter, 
        boolean showLabels) throws CommandFailedException, OperationVetoException {

      this.parentNode = parentNode;
      this.masterParent = getMasterParent( parentNode );
      this.filter=filter;
      this.historyNode = getHistoryParentNode(masterParent);
      // Refreshed with force set to true so the table starts from the repository's current
      // history.
      Children masterNodeGenerator = historyNode.children();
      masterNodeGenerator.updateIfNeeded(true);
      List<NodeGenerator> generators = new ArrayList<NodeGenerator>();
      
      generators.add(masterNodeGenerator.select(filter));
      
      // Label nodes come from GetLabelsCommand, not from the history container.
      if (showLabels) {
        // For a link, its own labels are merged unfiltered, and the target's labels pass a filter
        // that drops inherited labels.
        if (masterParent != parentNode) {
          NodeGenerator labelNodeGenerator = (NodeGenerator)GetLabelsCommand.create(false).execute(ResponseHandler.NULL_RESPONSE_HANDLER, parentNode);
          generators.add(labelNodeGenerator);
          labelNodeGenerator = (NodeGenerator)GetLabelsCommand.create(false).execute(ResponseHandler.NULL_RESPONSE_HANDLER, masterParent);
          generators.add(labelNodeGenerator.select(createFilter(true, true, false)));
        } else {
          NodeGenerator labelNodeGenerator = (NodeGenerator)GetLabelsCommand.create(false).execute(ResponseHandler.NULL_RESPONSE_HANDLER, masterParent);
          generators.add(labelNodeGenerator);
        }
    	}
      // The generators merge in order: filtered history first, then the label sets.
      inner = new CompositeNodeGenerator(generators);
    }


    /**
     * A broken link throws CommandFailedException, which stops the HistoryNodeGenerator
     * constructor. Any other node, including a working link's target, is returned as is.
     */
    private static Node getMasterParent( final Node parentNode ) throws CommandFailedException
    {
      Node parent = parentNode;
      
      if( parent instanceof LinkNode )
      {
        if( ((LinkNode)parent).isBroken() ) {
          throw new CommandFailedException( "Cannot display history because link is broken" );
        }
        // show history of master node in case of LinkNodes
        return ((LinkNode)parent).getTarget();
      }

      return parent;
    }


    /**
     * Because the container is cached in the constructor, this returns the link target's container
     * even when parentNode is a link.
     */
    public Node getParentNode() {
      return getHistoryParentNode(parentNode);
    }

	  /**
	   * A null node clears the cache and returns null. A missing container throws AssertionError.
	   * An interrupted lookup returns the cached value unchanged, while a failed one is logged,
	   * shown to the user, and also returns the cached value.
	   */
	  private HistoryContainerNode getHistoryParentNode(Node parentNode) {
	    
	    try	{
	      
	      if (parentNode != null) {
	        if (newParentNode == null) { //we don't have this one yet
	          newParentNode =  (HistoryContainerNode) JXDKUtilities.findNode(parentNode, "NxN:History");
	          if (newParentNode == null) {
	            throw new AssertionError("HistoryContainer == null");
	          }
	        }
	      } else
	        newParentNode = null;
	    }
	    catch( InterruptedCommandException ex )    {}
	    catch( CommandFailedException ex )	    {
				Log.write( ex );
	      ShowMessageDialogInvoker.handleException(ex);
	    }
	    
	    return newParentNode;
	  }

    /**
     * Keeps only event nodes whose parent is the history container. Added nodes must also pass
     * filter; removed nodes skip it. For example, three event nodes, two under the container with
     * one failing the filter, give one for an add and two for a remove.
     */
    private List getEffectedNodes(NodeEvent e, boolean remove) throws CommandFailedException {

	    List nodes = e.getNodeList();
	    List list = new ArrayList();
	    for (int i = 0; i < nodes.size(); i ++) {
	    	Node node = (Node)nodes.get(i);
	    	if (! (remove || filter.accept(node)))
	    		continue;
	    	// Compared by identity with the container loaded in the constructor.
	    	if (node.getParent() == historyNode)
	    		list.add(node);
	    }
	    return list;
	      
	   
	  }

  	/**
  	 * Refreshes the container's children when the event comes from the shown node or its
  	 * container; the true or false result reports whether a refresh happened.
  	 */
  	private boolean updateIfNeeded(NodeEvent e) throws CommandFailedException {
  		if (e.getSource() == masterParent || e.getSource() == historyNode) {
  			historyNode.children().updateIfNeeded(true);
  			return true;
  		} else
  			return false;
  	}
  	
    

    public <T> GeneratorResult<T> foreach(ResponseHandler handler, Command<T> command) throws CommandFailedException, OperationVetoException {
      return inner.foreach(handler, command);
    }

    
    public NodeGenerator select(NodeFilter filter) {
      return inner.select(filter);
    }

    public NodeGenerator reject(NodeFilter filter) {
      return inner.reject(filter);
    }
  };
  
  /**
   * Inner class, so each producer is created for the dialog that queued it.
   */
  private class HistoryNodeProducer
      extends NodeGeneratorNodeProducer
      implements NodeListener {

    public HistoryNodeProducer(final Node parentNode, final NodeFilter filter, 
        boolean showLabels) throws CommandFailedException, OperationVetoException {
      this(new HistoryNodeGenerator(parentNode, filter, showLabels));
    }
    
    private HistoryNodeProducer(NodeGenerator generator) {
      super(generator);
    }

    /**
     * The new producer shares this one's generator, cached container and merged results instead of
     * loading them again.
     */
    public NodeProducer newInstance() throws CommandFailedException {
      return new HistoryNodeProducer(getNodeGenerator());
    }




	/**
	 * Only history entries that pass the filter are added, through delayedAddNodes, and only when
	 * at least one qualifies.
	 */
	public void nodesAdded(final NodeEvent event) {
      try {
      	HistoryNodeGenerator hg = ((HistoryNodeGenerator)getNodeGenerator());
		final List nodes = hg.getEffectedNodes(event, false);
		if (!nodes.isEmpty())
        	delayedAddNodes(nodes, null);
      }
      catch (CommandFailedException ex) {
		Log.write( ex );
		ShowMessageDialogInvoker.handleException(ex);
      }
    }

    /**
     * Removal skips the filter, so an entry leaves the view even if it would not now pass.
     */
    public void nodesRemoved(final NodeEvent event) {
      try {
        HistoryNodeGenerator hg = ((HistoryNodeGenerator)getNodeGenerator());
		final List nodes = hg.getEffectedNodes(event, true);
		if (!nodes.isEmpty()) {
			
        	delayedRemoveNodes(nodes, null);
		}
      }
      catch (CommandFailedException ex) {
		Log.write( ex );
		ShowMessageDialogInvoker.handleException(ex);
      }
    }

    /**
     * The refresh result is ignored, so an update from any other source is simply not acted on.
     */
    public void nodeUpdated(final NodeEvent event) {
      try {
      	HistoryNodeGenerator hg = ((HistoryNodeGenerator)getNodeGenerator());
		hg.updateIfNeeded(event);
      }
      catch (CommandFailedException ex) {
		Log.write( ex );
		ShowMessageDialogInvoker.handleException(ex);
      }
    }


    
  }

}
