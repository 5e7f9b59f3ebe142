package net.lorrerel.GUI.list;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Renderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.model.attributes.AttributeInfo;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.cache.AbstractViewIconCache;
import net.lorrerel.GUI.preview.JPreview;
import net.lorrerel.GUI.renderers.AbstractRenderer;
import net.lorrerel.GUI.renderers.DefaultRenderer;
import net.lorrerel.GUI.switchpane.ViewType;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.Settings;

/**
 * Card-style cell renderer. A thumbnail sits on the left and an optional header above it. Visible
 * attributes appear as name/value rows beside the thumbnail, with an optional bottom extension
 * below. This single panel is reconfigured for every cell and returns itself.
 */
public class AttributeCardNodeListCellRenderer extends JPanel {
	
	private static final long serialVersionUID = 1L;

	private final JLabel imageLabel;

    private Insets borderInsets;

    private Renderer[] renderer;

    private Renderer[] descRenderer;

    private PreviewHeaderRenderer headRenderer;

    private List<AttributeInfo<?>> nodeAttributeInfos;

    private AttributeInfoModel viewModel;

    /**
     * -1 means the Settings default is used, see getThumbnailSize.
     */
    private int thumbnailSize = -1;

    /**
     * -1 means the Settings default is used, see getAspectRatio.
     */
    private double aspectRatio = -1;

    private final JPanel content;

    private final JComponent stateBar;

    private boolean fixHeaderWidth = false;

    /**
     * A negative value leaves the card width unlimited, see calcMaxWidth.
     */
    private int charCount = -1;

    private boolean fixedWidth = false;

    private final FontMetrics fontMetrics;

    private TableColumnModel columnModel;

    private AbstractViewIconCache cache;

    private final PreviewHeaderRenderer bottomExtension;

