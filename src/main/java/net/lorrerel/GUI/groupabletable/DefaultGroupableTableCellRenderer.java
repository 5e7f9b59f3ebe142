/*
 * Renders the cells of a GroupableTable so that group rows and the leaf rows under them read as a
 * tree. For each cell, getTableCellRendererComponent finds out whether its row is a group, whether
 * that group is expanded in the table's tree, and which group owns the column. It passes this to
 * getGroupableTableCellRendererComponent, which styles the cell, and then tints the background by
 * grouping depth. A group's own cell is drawn by a separate GroupingLabel that carries an expand
 * or collapse icon. The base renderer draws every other cell, and because one renderer serves all
 * cells, its border, icon and flag are reset on each call.
 */
package net.lorrerel.GUI.groupabletable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.GUI.table.LedgerLookTableCellRenderer;

public class DefaultGroupableTableCellRenderer extends LedgerLookTableCellRenderer
{
    /**
     * Tree expand and collapse icons from the look and feel, read once when the class loads;
     * either is null if the look and feel defines none.
     */
    protected static final Icon expandedIcon;
    protected static final Icon collapsedIcon;

    static
    {
        expandedIcon = UIManager.getIcon("Tree.expandedIcon");
        collapsedIcon = UIManager.getIcon("Tree.collapsedIcon");
    }

    /**
     * One shared component returned for the cell in a group's own column; it copies text, icon and
     * colours from the base rendering.
     */
    private GroupingLabel groupingLabel;
    /**
     * True while the current cell is a leaf cell inside a column group; read by
     * setHorizontalAlignment and by the border step.
     */
    private boolean isPlainGroupedCell;
    private final Border defaultBorder;
    private final Border rightAlignBoder;

    public DefaultGroupableTableCellRenderer()
    {
        super();
        groupingLabel = new GroupingLabel();
        // Captured after the base constructor runs, so each call can restore the base border
        // before any padding is added.
        defaultBorder = super.getBorder();
        // Five pixels of empty space on the right, wrapped around the current border of
        // right-aligned cells.
        rightAlignBoder = BorderFactory.createEmptyBorder(0, 0, 0, 5);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column)
    {
        GroupableTable groupableTable = (GroupableTable) table;
        // Special column index that returns the row object itself
        GroupableTableModelRow rowObject = (GroupableTableModelRow) table.getValueAt(row,
                GroupableTableModel.ROW_COLUMN);
        boolean isLeaf = !(rowObject instanceof GroupableTableModelGroup);
        boolean isExpanded = false;
        if (!isLeaf)
        {
            GroupableTableModelGroup group = (GroupableTableModelGroup) rowObject;
            // Expansion is read from the table's tree by the group's path, so it follows the tree
            // state rather than anything stored in the row.
            isExpanded = groupableTable.getTree().isExpanded(group.getTreePath());
        }
        GroupableTableModelGroup columnGroup = ((GroupableTable) table).getColumnGroup(rowObject,column);
        Component c = getGroupableTableCellRendererComponent(groupableTable, rowObject, value, isSelected, hasFocus,
                row, column,
                isExpanded, isLeaf, columnGroup);

        // Determine/calculate grouping depth color
        Color bgColor = c.getBackground();
        // The path that sets the tint is chosen as follows: a group row whose column belongs to
        // another group uses that column group's path; any other group row uses its own path. A
        // leaf row is tinted only when the column is grouped, and all other cells keep the base
        // background.
        if (!isLeaf)
        {
            // Row grouped
            if (columnGroup != null && columnGroup != rowObject)
            {
                // Column and row grouped -> row path is other
                c.setBackground(getGroupingColor(bgColor, columnGroup
                        .getTreePath()));
            }
            else
            {
                // Row is primary grouping column -> use row depth
                c.setBackground(getGroupingColor(bgColor, rowObject.getTreePath()));
            }
        }
        else if (columnGroup != null)
        {
            // Column grouped -> for depth only column path is needed
            c.setBackground(getGroupingColor(bgColor, columnGroup.getTreePath()));
        }
        return c;
    }

    /**
     * Depth is the path length minus one, so a path of root, group and subgroup has count 3 and
     * gives depth 2; the int overload turns depth into the colour.
     */
    private static Color getGroupingColor(Color bgColor, TreePath treePath)
    {
        int depth = treePath.getPathCount()-1;
        return getGroupingColor(bgColor, depth);
    }

