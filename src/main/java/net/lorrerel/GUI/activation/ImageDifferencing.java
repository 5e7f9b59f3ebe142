package net.lorrerel.GUI.activation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.activation.CommandObject;
import javax.activation.DataHandler;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.lorrerel.GUI.DefaultNodeSelectionModel;
import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.NodeSelectionModel;
import net.lorrerel.GUI.SelectionManager;
import net.lorrerel.GUI.components.ImagePainterPanel;
import net.lorrerel.GUI.components.NXNFrame;
import net.lorrerel.GUI.eventhandler.AbstractNodeMouseListener;
import net.lorrerel.GUI.menu.MainMenuBuilder;
import net.lorrerel.GUI.preview.DefaultPreviewComponent;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.GUIFormatter;
import net.lorrerel.GUI.util.ShowMessageDialogInvoker;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.HistoryNode;
import net.lorrerel.JXDK.InterruptedCommandException;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.LabelNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.VersionControlFileNode;
import net.lorrerel.JXDK.VersionNode;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.common.Log;

/**
 * Frame to compare two image objects.
 *
 */
public class ImageDifferencing extends NXNFrame implements CommandObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The title of the application
	 */
	private static String applicationName =
		GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.ImageDifferencing.Name");
	/**
	 * This component's menubuilder - needed to clean up the menu.
	 */
	private MainMenuBuilder menuBuilder;

	/**
	 * Current nodes - currently displayed nodes.
	 */
	protected Node[] currentNodes;

	/**
	 * The node listener registers with the node event model
	 * This must remain a field to prevent garbage collection of the listener.
	 */
	private MyNodeListener nodeListener = new MyNodeListener();

	protected DefaultPreviewComponent[] imageViewer;

	/**
	 * Constructs a frame to display some nodes.
	 */
	public ImageDifferencing() {
		// Passes false to the NXNFrame constructor; what the flag controls is defined there.
		super(false);
		this.setTitle(
			GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.ImageDifferencing.Title"));
	}

	/**
	 * Cleans up. This method will be used when closing or cancelling the window.
	 */
	public void dispose() {
		// Unregisters before the menu and frame are torn down, so node events can no longer reach
		// a disposed window.
		NodeEventModel.getInstance().removeWeakNodeListener(nodeListener);
		if (menuBuilder != null) {
			menuBuilder.dispose();
		}

		setVisible(false);
		super.dispose();
	}

	/**
	 * This method is called by the activation framework.
	 * Displays the nodes or files of the given data source.
	 */
	public void setCommandContext(String verb, DataHandler dataHandler)
		throws IOException {
		// Only the two data sources below are accepted; any other DataSource type is reported as
		// an IOException naming its class.
		if (dataHandler.getDataSource() instanceof MultipleNodesMimeTypeDataSource) {
			// activate by node source
			start(
				((MultipleNodesMimeTypeDataSource) dataHandler.getDataSource()).getNodes());
		} else if (dataHandler.getDataSource() instanceof MultipleFilesDataSource) {
			// activate by local files
			File[] files =
				((MultipleFilesDataSource) dataHandler.getDataSource()).getFiles();
			start(files);
		} else {
			throw new IOException(
				"Illegal data source object for this command: "
					+ dataHandler.getDataSource().getClass().getName());
		}
	}

	/**
	 * Activated by nodes.
	 */
	protected void start(Node[] nodes) throws IOException {

		try {

			// A single node is paired with the newest version of its file. A node that is neither
			// a VersionControlFileNode nor a HistoryNode is shown on its own.
			if (nodes.length == 1) {
				// only one node selected - compare it with the newest version
				// of its version control file
				currentNodes = new Node[2];
				if (nodes[0] instanceof VersionControlFileNode) {
					VersionNode node = getNewestVersion((VersionControlFileNode) nodes[0]);
					currentNodes[0] = nodes[0];
					currentNodes[1] = node;
				} else if (nodes[0] instanceof HistoryNode) {
					HistoryNode historyNode = (HistoryNode) nodes[0];
					// Assumes the database parent of a history node is a VersionControlFileNode;
					// any other parent fails the cast with a ClassCastException.
					VersionControlFileNode dbParent =
						(VersionControlFileNode) historyNode.getDbParent();
					VersionNode newestVersionNode = getNewestVersion(dbParent);
					this.currentNodes[0] = historyNode;
					currentNodes[1] = newestVersionNode;
				} else {
					currentNodes = nodes;
				}
			} else {
				// The caller's array is kept as it is, so later changes to that array also change
				// the displayed set.
				currentNodes = nodes;
			}

			Color bg = UIManager.getColor("DefaultPreviewCellRenderer.imagePanelBackground");
			getContentPane().setBackground(bg);
			// Passing zero rows with -1 columns fails with IllegalArgumentException in GridLayout,
			// since it needs at least one nonzero value. A row count of 1 gives one row with a
			// column per viewer, so the images sit side by side.
			getContentPane().setLayout(new GridLayout(1, -1));

			// The array's runtime type is ImageNodeViewer[]. Storing another
			// DefaultPreviewComponent subtype into it would throw ArrayStoreException.
			imageViewer = new ImageNodeViewer[currentNodes.length];

			for (int i = 0; i < currentNodes.length; i++) {
				imageViewer[i] = new ImageNodeViewer(currentNodes[i]);
				getContentPane().add(imageViewer[i]);
			}

			// The listener is held only weakly, which is why nodeListener has to remain a field.
			// Adding it again on a rebuild relies on the event model's own handling of duplicate
			// registrations.
			NodeEventModel.getInstance().addWeakNodeListener(nodeListener);
			if (!isVisible()) {
				show();
			}
			
		} catch (CommandFailedException ex) {
			// The startFailed message is given the frame's class as its argument, and the original
			// failure is kept as the cause.
			IOException ioe = new IOException(GuiLocalization.getInstance()
				.formatMessage("net.lorrerel.GUI.activation.ImageDiffering.start.errorMessage.startFailed",
					new Object[] { this.getClass()}));
			ioe.initCause(ex);
			throw ioe;
		}

	}

	/**
	 * Activated by local files
	 */
	protected void start(File[] files) {
		
		Color bg = UIManager.getColor("DefaultPreviewCellRenderer.imagePanelBackground");
		getContentPane().setBackground(bg);

		getContentPane().setLayout(new GridLayout(1, -1));

		// The array's runtime type is ImageFileViewer[], so only file viewers can be stored in it.
		imageViewer = new ImageFileViewer[files.length];
		
		// Exactly two files are read as local version first and server version second, and the
		// labels depend on that order. Any other count gets no label, and an empty array leaves
		// the frame with no viewers.
		if (files.length == 2) {
			imageViewer[0] = new ImageFileViewer(files[0], 
					GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.ImageDifferencing.localVersionText"));
			getContentPane().add(imageViewer[0]);
			imageViewer[1] = new ImageFileViewer(files[1],
					GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.ImageDifferencing.serverVersionText"));
			getContentPane().add(imageViewer[1]);
		} else {
			for (int i = 0; i < files.length; i++) {
				imageViewer[i] = new ImageFileViewer(files[i], "");
				getContentPane().add(imageViewer[i]);
			}
		}

		// Registers for node events even though file viewers show no nodes. nodesRemoved and
		// nodeUpdated then find currentNodes null and return.
		NodeEventModel.getInstance().addWeakNodeListener(nodeListener);
		if (!isVisible()) {
			show();
		}
	}

	
	/**
	 * Returns the newest version of the given node
	 */
	protected VersionNode getNewestVersion(VersionControlFileNode node)
		throws CommandFailedException {

		VersionNode version = JXDKUtilities.findLatestVersion(node);
		// Asserts only when assertions are enabled. Otherwise a null version passes through and
		// becomes a null entry in currentNodes.
		assert version != null;
		return version;
	}

	/**
	 * Override to provide a usefull information to typical java users.
	 */
	public String toString() {
		return applicationName;
	}

	/**
	 * Listens to GUI_interface model for changes of nodes
	 */
	private class MyNodeListener extends NodeAdapter {

		/**
		 * If one of the displayed nodes is involved dispose the window
		 */
		public void nodesRemoved(NodeEvent event) {
			try {
				if (currentNodes == null) // Window was never started then return
					return;
				for (int j = 0; j < currentNodes.length; j++)
					if (event.isAffectedNode(currentNodes[j])) {
						setVisible(false);
						dispose();
						return;
					}
			} catch (CommandFailedException ex) {
				Log.write(ex);
			}
		}

		/**
		 * if one of the involved nodes has changed flags
		 * then update's the GUI.
		 */
		public void nodeUpdated(NodeEvent event) {
			if (currentNodes == null) // Window was never started then return
				return;
			// Only updates that carry one of the flag bits in mask 0xc are acted on; all other
			// updates are ignored.
			if ((event.getFlags() & 0xc) == 0) {
				return;
			}
			try {
				for (int j = 0; j < currentNodes.length; j++)
					if (event.isAffectedNode(currentNodes[j])) {
						// Queues one rebuild for every affected displayed node, so a single event
						// touching both nodes rebuilds the frame twice.
						SwingTask.invokeLater(new Runnable() {
							public void run() {
								// Existing viewers are removed before start adds new ones.
								// Otherwise the grid would gain extra columns on each update.
								getContentPane().removeAll();
								try {
									// Passes currentNodes back in. When it holds two nodes, start
									// keeps it as it is instead of looking up the newest version
									// again.
									start(currentNodes);
								} catch (IOException ex) {
									Log.write(ex);
									ShowMessageDialogInvoker.handleException(
										ImageDifferencing.this,
										ex);
								}
							}
						});
					}
			} catch (CommandFailedException ex) {
				Log.write(ex);
				ShowMessageDialogInvoker.handleException(ImageDifferencing.this, ex);
			}

		}
	}

	/**
	 * Displays the image of a node
	 */
	private class ImageNodeViewer
		extends DefaultPreviewComponent
		implements FocusListener {

		private static final long serialVersionUID = 1L;

		/**
		 * The displayed node
		 */
		private final Node node;
		/**
		 * Single-entry list model: index 0 selected means this viewer has focus, and empty means
		 * it does not. It exists only to drive the node selection model.
		 */
		private ListSelectionModel selectionModel = new DefaultListSelectionModel();
		private ImagePainterPanel imagePanel;
		private NodeSelectionModel nodeSelectionModel;

		/**
		 * Creates a new viewer for the given node
		 */
		public ImageNodeViewer(Node node) {
			super();
			this.node = node;
			setOpaque(false);

			setRequestFocusEnabled(true); // enable focus
			addFocusListener(this);

			addMouseListener(new AbstractNodeMouseListener() {
				public void mouseReleased(MouseEvent mouseEvent) {
					requestFocus();
					super.mouseReleased(mouseEvent);
				}

				protected boolean selectItem(MouseEvent e) {
					requestFocus(); // focus on click
					return true;
				}

			});


			// Registration is undone in removeNotify, so a viewer stays registered only while it
			// is part of a displayed hierarchy.
			nodeSelectionModel = new ImageNodeViewerSelectionModel(this);
			SelectionManager.getInstance().register(this, nodeSelectionModel);

			viewerPanel.setLayout(new BorderLayout());
			viewerPanel.setOpaque(false);
			viewerPanel.setBorder(
				UIManager.getBorder("DefaultPreviewCellRenderer.imagePanelBorder"));

			// a label node shows the image of its version
			if (node instanceof LabelNode) {
				try {
					Node versionNode = ((LabelNode) node).getVersion();
					if (versionNode != null) {
						// Assigns the constructor parameter, not the field. The image and name
						// come from the version, but getSelectedNodes still reports the label
						// node.
						node = versionNode;
					}
				} catch (Exception e) {
					Log.write(e);
				}
			}

			imagePanel =
				new ImagePainterPanel(new ImagePainterPanel.DefaultImageHandler(node));
			imagePanel.setOpaque(true);
			imagePanel.setAutoZoomEnabled(true);
			imagePanel.setAutoZoomUpScaleAllowed(false);

			viewerPanel.add(imagePanel);

			final Node finalNode = node;
			// Display name and icon are fetched off the event thread. The label is only updated in
			// finished, and a null result leaves that part unchanged.
			AvidSwingWorker worker = new AvidSwingWorker() {
				private String name;
				private Icon icon;

				public Object construct() throws Exception {
					name = DisplayNameAttribute.getInstance().get(finalNode);
					icon = IconFactory.getInstance().getIcon(finalNode);
					return null;
				}

				public void finished() {
					if (icon != null) {
						ImageNodeViewer.this.nameLabel.setIcon(icon);
						ImageNodeViewer.this.nameLabel.setOpaque(false);
					}
					if (name != null) {
						ImageNodeViewer.this.nameLabel.setText(name);
					}
				}
			};
			worker.start();

			Color bg = UIManager.getColor("Preview.selectionBackground");
			setBackground(bg);
		}

		/**
		 * Undoes the registration and the panel resources from the constructor when the viewer
		 * leaves the hierarchy, which includes removeAll during a rebuild.
		 */
		public void removeNotify() {
			SelectionManager.getInstance().unregister(this);

			if (imagePanel != null) {
				imagePanel.dispose();
			}

			super.removeNotify();
		}

		/**
		 * @see ListSelectionModel#addListSelectionListener
		 */
		public void addListSelectionListener(ListSelectionListener l) {
			selectionModel.addListSelectionListener(l);
		}

		/**
		 * @see ListSelectionModel#removeListSelectionListener
		 */
		public void removeListSelectionListener(ListSelectionListener l) {
			selectionModel.removeListSelectionListener(l);
		}

		public List getSelectedNodes() {
			return Collections.singletonList(node);
		}

		/**
		 * Invoked when a component gains the keyboard focus.
		 *
		 */
		public void focusGained(FocusEvent e) {
			// Reports this viewer's node as selected through the listener in
			// ImageNodeViewerSelectionModel.
			selectionModel.setSelectionInterval(0, 0);

			// Temporary focus changes still update the selection but do not switch the highlight,
			// so the background does not flicker.
			if (!e.isTemporary()) {
				// only update at non-temporary focus changes
				setOpaque(true);
				revalidate();
				repaint();
			}
		}

		/**
		 * Invoked when a component loses the keyboard focus.
		 *
		 */
		public void focusLost(FocusEvent e) {
			selectionModel.clearSelection();
			if (!e.isTemporary()) {
				// only update at non-temporary focus changes
				setOpaque(false);
				revalidate();
				repaint();
			}
		}
	}

	/**
	 * The selection model to support fileselection for the panel
	 */
	private class ImageNodeViewerSelectionModel
		extends DefaultNodeSelectionModel {
		/**
		 * Creates a selection model that follows the selection of the viewer.
		 */
		private ImageNodeViewerSelectionModel(ImageNodeViewer component) {
			super(component);

			component.addListSelectionListener(new ListSelectionListener() {
				/**
				 * update selection model
				 *
				 */
				public void valueChanged(ListSelectionEvent e) {
					// Intermediate adjusting events are skipped; only the final selection is
					// pushed to the node selection model.
					if (!e.getValueIsAdjusting()) {
						setSelectedNodes(getSelectedNodesFromComponent());
					}
				}
			});
		}

		/**
		 * Retrieves the selected nodes from the source component.
		 *
		 */
		private List getSelectedNodesFromComponent() {
			return ((ImageNodeViewer)getSourceComponent()).getSelectedNodes();
		}
	}
	
	private class ImageFileViewer
	extends DefaultPreviewComponent {

	private static final long serialVersionUID = 1L;


	private ImagePainterPanel imagePanel;

	/**
	 * Creates a new viewer for the given file
	 */
	public ImageFileViewer(final File file, final String additionalText) {
		super();
		setOpaque(false);

		setRequestFocusEnabled(true); // enable focus

		addMouseListener(new AbstractNodeMouseListener() {
			public void mouseReleased(MouseEvent mouseEvent) {
				requestFocus();
				super.mouseReleased(mouseEvent);
			}

			protected boolean selectItem(MouseEvent e) {
				requestFocus(); // focus on click
				return true;
			}

		});

		viewerPanel.setLayout(new BorderLayout());
		viewerPanel.setBorder(
			UIManager.getBorder("DefaultPreviewCellRenderer.imagePanelBorder"));

		imagePanel =
			new ImagePainterPanel(new FileImageHandler(file));
		imagePanel.setAutoZoomEnabled(true);
		imagePanel.setAutoZoomUpScaleAllowed(false);

		viewerPanel.add(imagePanel);

		viewerPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				FontMetrics fontMetrics = nameLabel.getFontMetrics(nameLabel.getFont());
				// Reserves the suffix width plus 30 pixels of margin. For example, with a 400 px
				// panel and a 70 px suffix, the path is truncated to 300 px.
				int additionalTextWidth = (fontMetrics.stringWidth(additionalText)) + 30;
				String filePath = GUIFormatter.truncatePath(file.getAbsolutePath(), fontMetrics, viewerPanel.getWidth() - additionalTextWidth);
				nameLabel.setText(filePath + additionalText);				
			}
		});
		
		Color bg = UIManager.getColor("Preview.selectionBackground");
		nameLabel.setBackground(bg);
		viewerPanel.setBackground(bg);

	}

	public void removeNotify() {
		if (imagePanel != null) {
			imagePanel.dispose();
		}

		super.removeNotify();
	}


private class FileImageHandler implements ImagePainterPanel.ImageHandler {
	private File file;
	private Dimension dimension;
	FileImageHandler(File file) {
		this.file = file;
	}
	public void reset() {
		// nothing to do
	}
	/**
	 * Scaling up is not supported
	 *
	 */
	public boolean isScaleUpSupported()
		throws CommandFailedException, OperationVetoException {
		return false;
	}
	/**
	 * Retrieves the image, sub-sampled to fit the given size
	 *
	 */
	public RenderedImage getImage(int width, int height)
		throws CommandFailedException {
		try {
			Dimension theDimension = getImageDimension();
			
			
			// Integer division gives the step between sampled pixels, and 0 is raised to 1 so a
			// small image is read at full size. For example, 1000x800 into 300x300 gives steps 3
			// and 2. A width or height of 0 here throws ArithmeticException.
			int subSamplingX = theDimension.width / width;
			if (subSamplingX == 0) {
				subSamplingX = 1;
			}
			int subSamplingY = theDimension.height / height;
			if (subSamplingY == 0) {
				subSamplingY = 1;
			}
			BufferedImage image;
			ImageInputStream imageInputStream 
				= ImageIO.createImageInputStream(file);
			try {
				Iterator i = ImageIO.getImageReaders(imageInputStream);
				if (!i.hasNext()) {
					throw new CommandFailedException("Local preview of this image format is not supported.");
				}
				// Only the first matching reader is tried.
				ImageReader imageReader = (ImageReader)i.next();
				try {
					ImageReadParam imageReadParam 
						= imageReader.getDefaultReadParam();
					imageReadParam.setSourceSubsampling(subSamplingX, subSamplingY, 0, 0);
					imageReader.setInput(imageInputStream);
					image = imageReader.read(0, imageReadParam);
				} finally {
					imageReader.dispose();
				}
			} finally {
				imageInputStream.close();
			}			
			return image;
		} catch (InterruptedIOException e) {
			throw new InterruptedCommandException(GuiLocalization.getInstance().getString("net.lorrerel.GUI.activation.ImageDifferencing.getImage.errorMessage.imageCorrupted"), e);
		} catch (IOException e) {
			throw new CommandFailedException("Image corrupted", e);
		}
	}
	/**
	 * Retrieves the image's dimension
	 *
	 */
	public Dimension getImageDimension() throws CommandFailedException {
		// Cached after the first successful read. A failure leaves it null, so the next call tries
		// again.
		if (dimension == null) {			
			try {
				ImageInputStream imageInputStream 
					= ImageIO.createImageInputStream(file);
				try {
					Iterator i = ImageIO.getImageReaders(imageInputStream);
					if (!i.hasNext()) {
						throw new CommandFailedException("Local preview of this image format is not supported.");
					}
					ImageReader imageReader = (ImageReader)i.next();
					try {
						imageReader.setInput(imageInputStream);						
						// Only the first image in the file (index 0) is measured, matching the
						// index read in getImage.
						dimension = new Dimension(imageReader.getWidth(0), imageReader.getHeight(0));
					} finally {
						imageReader.dispose();
					}
				} finally {
					imageInputStream.close();
				}
			} catch (IOException e) {
				throw new CommandFailedException("Image corrupted", e);
			}
		}
		return dimension;
	}
	public void handleException(Component parent, Throwable ex) {
		ShowMessageDialogInvoker.handleException(parent, ex);
	}

}

}
	
	

}
