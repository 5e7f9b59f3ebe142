package net.lorrerel.GUI.renderers;

import javax.swing.Icon;

/**
 * Renderer for displaying icons, falling back to the tool tip text when no icon is available.
 * 
 */
public abstract class AbstractIconRenderer extends AbstractRenderer {
    
    private String toolTipText;
    private Icon icon;
    
    @Override
    public void setValue(Object value, boolean isSelected) {
        super.setValue(value, isSelected);
        this.setHorizontalAlignment(CENTER);
        
        // The tool tip is computed before the icon so it is ready as the fallback text when no
        // icon exists.
        toolTipText = getTooltip(value);
        icon = getIcon(value);
        
        // With no icon the tool tip doubles as the cell text; with an icon the text is cleared so
        // only the icon shows.
        if (this.icon == null) {
            this.setText(toolTipText);
        } else {
            this.setText(null);
        }
        this.setToolTipText(toolTipText);
        this.setIcon(icon);
    }
    
    /**
     * Returns the icon associated with the value.
     */
    protected abstract Icon getIcon(Object o);
    
    /**
     * returns the tool tip text for this renderer.
     */
    protected String getTooltip(Object o) {
        return null;
    }
    
    /**
     * Display text is never used here; setValue replaces it with the tool tip or null.
     */
    @Override
    protected String getDisplayValue(Object value) {
        return null;
    }
}
