package net.lorrerel.GUI.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import net.lorrerel.GUI.util.icons.DefaultIconFactory;
import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.common.Configuration;

/**
 * Static utilities that are useful when implementing renderers.
 */
public abstract class RendererUtilities  {
    /** Configuration key of the node state color factory */ 
    private static String COLOR_FACTORY_KEY = "net.lorrerel.GUI.util.RendererUtilities.NodeStateColorFactory";
    
    /** The NodeColorFactory used to name nodes. */
    private static NodeColorFactory nodeNameColorStrategy;
    /** The NodeColorFactory used to display the state of a node (used by progress bars). */
    private static NodeColorFactory nodeStateColorStrategy;
    
    /** Constant map of colors (key: color name (lower cased), value: java.awt.Color object)*/
    private static final Map<String, Color> colorAssoc;
    static  {
        // Names are lower case, because lookups lower-case their argument.
        Map<String, Color> init = new HashMap<String, Color>();
        init.put("black", new Color(0, 0, 0));
        init.put("blue", new Color(0, 0, 255));
        init.put("cyan", new Color(0, 255, 255));
        init.put("green", new Color(0, 255, 0));
        init.put("pink", new Color(255, 0, 255));
        init.put("white", new Color(255, 255, 255));
        init.put("yellow", new Color(255, 255, 0));
        init.put("purple", new Color(128, 0, 128));
        init.put("lightblue", new Color(128,128,255));
        init.put("darkblue", new Color(0, 0, 128));
        init.put("teal", new Color(0, 128, 128));
        init.put("darkgreen", new Color(0, 128, 0));
        init.put("olive", new Color(128, 128, 0));
        // This name maps to full red, 255, 0, 0.
        init.put("lightred", new Color(255,0,0));
        init.put("darkred", new Color(128, 0, 0));
        
        // Wrapped once so callers cannot change the shared table.
        colorAssoc = Collections.unmodifiableMap(init);
    }
    
    /**
     * Returns the color used by the specified component when the component looses focus but still has an active selection.
     * @param comp the component
     * @return the color used for no focus selection.
     * @see javax.swing.JTable#getSelectionBackground
     */
    public static Color getNoFocusSelectionBackground(JComponent comp) {
        if (comp == null) {
            throw new NullPointerException("comp");
        }
        // The resolved color is cached per component as a client property, so later UIManager
        // changes do not affect a component that has already asked.
        Color color = (Color)comp.getClientProperty("noFocusSelectionBackground");
        if (color == null) {
            color = getDefaultNoFocusSelectionBackground();
            comp.putClientProperty("noFocusSelectionBackground", color);
        }
        return color;
    }
    
    /**
     * Returns the default color used for components when the component looses focus but still has an active selection.
     * @return the default color used for no focus selection.
     */
    private static Color getDefaultNoFocusSelectionBackground() {
        Color color = UIManager.getColor("JComponent.noFocusSelectionBackground");
        if (color == null) {
            // Light gray is used when the look and feel defines no such color.
            color = Color.LIGHT_GRAY;
        }
        return color;
    }
    
    /**
     * Get the default NodeColorFactory used by renderers to 
     * name nodes.
     * @return the NodeColorFactory lazy initialized by this method
     */
    public static synchronized NodeColorFactory getDefaultNodeNameColorStrategy() {
        if (nodeNameColorStrategy == null) {
            nodeNameColorStrategy = new DefaultNodeNameColorStrategy();
        }
        return nodeNameColorStrategy;
    }
    
    
    /**
     * Get the NodeColorFactory used by renderers to show the state of
     * a node.
     * @return the NodeColorFactory lazy initialized by this method
     */
    public static synchronized NodeColorFactory getDefaultNodeStateColorStrategy() {
        if (nodeStateColorStrategy == null) {
            nodeStateColorStrategy = initNodeStateColorStrategyPlugin();
        }
        return nodeStateColorStrategy;
    }
    
    /**
     * Tries to create the NodeStateColorFactory plugin.
     * @return the node state color factory created 
     * @throws AssertionError no node state factory available
     */
    private static NodeColorFactory initNodeStateColorStrategyPlugin(){
        NodeColorFactory factory;
        // The factory must be placed in the configuration under this key before first use. There
        // is no built-in fallback.
        factory = (NodeColorFactory)Configuration.getInstance().get(COLOR_FACTORY_KEY);
        if (factory == null) {
            // An AssertionError is thrown, not an exception, so ordinary catch blocks for
            // Exception do not hide the missing setup. Because nothing is cached on failure, each
            // later call retries.
            throw new AssertionError("No Node state color factory set in " +
                                     "configuration.");
        }
        return factory;
    }

    
    /**
     * Gets the java.awt.Color object belonging to a color name (the color
     * has to be one of the predefined color names).
     * @param colorName the color name
     */
    public static Color getColorForString(String colorName) {
        // Returns null for unknown names. A null name throws a NullPointerException.
        return colorAssoc.get(colorName.toLowerCase());
    }
    
