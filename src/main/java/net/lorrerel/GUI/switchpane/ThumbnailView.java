package net.lorrerel.GUI.switchpane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import net.lorrerel.GUI.NodeDataSupport;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.eventhandler.DragPolicy;
import net.lorrerel.GUI.eventhandler.DropPolicy;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.list.AttributeCardNodeListCellRenderer;
import net.lorrerel.GUI.list.PreviewHeaderRenderer;
import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.preview.JPreview;
import net.lorrerel.GUI.preview.NodePreview;
import net.lorrerel.GUI.preview.NodePreviewCellRenderer;
import net.lorrerel.GUI.preview.NodePreviewDragGestureListener;
import net.lorrerel.GUI.preview.NodePreviewDragListener;
import net.lorrerel.GUI.preview.PreviewDragListener;
import net.lorrerel.GUI.preview.PreviewCellRenderer;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.common.Log;
import net.lorrerel.common.Pair;
import net.lorrerel.platform.PlatformDragGestureListener;
import net.lorrerel.platform.PlatformDragListener;

/**
 * The thumbnail and card views of a node switch pane: a preview of the nodes as thumbnails of the
 * current thumbnail size, each with the attributes of the view model that its card shows. The
 * switch pane's extended view mode is followed as a flag.
 */
public class ThumbnailView extends SwitchPaneView {

    private final NodePreview preview;

    /**
     * Starting size; the constructor hands it to setThumbnailDimension so the cells are measured
     * with it from the first layout.
     */
    private ThumbnailDimension thumbnailDimension = new ThumbnailDimension(ThumbnailDimension.Size.medium, 128, 1.0);

    /**
     * Follows NodeSwitchPane.PROPERTY_EXTENDED_VIEW_MODE; anything but Boolean.TRUE, null
     * included, counts as off.
     */
    private boolean extendedModeEnabled;

    /**
     * Null until setViewModel has run, which setThumbnailDimension has to allow for.
     */
    private AttributeCardNodeListCellRenderer cardRenderer;

