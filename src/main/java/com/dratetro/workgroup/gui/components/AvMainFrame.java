/*
 * Builds the application's main window around a root node and wires it to shared registries. The
 * menu bar comes from the default main menu builder and is rebuilt on every menu change. An extra
 * toolbar holds a quick search field, an optional mail browser label and a busy label, and F3 runs
 * the search action. A node listener keeps the title in step with the root node, closes the frame
 * when that node is removed or flushed, and moves the search root away from projects that
 * disconnect or are removed, while a selection listener points the search root at the project of
 * the first selected node; dispose detaches these listeners.
 */
package com.dratetro.workgroup.gui.components;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.Refreshable;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.MailBrowserAction;
import net.lorrerel.GUI.actions.SearchAction;
import net.lorrerel.GUI.components.BusyLabel;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.WorkspaceNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.common.Configuration;

/**
 * This is the main frame of the application. It will get constructed
 * according the information in the Configuration.
 */
public class AvMainFrame extends NXNFrame implements Refreshable
{
	private static final Logger LOG = Logger.getLogger(AvMainFrame.class.getName());

	/**
	 * Registered through addWeakNodeListener in initNodeListener; dispose uses this same reference
	 * to unregister it.
	 */
	protected NodeListener nodeListener                       = null;

	/** The node this frame shows; defaults to the workspace. */
	protected Node         rootNode                           = null;

	/**
	 * Created in addXtrItems, so it is null until the constructor reaches that call; both
	 * listeners change its search root to a connected project or to null.
	 */
	private QuickSearchField searchField;
	
	/**
	 * Set to null in dispose once it has been removed from the selection manager.
	 */
	private NodeSelectionListener searchFieldHandler;

	/**
	 * Cached only after every extra toolbar item has been added.
	 */
	private Component extraToolbar;
	
	private MenuChangeListener menuChangeListener;
	
	/**
	 * Passes a null root, so the frame shows the workspace node.
	 */
	public AvMainFrame(Dimension defaultSize)
	{
		this(null, defaultSize);
	}
	/**
	 * Constructor generating the main frame for the given root node.
	 * 
	 * @param rootNode the root node, or null for the workspace
	 * @param defaultSize the default size of the frame
	 */
	public AvMainFrame(Node rootNode, Dimension defaultSize)
	{
		super(true, defaultSize);
		if (rootNode == null)
		{
			this.rootNode = WorkspaceNode.getInstance();
		}
		else
		{
			this.rootNode = rootNode;
		}
		// The order matters: addXtrItems creates searchField before initNodeListener attaches
		// callbacks that dereference it, and the toolbar is published and cached only once it is
		// filled.
		initComponents();
		ActionManager.getMenuFactory().assignMenuBar(this, MenuBuilderFactory.getDefaultMainMenuBuilder());
		addXtrItems();
		
		// Kept in a field so dispose can remove exactly this listener from the static menu builder
		// factory.
		menuChangeListener = new MenuChangeListener();
		MenuBuilderFactory.addChangeListener(menuChangeListener);

		// Publish the extra toolbar through the configuration
		Configuration.getInstance().put(
		        "com.dratetro.workgroup.gui.components.MainFrame.ExtraToolBar", getXtraToolBar());

		extraToolbar = getXtraToolBar();

		// F3 triggers the search action while the window has focus
		if (getContentPane() instanceof JComponent) {
			final Action action = ActionManager.getActionFactory()
					.getAction(SearchAction.class);
			// If the search action is not available, no F3 binding is made.
			if (action != null) {
				// The enabled check runs on each key press, so F3 does nothing while the search
				// action is disabled, and WHEN_IN_FOCUSED_WINDOW fires it whichever child has
				// focus.
				Action wrapperAction = new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						if (action.isEnabled()) {
							action.actionPerformed(e);
						}
					}
				};
				((JComponent) getContentPane()).registerKeyboardAction(wrapperAction, KeyStroke
						.getKeyStroke(KeyEvent.VK_F3, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
			}
		}
		
		initNodeListener();		
	}

	/**
	 * Required by Refreshable; it does nothing here.
	 */
	public void refreshView()
	{
	}
	
	public Component getExtraToolBar() {
		return extraToolbar;
	}
	
