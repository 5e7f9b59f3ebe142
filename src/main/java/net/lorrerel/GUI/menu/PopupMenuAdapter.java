/*
 * Adapts a context menu that is either a Swing JPopupMenu or an AWT PopupMenu; each constructor
 * fills exactly one of the two fields, and each method branches on which one is null. Menu
 * building code adds submenus, actions and separators through it, while hasContent records whether
 * anything was added. The Swing variant also reports mouse hover and property changes.
 */
package net.lorrerel.GUI.menu;

import java.awt.Menu;
import java.awt.PopupMenu;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class PopupMenuAdapter extends MenuEntryAdapter {
    /**
     * Exactly one of jPopupMenu and popupMenu is non-null for the life of the adapter.
     */
    private JPopupMenu jPopupMenu;
    private PopupMenu popupMenu;
    private boolean hasContent;
    /**
     * Updated only by the Swing mouse listener, so it stays false for the AWT variant.
     */
    private transient boolean isMouseOver;

    PopupMenuAdapter(JPopupMenu jPopupMenu) {
        this.jPopupMenu = jPopupMenu;
        initListener(jPopupMenu);
    }

    PopupMenuAdapter(PopupMenu popupMenu) {
        this.popupMenu = popupMenu;
        initListener(popupMenu);
    }

    private void initListener(final JPopupMenu jPopupMenu) {
        // tracks whether the mouse is over the popup menu
        jPopupMenu.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
                isMouseOver = true;
            }

            public void mouseExited(MouseEvent e) {
                isMouseOver = false;
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }
        });
    }

    private void initListener(PopupMenu PopupMenu) {

    }

    Object getPopupMenu() {
        if (jPopupMenu == null) {
            return popupMenu;
        } else {
            return jPopupMenu;
        }
    }

    public void add(MenuAdapter menuAdapter) {
        hasContent = true;
        if (popupMenu == null) {
            jPopupMenu.add(menuAdapter.jMenu);
        } else {
            popupMenu.add(menuAdapter.menu);
        }
    }

    /**
     * Returns a new submenu adapter without adding it; callers pass it to add(MenuAdapter). The
     * mnemonic is applied only to the Swing JMenu.
     */
    public MenuAdapter create(String name, int mnemomic) {
        if (popupMenu == null) {
            final JMenu newJMenu = new JMenu(name);
            newJMenu.setMnemonic(mnemomic);
            return new MenuAdapter(newJMenu, true);
        } else {
            return new MenuAdapter(new Menu(name), true);
        }
    }

    /**
     * Disabled actions are skipped entirely and do not set hasContent, so a popup whose actions
     * are all disabled reports no content.
     */
    public void add(Action action, boolean radioButton, final ButtonGroup buttonGroup) {
        if (!action.isEnabled()) {
            return;
        }
        hasContent = true;
        if (jPopupMenu != null) {
            jPopupMenu.add(MenuAdapter.createJMenuItem(jPopupMenu, true, action, radioButton, buttonGroup));
        } else {
            popupMenu.add(MenuAdapter.createMenuItem(true, action, radioButton, buttonGroup));
        }
    }

    public void addSeparator() {
        // A separator counts as content even if no item follows it.
        hasContent = true;
        if (popupMenu == null) {
            jPopupMenu.addSeparator();
        } else {
            popupMenu.addSeparator();
        }
    }

    public boolean isVisible() {
        if (popupMenu == null) {
            return jPopupMenu.isVisible();
        } else {
            return popupMenu.isEnabled();
        }
    }

    public void hide() {
        if (popupMenu == null) {
            jPopupMenu.setVisible(false);
        } else {
            popupMenu.setEnabled(false);
        }
    }

    public boolean isMouseOver() {
        return isMouseOver;
    }

    /**
     * Property listeners and events exist only for the Swing variant; on AWT both calls do
     * nothing.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (jPopupMenu != null) {
            jPopupMenu.addPropertyChangeListener(listener);
        }
    }

    public void firePropertyChange(String name, boolean oldValue, boolean newValue) {
        if (jPopupMenu != null) {
            jPopupMenu.firePropertyChange(name, oldValue, newValue);
        }
    }

    public boolean hasContent() {
        return hasContent;
    }
}