    /**
     * Creates an <code>AttributeCardNodeListCellRenderer</code>.
     * 
     * @param iconCache
     *            used to cache thumbnails data.
     * @param viewModel
     *            used to define which data should be displayed in the pane
     * @param nodeAttributeRenderers
     *            array of renderers which will be used to render the content of
     *            the columns defined in the <code>attributeView</code>. The
     *            length of this array must be the same as the length of
     *            the <code>nodeAttributeInfos</code> array. If this array is
     *            <code>null</code> default renderers will be created.
     * @param descRenderers
     *            array of renderers which will be used to render the content of
     *            the name columns defined in the <code>attributeView</code>.
     *            The length of this array must be always the same as the length
     *            of the <code>attributeRenderers</code> or the
     *            <code>attributeView</code> array. If this array is
     *            <code>null</code> default renderers will be created.
     * @param headRenderer
     *            the head renderer
     * @param bottomExtension
     *            the bottom renderer
     */
    public AttributeCardNodeListCellRenderer(final AbstractViewIconCache iconCache, final AttributeInfoModel viewModel,
            final Renderer[] nodeAttributeRenderers, final Renderer[] descRenderers,
            final PreviewHeaderRenderer headRenderer, final PreviewHeaderRenderer bottomExtension) {
        // Without a view model there are no attributes. Any renderer array passed must then be
        // empty.
        final int ncount = viewModel != null ? viewModel.getAttributeInfos().size() : 0;

        if (iconCache == null) {
            throw new NullPointerException("cache");
        }
        if ((nodeAttributeRenderers != null) && (ncount != nodeAttributeRenderers.length)) {
            throw new IllegalArgumentException("nodeAttributeInfo and Renderer[] must have same length. " + ncount
                    + " : " + nodeAttributeRenderers.length);
        }
        if ((descRenderers != null) && (ncount != descRenderers.length)) {
            throw new IllegalArgumentException("nodeAttributeInfo and description Renderer[] must have same length. "
                    + ncount + " : " + descRenderers.length);
        }

        if (viewModel != null) {
            this.viewModel = viewModel;
            // Maps attribute identifiers to model column indexes in getValueAt.
            this.columnModel = viewModel.createColumnModel(ViewType.CARD_VIEW);
            // The layout below is built from this copy of the attribute list.
            this.nodeAttributeInfos = new ArrayList<AttributeInfo<?>>(viewModel.getAttributeInfos());
        } else {
            this.columnModel = new DefaultTableColumnModel();
            this.nodeAttributeInfos = Collections.emptyList();
        }
        this.bottomExtension = bottomExtension;

        this.cache = iconCache;
        // Metrics of the font at construction time. calcMaxWidth keeps using them even if the font
        // changes later.
        this.fontMetrics = getFontMetrics(getFont());
        // defining the head renderer
        this.headRenderer = headRenderer;
        this.renderer = buildRendererList(nodeAttributeRenderers);
        this.descRenderer = buildDescRendererList(descRenderers);
        setLayout(new GridBagLayout());

        content = new JPanel(new GridBagLayout());
        content.setOpaque(false);
        GridBagConstraints gc = new GridBagConstraints();
        // content fills the whole panel inside a 2 pixel margin.
        gc.gridheight = GridBagConstraints.REMAINDER;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.CENTER;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets = new Insets(2, 2, 2, 2);
        add(content, gc);

        gc = new GridBagConstraints();
        // The header spans the full width. gridy is advanced so the state bar lands on the next
        // row.
        if (this.headRenderer != null) {
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.weightx = 1;
            gc.anchor = GridBagConstraints.NORTH;
            gc.fill = GridBagConstraints.BOTH;
            gc.insets = new Insets(2, 2, 2, 2);
            content.add(this.headRenderer.getComponent(), gc);
            gc.gridy++;
        }
        // adding an empty element
        gc.gridheight = 1;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.NONE;
        gc.insets = new Insets(2, 2, 2, 2);
        stateBar = new JLabel();
        stateBar.setOpaque(false);
        // Fixed 4x10 strip. It is painted only when a state color exists.
        stateBar.setPreferredSize(new Dimension(4, 10));
        content.add(stateBar, gc);
        gc.gridy++;

        // Counts the visible attributes so the image spans exactly their rows. For example, 3
        // visible attributes give gridheight 3. With none visible it spans one row.
        int importantElements = 0;
        // Attribute rows are laid out only when descRenderers was passed non-null.
        for (int i = 0; (descRenderers != null) && (i < ncount); i++) {
            AttributeInfo<?> attr = nodeAttributeInfos.get(i);
            if (attr.getCardInfo().isCardRendererVisible()) {
                importantElements++;
            }
        }
        gc.gridheight = importantElements == 0 ? 1 : importantElements;
        gc.gridwidth = 1;
        gc.gridx = 1;
        gc.weighty = 0;
        gc.weightx = 0;
        gc.anchor = GridBagConstraints.NORTH;
        gc.fill = GridBagConstraints.NONE;
        gc.insets = new Insets(2, 2, 2, 2);
        imageLabel = new JLabel();
        imageLabel.setOpaque(true);
        content.add(imageLabel, gc);
        gc.gridy++;

        Insets insets = new Insets(0, 4, 0, 4);

        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridheight = 1;
        gc.gridwidth = 1;

        for (int i = 0; (descRenderers != null) && (i < ncount); i++) {
            if (i == 0) {
                // the property rows start on the same row as the image
                gc.gridy--;
            }
            AttributeInfo<?> attr = nodeAttributeInfos.get(i);
            if (attr.getCardInfo().isCardRendererVisible()) {
                // Only the last attribute index gets the larger bottom inset of 4. If that
                // attribute is hidden, no row gets it.
                Insets useInsets = (i == ncount - 1) ? new Insets(1, 4, 4, 4) : insets;
                Component c = descRenderer[i].getComponent();
                // Column 2 holds the attribute name and column 3 holds its value.
                gc.gridx = 2;
                gc.anchor = GridBagConstraints.NORTHWEST;
                gc.fill = GridBagConstraints.NONE;
                gc.insets = useInsets;
                content.add(c, gc);
                c = renderer[i].getComponent();
                gc.gridx = 3;
                gc.anchor = GridBagConstraints.NORTHEAST;
                gc.insets = useInsets;
                content.add(c, gc);
                gc.gridy++;
            }
        }

        if (bottomExtension != null) {
            gc.gridx = 1;
            gc.weightx = 1;
            gc.fill = GridBagConstraints.HORIZONTAL;
            // Skips one more row so the bottom extension sits below the last attribute row.
            gc.gridy++;
            gc.gridheight = 1;
            gc.gridwidth = GridBagConstraints.REMAINDER;
            gc.anchor = GridBagConstraints.SOUTH;
            content.add(bottomExtension.getComponent(), gc);
        }
    }

