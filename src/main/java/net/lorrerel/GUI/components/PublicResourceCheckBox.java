/*
 * Check box where selected means public: it uses the public icon when selected and the private
 * icon otherwise, and a change listener swaps its text between the public and private labels.
 */
package net.lorrerel.GUI.components;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lorrerel.GUI.GuiLocalization;

/**
 * Checkbox for selecting if something is public or private.
 */
public class PublicResourceCheckBox extends JCheckBox
{
    /**
     * Both icons are looked up once, when the class loads; each is null if the UIManager has no
     * entry for its key.
     */
    public static final Icon PUBLIC_ICON = getResourceIcon("Button.publicIcon");
    public static final Icon PRIVATE_ICON = getResourceIcon("Button.privateIcon");
    
    private final String publicText;
    private final String privateText;
    
    /**
     * Standard constructor.
     *
     */
    public PublicResourceCheckBox()
    {
        this(
            localize("net.lorrerel.GUI.components.PublicResourceCheckBox.DefaultPublicText"),
            localize("net.lorrerel.GUI.components.PublicResourceCheckBox.DefaultPrivateText"));
    }
    
    /**
     * Constructor that takes labels for public and private resource.
     *
     */
    public PublicResourceCheckBox(String publicText, String privateText)
    {
        this.publicText = publicText;
        this.privateText = privateText;
        
        setSelectedIcon(PUBLIC_ICON);
        setIcon(PRIVATE_ICON);
        
        addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // Fired on any change of button state, keeping the text in step with the
                // selection.
                updatePublicResourceBoxText();
            }

        });
        // Sets the text for the initial unselected state, since the listener only reacts to later
        // changes.
        updatePublicResourceBoxText();
    }
    
    private void updatePublicResourceBoxText()
    {
        setText(isSelected() ? publicText : privateText);
    }

    /**
     * Returns icon.
     *
     */
    public static Icon getResourceIcon(boolean publicResource)
    {
        // Gives other components the same icons, for example true yields the icon this box shows
        // when selected.
        return publicResource ? PUBLIC_ICON : PRIVATE_ICON;
    }

    // Helpers --------------------------------------------------------------------------
    
    private static String localize(String key)
    {
        return GuiLocalization.getInstance().getString(key);
    }
    
    private static Icon getResourceIcon(String key)
    {
        return UIManager.getIcon(key);
    }
}
