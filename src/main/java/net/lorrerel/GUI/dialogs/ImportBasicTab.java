/*
 * Shows the nodes under an import root as a tree table in which each node's import status can be
 * toggled, once a background job has walked the tree. Building starts with a busy panel and an
 * InitThread that applies the filter panel's include and exclude expressions, walks every child
 * and prunes empty folders already in the database. When the job ends, a listener on the Swing
 * thread replaces the busy panel with either the tree table or a no-items view. Changing the
 * filter expressions interrupts the job, flushes the root's children and restarts this cycle.
 * dispose stops the job and unregisters the node update listener.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.basic.treetable.TreeTableModel;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.dialogs.localFileView.ImportFileNode;
import net.lorrerel.GUI.dialogs.localFileView.ImportFolderNode;
import net.lorrerel.GUI.dialogs.localFileView.ImportNode;
import net.lorrerel.GUI.dialogs.localFileView.LocalFolderNode;
import net.lorrerel.GUI.groupabletable.NodeTreeTable;
import net.lorrerel.GUI.groupabletable.NodeTreeTableHeader;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.attributes.DisplayNameColorAttribute;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.model.filters.LocalFileFilter;
import net.lorrerel.GUI.model.filters.RegExFileFilter;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.MemoryLowException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.attributes.BeanNodeAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.collections.Algorithms;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.Settings;
import net.lorrerel.common.job.AsynchronousJob;
import net.lorrerel.common.job.AsynchronousOperationEvent;
import net.lorrerel.common.job.AsynchronousOperationListener;

public class ImportBasicTab extends SettingsTab implements AsynchronousOperationListener
                                                             {

	protected ImportNode importRootNode;
	private NodeTreeTable treeTable;
	private NodeFilter     filter;

	/**
	 * Holds the current tree-building job, which is replaced each time createComponents runs.
	 */
	private InitThread                    initThread;

	private JPanel         busyBarPanel;

	private JScrollPane    scrollPane;
	/**
	 * Written by the job thread and read on the Swing thread in initTreeTable, hence volatile; it
	 * is true when the walk found nothing to import.
	 */
	private volatile boolean               noChildrenToImport;
	/**
	 * Kept so that the listener from an earlier build can be removed before a new one is
	 * registered, and again on dispose.
	 */
	private NodeListener updateListener;

	private ImportFilterPanel importFilterPanel = new ImportFilterPanel();


	
	public ImportBasicTab(ImportNode importRootNode) {
		this.importRootNode = importRootNode;
		
		initComponents();
	}
	
	/**
	 * Stores the filter for models created later and also pushes it into the current table model
	 * if one exists.
	 */
	public void setNodeFilter(NodeFilter filter) {
		this.filter = filter;
		if ((treeTable != null) && (treeTable.getTreeTableModel() instanceof NodeTreeModel)) {
			((NodeTreeModel)treeTable.getTreeTableModel()).setFilter(filter);
		}
	}
	/**
	 * Lazily defaults to a filter over all Node classes, which createModel uses.
	 */
	public NodeFilter getNodeFilter() {
		if (filter == null) {
			filter = new ClassNodeFilter(Node.class);
		}
		return filter;
	}

	/**
	 * Shows the busy panel and starts a new build job; it runs from the constructor and again
	 * after each filter change.
	 */
	private void createComponents() {
		
		Border border = BorderFactory.createEmptyBorder(4, 4, 4, 4);
		setBorder(border);

		busyBarPanel = new JPanel(new GridBagLayout());
		busyBarPanel.setOpaque(false);
		JProgressBar busyBar = new JProgressBar();
		busyBar.setOpaque(false);
		JLabel infoLabel = new JLabel(GuiLocalization.getInstance().
		                              getString("net.lorrerel.GUI.dialogs.ImportDialog.ImportBasicTab.createImportTree"),
		                              SwingConstants.CENTER);
		infoLabel.setOpaque(false);
		GridBagConstraints c = new GridBagConstraints();
		c.anchor  = GridBagConstraints.SOUTH;
		c.fill    = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets  = new Insets(4, 4, 0, 4);
		busyBarPanel.add(infoLabel, c);
		c = new GridBagConstraints();
		c.anchor  = GridBagConstraints.CENTER;
		c.fill    = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.weighty = 0.0;
		// A value of -1 is GridBagConstraints.RELATIVE.
		c.gridwidth = -1;
		c.insets  = new Insets(4, 4, 4, 4);
		busyBarPanel.add(busyBar, c);
		
		this.setLayout(new BorderLayout());
		this.add(busyBarPanel, BorderLayout.CENTER);
		
		startInitThread(busyBar);
	}

	private void initComponents() {
		createComponents();
		// On a filter change the steps run in order: stop the running job, dispose the old table,
		// flush the root's children before the new walk, and remove both old views before
		// createComponents adds the busy panel again.
		importFilterPanel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if ("import.filter.changed".equals(evt.getPropertyName())) {
					stopTreeBuilding();
					if (treeTable != null) {
						treeTable.dispose();
					}
					if (importRootNode != null) {
						importRootNode.children().flush();
					}
					ImportBasicTab.this.remove(busyBarPanel);
					if (scrollPane != null) {
						ImportBasicTab.this.remove(scrollPane);
					}
					createComponents();
					revalidate();
					repaint();
				}
			}
		});
	}
	
	/**
	 * Both listeners are registered before start, so the started and ended events cannot be
	 * missed; this tab reacts to the end, and the second listener animates the bar.
	 */
	private void startInitThread(JProgressBar busyBar) {
		initThread = new InitThread();
		initThread.addAsynchronousOperationListener(this);
		initThread.addAsynchronousOperationListener(new BusyBarAsynchronousOperationListener(busyBar));
		initThread.start();
	}
	
	/**
	 * Events arrive on the job thread, so the bar changes are posted to the Swing thread.
	 */
	private static class BusyBarAsynchronousOperationListener implements AsynchronousOperationListener {
		private JProgressBar busyBar;
		
		public BusyBarAsynchronousOperationListener(JProgressBar busyBar) {
			this.busyBar = busyBar;
		}
		
		public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
			SwingTask.invokeLater(new Runnable() {
				public void run() {
					busyBar.setIndeterminate(true);
				}
			});
		}
		
		public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
			SwingTask.invokeLater(new Runnable() {
				public void run() {
					busyBar.setIndeterminate(false);
				}
			});
		}
	}
	
	/**
	 * Replaces the table when the walk found nothing; the filter panel appears only while
	 * filtering is enabled.
	 */
	private void initNoItemsView() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.CENTER;
		gc.weightx = 1.0;
		panel.add(new JLabel(GuiLocalization.getInstance().getString("net.lorrerel.GUI.toggleview.NoItems.Overlay")), gc);
		if (importFilterPanel.filteringEnabled()) {
			add(importFilterPanel, BorderLayout.NORTH);
		}
		add(panel, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
	
	/**
	 * Defines four columns in this order: name, import status, type description and path.
	 * createModel and initTreeTable rely on this order by index.
	 */
	private AttributeInfoModel createViewModel() {
		AttributeInfoModel viewModel = new AttributeInfoModel(Arrays.asList(new AttributeInfo<?>[] {
		    // column 0 contains tree...
		    AttributeInfo.create(new DisplayNameColorAttribute(RendererUtilities.getDefaultNodeNameColorStrategy()),
		                         GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.Name"),
		                         Comparators.toStringComparator(), "ImportBasicTab.Name"),
		    AttributeInfo.create(new ImportStatusAttribute(), " ", Comparators.comparableComparator(), "ImportBasicTab.Status"),
		    AttributeInfo.create(new TypeDesciptionAttribute(),
		                         GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.ImportDialog.ColumnName.type"),
		                         Comparators.stringComparator(), "ImportBasicTab.Type"),
		    AttributeInfo.create(new PathAttribute(),
		                         GuiLocalization.getInstance().getString("net.lorrerel.GUI.MainFrame.ColumnName.Path"),
		                         Comparators.stringComparator(), "ImportBasicTab.Path")
		    }));
		return viewModel;
	}

	private NodeTreeModel createModel(Node rootNode, AttributeInfoModel viewModel) {
		// remove name column from view model ;-)
		final ArrayList nodeAttributeList = new ArrayList(viewModel.getNodeAttributes());
		// Index 0 is the name column, which the tree column itself shows. The model's list
		// therefore holds only status, type and path, and table column n maps to list entry n-1.
		nodeAttributeList.remove(0);
		NodeTreeModel model = new NodeTreeModel(rootNode, getNodeFilter(), nodeAttributeList) {
			public Class getColumnClass(int column) {
				// Column 0 is the tree. For example, column 1 maps to nodeAttributeList.get(0),
				// the status attribute, whose type ImportStatus selects the custom editor and
				// renderer.
				if (column == 0) {
					return TreeTableModel.class;
				}
				else {
					Object attribute = nodeAttributeList.get(column - 1);
					if (attribute instanceof NodeAttribute) {
						return ((NodeAttribute)attribute).getType();
					}
					throw new AssertionError("no node attribute!");
				}
			}
			
			public Object getValueAt(Object node, int column) {
				return super.getValueAt(node, column);
			}
			
			public boolean isCellEditable(Object node, int column) {
				boolean editable = super.isCellEditable(node, column);
				// Status cells are editable even where the base model says no, so the
				// ImportCellEditor can change them.
				return editable || (getColumnClass(column) == ImportNode.ImportStatus.class);
			}
		};
		// Only import file nodes are leaves, so folder nodes stay expandable.
		model.setLeafFilter(new ClassNodeFilter(ImportFileNode.class));
		return model;
	}

	private TableColumnModel createColumnModel(AttributeInfoModel viewModel) {
		// create table column model from view model... 
		TableColumnModel columnModel = viewModel.createColumnModel();
		return columnModel;
	}

	/**
	 * Must run on the Swing thread. It clears the tab, then builds either the no-items view or the
	 * table for the root.
	 */
	private void initTreeTable(Node rootNode) {
		DebugUtilities.assertIsGuiThread();

		removeAll();
		
		if (noChildrenToImport) {
			initNoItemsView();
			return;
		}
		
		// create the view model
		AttributeInfoModel viewModel = createViewModel();
		
		// create the model for the tree table...
		NodeTreeModel model = createModel(rootNode, viewModel);
		
		// create the tree table
		treeTable = new ImportTreeTable(model);
		treeTable.setRowHeight(treeTable.getRowHeight() + 2);
		
		// Columns come from the view model's column model installed below rather than being
		// generated from the tree model.
		treeTable.setAutoCreateColumnsFromModel(false);
		treeTable.setDefaultEditor(ImportNode.ImportStatus.class, new ImportCellEditor());
		treeTable.setDefaultRenderer(ImportNode.ImportStatus.class, new ImportCellRenderer());
		treeTable.updateUI();
		
		// create table column model from view model... 
		TableColumnModel columnModel = createColumnModel(viewModel);
		treeTable.setColumnModel(columnModel);
		// Caps the status column at 31 pixels and moves it to the front. The visible order becomes
		// status, name, type, path, while model indexes stay unchanged.
		columnModel.getColumn(1).setMaxWidth(31);
		columnModel.moveColumn(1, 0);
		
		// create tree table header
		JTableHeader header = new NodeTreeTableHeader(columnModel);
		treeTable.setTableHeader(header);
		
		// space toggles the import status of the selected nodes
		ActionListener setImportStatusAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					List nodes = treeTable.getSelectedNodes();
					Boolean state = null;
					for (int i = 0; i < nodes.size(); i++) {
						Node node = (Node)nodes.get(i);
						if (node instanceof ImportNode) {
							ImportNode iNode = (ImportNode)node;
							// The first import node decides the flag for all of them: it is true
							// when that node's status is NONE, and the same flag is applied to
							// every selected import node, so a mixed selection ends up uniform.
							if (state == null) {
								state = iNode.getImportStatus() == ImportNode.ImportStatus.NONE;
							}
							iNode.setImportStatus(state.booleanValue());
						}
					}
					treeTable.requestFocus();
					treeTable.repaint();
				}
				catch (CommandFailedException ex) {
					Log.write(ex);
				}
			}
		};
		treeTable.registerKeyboardAction(setImportStatusAction,
		                                 KeyStroke.getKeyStroke(' '),
		                                 JComponent.WHEN_FOCUSED);
		
		scrollPane = new NXNScrollPane(treeTable);
		add(importFilterPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		// Expanding the first row is deferred to a later Swing event, after this setup has
		// finished.
		SwingTask.invokeLater(new Runnable() {
			public void run() {
				treeTable.getTree().expandRow(0);
			}
		});
		revalidate();

		// Removes the listener from a previous build so that repeated rebuilds don't leave several
		// registered.
		if (updateListener != null) {
			NodeEventModel.getInstance().removeWeakNodeListener(updateListener);
		}
		// Any update to an import node, status changes included, repaints the table on the Swing
		// thread.
		updateListener = new NodeAdapter() {
			public void nodeUpdated(NodeEvent event) {
				if (event.getSource() instanceof ImportNode) {
					SwingTask.invokeLater(new Runnable() {
						public void run() {
							treeTable.repaint();
						}
					});
				}
			}
		};
		NodeEventModel.getInstance().addWeakNodeListener(updateListener);

	}
	
	public String getTitle() {
		return GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.ImportDialog.ImportBasicTab.title");
	}
	
	/**
	 * Stops the job and lets the dialog close.
	 */
	public boolean onCancel(JDialog dialog) {
		stopTreeBuilding();
		return true;
	}
	
	/**
	 * Persists the filter panel state and always accepts.
	 */
	public boolean onOk(JDialog dialog) {
		importFilterPanel.saveState();
		return true;
	}
	
	public void asynchronousOperationStarted(AsynchronousOperationEvent e) {
	}
	
	/**
	 * Runs the table setup once the current job has ended, whether it finished, was interrupted or
	 * failed, because the ended event fires from a finally block.
	 */
	public void asynchronousOperationEnded(AsynchronousOperationEvent e) {
		SwingTask.invokeLater(new Runnable() {
			public void run() {
				// The job sets finished before firing the ended event. If a filter change has
				// replaced initThread in the meantime, this reads the new job's flag rather than
				// the flag of the job that sent the event.
				if (initThread.finished) {
					initTreeTable(importRootNode);
				}
			}
		});
	}

	/**
	 * Only requests interruption and does not wait for the job to end.
	 */
	public void stopTreeBuilding() {
		initThread.interrupt();
	}
	

	static class ImportTreeTable extends NodeTreeTable {
		public ImportTreeTable(NodeTreeModel model) {
			super(model);
		}
	}
	
	private class InitThread extends AsynchronousJob {


		protected EventListenerList listenerList = new EventListenerList();
		
		/**
		 * Built once in the constructor from the filter panel's expressions at that moment, so
		 * later edits take effect only in a new job.
		 */
		private LocalFileFilter      filter;

		/**
		 * Volatile because it is set on the job thread and read on the Swing thread.
		 */
		private volatile boolean     finished;

		public InitThread() {
			filter = createFilter();
		}
		
		public String toString() {
			return "ImportBasicTab$InitThread";
		}
		
		private LocalFileFilter createFilter() {
			RegExFileFilter filter = new RegExFileFilter();
			// This fixed file name is always rejected, in addition to the user's expressions.
			filter.reject(".get_date.dat");
			for (Iterator iter = importFilterPanel.getExclusionExpressions().iterator(); iter.hasNext();) {
				filter.addExcludeExpression((String)iter.next());
			}
			for (Iterator iter = importFilterPanel.getInclusionExpressions().iterator(); iter.hasNext();) {
				filter.addIncludeExpression((String)iter.next());
			}
			return filter;
		}

		/**
		 * Started and ended events bracket the walk. The ended event fires even after interruption
		 * or failure, and failures are only logged.
		 */
		public void run() {
			try {
				fireAsynchronousOperationStarted();
				
				if (importRootNode instanceof LocalFolderNode) {
					((LocalFolderNode)importRootNode).setFilter(filter);
				}
				// The walk returns true when anything to import was found, and its negation drives
				// the no-items view.
				noChildrenToImport = !children(importRootNode);
			}
			catch (InterruptedException ex) {
				// just stop tree creation
			}
			catch (InterruptedCommandException ex) {
				// just stop tree creation
			}
			catch (CommandFailedException ex) {
				Log.write(ex);
			}
			finally {
				finished = true;
				fireAsynchronousOperationEnded();
			}
		}

		/**
		 * Recursively reports whether a subtree holds anything to import, checking for low memory
		 * at each node. A folder not yet in the database counts at once, without descending.
		 * Children are copied to a list first, so removing one inside the loop does not disturb
		 * iteration. For example, an empty database folder returns false and is removed by its
		 * import-folder parent.
		 */
		private boolean children(Node node) throws CommandFailedException, InterruptedException {
			MemoryLowException.testAndThrow();
			boolean hasChildren = false;
			if (node instanceof ImportFolderNode && !((ImportFolderNode)node).isAlreadyInDatabase()) {
				return true;
			}
			ArrayList children = Algorithms.toCollection(node.children(),
			                                                        new ArrayList(node.children().size()));
			for (Iterator i = children.iterator(); i.hasNext();) {
				Node child = (Node)i.next();
				hasChildren |= children(child);
				// drop empty folders that are already in the database
				if ((child instanceof ImportFolderNode)
						&& ((ImportFolderNode)child).isAlreadyInDatabase()
						&& (child.children().size() == 0)
						&& (node instanceof ImportFolderNode)) {
					node.children().remove(child);
				}
			}
			// Surviving children count too. For example, a folder holding one file: the file
			// returns false, but the folder keeps one child and so returns true.
			hasChildren |= node.children().size() > 0;
			return hasChildren;
		}
		
	} // end InitThread
	
	
	/**
	 * Stops the job, disposes the table if one was built, and unregisters the update listener.
	 */
	public void dispose() {
		stopTreeBuilding();
		if (treeTable != null) {
			Object memento = null;
			if (memento != null) {
				Settings.getInstance().set("net.lorrerel.GUI.dialogs.ImportBasicTab.memento", memento);
			}
			treeTable.dispose();
		}
		if (updateListener != null) {
			NodeEventModel.getInstance().removeWeakNodeListener(updateListener);
		}
	}
	
	
	/**
	 * Reads the node's importStatus bean property; its ImportStatus type lets the table pick the
	 * status editor and renderer.
	 */
	public static class ImportStatusAttribute extends BeanNodeAttribute<ImportNode.ImportStatus> {
		private ImportStatusAttribute() {
			super("importStatus", Collections.EMPTY_LIST, ImportNode.ImportStatus.class);
		}
	}

	/**
	 * Reads the node's typeDescription bean property as a String for the type column.
	 */
	public static class TypeDesciptionAttribute extends BeanNodeAttribute<String> {
		private TypeDesciptionAttribute() {
			super("typeDescription", Collections.EMPTY_LIST, String.class);
		}
	}

	/**
	 * Reads the node's path bean property as a String for the path column.
	 */
	public static class PathAttribute extends BeanNodeAttribute<String> {
		public PathAttribute() {
			super("path", Collections.EMPTY_LIST, String.class);
		}
	}

} // end of class ImportBasicTab
