/*
 * Shows one node large in a NodeViewerPanel, with a horizontal thumbnail strip below it that
 * appears only when more than one node is loaded. Nodes arrive through setNodes, or from the
 * global SelectionManager while follow-selection is on. Selecting a thumbnail pushes the first
 * selected node into the large view. After each change to the thumbnail model, the first thumbnail
 * is selected if nothing is. The constructor must create the selection listener before the first
 * getThumbnailView call, which attaches it. dispose persists the follow-selection flag and
 * detaches listeners, and runs only once.
 */
package net.lorrerel.GUI.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.DefaultFocusManager;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.FollowSelectionAction;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.events.ComponentModificationEvent;
import net.lorrerel.GUI.events.ComponentModificationListener;
import net.lorrerel.GUI.events.NodeSelectionEvent;
import net.lorrerel.GUI.events.NodeSelectionListener;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.menu.MainMenuBuilder;
import net.lorrerel.GUI.menu.MenuBuilderFactory;
import net.lorrerel.GUI.menu.SimpleFileMenuBar;
import net.lorrerel.GUI.model.EmptyNodeProducer;
import net.lorrerel.GUI.model.NodeAttributeTableModel;
import net.lorrerel.GUI.model.NodeListNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.cache.AbstractViewIconCache;
import net.lorrerel.GUI.preview.NodePreview;
import net.lorrerel.GUI.preview.NodePreviewCellRenderer;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.viewer.NodeViewerPanel;
import net.lorrerel.JXDK.DefaultNode;
import net.lorrerel.JXDK.HistoryContainerNode;
import net.lorrerel.JXDK.MessageNode;
import net.lorrerel.JXDK.MessengerNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Settings;

/**
 * Presents a slideshow viewer.
 */
public final class SlideshowDialog extends NXNFrame
{
	/**
	 * The image and thumbnail views are created lazily by getImageView and getThumbnailView; other
	 * code should go through those getters.
	 */
	private NodeViewerPanel imageView;
	private NodePreview thumbnailView = null;
	private AbstractViewIconCache imageCache;
	private JScrollPane scrollPane;
	/**
	 * Guards dispose, which is reached both from closeDialog and from any other dispose call, so
	 * cleanup runs once.
	 */
	private boolean isDisposed = false;
	/**
	 * Loaded from Settings in initMenu, toggled by the menu action, read by both selection
	 * listeners and written back in dispose.
	 */
	private boolean followSelection;
	private NodeSelectionListener selectionListener;
	private MainMenuBuilder menuBuilder;
	private ComponentModificationListener modificationListener;


