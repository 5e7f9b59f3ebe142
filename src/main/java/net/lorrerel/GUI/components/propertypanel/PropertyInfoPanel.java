/*
 * Shows one node in an inner window: a thumbnail, three fixed fields (path, MIME type and comment)
 * and up to four tables. The tables hold the node's custom properties, the properties of a link's
 * target, and the incoming and outgoing dependencies. The constructor builds everything with empty
 * models and then queues an Updater. The Updater is a background worker that gathers all data into
 * an EnumMap keyed by InfoType, and its finished step swaps in the new table models and label
 * texts. A weak node listener starts a new Updater whenever the same node reports an update, and
 * dispose unregisters it. Streamed property values can be saved to a file through the value cell's
 * "..." button. Clicking a dependency target opens a property dialog for that node.
 */
package net.lorrerel.GUI.components.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.dialogs.GetSetPropertyDialog;
import net.lorrerel.GUI.export.Exporters;
import net.lorrerel.GUI.export.StringExport;
import net.lorrerel.GUI.util.AvidSwingWorker;
import net.lorrerel.GUI.util.GridBagBuilder;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.NodeProperties;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.attributes.CommentAttribute;
import net.lorrerel.JXDK.attributes.DbPathAttribute;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.JXDK.attributes.MimeTypeAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;
import net.lorrerel.JXDK.commands.GetPropertyInfoCommand;
import net.lorrerel.JXDK.commands.GetProxyImageCommand;
import net.lorrerel.JXDK.events.NodeAdapter;
import net.lorrerel.JXDK.events.NodeEvent;
import net.lorrerel.JXDK.events.NodeEventModel;
import net.lorrerel.JXDK.events.NodeListener;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.Dependency;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.MapBuilder;
import net.lorrerel.common.Pair;
import net.lorrerel.common.ResourceUtilities;
import net.lorrerel.common.Settings;
import net.lorrerel.common.StreamUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * Panel showing the properties and dependencies of a single node.
 */