    public ThumbnailView(ViewType type, AttributeInfoModel model, String componentName) {
        super(type);
        preview = new NodePreview(new GroupableTableModel(new DefaultTableModel()));
        preview.setName(componentName);
        // as the table view's table: the preview (and its icon cache) lives until the view is
        // destroyed, not only until the pane is first taken out of a container
        preview.setAutoDispose(false);
        // Disposing here pairs with setAutoDispose(false): the preview is freed only when the view
        // is destroyed.
        addViewStateListener(new ViewStateAdapter() {
            public void viewDestroyed(ViewStateEvent event) {
                preview.dispose();
            }
        });
        getContentPane().add(new NXNScrollPane(preview));
        setDefaultFocusComponent(preview);
        addPropertyChangeListener(NodeSwitchPane.PROPERTY_EXTENDED_VIEW_MODE, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                extendedModeEnabled = Boolean.TRUE.equals(evt.getNewValue());
            }
        });
        // setViewModel must come first: it creates the card renderer that setThumbnailDimension
        // then resizes and remeasures.
        setViewModel(model);
        setThumbnailDimension(thumbnailDimension);
    }

    /**
     * Both views read the switch pane's shared model, whose columns are the view model's; the card
     * view lists the card attributes beside the thumbnail (default renderers), both head it with
     * the header attributes (the name).
     */
    public void setViewModel(AttributeInfoModel viewModel) {
        // Only the card view lists attributes beside the thumbnail, with one null (default)
        // renderer per attribute; the thumbnail view passes null and shows none.
        javax.swing.Renderer[] rows = getViewType() == ViewType.CARD_VIEW ? new javax.swing.Renderer[viewModel
                .getAttributeInfos().size()] : null;
        // A separate copy of the array goes to the second parameter, so the two renderer arrays
        // are never one object.
        final AttributeCardNodeListCellRenderer card = new AttributeCardNodeListCellRenderer(preview.getNodeIconCache(),
                viewModel, rows, rows == null ? null : rows.clone(), new HeaderRenderer(viewModel), null);
        // Each new card renderer takes the current size, so changing the view model keeps the
        // chosen thumbnail size.
        card.setThumbnailSize(thumbnailDimension.getWidth());
        card.setAspectRatio(thumbnailDimension.getAspectRatio());
        cardRenderer = card;
        // The preview's renderer only delegates to this card; the next setViewModel replaces both
        // together.
        preview.setCellRenderer(new PreviewCellRenderer() {
            public java.awt.Component getPreviewCellRendererComponent(net.lorrerel.GUI.preview.JPreview table,
                    Object value, int index, boolean isSelected, boolean hasFocus) {
                return card.getListCellRendererComponent(table, value, index, isSelected, hasFocus);
            }
        });
    }

    public ThumbnailDimension getThumbnailDimension() {
        return thumbnailDimension;
    }

    /**
     * Shows the thumbnails in the given size; the cells are measured again.
     */
    public void setThumbnailDimension(ThumbnailDimension dimension) {
        thumbnailDimension = dimension;
        if (cardRenderer != null) {
            cardRenderer.setThumbnailSize(dimension.getWidth());
            cardRenderer.setAspectRatio(dimension.getAspectRatio());
        }
        // The icon size is set only when the preview's renderer is a NodePreviewCellRenderer.
        if (preview.getCellRenderer() instanceof NodePreviewCellRenderer)
            ((NodePreviewCellRenderer) preview.getCellRenderer()).setPreviewIconSize(new Dimension(dimension.getWidth(),
                    dimension.getHeight()));
        // Clearing the cell size makes the preview measure its cells again for the new dimension.
        preview.setCellSize(null);
        preview.revalidate();
        preview.repaint();
    }

    public boolean isExtendedModeEnabled() {
        return extendedModeEnabled;
    }

    /**
     * A model given while this view is not selected is ignored, so getModel can still return an
     * older model.
     */
    public void setModel(GroupableTableModel model) {
        if (isViewSelected())
            preview.setModel(model);
    }

    public GroupableTableModel getModel() {
        return preview.getGroupableTableModel();
    }

    public NodeDataSupport getNodeComponent() {
        return preview;
    }

    public PlatformDragGestureListener createPlatformDragGestureListener(DragPolicy policy) {
        return new NodePreviewDragGestureListener(preview, preview.getNodeSelectionModel(), policy);
    }

    public PlatformDragListener createDragListener(Action dropAction, DropPolicy policy) {
        PreviewDragListener listener = new PreviewDragListener(preview);
        // Should the preview listener refuse the drop listener, the exception is logged and the
        // listener is returned without it.
        try {
            listener.addDropTargetListener(new NodePreviewDragListener(dropAction, policy));
        }
        catch (java.util.TooManyListenersException e) {
            Log.write(e);
        }
        return listener;
    }

    /**
     * The head of a card: the name, in the colour that the view model's header attributes give
     * (a name with its colour, the status, node type and node name colours); their other values
     * are not shown.
     */
    private static final class HeaderRenderer implements PreviewHeaderRenderer {

        /**
         * A single space instead of empty text keeps the header one line high when no name is
         * found.
         */
        private final JLabel label = new JLabel(" ");

        private final AttributeInfoModel viewModel;

        private final TableColumnModel columns;

        HeaderRenderer(AttributeInfoModel viewModel) {
            this.viewModel = viewModel;
            // Built once per renderer; it maps each attribute identifier to its model column in
            // the card view.
            columns = viewModel.createColumnModel(ViewType.CARD_VIEW);
        }

        public void setRowData(JPreview preview, int index, boolean hasFocus) {
            StringBuilder text = new StringBuilder();
            Color color = null;
            for (AttributeInfo<?> info : viewModel.getAttributeInfos()) {
                if (!info.getCardInfo().isInHeaderVisible())
                    continue;
                // Every attribute visible in the header must be a column of the card column model,
                // or getColumnIndex fails.
                Object value = preview.getModel().getValueAt(index,
                        columns.getColumn(columns.getColumnIndex(info.getIdentifier())).getModelIndex());
                if (value instanceof Pair) {
                    // a name with its colour
                    Object name = ((Pair<?, ?>) value).getFirst();
                    // Several names are joined by single spaces; a null name adds nothing.
                    if (name != null)
                        text.append(text.length() > 0 ? " " : "").append(name);
                    value = ((Pair<?, ?>) value).getSecond();
                }
                // the colour attributes show only here, as the header's colour: the first one given
                if (value instanceof Color && color == null)
                    color = (Color) value;
            }
            label.setText(text.length() > 0 ? text.toString() : " ");
            // The focus colour wins over any attribute colour; with neither, the preview's own
            // foreground is used.
            label.setForeground(hasFocus ? preview.getSelectionForeground() : color != null ? color : preview.getForeground());
        }

        public Component getComponent() {
            return label;
        }
    }
}