	public SlideshowDialog()
	{
		super(true);

		setTitle( GuiLocalization.getInstance().getString("net.lorrerel.GUI.dialogs.SlideshowDialog.title") );

		addWindowListener(
			new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent evt)
				{
					closeDialog(evt);
				}
			}
		);

		// Must come before the getThumbnailView call below, because building the thumbnail view
		// registers this listener on its selection model.
		selectionListener = createDefaultSelectionListener();

		// Makes thumbnail selections part of the global selection. The global listener added next
		// ignores events whose source is the thumbnail view.
		SelectionManager.getInstance().register(
			getThumbnailView(),
			getThumbnailView().getNodeSelectionModel()
		);

		SelectionManager.getInstance().addNodeSelectionListener(
			selectionListener
		);

		initMenu();
		initComponents();

		FocusTraversalPolicy policy = new DefaultFocusTraversalPolicy();
		setFocusTraversalPolicy(policy);
	}


	private void initMenu()
	{
		followSelection = Settings.getInstance().getBoolean(
			"net.lorrerel.GUI.dialogs.SlideshowDialog.followSelection",
			false
		);

		FollowSelectionAction followSelectionAction =
			new FollowSelectionAction();
		followSelectionAction.setSelected(followSelection);
		followSelectionAction.addItemListener(
			new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// Turning follow-selection on immediately shows the current global selection.
					// Turning it off leaves the current view as it is.
					followSelection = (e.getStateChange() == ItemEvent.SELECTED);

					if (followSelection)
					{
						updateView( SelectionManager.getInstance().getSelectedNodes() );
					}
				}
			}
		);

		menuBuilder = new SimpleFileMenuBar();
		ActionManager.getMenuFactory().assignMenuBar(this, menuBuilder);
	}


	private void closeDialog(WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}


	@Override
	public void dispose()
	{
		// A second call returns at once, so Settings is written and listeners are removed only on
		// the first call.
		if (isDisposed)
			return;

		Settings.getInstance().set(
			"net.lorrerel.GUI.dialogs.SlideshowDialog.followSelection",
			followSelection
		);

		if (menuBuilder != null)
		{
			menuBuilder.dispose();
		}

		// Checks the field rather than calling the getter, so disposing never creates a thumbnail
		// view.
		if (thumbnailView != null)
		{
			thumbnailView.getNodeSelectionModel().removeNodeSelectionListener(
				selectionListener
			);

			thumbnailView.dispose();
		}


		SelectionManager.getInstance().removeNodeSelectionListener(
			selectionListener
		);

		isDisposed = true;
		super.dispose();
	}


	public void setNodes(List nodes)
	{
		// Must run on the GUI thread. Replacing the producer changes the thumbnail model, whose
		// listener then shows or hides the strip and selects the first node.
		DebugUtilities.assertIsGuiThread();

		NodeProducer producer = new NodeListNodeProducer(nodes);

		getThumbnailView().setProducer(producer);
	}

	private void updateView(List nodes)
	{
		// An empty list is ignored, so the previous nodes stay visible. The first node goes
		// straight to the large view, without waiting for thumbnail selection.
		if (!nodes.isEmpty())
		{
			setNodes(nodes);
			getImageView().setNode( (Node) nodes.get(0) );
		}
	}


	private void initComponents()
	{
		scrollPane = new JScrollPane( getThumbnailView() );
		scrollPane.setVisible(false); // Hidden until more than one node is shown.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		getContentPane().setLayout(new BorderLayout() );

		// Added without a constraint, so BorderLayout puts the viewer in the center, where it
		// takes the space the strip leaves.
		getContentPane().add( getImageView() );
		getContentPane().add(scrollPane, BorderLayout.SOUTH);

	}


	private NodeViewerPanel getImageView()
	{
		if (imageView == null)
		{
			imageView = new NodeViewerPanel();
			// When the viewer reports a component change while this frame is the active window,
			// focus moves to the default component of that component's focus cycle root. If there
			// is no root, policy or default component, focus is left alone.
			modificationListener = new ComponentModificationListener()
			{
				public void componentModified(ComponentModificationEvent evt)
				{
					Window currentFocusedWindow = DefaultFocusManager.
						getCurrentManager().getActiveWindow();

					if (currentFocusedWindow == SlideshowDialog.this)
					{
						Container focusRoot = evt.getComponent().getFocusCycleRootAncestor();
						if (focusRoot != null)
						{
							if (focusRoot.getFocusTraversalPolicy() != null)
							{
								Component comp =
									focusRoot.getFocusTraversalPolicy().getDefaultComponent(focusRoot);

								if (comp != null)
								{
									comp.requestFocus();
								}
							}
						}
					}
				}
			};

			imageView.addComponentModificationListener( modificationListener );

			final NodePreview preview = getThumbnailView();

			preview.addListSelectionListener(
				new ListSelectionListener()
				{

					// Keeps the large view in step with the thumbnails: an empty selection clears
					// it with null, otherwise it shows the first selected node.
					public void valueChanged(ListSelectionEvent e)
					{
						List nodes = preview.getSelectedNodes();

						if (nodes.isEmpty())
						{
							imageView.setNode(null);
						}
						else
						{
							imageView.setNode( (Node) nodes.get(0));
						}
					}
				}
			);
		}

		return imageView;
	}


	private NodePreview getThumbnailView()
	{
		if (thumbnailView == null)
		{
			// Create new thumbnail view and customize it.

			thumbnailView = new NodePreview();
			thumbnailView.setLayoutOrientation(1);
			thumbnailView.setEditable(false);
			thumbnailView.setFilter( createNodeFilter() );
			thumbnailView.setRubberbandEnabled(false);
			// Single selection, so the large view always corresponds to at most one thumbnail.
			thumbnailView.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


			// The renderer uses the thumbnail view's own icon cache, taken only if none is set
			// yet.
			if (imageCache == null)
			{
				imageCache = thumbnailView.getNodeIconCache();
			}

			NodePreviewCellRenderer renderer = new NodePreviewCellRenderer(imageCache);

			renderer.setPreviewIconSize( new Dimension(64,64) );

			// Use the groupable table model to support sorting
			// in the thumbnail view.

			AttributeInfoModel attributeModel = renderer.getAttributeModel();

			// Starts empty through EmptyNodeProducer; setNodes later supplies the real nodes.
			// Sorting uses the thumbnail comparators on column 0.
			GroupableTableModel groupableTableModel =
				new GroupableTableModel(
					new NodeAttributeTableModel(
						new EmptyNodeProducer(),
						attributeModel.getNodeAttributes()
					)
				);

			groupableTableModel.setComparators( attributeModel.getComparators(ViewType.THUMBNAIL_VIEW) );
			groupableTableModel.setSortedColumns(new int[] { 0 });

			thumbnailView.setModel(  groupableTableModel );
			thumbnailView.setCellRenderer( renderer );

			thumbnailView.getNodeSelectionModel().addNodeSelectionListener(
				selectionListener
			);

			thumbnailView.setPopupBuilder(
				MenuBuilderFactory.getDefaultPopupMenuBuilder()
			);

			thumbnailView.getModel().addTableModelListener(
				new TableModelListener()
				{

					public void tableChanged(TableModelEvent e)
					{
						// Deferred so the selection is adjusted after the current model event has
						// been delivered, not in the middle of it.
						SwingTask.invokeLater(
							new Runnable()
							{
								public void run()
								{
									updateSelection();
								}
							}
						);

						// Runs immediately: one node hides the strip, two or more show it.
						updateThumbnailVisiblity();
					}

					private void updateThumbnailVisiblity()
					{
						boolean visible = (thumbnailView.getNodeCount() > 1);
						scrollPane.setVisible(visible);
					}

				}
			);
		}

		return thumbnailView;
	}



	/**
	 * Selects index 0 and sets it as anchor only when nothing is selected and nodes exist, so an
	 * existing choice is kept across model changes.
	 */
	private void updateSelection()
	{
		DebugUtilities.assertIsGuiThread();

		NodePreview preview = getThumbnailView();

		int index = preview.getSelectedIndex();
		
		if (index == -1)
		{
			if (preview.getNodeCount() > 0)
			{
				preview.getSelectionModel().setSelectionInterval(0,0);
				preview.getSelectionModel().setAnchorSelectionIndex(0);
				
				// Focus is taken only when not following the selection, so the window where
				// selections are made keeps focus while following.
				if (!followSelection)
				{
					preview.grabFocus();
				}
			}
		}
	}


	/**
	 * Creates a node filter that filters all nodes that we
	 * must not process.
	 *
	 * @return	a new node filter object
	 */
	protected NodeFilter createNodeFilter()
	{
		ClassNodeFilter filter = new ClassNodeFilter();

		filter.accept(DefaultNode.class);

		// We should reject MessengerNode, too.
		filter.reject(MessengerNode.class);
		filter.reject(MessageNode.class);

		// Reject HistoryContainerNode explicitly.
		filter.reject(HistoryContainerNode.class);

		return filter;
	}

	/**
	 * Creates the default selection listener for the viewer dialog.
	 * The default implementation shows selections made outside the
	 * thumbnail view if the dialog follows the selection.
	 * <p>
	 * This method will get called from within the constructor.
	 *
	 * @return	the default selection listener
	 */
	protected NodeSelectionListener createDefaultSelectionListener()
	{
		return new NodeSelectionListener()
		{
			public void valueChanged(NodeSelectionEvent e)
			{
				// Events from this frame's own thumbnail view are skipped so they are not fed back
				// into updateView. Outside selections are shown only while following.
				if (e.getSource() != getThumbnailView()
					&& followSelection)
				{
					updateView( e.getSelection() );
				}
			}

			public void nodeUpdated(NodeSelectionEvent e)
			{
				// A node update is handled like a new selection, so the shown nodes are reloaded.
				valueChanged(e);
			}
		};
	}


}
