package net.lorrerel.GUI.platf.basic;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxUI;

/**
 * <p>
 * UI implementation for the {@link net.lorrerel.GUI.components.JTriStateBox JTriStateBox}.
 * </p><p>
 * Defaults are looked up with the <code>TriStateBox.</code> prefix.
 * </p>
 */
public class BasicTriStateBoxUI extends BasicCheckBoxUI {
    
    /**
     * Defaults that BasicCheckBoxUI looks up by prefix, such as the icon, come from TriStateBox
     * keys instead of CheckBox keys.
     */
    private static final String propertyPrefix = "TriStateBox.";
    
    public static ComponentUI createUI(JComponent b) {
        return new BasicTriStateBoxUI();
    }
    
    public BasicTriStateBoxUI() {
    }
    
    public String getPropertyPrefix() {
        return propertyPrefix;
    }
}