    public int getCharCount() {
        return charCount;
    }

    public void setCharCount(int charCount) {
        this.charCount = charCount;
    }

    /**
     * 
     * @param b
     *            <code>true</code> if the card should always take the
     *            maximum width
     */
    public void setFixedWidth(boolean b) {
        this.fixedWidth = b;
    }

    /**
     * @return <code>true</code> if the card always takes the maximum width
     */
    public boolean getFixedWidth() {
        return fixedWidth;
    }

    /**
     * Specifies if the <CODE>HeaderRenderer</CODE>, should be rendered with
     * the same width of the <CODE>ImageLabel</CODE>.
     * 
     * @param b
     *            <code>true</code> if the header should have the width of the
     *            image label.
     */
    public void setFixedHeaderWidth(boolean b) {
        this.fixHeaderWidth = b;
    }

    /**
     * @return true if the header should have the same with of the
     *         <CODE>imageLabel</CODE>
     */
    public boolean isFixedHeaderSize() {
        return fixHeaderWidth;
    }

    /** @return a list of renderers used */
    private Renderer[] buildRendererList(Renderer[] rends) {
        if (rends == null) {
            rends = new Renderer[nodeAttributeInfos.size()];
            for (int i = 0; i < rends.length; i++) {
                rends[i] = createDefaultRenderer();
            }
        } else {
            // The caller's array is modified in place. Null slots are replaced with default
            // renderers.
            for (int i = 0; i < rends.length; i++) {
                if (rends[i] == null)
                    rends[i] = createDefaultRenderer();
                else {
                    if (rends[i] instanceof AbstractRenderer) {
                        AbstractRenderer rnd = (AbstractRenderer) rends[i];
                        // Supplied AbstractRenderers are made bold, matching the default value
                        // renderers.
                        rnd.setFont(rnd.getFont().deriveFont(Font.BOLD));
                    }
                }
            }
        }
        return rends;
    }

    /** @return a list of renderers used for printing the descriptions */
    private Renderer[] buildDescRendererList(Renderer[] rends) {
        if (rends == null) {
            rends = new Renderer[nodeAttributeInfos.size()];

            for (int i = 0; i < rends.length; i++) {
                rends[i] = createDefaultDescriptionRenderer();
            }
        } else {
            // Null slots in the caller's array are filled in place.
            for (int i = 0; i < rends.length; i++) {
                if (rends[i] == null) {
                    rends[i] = createDefaultDescriptionRenderer();
                }
            }
        }
        return rends;
    }

    /**
     * @param aSize
     *            the desired size of the thumbnail (if different from -1,
     *            otherwise the one set in <code>Settings</code>).
     */
    public void setThumbnailSize(int aSize) {
        this.thumbnailSize = aSize;
    }

    /**
     * @param aAspectRatio
     *            the desired aspect ratio
     */
    public void setAspectRatio(double aAspectRatio) {
        this.aspectRatio = aAspectRatio;
    }

    public int getThumbnailSize() {
        Settings settings = Settings.getInstance();

        // Use default from settings
        if (thumbnailSize == -1) {
            // Falls back to 64 when the setting is absent.
            return settings.getInt("net.lorrerel.GUI.PreviewDialog.ThumbSize", 64);

        }
        return thumbnailSize;
    }

    public double getAspectRatio() {
        Settings settings = Settings.getInstance();

        // Use default from settings
        if (aspectRatio == -1) {
            // Falls back to 1.0 when the setting is absent.
            return settings.getDouble("net.lorrerel.GUI.PreviewDialog.AspectRatio", 1.0d);
        }
        return aspectRatio;
    }