public final class PropertyInfoPanel extends InnerWindowPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Height of the fixed-property panel; its width is three times this, so the panel is 192 by 64
	 * pixels.
	 */
	static final int FIXED_PROPERTY_PANEL_SIZE = 64;

	/**
	 * Keys of the map that Updater.construct fills and Updater.finished reads back; each constant
	 * names one loaded result.
	 */
	private enum InfoType {
		ICON, PROPERTIES, TARGET_PROPERTIES, INCOMING, OUTGOING, TITLE, PATH, MIME_TYPE, COMMENT
	}

	/**
	 * Root panel added to this window; resizeActivity and Updater.finished invalidate it after
	 * layout changes.
	 */
	private JPanel infoPropertyPanel;

	private JPanel fixedPropertyPanel;

	private JLabel pathProperty;

	private JLabel mimeTypeProperty;

	private JLabel commentProperty;

	/**
	 * Sized to the square thumbnail size; its icon is only set once an Updater finishes.
	 */
	private JLabel imageLabel;

	/**
	 * Holds the four labelled table containers and is hidden while the window is minimized.
	 */
	private JPanel tablePanel;

	/**
	 * The four tables are created once with empty models; each Updater run replaces their models
	 * rather than the tables.
	 */
	private PropertyTable propertyTable;

	private PropertyTable targetPropertyTable;

	private DependencyTable incomingDependencyTable;

	private DependencyTable outgoingDependencyTable;

	/**
	 * Must be set before createMainInfoPropertyPanel runs, because the fixed value labels and the
	 * table titles take this font when they are built.
	 */
	private Font boldFont;

	/**
	 * Kept in a field so that dispose can remove the same listener instance that was registered.
	 */
	private NodeListener nodeListener;

	private LabledTableContainer propertyTableContainer;

	private LabledTableContainer targetPropertyTableContainer;

	private LabledTableContainer incomingDependencyTableContainer;

	private LabledTableContainer outgoingDependencyTableContainer;

	/**
	 * The title starts as a localized loading text and is replaced by the node's display name once
	 * the first worker finishes.
	 */
	private PropertyInfoPanel(final InnerWindowController controller,
			final Node node) throws CommandFailedException,
			OperationVetoException {
		super(controller, GuiLocalization
				.getInstance().getString("net.lorrerel.GUI.LoadingTreeNode.Title"),
				1);
		showCloseIcon(false);

		// get the display name for the node in the background thread
		new AvidSwingWorker<String>() {

			@Override
			public String construct() throws Exception {
				// Runs in the worker's construct step, so the display-name lookup stays off the
				// event thread; finished then applies the result with setTitle.
				return DisplayNameAttribute.getInstance().get(node);
			}

			@Override
			public void finished() {
				// setup the title
				setTitle(get());
			}

		}.start();

		// get the bold font from the default control font
		boldFont = getFont().deriveFont(Font.BOLD);

		// Called after boldFont is derived; the panel it returns still shows empty values until
		// the queued update completes.
		infoPropertyPanel = createMainInfoPropertyPanel(node);
		add(infoPropertyPanel);

		nodeListener = new NodeAdapter() {

			@Override
			public void nodeUpdated(final NodeEvent event) {
				final Node updatedNode = (Node) event.getSource();
				// Events for any other node, or with a null source, are ignored, so only changes
				// to this panel's node trigger a reload.
				if (updatedNode != null && updatedNode.equals(node)) {
					updateView(updatedNode);
				}
			}

		};
		NodeEventModel.getInstance().addWeakNodeListener(nodeListener);
	}

	/**
	 * Factory method.
	 * 
	 * @param controller
	 *            inner window controller
	 * @param node
	 *            node to create the panel for
	 * @return created panel
	 * @throws CommandFailedException
	 * @throws OperationVetoException
	 */
	static PropertyInfoPanel create(final InnerWindowController controller,
			final Node node) throws CommandFailedException,
			OperationVetoException {
		return new PropertyInfoPanel(controller, node);
	}

	/**
	 * Lays out one GridBag row holding the icon (RELATIVE width) and the fixed-property panel
	 * (width 0, the rest of the row). The table panel sits on a row of its own and takes all extra
	 * space in both directions. No data is loaded here: the first load is queued to run after
	 * construction.
	 */
	private JPanel createMainInfoPropertyPanel(final Node node)
			throws CommandFailedException, OperationVetoException {
		final JPanel panel = new JPanel(new GridBagLayout());

		// Read from settings; the icon label and the proxy-image request both use this size, so
		// the image fits the label.
		final int thumbnailSize = getThumbnailSize();
		final Dimension imageLabelDim = new Dimension(thumbnailSize,
				thumbnailSize);
		final Dimension fixedPropertyPanelDim = new Dimension(
				FIXED_PROPERTY_PANEL_SIZE * 3, FIXED_PROPERTY_PANEL_SIZE);

		fixedPropertyPanel = new JPanel(new GridBagLayout());
		fixedPropertyPanel.setPreferredSize(fixedPropertyPanelDim);
		fixedPropertyPanel.setMinimumSize(fixedPropertyPanelDim);

		imageLabel = new JLabel("");
		imageLabel.setPreferredSize(imageLabelDim);
		imageLabel.setMinimumSize(imageLabelDim);

		// add the fixed non-editable properties to the panel
		final GridBagConstraints fixedPropsGc = new GridBagBuilder()
				.weighty(0).weightx(1).anchor(GridBagBuilder.Anchor.WEST)
				.insets(0, 0, 0, 7).create();

		// The same constraints object goes to all three calls, and internalAddFixedProperty
		// mutates it. The call order fixes the row order: path, MIME type, comment.
		pathProperty = addFixedProperty(fixedPropsGc, "net.lorrerel.GUI.MainFrame.ColumnName.Path");
		// Unlike the other two rows, this row's caption is the raw property name of the key, not a
		// localized string.
		mimeTypeProperty = addFixedMimeTypeProperty(fixedPropsGc, PropertyKey
				.get(PropertyKey.MIMETYPE_INHERIT.getPropertyName(), 0));
		commentProperty = addFixedProperty(fixedPropsGc, "net.lorrerel.GUI.MainFrame.ColumnName.Comment");

		// add the icon and fixed properties panel
		panel.add(imageLabel, new GridBagBuilder().insets(0, 5, 0, 3).anchor(
				GridBagBuilder.Anchor.NORTHWEST).gridwidth(
				GridBagConstraints.RELATIVE).create());

		panel.add(fixedPropertyPanel, new GridBagBuilder()
				.fill(GridBagBuilder.Fill.HORIZONTAL).insets(0, 5, 0, 3)
				.anchor(GridBagBuilder.Anchor.NORTHWEST).gridwidth(0)
				.weightx(1).create());

		tablePanel = createTablePanel();
		// REMAINDER width and weighty 1 put the tables on their own row and let them take all
		// vertical space left over.
		panel.add(tablePanel, new GridBagBuilder().fill(
				GridBagBuilder.Fill.BOTH).insets(5, 7, 5, 7).anchor(
				GridBagBuilder.Anchor.NORTHWEST).gridwidth(
				GridBagConstraints.REMAINDER).weightx(1).weighty(1).create());

		// update the view later, the data is loaded in a background worker
		SwingTask.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Deferred through SwingTask.invokeLater so the first load starts after the
				// constructor has returned; the Updater then does the slow work in the background.
				updateView(node);
			}
		});
		return panel;
	}

	/**
	 * Stacks the containers vertically in a fixed order: properties, target properties, incoming
	 * dependencies, outgoing dependencies. It starts hidden if the window is already minimized.
	 */
	private JPanel createTablePanel() {
		final JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
		tablePanel.setVisible(!isMinimized());

		propertyTable = new PropertyTable(PropertyTableModel.empty());
		propertyTableContainer = createLabledTableContainer(
				"net.lorrerel.GUI.PropertiesDialog.AllProperties.PropertyTitle",
				propertyTable);

		targetPropertyTable = new PropertyTable(PropertyTableModel.empty());
		targetPropertyTableContainer = createLabledTableContainer(
				"net.lorrerel.GUI.PropertiesDialog.AllProperties.TargetPropertyTitle",
				targetPropertyTable);

		incomingDependencyTable = new DependencyTable(DependencyTableModel
				.empty());
		incomingDependencyTableContainer = createLabledTableContainer(
				"net.lorrerel.GUI.PropertiesDialog.AllProperties.IncomingDependenciesTitle",
				incomingDependencyTable);

		outgoingDependencyTable = new DependencyTable(DependencyTableModel
				.empty());
		outgoingDependencyTableContainer = createLabledTableContainer(
				"net.lorrerel.GUI.PropertiesDialog.AllProperties.OutgoingDependenciesTitle",
				outgoingDependencyTable);

		tablePanel.add(propertyTableContainer);
		tablePanel.add(targetPropertyTableContainer);
		tablePanel.add(incomingDependencyTableContainer);
		tablePanel.add(outgoingDependencyTableContainer);

		return tablePanel;
	}

	private LabledTableContainer createLabledTableContainer(
			@NonNls final String labelTextKey, final JTable table) {
		return new LabledTableContainer(labelTextKey, table);
	}

	/**
	 * Each call starts a fresh Updater; nothing here cancels a run that is still in progress.
	 */
	private void updateView(final Node node) {
		new Updater(node).start();
	}

	private JLabel addFixedMimeTypeProperty(final GridBagConstraints gc,
			final PropertyKey key) {
		return internalAddFixedProperty(gc, key.getPropertyName());
	}

	private JLabel addFixedProperty(final GridBagConstraints gc,
			final String key) {
		final String displayName = GuiLocalization.getInstance().getString(key);
		return internalAddFixedProperty(gc, displayName);
	}

	/**
	 * Adds one row of two cells to the fixed panel. The first is a plain caption with RELATIVE
	 * width and no fill. The second is a bold value label with width 0, so it ends the row, and
	 * horizontal fill. The constraints are rewritten at the start of each call, so the state left
	 * from the previous row does not carry over.
	 */
	private JLabel internalAddFixedProperty(final GridBagConstraints gc,
			final String name) {
		gc.weightx = 0;
		gc.gridwidth = GridBagConstraints.RELATIVE;
		gc.fill = GridBagConstraints.NONE;
		fixedPropertyPanel.add(new JLabel(name), gc);

		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1;
		gc.gridwidth = 0;
		final JLabel label = new JLabel("");
		// The value label is named after its caption and returned, so the Updater can later set
		// its text.
		label.setName(name);
		label.setFont(boldFont);
		fixedPropertyPanel.add(label, gc);

		return label;
	}

	/**
	 * Get the icon representation of the given node.
	 */
	private Icon getIcon(final Node node) throws CommandFailedException,
			OperationVetoException {
		// get the rendered image
		final GetProxyImageCommand param = GetProxyImageCommand.create();
		// The image is requested as a square of the configured thumbnail size, with thumbnails
		// preferred over full renders.
		final int thumbnailSize = getThumbnailSize();
		param.setDimension(new Dimension(thumbnailSize, thumbnailSize));
		param.setRetrieveThumbnail(true); // icons should always prefer
		// thumbnails
		final RenderedImage image = param.executeGetImage(new ResponseHandler(),
				node);

		// convert into an icon
		Icon icon = image != null ? RendererUtilities
				.createRenderedImageIcon(image) : null;

		// if there was no icon returned fall back to the default icon
		if (icon == null) {
			// Reached both when no image came back and when the image could not be turned into an
			// icon.
			icon = ResourceUtilities.loadIconResource("images/icon_unknown_large.png");
		}

		return icon;
	}

	@Override
	public void resizeActivity() {
		// When minimized, only the icon and fixed properties stay visible; the invalidate makes
		// the layout recompute for the new size.
		tablePanel.setVisible(!isMinimized());
		infoPropertyPanel.invalidate();
	}

	/**
	 * Falls back to 64 when the setting is absent; this matches FIXED_PROPERTY_PANEL_SIZE, the
	 * height of the fixed panel.
	 */
	public static int getThumbnailSize() {
		final Settings settings = Settings.getInstance();
		return settings.getInt("net.lorrerel.GUI.PreviewDialog.ThumbSize", 64);
	}

	/**
	 * A two-column model (name, value) built off the event thread from a node's custom properties.
	 * Rows are sorted by name, and a parallel list records whether each row is a streamed
	 * property. Its read methods assert that they run on the event thread.
	 */
	private static final class PropertyTableModel extends
			AbstractTableModel {

		private final static long serialVersionUID = 1L;

		/**
		 * The localized column titles are resolved once, when the class is first loaded.
		 */
		private static final String COLUMN_NAME_NAME = GuiLocalization.getInstance()
				.getString(PropertyInfoPanel.class.getName()+".columnname.name");
		
		private static final String COLUMN_FLAG_NAME = GuiLocalization.getInstance()
		.getString(PropertyInfoPanel.class.getName()+".columnname.flag");
		
		private static final String COLUMN_NAME_VALUE = GuiLocalization.getInstance()
				.getString(PropertyInfoPanel.class.getName()+".columnname.value");

		/**
		 * The row data; isStreamedProp holds one flag per row at the same index, so the two lists
		 * must keep the same order.
		 */
		private final List<Pair<PropertyKey, Object>> collection;
		private final List<Boolean> isStreamedProp;
		private final Node node;

		public PropertyTableModel(final Node node)
				throws CommandFailedException, OperationVetoException {
			// The constructor queries the node through commands, so it must not run on the event
			// thread.
			DebugUtilities.assertIsNotGuiThread();
			Map<PropertyKey, ?> allCustom;
			try {
				allCustom = node.properties().getAllCustom();
			}catch( UnsupportedOperationException ex) {
				allCustom = Collections.emptyMap();
			}

			// Gets the flags for every key in one command, instead of one request per property.
			final Map<PropertyKey, NodeProperties> propInfo = GetPropertyInfoCommand
					.create(allCustom.keySet(), Arrays.asList(GetPropertyInfoCommand.PROP_FLAGS))
					.execute(ResponseHandler.NULL_RESPONSE_HANDLER, node);
			this.collection = new ArrayList<Pair<PropertyKey, Object>>(allCustom.size());
			this.isStreamedProp = new ArrayList<Boolean>(allCustom.size());

			for (final Map.Entry<PropertyKey, ?> entry : allCustom.entrySet()) {
				collection.add(Pair.valueOf(entry.getKey(), entry.getValue()));
			}
			// The list is sorted before the flags are appended, so flag i belongs to sorted row i.
			// For example, keys "b" and "A" become rows "A" and "b", and their flags follow in
			// that order.
			Collections.sort(collection, new PropertyInfoComparator());
			
			for( Pair<PropertyKey, Object> e: collection) {
				final NodeProperties propFlags = propInfo.get(e.getFirst());
				// A key missing from the flag result counts as not streamed, so its value cell
				// stays read-only.
				final boolean streamed = propFlags != null ?
						GetPropertyInfoCommand.isStreamedProperty(propFlags) : false;
				isStreamedProp.add(streamed);
			}
			
			this.node = node;
		}
		
		/**
		 * Placeholder with no rows, used until the first update. Its node is null, but with no
		 * rows no cell can be edited, so no save is attempted.
		 */
		private PropertyTableModel(){
		    this.collection = Collections.emptyList();
		    this.isStreamedProp = Collections.emptyList();
		    this.node = null;
		}
		
		public static PropertyTableModel empty(){
		    return new PropertyTableModel();
		}

		/**
		 * Column 0 shows the property name and column 1 its value; getColumnName indexes this
		 * array directly.
		 */
		private static final String[] colnames = { COLUMN_NAME_NAME,
		    COLUMN_NAME_VALUE };

		@Override
		public String getColumnName(final int col) {
			DebugUtilities.assertIsGuiThread();
			return colnames[col];
		}

		public int getColumnCount() {
			return 2;
		}

		public int getRowCount() {
			DebugUtilities.assertIsGuiThread();
			return collection.size();
		}

		/**
		 * Column 0 gives the key's property name as a string; any other column index gives the raw
		 * value object.
		 */
		public Object getValueAt(final int rowIndex, final int columnIndex) {
			DebugUtilities.assertIsGuiThread();
			final Pair<PropertyKey, Object> info = collection.get(rowIndex);
			if (columnIndex == 0) {
				return info.getFirst().getPropertyName();
			} else {
				return info.getSecond();
			}
		}

		public boolean isStreamedProperty(final int row) {
			DebugUtilities.assertIsGuiThread();
			return isStreamedProp.get(row);
		}
		
		/**
		 * Opens a stream for the row's key and copies it into the file, overwriting any existing
		 * file. Output then input are closed in finally blocks, even when the copy fails. It has
		 * no thread assertion because the save worker calls it.
		 */
		public void storeStreamedPropertyValue(final int row, final File file )
		  throws CommandFailedException, IOException {
		    final InputStream in = node.properties().getInputStream(collection.get(row).getFirst());
		    try{
		        final OutputStream out = new FileOutputStream(file);
		        try{
		            StreamUtilities.transfer(in, out);
		        }finally{
		            out.close();
		        }
		    }finally{
		        in.close();
		    }
		}
		
		/**
		 * Orders rows by property name, ignoring case; names equal apart from case keep their map
		 * order, because Collections.sort is stable.
		 */
		static class PropertyInfoComparator implements Comparator<Pair<PropertyKey, Object>>{
		    
			public int compare( final Pair<PropertyKey, Object> p1, final Pair<PropertyKey, Object> p2 ){
				return p1.getFirst().getPropertyName().compareToIgnoreCase(p2.getFirst().getPropertyName());
		    }
		}
	}

	/**
	 * Editor used only on the value cells of streamed properties. It shows the value text with a
	 * square "..." button. The button asks for a target file, remembers that file's directory, and
	 * copies the stream in a worker while the table shows a wait cursor.
	 */
	private static class PropertyValueCellEditor extends AbstractCellEditor
			implements TableCellEditor {

		@NonNls
        private static final String DEFAULT_SAVE_DIR_SETTINGS_KEY = "net.lorrerel.GUI.components.propertypanel.PropertyInfoPanel.StreamedPropertySaveDir";
        private final JLabel text = new JLabel();
		private final JPanel panel;
		/**
		 * Returned unchanged by getCellEditorValue; AbstractTableModel's setValueAt does nothing,
		 * so ending an edit never changes the model.
		 */
		private Object currentValue;

		public PropertyValueCellEditor() {
			final JButton button = new JButton("...");
			final Dimension oldPreferredSize = button.getPreferredSize();
			// Both sides of the button are set to its preferred height, which makes it square.
			button.setPreferredSize(new Dimension(oldPreferredSize.height,
					oldPreferredSize.height));
			
			panel = new JPanel();
			button.addActionListener(new ActionListener() {
                
			    public void actionPerformed(final ActionEvent e) {
			        // The table is found by walking up from the button; without an active edit row
			        // there is nothing to save.
			        final JTable table = (JTable) SwingUtilities.getAncestorOfClass(JTable.class, (Component)e.getSource());
			        if (table != null && table.getEditingRow() >= 0) {
			            final String saveButtonText = GuiLocalization.getInstance().getString("net.lorrerel.GUI.UIManager.SaveButtonText");
			            // The row is captured now because the worker uses it later, after the
			            // dialog has closed.
			            final int editingRow = table.getEditingRow();
			            final JFileChooser chooser = new JFileChooser();
			            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			            chooser.setSelectedFile(getSuggestedFileName(table));
			            if( chooser.showDialog(table, saveButtonText) == JFileChooser.APPROVE_OPTION) {
			                // The directory is remembered as soon as the dialog is approved,
			                // before the copy runs, even if the copy later fails.
			                Settings.getInstance().set(DEFAULT_SAVE_DIR_SETTINGS_KEY, chooser.getSelectedFile().getParent());
		                    final PropertyTableModel model = ((PropertyTableModel)table.getModel());
		                    new AvidSwingWorker<Void>(){
		                        
		                        private Cursor oldCursor;

                                @Override
                                public Void construct() throws Exception {
		                            // The previous cursor is saved so that finished can put it
		                            // back after the copy.
		                            oldCursor = table.getCursor();
		                            table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	                                // This uses the row that was being edited when the button
	                                // was pressed, whatever rows are selected.
	                                model.storeStreamedPropertyValue(editingRow, chooser.getSelectedFile());
                                    return null;
                                }

                                @Override
                                public void finished() {
                                    table.setCursor(oldCursor);
                                }
		                        
		                    }.start();
			            }
			        }
			    }
			});
			panel.setLayout(new BorderLayout());
			panel.add(text, BorderLayout.CENTER);
			panel.add(button, BorderLayout.EAST);
		}
		
		/**
		 * Uses the remembered directory, or the user's home directory if none is saved, and the
		 * editing row's property name as the file name. For example, property "thumb.raw" with no
		 * saved directory gives <home>/thumb.raw.
		 */
		private File getSuggestedFileName(final JTable table) {
		    String dir = Settings.getInstance().getString(DEFAULT_SAVE_DIR_SETTINGS_KEY,null);
		    if( dir == null) {
		        dir = System.getProperty("user.home");
		    }
		    return new File(dir, table.getModel().getValueAt(table.getEditingRow(), 0).toString());
		}

        public Object getCellEditorValue() {
			return currentValue;
		}

		/**
		 * Colors follow the table's selection state like a renderer would; the text is the value's
		 * toString.
		 */
		public Component getTableCellEditorComponent(final JTable table,
				final Object value, final boolean isSelected, final int row,
				final int column) {

			if (isSelected) {
				// in selection state
				text.setForeground(table.getSelectionForeground());
				panel.setBackground(table.getSelectionBackground());
			} else {
				// not in selection state
				text.setForeground(table.getForeground());
				panel.setBackground(table.getBackground());
			}

			text.setText(value.toString());
			currentValue = value;

			return panel;
		}
	}
	
	/**
	 * For example, "My Node" becomes <html><a href="#">My&nbsp;Node</a></html>, which looks like a
	 * link.
	 */
	private static String createLinkText(final Object value) {
		// Spaces become &nbsp; so that HTML rendering keeps the text on one line instead of
		// wrapping it inside the cell.
		return "<html><a href=\"#\">"+value.toString().replace(" ", "&nbsp;")+"</a></html>";
	}

	/**
	 * Each row is a three-element list: usage, database path of the target, and the target node.
	 * The table shows only the first two; getNode reads the third.
	 */
	private static class DependencyTableModel extends AbstractTableModel {

		private final List<List<Object>> dependencies;
		
		/**
		 * The outgoing table uses these types; the incoming table uses BACKWARD_TYPES.
		 */
		private static final List<DependencyType> FORWARD_TYPES = Collections.unmodifiableList(
				Arrays.asList(DependencyType.TYPE_LINK, DependencyType.TYPE_ATTACHMENT, 
				DependencyType.TYPE_FORWARD_LINK));
		
		private static final List<DependencyType> BACKWARD_TYPES = Collections.unmodifiableList(
				Arrays.asList(DependencyType.TYPE_BACKWARD_LINK));

		public DependencyTableModel(final Node node, final boolean forward ) throws CommandFailedException {
			dependencies = new ArrayList<List<Object>>();
						
			final List<DependencyType> types = forward ? FORWARD_TYPES : BACKWARD_TYPES;
			
			// A single resolve parameter with this node as base is shared by every target lookup
			// below.
			final ResolveParam param = new ResolveParam();
			param.setBaseNode(node);
						
			for( DependencyType type: types) {
				final List<Dependency> deps = node.dependencies().type(type).toList();
				for( final Dependency dep: deps ) {
					final Node target = dep.getTargetMoniker().resolve(param);
					// Dependencies whose target does not resolve are dropped, so the table can
					// have fewer rows than the node has dependencies.
					if( target != null) {
						final String path = DbPathAttribute.getInstance().get(target);
						dependencies.add(Arrays.asList( (Object)dep.getUsage(), path, target));
					}
				}
			}
			
			// Sorts by usage and then by path, both ignoring case. For example, ("Ref", "/b") and
			// ("ref", "/a") tie on usage, so "/a" comes first.
			Collections.sort( dependencies, new Comparator<List<Object>>(){

                public int compare(final List<Object> o1, final List<Object> o2) {
                    int result = o1.get(0).toString().compareToIgnoreCase(o2.get(0).toString()); 
                    if( result == 0) {
                        result = o1.get(1).toString().compareToIgnoreCase(o2.get(1).toString()); 
                    }
                    return result;
                }
			    
			});
		}
		
		private DependencyTableModel(){
		    this.dependencies = Collections.emptyList();
		}
		
		public static DependencyTableModel empty(){
		    return new DependencyTableModel();
		}

		@Override
		public String getColumnName(final int column) {
			// The column titles are fixed English text; every index except 0 is named "Node".
			return column == 0 ? "Usage" : "Node";
		}

		@Override
		public boolean isCellEditable(final int rowIndex, final int columnIndex) {
			// The Node column is marked editable only so that DependencyTargetCellEditor receives
			// the mouse clicks that open the dialog.
			return columnIndex == 1;
		}

		public int getRowCount() {
			return dependencies.size();
		}

		public int getColumnCount() {
			return 2;
		}

		public Object getValueAt(final int rowIndex, final int columnIndex) {
			return dependencies.get(rowIndex).get(columnIndex);
		}

		public Node getNode(final int rowIndex) {
			return (Node) dependencies.get(rowIndex).get(2);
		}
	}

	/**
	 * Shared by the dependency renderer and editor. The label is made opaque so its background
	 * color is actually painted.
	 */
	private static void initLabelForRenderer(final JLabel label,
			final JTable table, final boolean isSelected) {
		if (isSelected) {
			// in selection state
			label.setForeground(table.getSelectionForeground());
			label.setBackground(table.getSelectionBackground());
		} else {
			// not in selection state
			label.setForeground(table.getForeground());
			label.setBackground(table.getBackground());
		}
		label.setFont(table.getFont());

		label.setOpaque(true);
	}

	private static class DependencyTargetCellRenderer implements
			TableCellRenderer {

		private final JLabel label = new JLabel();

		public DependencyTargetCellRenderer() {
		}

		public Component getTableCellRendererComponent(final JTable table,
				final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {

			initLabelForRenderer(label, table, isSelected);
			label.setText(createLinkText(value));

			return label;
		}
	}
	
	/**
	 * While the Node cell is being edited, a mouse release on the label opens the property dialog
	 * for that row's target node. The dialog's owner is the nearest Frame above the table.
	 */
	private static class DependencyTargetCellEditor extends AbstractCellEditor
	implements TableCellEditor {
	    
	    private final JLabel label = new JLabel();
	    
	    private Object currentValue;
	    
	    public DependencyTargetCellEditor() {
	        label.addMouseListener(new MouseAdapter(){

                @Override
                public void mouseReleased(final MouseEvent e) {
                    final Component clicked = (Component) e.getSource();
                    final JTable table = (JTable) SwingUtilities.getAncestorOfClass(JTable.class, clicked);

                    // open the property dialog for the dependency target
                    if ( table != null && table.getEditingRow() >= 0) {
                        // The editing row indexes the model directly; no row sorter is set, so
                        // view and model rows are the same.
                        final Node node = ((DependencyTableModel) table.getModel()).getNode(table.getEditingRow());
                        new GetSetPropertyDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, table), Collections.singletonList(node))
                            .setVisible(true);
                    }
                }
                
            });
	    }

	    public Object getCellEditorValue() {
	        return currentValue;
	    }

	    public Component getTableCellEditorComponent(final JTable table, final Object value,
	            final boolean isSelected, final int row, final int column) {
	        currentValue = value;
	        initLabelForRenderer(label, table, isSelected);
	        label.setText(createLinkText(value));
	        return label;
	    }
	    
	}

	/**
	 * Shows dependency rows and attaches link-style rendering and click handling to the Node
	 * column.
	 */
	private static class DependencyTable extends JTable {
		
		public static final int COLUMN_USAGE = 0;
		public static final int COLUMN_NODE = 1;

		public DependencyTable( final DependencyTableModel model ) {
			super(model);
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			setColumnSelectionAllowed(true);
		}

		/**
		 * JTable rebuilds its columns when the model changes, so the renderer and editor must be
		 * set again after each swap. The JTable constructor also goes through setModel, so a new
		 * table gets them too.
		 */
		@Override
		public void setModel(final TableModel dataModel) {
			super.setModel(dataModel);
			getColumnModel().getColumn(COLUMN_NODE).setCellRenderer(
					new DependencyTargetCellRenderer());
			getColumnModel().getColumn(COLUMN_NODE).setCellEditor(
					new DependencyTargetCellEditor());
		}
	}

	/**
	 * Shows property rows; its default editor for all cells is the streamed-value editor, which
	 * isCellEditable limits to streamed value cells.
	 */
	private static class PropertyTable extends JTable {

		private static final int COLUMN_NAME = 0;

		@SuppressWarnings("unused")
		private static final int COLUMN_VALUE = 1;

		PropertyTable(final PropertyTableModel model) {
			super(model);
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			setColumnSelectionAllowed(true);
			setDefaultEditor(Object.class, new PropertyValueCellEditor());
		}

		/**
		 * Only the value cells of streamed properties are editable.
		 */
		@Override
		public boolean isCellEditable(final int row, final int column) {
		    if(column == 1) {
		        final PropertyTableModel model = (PropertyTableModel) getModel();
		        // Assumes the model is a PropertyTableModel; this holds because the Updater only
		        // sets models of that type on the property tables.
		        return model.isStreamedProperty(row);
		    }else {
		        return false;
		    }
		}

	}

	@Override
	public void dispose() {
		// Only the listener is removed; an Updater that is already running still finishes and
		// updates the labels.
		NodeEventModel.getInstance().removeWeakNodeListener(nodeListener);
	}

	/**
	 * Gathers everything the panel shows in construct and applies it to the components in
	 * finished.
	 */
	private class Updater extends AvidSwingWorker<Map<InfoType, Object>> {

		/**
		 * The four attributes shown as text; their property keys are collected so one getAll call
		 * can fetch them all.
		 */
		private final Map<InfoType, NodeAttribute<?>> FIXED_PROPS = new MapBuilder.EnumMapBuilder<InfoType, NodeAttribute<?>>(
				InfoType.class).put(InfoType.TITLE, DisplayNameAttribute.getInstance())
				.put(InfoType.PATH, DbPathAttribute.getInstance()).put(
						InfoType.MIME_TYPE, MimeTypeAttribute.getInstance()).put(
						InfoType.COMMENT, CommentAttribute.getInstance())
				.create();

		private final Node node;

		public Updater(final Node node) {
			this.node = node;
		}

		@Override
		public Map<InfoType, Object> construct() throws Exception {
			final Map<InfoType, Object> map = new EnumMap<InfoType, Object>(
					InfoType.class);
			final List<PropertyKey> keys = new ArrayList<PropertyKey>();
			for (final NodeAttribute<?> attr : FIXED_PROPS.values()) {
				keys.addAll(attr.getKeys());
			}

			map.put(InfoType.ICON, getIcon(node));
			map.put(InfoType.PROPERTIES, new PropertyTableModel(
					node));
			
			// For a link node, the target's properties fill the second table, and both dependency
			// tables describe the target, not the link.
			if( node instanceof LinkNode ) {
				final DbNode target = (DbNode) ((LinkNode)node).getTarget();
				
				map.put(InfoType.TARGET_PROPERTIES, new PropertyTableModel(
						target));
				map.put(InfoType.INCOMING, new DependencyTableModel(target,
						false));
				map.put(InfoType.OUTGOING, new DependencyTableModel(target,
						true));
			}else {
				map.put(InfoType.INCOMING, new DependencyTableModel(node,
						false));
				map.put(InfoType.OUTGOING, new DependencyTableModel(node,
						true));
			}

			// Fetches the keys of all four fixed attributes in one request; getInternal below
			// reads from this map.
			final PropertyMap props = node.properties()
					.getAll(keys);
									
			for (final Map.Entry<InfoType, NodeAttribute<?>> e : FIXED_PROPS
					.entrySet()) {
				map
						.put(e.getKey(), e.getValue().getInternal(node,
								props, null));
			}

			return map;
		}

		@Override
		public void finished() {
			final Map<InfoType, Object> map = get();

			final Icon icon = (Icon) map.get(InfoType.ICON);
			// A null icon leaves whatever icon the label already shows.
			if (icon != null) {
				imageLabel.setIcon(icon);
			}

			// Overwrites the title set by the constructor's own worker with the display name
			// loaded here.
			setTitle(toString(map.get(InfoType.TITLE)));
			pathProperty.setText(toString(map.get(InfoType.PATH)));
			mimeTypeProperty.setText(toString(map.get(InfoType.MIME_TYPE)));
			commentProperty.setText(toString(map.get(InfoType.COMMENT)));

			final TableModel model1 = (TableModel) map.get(InfoType.PROPERTIES);
			propertyTable.setModel(model1);
			propertyTable.revalidate();
			propertyTable.repaint();
			
			final TableModel model2 = (TableModel) map.get(InfoType.TARGET_PROPERTIES);
			// Only link nodes produce a target model; for other nodes the container is hidden and
			// the old model stays in place.
			if( model2 != null) {
				targetPropertyTable.setModel(model2);
				targetPropertyTable.invalidate();
				targetPropertyTableContainer.setVisible(true);
			}else {
				targetPropertyTableContainer.setVisible(false);
			}

			final TableModel incomingDependencyModel = (TableModel) map
					.get(InfoType.INCOMING);
			incomingDependencyTable.setModel(incomingDependencyModel);
			// Dependency sections are shown only when they have at least one row.
			incomingDependencyTableContainer.setVisible(incomingDependencyModel.getRowCount() != 0);

			final TableModel outgoingDependencyModel = (TableModel) map
					.get(InfoType.OUTGOING);
			outgoingDependencyTable.setModel(outgoingDependencyModel);
			outgoingDependencyTableContainer.setVisible(outgoingDependencyModel.getRowCount() != 0);

			propertyTableContainer.revalidate();
			targetPropertyTableContainer.invalidate();
			infoPropertyPanel.invalidate();
			infoPropertyPanel.repaint();
		}

		/**
		 * A missing attribute value shows as an empty label instead of the text "null".
		 */
		private String toString(final Object o) {
			return o != null ? o.toString() : "";
		}
	}

	@Override
	public void export(final StringBuilder builder) {
		builder.append("Name\t").append(getTitle()).append("\n");
		builder.append("Path\t").append(pathProperty.getText()).append("\n");
		builder.append("Type\t").append(mimeTypeProperty.getText()).append(
				"\n\n");
		propertyTableContainer.export(builder);
		builder.append("\n\n");
		targetPropertyTableContainer.export(builder);
		builder.append("\n\n");
		incomingDependencyTableContainer.export(builder);
		builder.append("\n\n");
		outgoingDependencyTableContainer.export(builder);
	}

	/**
	 * A bold localized title above the table. The table and its header sit in a bordered panel,
	 * not a scroll pane, so each table grows with its rows.
	 */
	private final class LabledTableContainer extends JPanel implements StringExport {
		
		private final JLabel label = new JLabel();
		private final JTable table;
		
		LabledTableContainer( @NonNls final String labelTextKey , final JTable table ){
			super(new BorderLayout());
			this.table = table;
			label.setFont(boldFont);
			label.setText(GuiLocalization.getInstance().getString(labelTextKey));
			label.setFont(boldFont);
			add(label,BorderLayout.NORTH);
			add(createTableContainer(table),BorderLayout.CENTER);
		}
		
		public String getTitle() {
			return label.getText();
		}
		
		public JTable getTable() {
			return table;
		}
		
		public void export( final StringBuilder builder ) {
			// Empty tables are skipped entirely, title included.
			if( table.getModel().getRowCount() > 0 ) {
				builder.append(getTitle()).append("\n");
				Exporters.createTableModelExporter(table.getModel()).export(builder);
			}
		}
		
		private JPanel createTableContainer(final JTable table) {
			final JPanel panel = new JPanel(new BorderLayout());
			// JTable only adds its header by itself inside a scroll pane, so the header is placed
			// here by hand.
			panel.add(table.getTableHeader(), BorderLayout.NORTH);
			panel.add(table, BorderLayout.CENTER);
			panel.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
			return panel;
		}
		
	}
}
