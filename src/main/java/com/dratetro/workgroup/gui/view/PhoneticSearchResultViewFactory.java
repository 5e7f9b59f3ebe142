/*
 * Shows the phonetic search hits of one selected media node as a table in an object-inspector
 * view. EventHandler accepts a selection event that carries a PhoneticSearchResultContext and
 * passes a context-and-node pair to the pane. The pane starts a ContentLoader, which builds a
 * table model with one row per hit and four columns. When the loader finishes, it applies that
 * model only if the pane's data has not changed in the meantime. UpdateListener reloads the pane
 * whenever the displayed node is updated, and the listener is deregistered when the view is
 * destroyed.
 */
package com.dratetro.workgroup.gui.view;

import com.dratetro.jxdk.VideoInfoNodeAttribute;
import com.dratetro.player.ui.media.DurationFormat;
import com.dratetro.workgroup.abplugins.util.AvConstants;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchResult;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchResult.Hit;
import com.dratetro.workgroup.gui.model.search.PhoneticSearchResultContext;

import java.awt.BorderLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.groupabletable.GroupableTable;
import net.lorrerel.GUI.groupabletable.GroupableTableHeader;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.IconGroupableTableCellRenderer;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.media.VideoInfo;
import net.lorrerel.GUI.model.comparators.Comparators;
import net.lorrerel.GUI.table.AutoColumnResizer;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.vcf.View;
import net.lorrerel.GUI.vcf.ViewContext;
import net.lorrerel.GUI.vcf.ViewFactory;
import net.lorrerel.GUI.vcf.ViewInfo;
import net.lorrerel.GUI.vcf.event.ContentHandlerEvent;
import net.lorrerel.GUI.vcf.event.DefaultViewDestroyListener;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.GUI.vcf.view.NodeView;
import net.lorrerel.GUI.vcf.view.NodeViewContentHandler;
import net.lorrerel.GUI.vcf.view.ObjectInspectorViewContentHandler;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.JXDK.search.PhoneticCondition;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Pair;
import net.lorrerel.wghelpers.timecode.TimeCode;
import net.lorrerel.wghelpers.timecode.TimeUnit;

public class PhoneticSearchResultViewFactory implements ViewFactory
{
	static final String PANEL_NAME = "object.inspector.phonetic.search.result.tab";

	@Override
	public ViewInfo getViewInfo()
	{
		return new ViewInfo("Phonetic Search Result View");
	}

	@Override
	public View createView(ViewContext context)
	{
		// Each call builds a new view with its own pane, handler and listener, so two views share
		// no state.
		PhoneticSearchResultView view = new PhoneticSearchResultView();
		view.setName(PANEL_NAME);
		return view;
	}

	private class PhoneticSearchResultView extends NodeView
	{
		private PhoneticSearchResultPane pane = new PhoneticSearchResultPane();
		private NodeListener updateListener;

		public PhoneticSearchResultView()
		{
			getContentPane().add(pane);
			// The handler and the listener are given the same pane instance, so selection changes
			// and node updates both drive this one table.
			setContentHandler(new EventHandler(pane));
			addViewStateListener(new DefaultViewDestroyListener());
			setViewName("Phonetic Search Result");

			// The view starts hidden. Only evaluateEvent's accepted path sets the event's visible
			// flag to true.
			setViewVisible(false);

			// The listener is kept in a field so that the destroy hook below removes the same
			// instance that was registered.
			updateListener   = new UpdateListener(pane);
			NodeEventModel.getInstance().addWeakNodeListener(updateListener);

			addViewStateListener(new ViewStateAdapter()
			{
				@Override
				public void viewDestroyed(ViewStateEvent e)
				{
					NodeEventModel.getInstance().removeWeakNodeListener(updateListener);
				}
			});
		}
	}

	/**
	 * Pairs the search context with the node whose hits are shown. The pane compares these objects
	 * by identity, so each accepted event creates a new pair and causes a reload.
	 */
	private static class PhoneticSearchResultNodeData
	{
		private PhoneticSearchResultContext context;
		private Node node;

		PhoneticSearchResultNodeData(PhoneticSearchResultContext context, Node node)
		{
			this.context = context;
			this.node    = node;
		}

		public PhoneticSearchResultContext getContext()
		{
			return context;
		}

		public Node getNode()
		{
			return node;
		}
	}

	private interface ValueProvider<T>
	{
		Object getValue(T hit);
	}

	/**
	 * Delegates getValue to the wrapped provider. The name is used both as the header text and as
	 * the key into each row map.
	 */
	private static class PhoneticSearchResultHitsTableColumn implements ValueProvider<Hit>
	{
		private String name;
		private String displayName;
		private ValueProvider valueProvider;