    /**
     * Get an unmodifiable Collection of all predefined color names.
     * @return a Collection or String objects.
     */
    public static Collection<String> getColorNameList() {
        return Collections.unmodifiableCollection(colorAssoc.keySet());
    }
    
    /**
     * Creates a {@link Icon} for a RenderedImage.
     * @param image the image to display
     * @return an Icon
     */
    public static Icon createRenderedImageIcon(RenderedImage image) {
        return new RenderedImageIcon(image);
    }
    
    /**
     * Makes the original icon centered in the area defined by the width and height. If the space is bigger than the icon and additional space
     * will be drawn.
     * @param image to draw
     * @param width of the area the icon should be centered with
     * @param height of the area the icon should be centered with
     * @return a centered Icon
     */
    public static Icon createCenteredIcon(Image image, int width, int height) {
        return new CenteredIcon(new ImageIcon(image), width, height);
    }

    /**
     * Makes the original icon centered in the area defined by the width and height. If the space is bigger than the icon and additional space
     * will be drawn.
     * @param orginalIcon to draw
     * @param width of the area the icon should be centered with
     * @param height of the area the icon should be centered with
     * @return a centered icon
     */
    public static Icon createCenteredIcon(Icon orginalIcon, int width, int height) {
        return new CenteredIcon(orginalIcon, width, height);
    }
    
    /**
     * Creates an Image for the Drag operations in the application
     * useing the default icon factory.
     * @param source the source JComponent
     * @param nodes the nodes that should be displayed
     * @return an Image
     */
    public static Image createDragImage(Component source, List nodes) {
        return createDragImage(source, nodes, DefaultIconFactory.getInstance());
    }
    
    /**
     * Creates an Image for the Drag operations in the application.
     * WARNING the For method to work correctly all icons must have the same height!
     * @param source the source JComponent
     * @param nodes the nodes that should be displayed
     * @return an Image
     */
    public static Image createDragImage(Component source, List nodes, IconFactory iconFactory) {
        // A 1x1 scratch image exists only to obtain font metrics before the real size is known.
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2D = image.createGraphics();
        g2D.setFont(source.getFont());
        FontMetrics metrics = g2D.getFontMetrics();
        int length = nodes.size();
        // At most 10 nodes are drawn. Extra nodes are ignored.
        length = length > 10 ? 10 : length;
        String[] names = new String[length];
        Icon[] icons = new Icon[length];
        int newIconWidth;
        int newWidth;
        int width = 0;
        // Each row is one font line plus 1 pixel of spacing. For example, 3 nodes with a 15 pixel
        // line height give 3 * 16 = 48 pixels.
        int height = length * (metrics.getHeight() + 1);
        int iconWidth = 0;
        for (int i = 0; i < length; i++) {
            try {
                names[i] = DisplayNameAttribute.getInstance().get((Node)nodes.get(i));
            } catch (CommandFailedException e) {
                // A failing name lookup shows the error message in place of the name, so one bad
                // node does not break the drag image.
                names[i] = e.getMessage();
            }
            icons[i] = iconFactory.getIcon((Node)nodes.get(i));
            // The icon is dereferenced here, so a null icon from the factory throws. The null
            // check in the drawing loop below never helps.
            newIconWidth = icons[i].getIconWidth();
            // A running maximum is used, so a row's width uses the widest icon seen so far. Every
            // text is then drawn after the widest icon of all.
            iconWidth = iconWidth > newIconWidth ? iconWidth : newIconWidth;
            // A 2 pixel gap separates the icon from the text.
            newWidth = metrics.stringWidth(names[i]) +  2 + iconWidth;
            width = width > newWidth ? width : newWidth;
        }
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g2D = image.createGraphics();
        // Clears to fully transparent before drawing, so the empty parts of the drag image show
        // through.
        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
        Rectangle2D.Double rect = new Rectangle2D.Double(0,0,width,height);
        g2D.fill(rect);
        // Icons and text are drawn at 50% opacity.
        g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        g2D.setColor(Color.black);
        g2D.setFont(source.getFont());
        for (int i = 0; i < length; i++) {
            if (icons[i] != null) {
                // Icons are painted at the top of each row. Rows line up only if all icons share
                // one height.
                icons[i].paintIcon(source, g2D, 0, 0);
            }
            // The baseline sits one line height minus the descent below the row top.
            g2D.drawString(names[i], iconWidth + 2, metrics.getHeight() - metrics.getDescent());
            // The translate moves the origin down one row, so each row is drawn at y 0.
            g2D.translate(0, metrics.getHeight() + 1);
        }
        return image;
    }
    
