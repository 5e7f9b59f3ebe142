package net.lorrerel.GUI.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.Renderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This class is the default renderer used for JList and JTable cells. Since this 
 * renderer uses a JLabel for display the setValue method must be called directly.
 */
public abstract class AbstractRenderer extends JLabel implements Renderer {

    private Color selectionForeground;
    private Color selectionBackground;
    private Color defaultForeground;
    
    /**
     * Default constructor.
     */
    public AbstractRenderer() {
        // Colors and font are taken from the List defaults at construction; later look-and-feel
        // changes do not update these fields.
        selectionForeground = UIManager.getColor("List.selectionForeground");
        selectionBackground = UIManager.getColor("List.selectionBackground");
        defaultForeground = UIManager.getColor("List.foreground");
        setFont(UIManager.getFont("List.font"));
    }
    
    /*
     * Performs actual text conversion this method needs to be overridden.
     */
    protected abstract String getDisplayValue(Object value);
    
    /**
     * Overridden to push calls from other threads through the event dispatch thread before they get forwarded up
     * the chain.
     */
    @Override
    public void updateUI() {
        // Off the event dispatch thread the call is re-posted and runs later, so the change is not
        // visible when this method returns.
        if (SwingUtilities.isEventDispatchThread()) {
            super.updateUI();
        } else {
            // The runnable calls updateUI again, which now takes the event dispatch branch.
            SwingUtilities.invokeLater(new Runnable() {
                
                @Override
                public void run() {
                    updateUI();
                }
            });
        }
    }
    
    /**
     * Overridden to push calls from other threads through the event dispatch thread before they get forwarded up
     * the chain.
     */
    @Override
    public void setFont(final Font font) {
        // Same rule as updateUI: a font set from another thread is applied asynchronously, so
        // getFont may still return the old font right after this call.
        if (SwingUtilities.isEventDispatchThread()) {
            super.setFont(font);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                
                @Override
                public void run() {
                    setFont(font);
                }
            });
        }
    }
    
    /**
     * Sets the forground color used when the cell is rendered. This color is used for unselected cells.
     * 
     * @param c
     *            the default color.
     */
    public void setDefaultForeground(Color c) {
        defaultForeground = c;
    }
    
    /**
     * Sets the forground color used when the cell is rendered. This color is used for selected cells.
     * 
     * @param c
     *            the default color.
     */
    public void setSelectionForeground(Color c) {
        selectionForeground = c;
    }
    
    /**
     * Sets the background color used when the cell is rendered.
     * 
     * @param c
     *            the default color.
     */
    public void setSelectionBackground(Color c) {
        selectionBackground = c;
    }
    
    public Color getSelectionForeground() {
        return selectionForeground;
    }
    
    public Color getSelectionBackground() {
        return selectionBackground;
    }
    
    /**
     * Configures the render to render the provided value.
     * 
     * @param value
     *            to be rendered.
     * @param isSelected
     *            If true the background of the cell will display differently
     */
    @Override
    public void setValue(Object value, boolean isSelected) {
        // Text is set first; subclasses that change the text afterwards override this value.
        this.setText(getDisplayValue(value));
        
        // Selection colors apply only when a selection background exists; otherwise a selected
        // cell renders like an unselected one.
        if (isSelected && selectionBackground != null) {
            setForeground(selectionForeground);
            setBackground(selectionBackground);
            setOpaque(true);
        } else {
            setForeground(defaultForeground);
            // The background is left unchanged but hidden by making the label transparent.
            setOpaque(false);
        }
    }
    
    /**
     * Component reference to be install in the container/renderer.
     */
    @Override
    public Component getComponent() {
        // Subclasses may return a container that wraps this label instead.
        return this;
    }
}
