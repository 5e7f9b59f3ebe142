package net.lorrerel.GUI.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;

import net.lorrerel.GUI.GuiLocalization;
import net.lorrerel.common.DebugUtilities;
import net.lorrerel.common.Pair;

/**
 * Helper class that handles overlay text for components.
 */
public class OverlayMessageHandler {
    /** integer constant for the overlay type loading */
    public static final int OVERLAY_TYPE_LOADING = 0;
    /** integer constant for the overlay type no items found */
    public static final int OVERLAY_TYPE_NO_ITEMS = 1;
    /** the label used to display the overlay messages */
    private JLabel overlayLabel = new JLabel();
    /** Hashtable for the info that should be displayed in the overlay */
    private Hashtable overlayInfo = new Hashtable(2);
    /** the currently displayed overlay type */
    private int overlayType = -1;
  
    /**
     * Default constructor
     */
    public OverlayMessageHandler() {
        initDefaults();
    }
        
    /**
     * Initializes the label with default values.
     */
    private void initDefaults() {
        // Both defaults are registered at construction, so showOverlay works for types 0 and 1
        // without further setup.
        String noItemsMsg = GuiLocalization.getInstance().getString("net.lorrerel.GUI.toggleview.NoItems.Overlay");
        String loadingMsg = GuiLocalization.getInstance().getString("net.lorrerel.GUI.LoadingTreeNode.Title"); 
        Icon loadingIcon = UIManager.getIcon("LoadingNode.icon"); 
        setOverlayInfo(loadingMsg, loadingIcon, OVERLAY_TYPE_LOADING);
        // A null icon is allowed; the label then shows text only.
        setOverlayInfo(noItemsMsg, null, OVERLAY_TYPE_NO_ITEMS);
    }
    
    /** 
     * Initializes the label with default values for search panels.
     */
    public void initDefaultSearchOverlayInfo() {
        String noItemsMsg = GuiLocalization.getInstance().getString("net.lorrerel.GUI.DeafultSearchTabPanel.OverlayText.NoResults");
        String loadingMsg = GuiLocalization.getInstance().getString("net.lorrerel.GUI.DeafultSearchTabPanel.OverlayText.Loading");
        Icon searchIcon = UIManager.getIcon("SearchDialog.searchIcon2");
        // Overwrites both constructor defaults. Changing a type that is currently shown redisplays
        // the overlay immediately through setOverlayInfo.
        setOverlayInfo(noItemsMsg, searchIcon, OVERLAY_TYPE_NO_ITEMS);
        setOverlayInfo(loadingMsg, searchIcon, OVERLAY_TYPE_LOADING);
    }
    
    /**
     * Shows the overlay at the top left corner of a component.
     * @param comp the component showing the overlay
     * @param type the type of the overlay.
     */
    public void showOverlay(JComponent comp, int type) {
        showOverlay(comp, null, type);
    }
    
    /**
     * Shows the overlay at a special location of a component.
     * @param comp the component showing the overlay
     * @param location the desired location of the overlay (setLocation)
     * @param type the type of the overlay.
     */
    public void showOverlay(JComponent comp, Point location, int type) {
        // All methods that touch the label must run on the GUI thread, because the label is a
        // shared Swing component.
        DebugUtilities.assertIsGuiThread();
        if (comp == null) {
            throw new NullPointerException("comp");
        }
        if (type < 0) {
            throw new IllegalArgumentException("Type value must be positv:" + type);
        }
        
        // Keys are the type as a decimal string, matching what setOverlayInfo stores. Type 1 is
        // stored under "1".
        Pair pair = (Pair)overlayInfo.get(Integer.toString(type));
        // Only types registered through setOverlayInfo can be shown. Any other non-negative type
        // is rejected.
        if (pair == null) {
            throw new IllegalArgumentException("type: " + type);
        }
        
        overlayLabel.setText(pair.getFirst().toString());
        overlayLabel.setIcon((Icon)pair.getSecond());
        
        if (location == null) {
            // The default offset is 2 pixels right and 2 down from the component's top left
            // corner.
            location = new Point(2, 2);
        }
        
        overlayLabel.setLocation(location);
        // The label is placed absolutely, so its size must be set explicitly. It is only correct
        // after the text and icon are set above.
        overlayLabel.setSize(overlayLabel.getPreferredSize());
        // One label is shared. Adding it to a new component removes it from its previous parent,
        // so only one component shows the overlay at a time.
        comp.add(overlayLabel);
        comp.revalidate();
        comp.repaint();
        // Assigned last, so a failed argument check leaves the previous type unchanged.
        overlayType = type;
    }
    
    /**
     * Removes the displayed overlay
     * @param comp the component showing the overlay
     */
    public void clearOverlay(Container comp) {
        DebugUtilities.assertIsGuiThread();
        if (comp == null) {
            throw new NullPointerException("comp");
        }
        // Does nothing when the overlay is not shown or belongs to another component.
        if (isOverlayDisplayed(comp)) {
            // The bounds are read before removal so that only the area the label covered is
            // repainted.
            Rectangle repaintarea = overlayLabel.getBounds();
            JComponent parent = (JComponent)overlayLabel.getParent();
            parent.remove(overlayLabel);
            parent.repaint(repaintarea);
            // -1 marks that no overlay is displayed.
            overlayType = -1;
        }
    }
    
    /**
     * Checks if the overlay is currently displayed
     * @param comp the component to check
     * @return true if the overlay is currently displayed, otherwise false
     */
    public boolean isOverlayDisplayed(Component comp) {
        DebugUtilities.assertIsGuiThread();
        // Both conditions are needed. The label may still have a parent after overlayType was
        // reset, and the type alone does not say which component holds it.
        return (overlayType > -1) && (overlayLabel.getParent() == comp);
    }
    
    /**
     * Returns the currently displayed overlay type
     * @return the currently displayed overlay type
     */
    public int getOverlayType() {
        return overlayType;
    }
    
    /**
     * Get the current overlay size
     * @return the current overlay size
     */
    public Dimension getSize() {
        return overlayLabel.getSize();
    }
    
    /**
     * Sets the current overlay size
     * @param size the to sets as new size
     */
    public void setSize(Dimension size) {
        overlayLabel.setSize(size);
    }
    
    /**
     * Get the location of the overlay
     * @return the location of the overlay
     */
    public Point getLocation() {
        return overlayLabel.getLocation();
    }
    
    /**
     * Sets the current overlay location
     * @param location the to sets as new location
     */
    public void setLocation(Point location) {
        overlayLabel.setLocation(location);
    }
    
    /**
     * Changes the info that is displayed for every type of overlay.
     * <p><b>WARNING:</b> This method will change the current overlay 
     * information displayed if the info for the current overlay is changed.</p>
     * @param text the description text that accompanies the overlay
     * @param icon the icon that should be displayed as the overlay (may be null!)
     * @param type the type of the overlay
     */
    public void setOverlayInfo(String text, Icon icon, int type) {
        DebugUtilities.assertIsGuiThread();
        if (type < 0) {
            throw new IllegalArgumentException("Type value must be positv:" + type);
        }
        if (text == null) {
            // Stored as empty text so that showOverlay can call toString on the pair's first
            // element without a null check.
            text = "";
        }
        Pair pair = new Pair(text, icon);
        overlayInfo.put(Integer.toString(type), pair);
        // Only the displayed type triggers a redisplay. The same parent and location are kept, and
        // the size is refreshed to the new text.
        if (type == overlayType) {
            showOverlay((JComponent)overlayLabel.getParent(), 
                         overlayLabel.getLocation(),
                         overlayType);
        }
    }
}
