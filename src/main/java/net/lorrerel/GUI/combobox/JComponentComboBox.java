/*
 * A combo box whose popup shows whatever component was last given to setPopupComponent instead of
 * the usual list. updateUI always installs the inner UI, whose popup rebuilds its content on each
 * show, so a new component takes effect at the next opening.
 */
package net.lorrerel.GUI.combobox;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A combo box whose popup shows any component (for example a tree) instead of the list.
 */
public class JComponentComboBox extends JComboBox {

    private JComponent popupComponent;

    public void setPopupComponent(JComponent component) {
        JComponent old = popupComponent;
        popupComponent = component;
        firePropertyChange("popupComponent", old, component);
    }

    public JComponent getPopupComponent() {
        return popupComponent;
    }

    /** The popup window's content, whose size the subclasses set; null before the UI is set. */
    protected JComponent getComboPopup() {
        // Null while another UI is installed; the cast holds because BasicComboPopup is a
        // JPopupMenu and so a JComponent.
        return getUI() instanceof ComponentComboBoxUI ? (JComponent) ((ComponentComboBoxUI) getUI()).getPopup() : null;
    }

    public void updateUI() {
        setUI(new ComponentComboBoxUI());
    }

    private class ComponentComboBoxUI extends BasicComboBoxUI {

        ComboPopup getPopup() {
            return popup;
        }

        protected ComboPopup createPopup() {
            return new BasicComboPopup(comboBox) {
                public void show() {
                    // The content is emptied and refilled on every show, so the popup holds the
                    // current popupComponent, or nothing when it is null.
                    removeAll();
                    setLayout(new BorderLayout());
                    if (popupComponent != null)
                        add(popupComponent, BorderLayout.CENTER);
                    // Without an explicit preferred size the popup takes the combo box's width and
                    // the height its content asks for; it then opens just below the box.
                    if (!isPreferredSizeSet())
                        setPreferredSize(new Dimension(comboBox.getWidth(), getLayout().preferredLayoutSize(this).height));
                    pack();
                    show(comboBox, 0, comboBox.getHeight());
                }
            };
        }
    }
}