		PhoneticSearchResultHitsTableColumn(String name, String displayName, ValueProvider valueProvider)
		{
			this.name          = name;
			this.displayName   = displayName;
			this.valueProvider = valueProvider;
		}

		public String getName()
		{
			return name;
		}
		public String getDisplayName()
		{
			return displayName;
		}
		public Object getValue(Hit entry)
		{
			return valueProvider.getValue(entry);
		}
	}

	/**
	 * Takes a snapshot of every cell when it is built: each hit becomes a map from column name to
	 * value, so getValueAt never calls the providers again. Column names must be distinct, because
	 * a duplicate name would overwrite the earlier column's entry in every row.
	 */
	private static class PhoneticSearchResultHitsTableModel extends AbstractTableModel
	{
		private List<PhoneticSearchResultHitsTableColumn> columns;
		private List<Map<String, Object>> rows;
		private List<Hit> hits;

		public PhoneticSearchResultHitsTableModel(List<PhoneticSearchResultHitsTableColumn> columns)
		{
			// A model with no columns and no rows, used as the blank placeholder.
			this(columns, Collections.<Hit>emptyList());
		}

		public PhoneticSearchResultHitsTableModel(List<PhoneticSearchResultHitsTableColumn> columns,
				List<Hit> hits)
		{
			if (hits == null) throw new NullPointerException("hits");
			this.hits = hits;
			if (columns == null) throw new NullPointerException("columns");
			this.columns = columns;

			// For example, 3 hits and 4 columns give 3 maps of 4 entries each, and each provider
			// runs once per hit.
			rows = new ArrayList<Map<String, Object>>(hits.size());
			for (Hit entry : hits)
			{
				Map<String, Object> row = new HashMap<String, Object>(columns.size());
				for (PhoneticSearchResultHitsTableColumn column : columns)
				{
					row.put(column.getName(), column.getValue(entry));
				}
				rows.add(row);
			}
		}

		@Override
		public String getColumnName(int columnIndex)
		{
			return columns.get(columnIndex).getName();
		}

		@Override
		public int findColumn(String columnName)
		{
			// The comparison ignores case and the first match wins, so "score" returns 2 for the
			// Score column. A name that matches nothing returns -1.
			for (Pair<Integer, PhoneticSearchResultHitsTableColumn> col : ArrayUtilities.withIndex(columns))
			{
				if (col.getSecond().getName().equalsIgnoreCase(columnName))
				{
					return col.getFirst();
				}
			}
			return -1;
		}

		@Override
		public int getColumnCount()
		{
			return columns.size();
		}

		@Override
		public int getRowCount()
		{
			return rows.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// Looks up the cell by the column's name, not by its position in the row.
			return rows.get(rowIndex).get(columns.get(columnIndex).getName());
		}
	}

	/**
	 * Holds the current data and the table, and installs a new sortable model each time content is
	 * loaded or cleared.
	 */
	private static class PhoneticSearchResultPane extends JPanel
	{
		static final String TABLE_NAME   = "phonetic.search.result.hits.panel.table";

		private PhoneticSearchResultNodeData data;
		private GroupableTable table;

		public PhoneticSearchResultPane()
		{
			setLayout(new BorderLayout());

			table = new NodeGroupableTable(new GroupableTableModel
			(
				new PhoneticSearchResultHitsTableModel(Collections.<PhoneticSearchResultHitsTableColumn>emptyList())));
			((NodeGroupableTable) table).setPopupBuilder(null);
			table.setName(TABLE_NAME);
			// Columns are rebuilt from each new model, so the table switches between zero and four
			// columns as models are swapped.
			table.setAutoCreateColumnsFromModel(true);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			table.setCellSelectionEnabled(false);
			table.setColumnSelectionAllowed(false);
			table.setRowSelectionAllowed(true);
			table.setShowGrid(false);
			table.setShowVerticalLines(true);
			table.setShowHorizontalLines(false);
			table.setDefaultRenderer(Icon.class, new IconGroupableTableCellRenderer());
			new AutoColumnResizer(table);

			add(new NXNScrollPane(table));

			// The data field is still null here, so this installs the empty model.
			updateContent();
		}

		public PhoneticSearchResultNodeData getData()
		{
			return this.data;
		}

		public void setData(PhoneticSearchResultNodeData data)
		{
			// Identity check: setting the same instance again does nothing, while a distinct
			// instance with equal content triggers a reload.
			if (this.data != data)
			{
				this.data = data;
				updateContent();
			}
		}

		public void updateContent()
		{
			if (data != null)
			{
				// Loads the model through the worker and applies it in finished. A null data value
				// clears the table immediately instead.
				new ContentLoader(this.data).start();
			}
			else
			{
				applyModelToView(new PhoneticSearchResultHitsTableModel
				(
					Collections.<PhoneticSearchResultHitsTableColumn>emptyList()));
			}
		}