    /**
     * Immutable Icon wrapping an existing icon and drawing it 
     * centered in the area defined by the height and width.
     * If the height is bigger than the icon height and additional space will 
     * be drawn above and beneath the icon.
     * The same rules apply for the width of the icon.
     */
    private static class CenteredIcon implements Icon {
        /** the preferred height */
        private final int height;
        /** the preferred width */
        private final int width;
        /** the icon to draw */
        private final Icon icon;

        /**
         * Constructor
         * @param icon the icon to wrap
         * @param width the preferred width
         * @param height the preferred height
         */
        public CenteredIcon(Icon icon, int width, int height) {
            if (width < 0 || height < 0) {
                throw new IllegalArgumentException("width and height must not be less than zero");
            }
            if (icon == null) {
                throw new NullPointerException("icon");
            }
            this.icon = icon;
            // The area never shrinks below the wrapped icon, so the padding computed in paintIcon
            // is never negative in practice.
            this.width = Math.max(width, icon.getIconWidth());
            this.height = Math.max(height, icon.getIconHeight());
        }

        /**
         * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Integer division puts an odd leftover pixel on the right or bottom. For example,
            // width 20 and icon 15 gives a left padding of 2.
            int xSpace = Math.max(0, (getIconWidth() - icon.getIconWidth()) / 2);
            int ySpace = Math.max(0, (getIconHeight() - icon.getIconHeight()) / 2);
            icon.paintIcon(c, g, x + xSpace, y + ySpace);
        }
        
        /**
         * @see javax.swing.Icon#getIconHeight()
         */
        public int getIconHeight() {
            return height;
        }

        /**
         * @see javax.swing.Icon#getIconWidth()
         */
        public int getIconWidth() {
            return width;
        }
        
        /**
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
              // Matches equals, which compares the wrapped icon, the width and the height.
              return icon.hashCode() ^ width ^ height;      
        }
        
        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (obj == this) {
                return true;
            }
            
            if (!(obj instanceof CenteredIcon)) {
                return false;
            }
            CenteredIcon cIcon = (CenteredIcon)obj;
            return  (cIcon.height ==  height &&
                     cIcon.width ==  width && 
                     icon.equals(cIcon.icon));
        }
    }

    
    /**
     * Get the rectangle a table cell is rendered. Unlike 
     * {@link javax.swing.JTable#getCellRect(int,int,boolean)} this method will also add 
     * the size of an optional icon and text alignment.
     * @param table the table the cell is in
     * @param row the row number
     * @param col the column number
     * @return the rectangle the cell content is rendered in
     */
    public static Rectangle getRealCellRect(JTable table, int row, int col) {
        TableCellRenderer cellRenderer = table.getCellRenderer(row, col);
        // A renderer component is built just for measuring, with selected and focused both false.
        Component comp = cellRenderer.getTableCellRendererComponent(table, table.getValueAt(row, col), false, false, row, col);
        // The cell bounds exclude the intercell spacing.
        Rectangle prefRect = table.getCellRect(row, col, false);
        Dimension prefSize = comp.getPreferredSize();
        int alignment = SwingConstants.LEFT; //default
        if (comp instanceof JLabel){
            alignment = ((JLabel)comp).getHorizontalAlignment(); 
        }
        if (alignment == SwingConstants.CENTER) {
            // Centered content starts half the free space in. A 100 wide cell with 60 wide content
            // starts at x + 20.
            prefRect.x += (prefRect.width - prefSize.width) / 2;
        } else if (alignment == SwingConstants.RIGHT) {
            // A preferred width larger than the cell gives a negative offset.
            prefRect.x += prefRect.width - prefSize.width;
        }
        // The result has the content's preferred size, not the cell's size, and may extend beyond
        // the cell.
        prefRect.width = prefSize.width;
        prefRect.height = prefSize.height;
        return prefRect;
    }
}
