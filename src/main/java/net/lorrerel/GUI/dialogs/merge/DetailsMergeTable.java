package net.lorrerel.GUI.dialogs.merge;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.lorrerel.GUI.dialogs.MergeDialog;
import net.lorrerel.GUI.table.AutoColumnResizer;
import net.lorrerel.GUI.table.DateColumnCellRenderer;
import net.lorrerel.GUI.table.FocusAwareCellRenderer;
import net.lorrerel.GUI.table.SizeColumnCellRenderer;
import net.lorrerel.GUI.util.DialogUtilities;

/**
 * Transposed details table: each row is one merge property and each column is one branch, with the
 * last row showing a thumbnail.
 */
class DetailsMergeTable
extends JTable {

    // renderer used to render the cells in the table
    private TableCellRenderer[] renderer = null;
    // default renderer
    private DefaultTableCellRenderer defaultRenderer;
    
    /**
     * Width and height of the thumbnail cell; the image row is 12 pixels taller than this to leave
     * room for the renderer insets.
     */
    static final int THUMBNAIL_SIZE = 128;

    public DetailsMergeTable(MergeRootItem root, MergeActionFactory actionFactory) {
        
        super();
        
        initTable();
        initModel(root);
        
        // add mouse listener to the table
        addMouseListener(new DetailsMergeTableMouseListener(actionFactory));
    }
    
    
    private void initTable() {
        DialogUtilities.initTable(this);

        // no intercell spacing, no grid
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0,0));
        
        // Cells are picked by column, and one branch column at a time can be selected, with its
        // selection reported to valueChanged.
        setColumnSelectionAllowed(true);
        // the listener listens to the column selection
        ListSelectionModel selModel = getColumnModel().getSelectionModel();
        selModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        selModel.addListSelectionListener(this);
        
        // disable reordering of columns
        getTableHeader().setReorderingAllowed(false);

        // close dialog on VK_ESCAPE
        ActionListener closeWindow = new ActionListener() {
            public void actionPerformed(ActionEvent e){
                Window w = SwingUtilities.getWindowAncestor(DetailsMergeTable.this);
                if (w instanceof MergeDialog) {
                    ((MergeDialog)w).close();
                }
            }
        };
        // WHEN_FOCUSED means Escape closes the dialog only while this table has focus. It does
        // nothing if the window is not a MergeDialog.
        registerKeyboardAction(closeWindow, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);

        // the columns are resized automatically
        new AutoColumnResizer(this);
    }
    
    
    private void initModel(MergeRootItem root) {
        // create the list of attributes displayed in the table
        MergeItemPropertyReader[] propertyReaders = MergeItemPropertyReaderFactory.createPropertyReaders();

        // create the cell renderers to be used within the table
        renderer = new TableCellRenderer[] {
            // -> property
            null,
            // -> branch 0
            null,
            // -> branch 1
            null,
            // -> last modified
            new DateColumnCellRenderer(),
            // -> creator
            null,
            // -> last modifier
            null,
            // -> size
            new SizeColumnCellRenderer(),
            // -> thumbnail
            new IconRenderer()
        };
        // default to string column renderer
        defaultRenderer = new DefaultTableCellRenderer();
        setModel(new DetailsMergeTableModel(root, propertyReaders));
    }

    /* (non-Javadoc)
     * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
     */
    public void tableChanged(TableModelEvent e) {
        // first let swing handle the event
        super.tableChanged(e);
        
        // set the height of the last row (image row)
        setRowHeight(getRowCount()-1, THUMBNAIL_SIZE + 12);
    }



    /* (non-Javadoc)
     * @see javax.swing.JTable#getCellRenderer(int, int)
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        // The property name cell of the last row uses the default renderer, so the name is shown
        // as text instead of going through the icon renderer.
        if ((renderer[row] == null) || ((column == 0) && (getRowCount()-1 == row))) {
            return defaultRenderer;
        } else {
            return renderer[row];
        }
    }
    
    public void setMergeItem(MergeItem item) {
        ((DetailsMergeTableModel)getModel()).setMergeItem(item);
    }
    
    public MergeItem getMergeItem() {
        return ((DetailsMergeTableModel)getModel()).getMergeItem();
    }
    
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        // Keeps every row selected so that picking a column highlights the whole branch column.
        getSelectionModel().setSelectionInterval(0, getRowCount());
    }
    
    
    class IconRenderer
    extends FocusAwareCellRenderer {
        // the panel to render the columns
        private JPanel panel = new JPanel(new GridBagLayout());
        // the default image border
        private Border imageBorder;

        public IconRenderer() {
            // make the panel opaque
            (panel).setOpaque(true);
            // add this component
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(4,4,4,4);
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            panel.add(this, c);
            // fetch the border instance
            imageBorder = UIManager.getBorder("DefaultPreviewCellRenderer.imagePanelBorder");
            // set the horizontal position and alignment
            setHorizontalTextPosition(SwingConstants.CENTER);
            setHorizontalAlignment(SwingConstants.CENTER);
            setMinimumSize(new Dimension(THUMBNAIL_SIZE, THUMBNAIL_SIZE));
            setPreferredSize(new Dimension(THUMBNAIL_SIZE, THUMBNAIL_SIZE));
            // make the renderer opaque
            setOpaque(true);
        }
        
        /* (non-Javadoc)
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Passes hasFocus as false so the thumbnail cell never draws a focus border.
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            if ( (value != null) && (value instanceof Icon)) {
                Icon icon = (Icon)value;
                // the icon is set
                setBorder(imageBorder);
                // The panel takes the selection background from the label, then the label itself
                // uses the table background, so only the margin around the image shows selection.
                panel.setBackground(getBackground());
                setBackground(table.getBackground());
                setText(null);
                setIcon(icon);
            } else {
                // there is no icon for the cell
                setIcon(null);
                setBorder(null);
                panel.setBackground(getBackground());
            }
            // return the panel
            return panel;
        }

    }

}