		private void applyModelToView(TableModel model)
		{
			Comparator<String> comparator = Comparators.<String>comparableComparator();
			// Creates one comparator per column, so the count follows the model: four for a hit
			// table and none for the empty model.
			List<Comparator<String>> comparators = Collections.nCopies(model.getColumnCount(), comparator);

			final GroupableTableModel tableModel = new GroupableTableModel(model);
			tableModel.setComparators(ArrayUtilities.<Comparator>createArray(comparators, Comparator.class));

			// Sorting is configured only when column 0 exists. The runnable is queued, so it runs
			// after setModel below has installed tableModel on the table.
			if (model.getColumnCount() > 0)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						tableModel.setSortedColumns(new int[] {0});
						tableModel.setSortOrder(0, false);
						GroupableTableHeader.adjustColumns(table);
					}
				});
			}

			table.setModel(tableModel);
		}

		private class ContentLoader extends AvidSwingWorker<PhoneticSearchResultHitsTableModel>
		{
			private final PhoneticSearchResultNodeData data;

			public ContentLoader(PhoneticSearchResultNodeData data)
			{
				// Rejects null data and keeps this argument, so construct loads it even if a
				// later setData changes the pane's data field.
				if (data == null) throw new NullPointerException("data");
				this.data = data;
			}

			@Override
			public PhoneticSearchResultHitsTableModel construct() throws Exception
			{
				// Reads the node's frame rate and drop-frame flag once. The Start and Duration
				// columns both format their times with these values.
				final PhoneticSearchResultContext ctx = data.getContext();
				final VideoInfo videoInfo = VideoInfoNodeAttribute.getInstance().get(data.getNode());
				final DurationFormat durationFormat = new DurationFormat
				(
					videoInfo.getFrameRate(), videoInfo.isDropFrame());
				// Scores are shown with one decimal place, for example 0.876 becomes "0.9".
				final DecimalFormat scoreFormat = new DecimalFormat("0.0");

				// Performs the same context lookup that evaluateEvent checked for a non-null
				// result before creating this data.
				final PhoneticSearchResult result
					= ctx.getNodeAttribute().get(data.getNode());

				final PhoneticCondition condition = ctx.getCondition();

				List<PhoneticSearchResultHitsTableColumn> columns
					= new ArrayList<PhoneticSearchResultHitsTableColumn>();
				// Converts the hit's start in milliseconds to a TimeCode at the clip's frame rate.
				columns.add(new PhoneticSearchResultHitsTableColumn("Start", "Start", new ValueProvider<Hit>()
				{
					@Override
					public Object getValue(Hit entry)
					{
						return TimeCode.valueOf(videoInfo.getFrameRate(), videoInfo.isDropFrame(),
							TimeUnit.valueOf(entry.getStartMillis()));
					}
				}));
				columns.add(new PhoneticSearchResultHitsTableColumn("Phrase", "Phrase", new ValueProvider<Hit>()
				{
					@Override
					public Object getValue(Hit entry)
					{
						// Resolves the phrase text through the search condition, using the hit's
						// phrase reference.
						return condition.getPhraseText(entry.getPhraseRef());
					}
				}));
				columns.add(new PhoneticSearchResultHitsTableColumn("Score", "Score", new ValueProvider<Hit>()
				{
					@Override
					public Object getValue(Hit entry)
					{
						return scoreFormat.format(entry.getScore());
					}
				}));
				columns.add(new PhoneticSearchResultHitsTableColumn("Duration", "Duration", new ValueProvider<Hit>()
				{
					@Override
					public Object getValue(Hit entry)
					{
						return durationFormat.format(entry.getDurationMillis());
					}
				}));

				// The providers run here, inside the model constructor, so all formatting happens
				// during construct rather than while the table paints.
				return new PhoneticSearchResultHitsTableModel(columns, result.getHits());
			}
			@Override
			public void finished()
			{
				// A later setData has replaced this loader's data, so its result is stale.
				if (data != getData())
				{
					return;
				}
				// When the worker's result is null, the empty model is applied, which clears the
				// table rather than leaving the old rows in place.
				PhoneticSearchResultHitsTableModel model = null;
				if (get() != null)
				{
					model = get();
				}
				else
				{
					model = new PhoneticSearchResultHitsTableModel
					(
						Collections.<PhoneticSearchResultHitsTableColumn>emptyList());
				}
				applyModelToView(model);
			}
		}
	}

	/**
	 * Accepts an event only when all of these hold: its source is a NodeSelectionEvent carrying a
	 * PhoneticSearchResultContext, exactly one node is selected, the node is connected, the node
	 * is a DbNode with one of six mime types, and the context holds a result for it. Any other
	 * event yields null with the view hidden.
	 */
	private class EventHandler extends ObjectInspectorViewContentHandler<PhoneticSearchResultNodeData>
	{
		private final List<String> supportedMimetypes;
		private PhoneticSearchResultPane pane;

		private EventHandler(PhoneticSearchResultPane pane)
		{
			this.pane = pane;

			this.supportedMimetypes = new ArrayList<String>(4);
			this.supportedMimetypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_SUBCLIP);
			this.supportedMimetypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_STEREOSCOPIC_MASTERCLIP);
			this.supportedMimetypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_MASTERCLIP);
			this.supportedMimetypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_SEQUENCE);
			this.supportedMimetypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_SUBCLIP);
			this.supportedMimetypes.add(AvConstants.AB_PROPERTY_MIME_TYPE_GROUP);
		}

		/**
		 * Sets the content to the panel.
		 *
		 * @param data
		 * The content to set
		 */
		@Override
		protected void setContent(PhoneticSearchResultNodeData data)
		{
			// Forwards the data to the pane, whose identity check decides whether a reload starts.
			this.pane.setData(data);
		}

		/**
		 * Creates the content which is needed to display in the panel. Throws
		 * EventVetoException if the event is not to be handled.
		 */
		@Override
		protected PhoneticSearchResultNodeData evaluateEvent(ContentHandlerEvent e)
			throws NodeViewContentHandler.EventVetoException
		{
			if (!shouldEventHandled(e))
			{
				throw new NodeViewContentHandler.EventVetoException();
			}

			// Hidden is the default. Every path that does not return data leaves the view hidden.
			e.setViewShouldBeVisible(false);

			try
			{
				if (e.getSource() instanceof NodeSelectionEvent)
				{
					NodeSelectionEvent nse = (NodeSelectionEvent) e.getSource();
					List<Node> selection   = e.getNodes();
					if
					(
						selection != null
						&& selection.size() == 1
						&& nse.hasAttribute(PhoneticSearchResultContext.class))
					{
						Node node = selection.get(0);
						// Nodes that are not ProjectNodes count as connected. A ProjectNode must
						// report that it is connected.
						boolean isConnected
							= !(node instanceof ProjectNode) || ((ProjectNode) node).isConnected();
						if (isConnected && node instanceof DbNode)
						{
							if (isSupported(node))
							{
								PhoneticSearchResultContext context
									= (PhoneticSearchResultContext) nse.getAttribute(PhoneticSearchResultContext.class);
								PhoneticSearchResult result
									= context.getNodeAttribute().get(node);
								if (result != null)
								{
									e.setViewShouldBeVisible(true);
									return new PhoneticSearchResultNodeData(context, node);
								}
							}
						}
					}
				}
			}
			catch (CommandFailedException ex)
			{
				// Command failures are passed to the base handler, and its return value becomes
				// the result.
				return handleCommandFailedException(e, ex);
			}

			return null;
		}

		private boolean isSupported(Node node) throws CommandFailedException
		{
			try
			{
				if (!(node instanceof DbNode))
				{
					return false;
				}

				// A link is judged by its target's mime type. A link with no target, or a node
				// that cannot be found, counts as unsupported.
				if (node instanceof LinkNode)
				{
					node = ((LinkNode) node).getTarget();
					if (node == null)
					{
						return false;
					}
				}

				String mimeType = MimeTypeAttribute.getInstance().get(node);
				return this.supportedMimetypes.contains(mimeType);
			}
			catch (ObjectNotFoundException e)
			{
				return false;
			}
		}
	}

	/**
	 * Reloads the pane when an update affects the node it is showing. It reads the pane's data at
	 * event time, so it follows every setData change.
	 */
	private class UpdateListener extends NodeAdapter
	{
		private PhoneticSearchResultPane pane;

		private UpdateListener(PhoneticSearchResultPane pane)
		{
			this.pane = pane;
		}

		@Override
		public void nodeUpdated(NodeEvent event)
		{
			try
			{
				PhoneticSearchResultNodeData data = this.pane.getData();
				if (data == null)
				{
					return;
				}
				if (event.isAffectedNode(data.getNode()))
				{
					// The reload is queued on the Swing event queue, so updateContent and the
					// table changes happen there.
					SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							pane.updateContent();
						}
					});
				}
			}
			catch (CommandFailedException e)
			{
				// If checking the affected node fails, an error dialog is shown on the pane and no
				// reload is queued.
				ShowMessageDialogInvoker.handleException(this.pane, e);
			}
		}
	}
}