    /**
     * Return the correctly configured table cell renderer component.
     * @param rowObject either {@link GroupableTableModelGroup}
     * or {@link GroupableTableModelRow}; can be used with
     * <code>instanceof GroupableTableModelGroup</code>
     * @param value cell value
     */
    protected Component getGroupableTableCellRendererComponent(GroupableTable groupableTable, GroupableTableModelRow rowObject, Object value,
            boolean isSelected, boolean hasFocus, int row, int column, boolean isExpanded, boolean isLeaf, GroupableTableModelGroup columnGroup)
    {
        // The renderer is shared across cells, so the border, icon and flag left by the previous
        // cell are cleared first.
        setBorder(defaultBorder);
        setIcon(null);
        isPlainGroupedCell = false;

        if (!isLeaf)
        {
            // Focus is never shown on group rows.
            hasFocus = false;
            // Only the cell in the column that defines this group gets the group text and the
            // expand icon; the base renderer formats it first, and the grouping label copies the
            // result.
            if (columnGroup == rowObject)
            {
                value = this.getGroupText(value, columnGroup);
                Component c = super.getTableCellRendererComponent(groupableTable, value,
                        isSelected, hasFocus, row, column);
                groupingLabel.setWrappedComponent((JLabel) c);
                groupingLabel.setExpanded(isExpanded);
                return groupingLabel;
            }
            else
            {
                // No group row -> skip icon
                setIcon(null);
                // Cells of other columns in a group row are left blank.
                value = null;
            }
        }
        else if (columnGroup != null)
        {
            // The flag is set before the base call, so any alignment set during that call is
            // forced to LEFT.
            isPlainGroupedCell = true;
        }
        else
        {
            setIcon(null);
        }

        Component c = super.getTableCellRendererComponent(groupableTable, value, isSelected, hasFocus, row,
                column);
        if (isPlainGroupedCell)
        {
            // The offset is the x position the content label got in the grouping label's last
            // layout, to the right of the state icon, so leaf text starts at the same indent as
            // group text.
            int offset = groupingLabel.contentLabel.getBounds().x;
            setBorder(BorderFactory.createEmptyBorder(0, offset, 0, 0));
        }
        // The right padding is placed outside whatever border was set above, including the
        // grouping offset.
        if (getHorizontalAlignment() == SwingConstants.RIGHT)
        {
            // Set border to have some free space at the box right
            setBorder(BorderFactory
            .createCompoundBorder(rightAlignBoder, getBorder()));
        }
        return c;
    }

    /**
     * Any alignment requested while isPlainGroupedCell is set becomes LEFT.
     */
    @Override
    public void setHorizontalAlignment(int alignment)
    {
        super.setHorizontalAlignment(isPlainGroupedCell ? SwingConstants.LEFT : alignment);
    }

    /**
     * Uses the value, or a localized not-set text when the value is null, followed by the child
     * count and a singular or plural word. With 3 children the result is the value, then " (3",
     * the plural word and ")". Counts of 0 and 1 both take the singular word.
     */
    protected String getGroupText(Object currentValue,
            GroupableTableModelGroup columnGroup)
    {
        int childrenCount = columnGroup.getChildren().size();
        return (currentValue != null ? currentValue : GuiLocalization.getInstance()
            .getString("net.lorrerel.GUI.activation.ConfigureUAPMenuItem.createImportGroupLocationLink.label.notSet"))
            + " ("
            + childrenCount
            + (childrenCount > 1 ? GuiLocalization.getInstance()
            .getString("net.lorrerel.GUI.groupabletable.DefaultGroupableTableCellRenderer.getGroupText.items")
            : GuiLocalization.getInstance()
            .getString("net.lorrerel.GUI.groupabletable.DefaultGroupableTableCellRenderer.getGroupText.item"))
            + ")";
    }


    /**
     * Provide a state and content label
     */
    private static final class GroupingLabel extends JLabel
    {
        /**
         * Shows the text and icon copied from the base rendering; the state label on its left
         * shows only the expand or collapse icon.
         */
        private JLabel contentLabel;
        private JLabel stateLabel;

        GroupingLabel()
        {
            super("");
            stateLabel = new JLabel("");
            stateLabel.setOpaque(true);
            stateLabel.setIconTextGap(2);
            contentLabel = new JLabel();
            contentLabel.setIconTextGap(1);
            contentLabel.setOpaque(true);
            setLayout(new BorderLayout());
            add(stateLabel, BorderLayout.WEST);
            add(contentLabel, BorderLayout.CENTER);
            validate();

        }

        public void setExpanded(boolean isExpanded)
        {
            stateLabel.setIcon(isExpanded ? expandedIcon : collapsedIcon);
        }

        public void setWrappedComponent(JLabel wrappedComponent)
        {
            contentLabel.setText(wrappedComponent.getText());
            contentLabel.setIcon(wrappedComponent.getIcon());
            contentLabel.setForeground(wrappedComponent.getForeground());
            setBackground(wrappedComponent.getBackground());
        }

        /**
         * Both child labels are opaque, so the colour must reach them, or they would paint over
         * this background with their own.
         */
        @Override
        public void setBackground(Color c)
        {
            // The null checks are needed because the JLabel constructor calls setText, setIcon and
            // the colour setters before the child label fields are assigned.
            if (contentLabel != null)
            {
                contentLabel.setBackground(c);
            }
            if (stateLabel != null)
            {
                stateLabel.setBackground(c);
            }
            super.setBackground(c);
        }

        /**
         * Text and icon go only to the content label, so the outer label paints no text of its
         * own.
         */
        @Override
        public void setText(String text)
        {
            if (contentLabel != null)
            {
                contentLabel.setText(text);
            }
        }

        @Override
        public void setIcon(Icon icon)
        {
            if (contentLabel != null)
            {
                contentLabel.setIcon(icon);
            }
        }

        /**
         * Width is the content width plus the state icon width, and height is the content label's
         * alone; content 80x16 with state 12x16 gives 92x16.
         */
        @Override
        public Dimension getPreferredSize()
        {
            Dimension contentSize = contentLabel.getPreferredSize();
            Dimension stateSize = stateLabel.getPreferredSize();
            contentSize.width += stateSize.width;
            return contentSize;
        }
    }
}