    /**
     * Creates a default renderer that is used if passed <code>null</code> in
     * constructor.
     */
    protected Renderer createDefaultRenderer() {
        DefaultRenderer renderer = new DefaultRenderer();
        Font font = renderer.getFont();
        renderer.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        return renderer;
    }

    /**
     * Creates a default renderer for description that is used if passed
     * <code>null</code> in constructor. It uses the classical
     * <code>DefaultRenderer</code>
     */
    protected Renderer createDefaultDescriptionRenderer() {
        return new DefaultRenderer();
    }

    /**
     * Renderer for the Preview node list
     */
    public Component getListCellRendererComponent(final JPreview preview, final Object value, int rowIndex,
            final boolean isSelected, final boolean cellHasFocus) {
        Color contentBackground = getContentBackground(isSelected);

        content.setBorder(getContentBorder(isSelected, cellHasFocus));
        content.setBackground(contentBackground);
        this.setBackground(UIManager.getColor("Preview.mainPanelBackground"));

        // For non-Node values only the border, backgrounds and size are refreshed. The rows keep
        // the previous cell's contents.
        if (value instanceof Node) {
            Node node = (Node) value;
            // viewModel is dereferenced here, so Node values require a renderer built with a
            // non-null view model.
            AttributeInfo<?> attrInfo = viewModel.getAttributeInfo("STATUS_COLOR_COLUMN");

            // Now get the state color
            Color stateColor = null;
            if (attrInfo != null) {
                // The column value must be a Color or null.
                stateColor = (Color) getValueAt(preview.getModel(), rowIndex, attrInfo);
            }

            if (stateColor == null) {
                stateBar.setOpaque(false);
            } else {
                stateBar.setOpaque(true);
                stateBar.setBackground(stateColor);
            }

            int thumbwidth = getThumbnailSize();
            // Height is derived from width and truncated. For example, width 64 with aspect ratio
            // 1.5 gives 42.
            int thumbheight = (int) (thumbwidth / getAspectRatio());
            Icon icon = cache.getIcon(node, thumbwidth, thumbheight);
            imageLabel.setIcon(icon);
            imageLabel.setBackground(UIManager.getColor("Preview.viewerPanelBackground"));
            imageLabel.setHorizontalAlignment(SwingConstants.CENTER);

            attrInfo = viewModel.getAttributeInfo("NODE_TYPE_COLOR_COLUMN");

            Color borderColor = null;
            if (attrInfo != null) {
                borderColor = (Color) getValueAt(preview.getModel(), rowIndex, attrInfo);
            }
            imageLabel.setBorder(createImageBorder(borderColor));
            // Reuses the previous Insets object instead of allocating one per cell.
            borderInsets = imageLabel.getInsets(borderInsets);

            // Border insets are added so the area inside the border stays at thumbnail size. For
            // example, 64 with 3 pixels each side gives 70.
            thumbwidth += borderInsets.left + borderInsets.right;
            thumbheight += borderInsets.top + borderInsets.bottom;
            Dimension thumbDimension = new Dimension(thumbwidth, thumbheight);
            // Minimum, preferred and maximum are equal, so the layout never stretches the image.
            imageLabel.setMinimumSize(thumbDimension);
            imageLabel.setPreferredSize(thumbDimension);
            imageLabel.setMaximumSize(thumbDimension);

            if (headRenderer != null) {
                headRenderer.setRowData(preview, rowIndex, isSelected);
                if (headRenderer.getComponent() instanceof JComponent) {
                    JComponent comp = (JComponent) headRenderer.getComponent();
                    if (isFixedHeaderSize()) {
                        Dimension size = comp.getPreferredSize();
                        size.width = imageLabel.getPreferredSize().width;
                        comp.setPreferredSize(size);
                    } else {
                        // null restores the computed size, dropping a fixed width left over from
                        // an earlier cell.
                        comp.setPreferredSize(null);
                    }
                }
            }

            // the bottom extension is only updated while it is visible
            if ((bottomExtension != null) && bottomExtension.getComponent().isVisible()) {
                bottomExtension.setRowData(preview, rowIndex, isSelected);
            }

            int count = nodeAttributeInfos.size();
            for (int i = 0; i < count; i++) {
                AttributeInfo<?> attr = nodeAttributeInfos.get(i);
                if (attr.getCardInfo().isCardRendererVisible()) {
                    Object o = getValueAt(preview.getModel(), rowIndex, attr);

                    // This helps to have a minimum size
                    if (o == null) {
                        // Blanks give an empty value a minimum width.
                        o = "            ";
                    }
                    descRenderer[i].setValue(attr.getDisplayName(), isSelected);
                    renderer[i].setValue(o, isSelected);
                }
            }
        }

        // Pinned to a single size. It is null when charCount is negative.
        Dimension preferredSize = computePreferredSize();
        setPreferredSize(preferredSize);
        setMinimumSize(preferredSize);
        setMaximumSize(preferredSize);
        return this;
    }

