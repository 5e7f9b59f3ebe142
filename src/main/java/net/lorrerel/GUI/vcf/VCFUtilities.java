/*
 * Static Swing helpers for a view-container framework. They scroll a component into view, test
 * visibility and the shift modifier, assign keyboard mnemonics, and locate a component's window or
 * view container. Mnemonic assignment walks a container tree through walkDown with an anonymous
 * visitor. Every apply step records letters in one shared set of used upper-case characters, so
 * within that set each letter goes to at most one button, label or tab. walkUp and walkDown hand
 * components to a ComponentVisitor, which can end a walk by throwing
 * WalkHierarchyInterruptException; the public walk methods swallow it. Window lookup falls back
 * from the Swing parent chain to a View's registered container.
 */
package net.lorrerel.GUI.vcf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.lorrerel.GUI.Refreshable;
import net.lorrerel.common.StringUtilities;

public class VCFUtilities {

    /**
     * Private constructor prevents instances; every member is static.
     */
    private VCFUtilities() {
    }

    public static void scrollTo(Component comp) {
        if (comp == null) {
            throw new NullPointerException("comp");
        }

        // Hidden or non-showing components have no on-screen area to scroll to, so nothing happens
        // for them.
        if (!comp.isVisible() || !comp.isShowing()) {
            return;
        }

        JScrollPane pane = getAncestorOfClass(JScrollPane.class, comp);
        if (pane != null) {
            // The bounds are in the parent's coordinate space, so they are converted to the
            // viewport's space first; raw bounds would scroll to the wrong spot whenever the
            // component sits deeper than the viewport's direct view.
            Rectangle bounds = SwingUtilities.convertRectangle(comp.getParent(),
                    comp.getBounds(), pane.getViewport());
            pane.getViewport().scrollRectToVisible(bounds);
        } else if (comp.getParent() instanceof JComponent) {
            ((JComponent) comp.getParent()).scrollRectToVisible(comp.getBounds());
        }
    }

    public static boolean isShiftDown(ActionEvent event) {
        // Masks the modifier bits, e.g. shift plus control gives 1|2 = 3, and 3 & SHIFT_MASK(1) is
        // non-zero, so the result is true.
        return (event.getModifiers() & ActionEvent.SHIFT_MASK) != 0;
    }

    /**
     * Only the visible flags of the component and each ancestor are checked, so unlike isShowing
     * this can return true for a tree that is not in a displayed window.
     */
    public static boolean isVisibleInHierarchy(Component comp) {
        if (!comp.isVisible()) {
            return false;
        }

        Container parent = comp.getParent();
        while (parent != null) {
            if (!parent.isVisible()) {
                return false;
            }
            parent = parent.getParent();
        }

        return true;
    }

    public static JComponent createOverlayGlassPane() {
        return new DefaultGlassPane();
    }

    public static void setMnemonicsRecursive(Container container) {
        // A fresh set means letters are only kept unique within this container's subtree.
        setMnemonicsRecursive(new HashSet<Character>(), container);
    }

    /**
     * Callers can pass one set to several containers so they avoid each other's letters; the set
     * is modified in place.
     */
    public static void setMnemonicsRecursive(final Set<Character> usedMnemonics, Container container) {
        walkDown(container, new ComponentVisitor() {

            @Override
            public void visitComponent(Component comp) throws WalkHierarchyInterruptException {
                // A JMenu is also an AbstractButton, and walkDown reaches menu items too, so menus
                // get mnemonics here. Labels only get one when labelFor is set, because the
                // displayed mnemonic moves focus to that target.
                if (comp instanceof AbstractButton) {
                    setMnemonics(usedMnemonics, (AbstractButton) comp);
                } else if (comp instanceof JLabel) {
                    JLabel label = (JLabel) comp;
                    if (label.getLabelFor() != null) {
                        applyMnemonic(usedMnemonics, label);
                    }
                } else if (comp instanceof JTabbedPane) {
                    applyMnemonic(usedMnemonics, (JTabbedPane) comp);
                }
            }
        });
    }

    public static void setMnemonics(AbstractButton... buttons) {
        setMnemonics(new HashSet<Character>(), buttons);
    }