	/**
	 * Adds, from left to right, the search box with a 4/2/4/2 pixel empty border, then the mail
	 * browser label between two 4 pixel struts if that action exists, then the busy label.
	 */
	protected void addXtrItems()
	{
		searchField = new QuickSearchField();
		searchFieldHandler = new SearchFieldHandler();
		SelectionManager.getInstance().addNodeSelectionListener(searchFieldHandler);
		
		// Set default search root
		searchField.setSearchRoot(AvUtil.getDefaultProject());
		
		Box box = Box.createHorizontalBox();
		box.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));

		box.add(searchField);
		getXtraToolBar().add(box);
		
		BusyLabel busyLabel = new BusyLabel();
		AbstractGUIAction action = ActionManager.getActionFactory().getAction(MailBrowserAction.class);
		if (action != null)
		{
			getXtraToolBar().add(Box.createHorizontalStrut(4));
			getXtraToolBar().add(createActionLabel(action));
			getXtraToolBar().add(Box.createHorizontalStrut(4));
		}
		getXtraToolBar().add(busyLabel);

	}
	
	/**
	 * Sets the initial title and font of this frame.
	 */
	private void initComponents()
	{
		setTitle(Configuration.getInstance().getString("net.lorrerel.GUI.MainFrame.title"));
		setFont(new Font("Dialog", Font.PLAIN, 12));
	}
	
	/**
	 * Removes the listeners registered by this frame and disposes it.
	 */
	public void dispose()
	{
		// Makes repeated calls harmless, because the listeners are removed only on the first call.
		if (isDisposed())
		{
			return;
		}
		
		if (nodeListener != null)
		{
			NodeEventModel.getInstance().removeWeakNodeListener(nodeListener);
		}
		
		if (searchFieldHandler != null) {
			SelectionManager.getInstance().removeNodeSelectionListener(searchFieldHandler);
			searchFieldHandler = null;
		}
		
		MenuBuilderFactory.removeChangeListener(menuChangeListener);
		
		super.dispose();
	}

	private void initNodeListener()
	{
		nodeListener = new NodeAdapter()
		{
			public void nodeUpdated(NodeEvent nodeEvent)
			{
				try
				{
					// The title is refreshed only when the root node is affected and at least one
					// of the two lowest event flag bits is set.
					if (nodeEvent.isAffectedNode(rootNode) && (nodeEvent.getFlags() & 3) != 0)
					{
						updateTitle();
					}					
					// Queued for every update event, whichever node it concerns: a search root
					// that has disconnected is replaced by the default project if that project is
					// connected, otherwise by null.
					SwingTask.invokeLater(new Runnable() {
						public void run() {
							if (searchField.getSearchRoot() != null && !searchField.getSearchRoot().isConnected()) {
								// Try default project as search root
								if (AvUtil.getDefaultProject() != null && AvUtil.getDefaultProject().isConnected()) {
									searchField.setSearchRoot(AvUtil.getDefaultProject());
								} else {
									// Oops, project disconnected, fallback to search all
									searchField.setSearchRoot(null);
								}
							}
						}
					});
				}
				catch (Exception e)
				{
					LOG.log(Level.SEVERE, "", e);
				}
			}

			public void nodesRemoved(NodeEvent nodeEvent)
			{
				try
				{
					if (nodeEvent.isAffectedNode(rootNode))
					{
						// Closes the frame because the node it shows has been removed.
						close();
					}
					// Removing the current search root clears it later on the Swing task queue.
					if (searchField.getSearchRoot() != null && nodeEvent.isAffectedNode(searchField.getSearchRoot())) {
						SwingTask.invokeLater(new Runnable() {
							public void run() {
								searchField.setSearchRoot(null);
							}
						});
					}
				}
				catch (Exception e)
				{
					LOG.log(Level.SEVERE, "", e);
				}
			}

			// Treats a flushed root node like a removed one.
			public void nodeFlushed(NodeEvent nodeEvent)
			{
				try
				{
					if (nodeEvent.isAffectedNode(rootNode))
					{
						close();
					}
				}
				catch (Exception e)
				{
					LOG.log(Level.SEVERE, "", e);
				}
			}
		};
		NodeEventModel.getInstance().addWeakNodeListener(nodeListener);
	}

	/*
	 * Selection listener for keeping search root in sync with browser selection
	 */
	private class SearchFieldHandler implements NodeSelectionListener {
		/**
		 * Handles an update to the selection the same way as a selection change.
		 */
		public void nodeUpdated(NodeSelectionEvent e) {
			// Invoke same as selection changed
			valueChanged(e);
		}
		public void valueChanged(final NodeSelectionEvent e) {
			List<Node> selection = e.getSelection();
			// An empty selection leaves the search root unchanged.
			if (!selection.isEmpty()) {
				// Looks up the project of the first selected node inside construct; finished
				// changes the search root only for a non-null result, so selecting a node whose
				// project is disconnected keeps the previous root.
				AvidSwingWorker<ProjectNode> worker = new AvidSwingWorker<ProjectNode>() {
					@Override
					public ProjectNode construct() throws Exception {
						Node node = selection.get(0);
						ProjectNode project = JXDKUtilities.getProjectNode(node);
						if (project != null && project.isConnected()) {
							return project;
						} else {
							// Selection node don't have a valid project, fall back
							return null;
						}
					}
					
					@Override
					public void finished() {
						ProjectNode project = get();
						if (project != null) {
							searchField.setSearchRoot(project);
						}
					}
				};
				worker.start();
			}
		}
	}

	/**
	 * Updates the title of the MainFrame according to the rootnode.
	 */
	private void updateTitle()
	{
		// The title starts from the configured base text, and the root node's display name is
		// appended once the worker finishes, so a base of "A" and a name of "B" give "A - B".
		final StringBuffer newTitle = new StringBuffer(Configuration.getInstance()
		        .getString("net.lorrerel.GUI.MainFrame.title"));
		if (rootNode != null)
		{
			AvidSwingWorker<String> worker = new AvidSwingWorker<String>()
			{
				@Override public String construct() throws Exception
				{
					return DisplayNameAttribute.getInstance().get(rootNode);
				}
	
				@Override
				public void finished()
				{
					newTitle.append(" - ");
					newTitle.append(get());
					setTitle(newTitle.toString());
				}
			};
			worker.start();
		}
		else
		{
			setTitle(newTitle.toString());
		}
	}

	/*
	 * Rebuilds the menu bar when the menu builders change
	 */
	private class MenuChangeListener implements ChangeListener {

		/**
		 * Reassigns the whole menu bar from the current default builder instead of patching
		 * individual menus.
		 */
		public void stateChanged(ChangeEvent e) {
			ActionManager.getMenuFactory().assignMenuBar(AvMainFrame.this,
					MenuBuilderFactory.getDefaultMainMenuBuilder());
		} 
	}
}