    private Object getValueAt(TableModel model, int row, AttributeInfo<?> info) {
        if (info == null) {
            throw new NullPointerException("info");
        }

        try {
            // getColumnIndex throws IllegalArgumentException for an unknown identifier. That is
            // turned into an AssertionError naming the identifier.
            int columnIndex = columnModel.getColumnIndex(info.getIdentifier());
            int modelColumnIndex = columnModel.getColumn(columnIndex).getModelIndex();

            return model.getValueAt(row, modelColumnIndex);
        } catch (IllegalArgumentException iae) {
            throw new AssertionError("ID not found: " + info.getIdentifier());
        }
    }

    private Dimension computePreferredSize() {
        Dimension preferredSize = null;
        int maxWidth = calcMaxWidth();
        if (maxWidth > 0) {
            // Hack to have a meaningful value for preferredSize
            this.setPreferredSize(null);
            preferredSize = this.getPreferredSize();

            if (fixedWidth) {
                preferredSize.width = maxWidth;
            } else {
                // Without fixedWidth, the natural width is only capped at maxWidth.
                preferredSize.width = preferredSize.width > maxWidth ? maxWidth : preferredSize.width;
            }
        }
        return preferredSize;
    }

    /**
     * @return the bottom extension
     */
    protected PreviewHeaderRenderer getBottomExtension() {
        return bottomExtension;
    }

    /**
     * The width of a normal card node is limited to the size of charCount + the
     * size of the image.
     */
    private int calcMaxWidth() {
        if (getCharCount() < 0) {
            return -1;
        } else {
            int width = imageLabel.getPreferredSize().width;
            // For example, charCount 20, an 'M' width of 7 and an image width of 70 give 210.
            return (fontMetrics.charWidth('M') * charCount) + width;
        }
    }

    /**
     * Creates a border for the image label
     * 
     * @param borderColor
     *            node type color
     * @return the border for the image
     */
    private Border createImageBorder(Color borderColor) {
        Border imageBorder = UIManager.getBorder("Preview.viewerPanelBorder");
        if (borderColor == null) {
            // Nodes without a type color get a black frame.
            borderColor = Color.BLACK;
        }
        // A 2 pixel colored line goes outside the look-and-feel border.
        return BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(borderColor, 2), imageBorder);
    }

    /**
     * @return border of the card
     */
    protected Border getContentBorder(boolean isSelected, boolean cellHasFocus) {
        if (isSelected) {
            if (cellHasFocus) {
                return UIManager.getBorder("CardNodeListCellRenderer.focusSelectionBorder");
            } else {
                return UIManager.getBorder("CardNodeListCellRenderer.Border");
            }
        } else {
            if (cellHasFocus) {
                return UIManager.getBorder("CardNodeListCellRenderer.focusBorder");
            } else {
                return UIManager.getBorder("CardNodeListCellRenderer.selectionBorder");
            }
        }
    }

    /**
     * @return background of the card
     */
    protected Color getContentBackground(boolean isSelected) {
        if (isSelected) {
            return UIManager.getColor("CardNodeListCellRenderer.selectionBackground");
        } else {
            return UIManager.getColor("CardNodeListCellRenderer.background");
        }
    }
}