    /**
     * Buttons are handled in array order, so earlier buttons get first pick of the free letters.
     */
    public static void setMnemonics(Set<Character> usedMnemonics, AbstractButton... buttons) {
        if (buttons == null) {
            throw new NullPointerException("buttons");
        }
        for (AbstractButton button : buttons) {
            applyMnemonic(usedMnemonics, button);
        }
    }

    /**
     * Unlike the recursive walk, these labels get a mnemonic even without a labelFor target.
     */
    public static void setMnemonics(Set<Character> usedMnemonics, JLabel... labels) {
        if (labels == null) {
            throw new NullPointerException("labels");
        }
        for (JLabel label : labels) {
            applyMnemonic(usedMnemonics, label);
        }
    }

    /**
     * Takes the first character of the text that, once upper-cased, is an unused A–Z letter; e.g.
     * with 'O' already taken, "Open" gets 'P'. Text with no free letter leaves the button
     * unchanged.
     */
    private static void applyMnemonic(Set<Character> usedMnemonics, AbstractButton button) {
        if (button.getText() != null) {
            for (Character key : StringUtilities.chars(button.getText())) {
                // Upper-casing makes 'o' and 'O' the same entry in the used set.
                key = Character.toUpperCase(key);
                if (!usedMnemonics.contains(key) && allowMnemonic(key)) {
                    usedMnemonics.add(key);
                    button.setMnemonic(key);
                    return;
                }
            }
        }
    }

    private static void applyMnemonic(Set<Character> usedMnemonics, JTabbedPane tabPane) {
        // Each tab gets at most one letter. The labeled continue moves to the next tab once a
        // letter is set, e.g. tabs "General" and "Graph" get 'G' and 'R'.
        OUTER:
        for (int i = 0; i < tabPane.getTabCount(); i++) {
            String text = tabPane.getTitleAt(i);
            if (text != null) {
                for (Character key : StringUtilities.chars(text)) {
                    key = Character.toUpperCase(key);
                    if (!usedMnemonics.contains(key) && allowMnemonic(key)) {
                        usedMnemonics.add(key);
                        tabPane.setMnemonicAt(i, key);
                        continue OUTER;
                    }
                }
            }
        }
    }

    /**
     * Only ASCII upper-case letters qualify, so digits, punctuation and accented letters are
     * skipped even after upper-casing.
     */
    private static boolean allowMnemonic(char key) {
        return key >= 'A' && key <= 'Z';
    }

    /**
     * Same selection rule as for buttons, but it sets the label's displayed mnemonic.
     */
    private static void applyMnemonic(Set<Character> usedMnemonics, JLabel label) {
        if (label.getText() != null) {
            for (Character key : StringUtilities.chars(label.getText())) {
                key = Character.toUpperCase(key);
                if (!usedMnemonics.contains(key) && allowMnemonic(key)) {
                    usedMnemonics.add(key);
                    label.setDisplayedMnemonic(key);
                    return;
                }
            }
        }
    }

    /**
     * A Window argument is returned as is; a null result means neither the Swing chain nor a view
     * container led to a window.
     */
    public static Window getWindowAncestor(Component comp) {
        if (comp == null) {
            throw new NullPointerException("comp");
        }

        if (comp instanceof Window) {
            return (Window) comp;
        }

        Window w = SwingUtilities.getWindowAncestor(comp);
        if (w == null) {
            // A View detached from the Swing tree can still resolve its window through the
            // container it is registered with, by recursing on that container.
            AbstractViewContainer container = getViewContainerAncestor(comp);
            if (container != null) {
                return getWindowAncestor(container);
            }
        }

        return w;
    }

    public static AbstractViewContainer getViewContainerAncestor(Component comp) {
        if (comp == null) {
            throw new NullPointerException("comp");
        }

        // Searches the Swing parent chain first. If that finds nothing, the component itself or
        // its nearest View ancestor supplies the container it was registered with.
        AbstractViewContainer container = (AbstractViewContainer) SwingUtilities.getAncestorOfClass(AbstractViewContainer.class, comp);
        if (container == null) {
            Component view;
            if (comp instanceof View) {
                view = comp;
            } else {
                view = SwingUtilities.getAncestorOfClass(View.class, comp);
            }
            if (view != null) {
                return ((View) view).getViewContainer();
            }
        }

        return container;
    }

    /**
     * Refresh all components, which are recursive by the given parent container
     * instance.
     *
     * @param component parent component, not <code>null</code>.
     */
    public static void refreshAllRecursive(Component component) {
        if (component == null) {
            throw new NullPointerException("component");
        }
        // Children are refreshed before their parent, so a parent's refreshView sees
        // already-refreshed children.
        if (component instanceof Container) {
            Container container = (Container) component;
            Component[] subComponents = container.getComponents();
            for (Component subComponent : subComponents) {
                refreshAllRecursive(subComponent);
            }
        }
        if (component instanceof Refreshable) {
            ((Refreshable) component).refreshView();
        }
    }

    /**
     * Strict ancestry: a component is never its own parent, and a null possibleParent gives false.
     */
    public static boolean isParentOf(Component comp, Component possibleParent) {
        Container container = comp.getParent();
        while (container != null) {
            if (container == possibleParent) {
                return true;
            }
            container = container.getParent();
        }
        return false;
    }

    /**
     * Visits each ancestor from the direct parent up to the top, excluding comp itself.
     */
    public static void walkUp(Component comp, ComponentVisitor visitor) {
        try {
            Container container = comp.getParent();
            while (container != null) {
                visitor.visitComponent(container);
                container = container.getParent();
            }
        } catch (WalkHierarchyInterruptException ex) {
        }
    }

    /**
     * Depth-first, parent before children, excluding the container itself; an interrupt thrown at
     * any depth stops the whole walk.
     */
    public static void walkDown(Container container, ComponentVisitor visitor) {
        try {
            walkDownImpl(container, visitor);
        } catch (WalkHierarchyInterruptException ex) {
        }
    }

    /**
     * Lets the interrupt propagate, so nested recursion unwinds in one throw and only the public
     * entry catches it.
     */
    static void walkDownImpl(Container container, ComponentVisitor visitor) throws WalkHierarchyInterruptException {
        Component[] components;
        // Iterate over all components and the content list (if the components
        // itself are container instances).
        components = container.getComponents();
        for (Component comp : components) {
            visitor.visitComponent(comp);
            Container tmpContainer;
            // Each child is visited before its own children are walked.
            if ((tmpContainer = instanceOf(comp, Container.class)) != null) {
                walkDownImpl((Container) comp, visitor);
            }
        }
        JMenu menu;
        // Check if the container is an menu and iterate over all menu entries.
        if ((menu = instanceOf(container, JMenu.class)) != null) {
            // A JMenu keeps its items in its popup rather than as child components, so
            // getMenuComponents is walked separately to reach them.
            components = menu.getMenuComponents();
            for (Component comp : components) {
                visitor.visitComponent(comp);
                Container tmpContainer;
                if ((tmpContainer = instanceOf(comp, Container.class)) != null) {
                    walkDownImpl((Container) comp, visitor);
                }
            }
        }
    }

    /**
     * Returns comp cast to type when its runtime class is type or a subtype, else null; e.g.
     * (JMenu, Container.class) gives the menu, (JLabel, JMenu.class) gives null.
     */
    public static <T extends Component> T instanceOf(Component comp, Class<T> type) {
        if (comp == null) {
            throw new NullPointerException("comp");
        }
        if (type == null) {
            throw new NullPointerException("type");
        }
        if (type.isAssignableFrom(comp.getClass())) {
            return type.cast(comp);
        }
        return null;
    }

    /**
     * Typed wrapper around SwingUtilities.getAncestorOfClass, which starts at comp's parent, so
     * comp itself is never returned.
     */
    public static <T extends Component> T getAncestorOfClass(Class<T> clazz, Component comp) {
        Object result = SwingUtilities.getAncestorOfClass(clazz, comp);
        if (result != null) {
            return clazz.cast(result);
        }
        return null;
    }

    /**
     * Callback for walkUp and walkDown; throwing the checked exception is a visitor's only way to
     * end a walk early.
     */
    public static interface ComponentVisitor {

        void visitComponent(Component comp) throws WalkHierarchyInterruptException;
    }

    /**
     * Carries no data; it serves only as a stop signal that the walk methods catch and discard.
     */
    public static class WalkHierarchyInterruptException extends Exception {
    }
}
