/*
 * Builds Swing or AWT menu bars and popup menus from the menu structures that builders return, and
 * binds the platform's own About, Quit and Preferences items to actions. assignMenuBar and
 * showPopupMenu choose between lightweight Swing and heavyweight AWT components from UIManager
 * flags, then walk the structure's sections through the overloaded addMenu methods. Visitors turn
 * action entries into items and nested structures into submenus, and separators go between
 * sections. Static helpers read UIManager display flags and copy Action properties onto items.
 * updateIcons pads items with blank icons so their text lines up. A single shared instance is
 * reached through getInstance.
 */
package net.lorrerel.GUI.menu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import net.lorrerel.GUI.actions.AboutAction;
import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.actions.ActionFactory;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.actions.HelpAction;
import net.lorrerel.GUI.actions.OpenAdminDocumentationAction;
import net.lorrerel.GUI.actions.OpenDocumentationAction;
import net.lorrerel.GUI.actions.QuitAction;
import net.lorrerel.GUI.actions.SettingsAction;
import net.lorrerel.GUI.eventhandler.ActionPropertyChangeListener;
import net.lorrerel.GUI.util.BlankIcon;
import net.lorrerel.GUI.util.DialogUtilities;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.Settings;
import net.roydesign.app.AboutJMenuItem;
import net.roydesign.app.Application;
import net.roydesign.app.PreferencesJMenuItem;
import net.roydesign.app.QuitJMenuItem;

public final class DefaultMenuFactory implements MenuFactory

{
    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to obtain a
     * factory.
     */
    private static DefaultMenuFactory instance = new DefaultMenuFactory();
    /**
     * Settings key that isDebugMenuEnabled reads, defaulting to false, and setDebugMenuEnabled
     * writes; nothing else in this class reads it.
     */
    public final static String DEBUG_MENU_ENABLED = "com.dratetro.application.menu.debugMenus.enabled";

    public static boolean isDebugMenuEnabled()
    {
        return Settings.getInstance().getBoolean(DEBUG_MENU_ENABLED, false);
    }

    public static void setDebugMenuEnabled(boolean enabled)
    {
        Settings.getInstance().set(DEBUG_MENU_ENABLED, enabled);
    }

    public static DefaultMenuFactory getInstance()
    {
        return instance;
    }

    private DefaultMenuFactory()
    {
    }

    @Override
    public void assignMenuBar(Frame frame, MainMenuBuilder menuBuilder)
    {
        assignMenuBarIntern(frame, menuBuilder);
    }

    /**
     * Synchronized on the shared instance, so concurrent calls build and install bars one at a
     * time.
     */
    private synchronized void assignMenuBarIntern(final Frame frame, MainMenuBuilder menuBuilder)
    {
        Boolean b = (Boolean) UIManager.get("UseHeavyWeightMenuBar");
        // Only an explicit Boolean.TRUE forces the AWT MenuBar for a JFrame; a missing key or
        // false keeps the Swing path.
        boolean useHeavyWeightMenuBar = b != null && b.booleanValue();

        // Runs on every assignment, before the bar is built, so the platform-provided items are
        // bound to their actions again each time.
        registerHandlers();
        if (frame instanceof JFrame && !useHeavyWeightMenuBar)
        {
            JMenuBar bar = new JMenuBar();
            // The GridBagLayout replaces the bar's default layout. Every menu is anchored WEST,
            // and only the last element gets weightx 1.0, so its cell soaks up the spare width and
            // all menus stay packed to the left. Example: with File, Edit and Help, only Help's
            // cell grows, and Help is drawn at that cell's left edge. If the last element is not a
            // JMenu, no cell gets weight.
            GridBagLayout layout = new GridBagLayout();
            bar.setLayout(layout);
            // createMenuBar fills the JMenuBar held by the adapter, and getMenuBar returns that
            // same bar, so jMenuBar here is bar.
            JMenuBar jMenuBar = ((JMenuBar) createMenuBar(new MenuBarAdapter(bar), menuBuilder).getMenuBar());
            MenuElement[] elements = jMenuBar.getSubElements();
            GridBagConstraints gc = new GridBagConstraints();
            gc.anchor = GridBagConstraints.WEST;
            for (int i = 0; i < elements.length; i++)
            {
                if (elements[i] instanceof JMenu)
                {
                    ((JMenu) elements[i]).setBackground(UIManager.getColor("MenuBar.background"));
                    // Pads each top-level menu's items so their text aligns; see updateIcons.
                    updateIcons(elements[i]);

                    if (i == elements.length - 1)
                    {
                        gc.weightx = 1.0;
                    }
                    layout.setConstraints(((JMenu) elements[i]), gc);
                }
            }
            jMenuBar.setBorderPainted(true);
            // This border draws only a bottom etched line, not a full frame. revalidate and
            // repaint then follow, because the bar may be swapped on a frame that is already
            // visible.
            jMenuBar.setBorder(new EtchedMenuBarBorder());
            ((JFrame) frame).setJMenuBar(jMenuBar);
            ((JFrame) frame).getRootPane().revalidate();
            ((JFrame) frame).getRootPane().repaint();
        }
        else
        {
            // Used for non-Swing frames or when heavyweight bars are requested; icon padding is
            // skipped because AWT menus are not MenuElements.
            frame.setMenuBar((MenuBar) createMenuBar(new MenuBarAdapter(new MenuBar()), menuBuilder).getMenuBar());
            frame.repaint();
        }
    }

    /**
     * Adds a Help submenu with three parts. The first is either the admin or the regular
     * documentation action, chosen by a configuration flag. Next come the help actions whose help
     * sets pass the configured regex, where the default ".*" lets every one through. Last comes
     * About, but only when the platform does not supply its own About item.
     */
    public static void helpMenu(MenuCreator root)
    {
        MenuCreator builder = root.createSubMenu(SectionId.HELP, new ResourceKey("net.lorrerel.GUI.HelpMenu"));

        boolean isAdmin = Configuration.getInstance().getBoolean("net.lorrerel.GUI.actions.HelpAction.isAdminClient", false);

        builder.append(SectionId.HELP_ENTRIES, isAdmin ? OpenAdminDocumentationAction.class : OpenDocumentationAction.class);

        String regEx = Configuration.getInstance().getString("net.lorrerel.GUI.actions.HelpAction.helpSetFilterRegEx", ".*");
        List<AbstractGUIAction> actions = HelpAction.createHelpActions(regEx);
        // Help actions share the HELP_ENTRIES section with the documentation action, so they
        // appear under it with no separator between them.
        builder.append(SectionId.HELP_ENTRIES, actions.toArray(new Action[actions.size()]));

        // When the platform supplies an About item, registerHandlers binds AboutAction to it, so
        // adding it here would show it twice.
        if (!useAboutHandler())
        {
            builder.append(SectionId.HELP_ABOUT, AboutAction.class);
        }
    }

    @Override
    public PopupMenuAdapter showPopupMenu(Component source, PopupMenuBuilder popupMenuBuilder)
    {
        // Passing no event makes the popup open just under the component's bottom-left corner.
        return showPopupMenu(source, null, popupMenuBuilder);
    }

    @Override
    public PopupMenuAdapter showPopupMenu(InputEvent event, PopupMenuBuilder popupMenuBuilder)
    {
        return showPopupMenu(null, event, popupMenuBuilder);
    }

    /**
     * At least one of source and event must be non-null. When an event is given, its source
     * becomes the invoker and the passed component is ignored.
     */
    private PopupMenuAdapter showPopupMenu(Component source, InputEvent event, PopupMenuBuilder popupMenuBuilder)
    {
        Component invoker = event != null ? (Component) event.getSource() : source;
        Point location;
        // Mouse events open at the click point. Other events use the source's own location.
        // Without an event the point is (0, height - 1); for example, a 20-pixel-tall button gives
        // y = 19, its last pixel row.
        if (event instanceof MouseEvent)
        {
            location = ((MouseEvent) event).getPoint();
        }
        else if (event != null)
        {
            location = new Point(((Component) event.getSource()).getLocation());
        }
        else
        {
            location = new Point(0, source.getHeight() - 1);
        }

        Boolean b = (Boolean) UIManager.get("UseHeavyWeightPopupMenu");
        // Heavyweight is the default here: the AWT PopupMenu is used unless UIManager holds an
        // explicit false.
        boolean useHeavyWeightMenu = b == null || b.booleanValue() ? true : false;

        PopupMenuAdapter popupMenuAdapter;
        if (useHeavyWeightMenu)
        {
            popupMenuAdapter = new PopupMenuAdapter(new java.awt.PopupMenu());
            popupMenuAdapter = createPopup(popupMenuAdapter, popupMenuBuilder, event);
            PopupMenu popup = (java.awt.PopupMenu) popupMenuAdapter.getPopupMenu();
            // An empty popup is never shown. The AWT popup must be added to its invoker before
            // show works.
            if (popup.getItemCount() > 0)
            {
                invoker.add(popup);
                popup.show(invoker, location.x, location.y);
            }
        }
        else
        {
            popupMenuAdapter = new PopupMenuAdapter(new SizeCaringPopupMenu());
            popupMenuAdapter = createPopup(popupMenuAdapter, popupMenuBuilder, event);
            JPopupMenu popup = (JPopupMenu) popupMenuAdapter.getPopupMenu();
            // Lightweight popups need an invoker that is on screen for the coordinate conversion
            // and for show. Otherwise a SEVERE message is logged and nothing is shown, but the
            // filled adapter is still returned.
            boolean isShowing = invoker.isShowing();
            if (!isShowing)
            {
                Logger.getLogger(DefaultMenuFactory.class.getName()).log(Level.SEVERE, "Can't open popup because Component is not showing: " + invoker);
            }
            if (popup.getSubElements().length > 0 && isShowing)
            {
                // The point is converted to screen coordinates so DialogUtilities.getPopupLocation
                // can adjust it using the popup's current size. It is then converted back, because
                // show expects coordinates relative to the invoker.
                SwingUtilities.convertPointToScreen(location, invoker);
                Rectangle popupRect = new Rectangle(location.x, location.y, popup.getWidth(), popup.getHeight());
                location = DialogUtilities.getPopupLocation(invoker, popupRect);
                SwingUtilities.convertPointFromScreen(location, invoker);

                updateIcons(popup);
                popup.setInvoker(invoker);
                popup.show(invoker, location.x, location.y);
            }
        }

        return popupMenuAdapter;
    }

    /**
     * Sections are separated only once the adapter already has content and the next section holds
     * an enabled action. This means no separator leads the popup, and none is placed before a
     * section whose actions are all disabled.
     */
    private PopupMenuAdapter createPopup(PopupMenuAdapter popupAdapter, PopupMenuBuilder menuBuilder, InputEvent event)
    {
        MenuStructure nxnMenu = menuBuilder.getPopupMenu(event).toMenuStructure();

        boolean firstEntry = true;
        for (MenuStructureSection section : nxnMenu)
        {
            if (!firstEntry && hasContent(section))
            {
                popupAdapter.addSeparator();
            }
            if (addMenu(popupAdapter, section))
            {
                firstEntry = false;
            }
        }

        return popupAdapter;
    }

    /**
     * Top-level sections are appended directly to the bar, with no separators between them.
     */
    private MenuBarAdapter createMenuBar(MenuBarAdapter menuBarAdapter, MainMenuBuilder menuBuilder)
    {
        MenuStructure nxnMenu = menuBuilder.getMainMenu().toMenuStructure();

        for (MenuStructureSection entry : nxnMenu)
        {
            addMenu(menuBarAdapter, entry);
        }

        return menuBarAdapter;
    }

    /**
     * Bar-level variant. Action entries are passed straight to the adapter; MenuBarAdapter logs
     * these and drops them. Nested structures with at least one section become submenus, built by
     * the structure overload. Each section gets its own ButtonGroup, so a radio group never spans
     * two sections.
     */
    private boolean addMenu(final MenuEntryAdapter menuEntryAdapter, MenuStructureSection menuSection)
    {
        final boolean isGroupMenu = IsMenuRadioGroup.isTrue(menuSection);
        final ButtonGroup buttonGroup = new ButtonGroup();

        for (MenuEntry entry : menuSection)
        {
            entry.accept(new DefaultMenuEntryVisitor<Void>(null)
            {
                @Override
                public Void visitActionEntry(MenuEntry.ActionEntry actionEntry)
                {
                    Action action = actionEntry.getAction();
                    menuEntryAdapter.add(action, isGroupMenu, buttonGroup);
                    return null;
                }

                @Override
                public Void visitMenuStructure(MenuStructure menuStructure)
                {
                    if (menuStructure.iterator().hasNext())
                    {
                        MenuAdapter menu = addMenu(menuEntryAdapter.create(menuStructure.getLabel(), menuStructure.getMnemonic()), menuStructure);
                        // A non-popup submenu is always attached; a popup submenu is attached only
                        // if sections actually added content to it.
                        if (!menu.isPopupMenu() || (menu.hasSubMenu() && menu.isPopupMenu()))
                        {
                            menuEntryAdapter.add(menu);
                        }
                    }

                    return null;
                }
            });
        }

        return menuEntryAdapter.hasContent();
    }

    /**
     * Menu-level variant. In popups, disabled actions are left out entirely; in ordinary menus
     * every action is added, disabled or not. Nested structures are always attached and inherit
     * the parent's popup flag.
     */
    private boolean addMenu(final MenuAdapter menuAdapter, MenuStructureSection menuSection)
    {
        final boolean isRadioGroup = IsMenuRadioGroup.isTrue(menuSection);
        final ButtonGroup buttonGroup = new ButtonGroup();

        for (MenuEntry entry : menuSection)
        {
            entry.accept(new DefaultMenuEntryVisitor<Void>(null)
            {
                @Override
                public Void visitActionEntry(MenuEntry.ActionEntry actionEntry)
                {
                    Action action = actionEntry.getAction();
                    if (!menuAdapter.isPopupMenu() || (menuAdapter.isPopupMenu() && action.isEnabled()))
                    {
                        menuAdapter.add(action, isRadioGroup, buttonGroup);
                    }
                    return null;
                }

                @Override
                public Void visitMenuStructure(MenuStructure menuStructure)
                {
                    menuAdapter.add(addMenu(menuAdapter.create(menuStructure.getLabel(), menuStructure.getMnemonic(), menuAdapter.isPopupMenu()), menuStructure));

                    return null;
                }
            });
        }

        return menuAdapter.hasContent();
    }

    /**
     * Recursive search that returns true as soon as any enabled action turns up, at any depth of
     * nested structures or sections. An empty section gives false, as does any entry type the
     * visitor does not override. A null section throws a NullPointerException naming the argument.
     */
    private boolean hasContent(MenuStructureSection menuSection)
    {
        if (menuSection == null)
        {
            throw new NullPointerException("menuSection");
        }

        for (MenuEntry entry : menuSection)
        {
            boolean result = entry.accept(new DefaultMenuEntryVisitor<Boolean>(false)
            {
                @Override
                public Boolean visitMenuStructure(MenuStructure menuStructure)
                {
                    for (MenuEntry section : menuStructure)
                    {
                        // Reuses this same visitor to descend into the nested structure's entries.
                        if (section.accept(this).booleanValue())
                        {
                            return true;
                        }
                    }

                    return false;
                }

                @Override
                public Boolean visitMenuStructureSection(MenuStructureSection section)
                {
                    return hasContent(section);
                }

                @Override
                public Boolean visitActionEntry(MenuEntry.ActionEntry actionEntry)
                {
                    Action action = actionEntry.getAction();
                    return action.isEnabled() ? true : false;
                }
            }).booleanValue();

            if (result)
            {
                return result;
            }
        }
        return false;
    }

    /**
     * Between sections, ordinary menus always get a separator once content exists, while popups
     * get one only before a section with enabled content. Any section that adds content marks the
     * adapter as having a submenu. After the last section, an adapter still without content is
     * hidden.
     */
    private MenuAdapter addMenu(MenuAdapter menuAdapter, MenuStructure nxnMenu)
    {
        boolean firstEntry = true;

        for (final Iterator<MenuStructureSection> itr = nxnMenu.iterator(); itr.hasNext();)
        {
            MenuStructureSection entry = itr.next();

            if (!firstEntry && (!menuAdapter.isPopupMenu || hasContent(entry)))
            {
                menuAdapter.addSeparator();
            }

            if (addMenu(menuAdapter, entry))
            {
                menuAdapter.setHasSubmenu(true);
                firstEntry = false;
            }

            if (!itr.hasNext() && !menuAdapter.hasContent())
            {
                menuAdapter.setVisible(false);
            }
        }

        return menuAdapter;
    }

    /**
     * Wraps exactly one of a Swing JMenuBar or an AWT MenuBar. The other field stays null, and
     * each method branches on whether menuBar is null.
     */
    private static class MenuBarAdapter extends MenuEntryAdapter
    {
        private JMenuBar jMenuBar;
        private MenuBar menuBar;

        MenuBarAdapter(JMenuBar jMenuBar)
        {
            this.jMenuBar = jMenuBar;
        }

        MenuBarAdapter(MenuBar menuBar)
        {
            this.menuBar = menuBar;
        }

        @Override
        public void add(MenuAdapter menuAdapter)
        {
            if (menuBar == null)
            {
                jMenuBar.add(menuAdapter.jMenu);
            }
            else
            {
                menuBar.add(menuAdapter.menu);
            }
        }

        @Override
        public void add(Action action, boolean radioButton, ButtonGroup buttonGroup)
        {
            // Action entries placed directly at bar level are logged and dropped; they must go
            // inside a section of a submenu.
            Logger.getLogger(DefaultMenuFactory.class.getName()).log(Level.SEVERE, "Menu element not displayed. Actions must be added to sections and not submenues " + action);
        }

        @Override
        public MenuAdapter create(String name, int mnemomic)
        {
            // Top-level menus are never popups. The mnemonic is set only on the Swing JMenu,
            // because java.awt.Menu has no mnemonic.
            if (menuBar == null)
            {
                JMenu newJMenu = new JMenu(name);
                newJMenu.setMnemonic(mnemomic);
                return new MenuAdapter(newJMenu, false);
            }

            return new MenuAdapter(new java.awt.Menu(name), false);
        }

        Object getMenuBar()
        {
            if (menuBar == null)
            {
                return jMenuBar;
            }

            return menuBar;
        }

    }

    /**
     * Returns an AWT shortcut only when the stroke includes the platform's menu-shortcut modifier.
     * The shift test comes first because a shifted stroke also passes the plain test. Example,
     * where the menu mask is Ctrl: Ctrl+Shift+S gives a shifted S shortcut, Ctrl+S a plain one,
     * and Alt+S gives null.
     */
    static java.awt.MenuShortcut createMenuShortcut(KeyStroke stroke)
    {
        int menuShortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        int shiftMenuShortcutMask = menuShortcutMask | java.awt.Event.SHIFT_MASK;

        if ((stroke.getModifiers() & shiftMenuShortcutMask) == shiftMenuShortcutMask)
        {
            return new java.awt.MenuShortcut(stroke.getKeyCode(), true);
        }
        else if ((stroke.getModifiers() & menuShortcutMask) == menuShortcutMask)
        {
            return new java.awt.MenuShortcut(stroke.getKeyCode());
        }

        return null;
    }

    /**
     * setAction runs first, and the lines after it override the text, accelerator, mnemonic and
     * icon it set. Example: an action named "Open" with ShowsDialog true, accelerator Ctrl+O and
     * no mnemonic gets the text "Open...", the action command "Open" and the O key code as its
     * mnemonic. A null name becomes "<unknown>".
     */
    static void initFromAction(JMenuItem item, Action action, boolean useAccelKey, boolean useIcon, boolean useMnemKey)
    {
        Boolean showsDialogBool = (Boolean) action.getValue("ShowsDialog");
        item.setAction(action);

        boolean showsDialog = showsDialogBool != null && showsDialogBool.booleanValue();
        String name = (String) action.getValue(Action.NAME);
        name = name != null ? name : "<unknown>";
        item.setText(name + (showsDialog ? "..." : ""));
        item.setActionCommand(name);

        item.setEnabled(action.isEnabled());

        KeyStroke accelKey = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        Integer mnemKeyInt = (Integer) action.getValue(Action.MNEMONIC_KEY);

        if (accelKey != null && useAccelKey)
        {
            item.setAccelerator(accelKey);
        }

        if (useMnemKey)
        {
            // A missing mnemonic counts as -1; in that case the accelerator's key code, if there
            // is one, serves as the mnemonic.
            int mnemKey = mnemKeyInt == null ? -1 : mnemKeyInt.intValue();
            if (mnemKey != -1)
            {
                item.setMnemonic(mnemKey);
            }
            else if (accelKey != null)
            {
                item.setMnemonic(accelKey.getKeyCode());
            }
        }

        Icon icon = (Icon) action.getValue(Action.SMALL_ICON);
        // When icons are allowed, the item's icon is set even if the action has none, which clears
        // any icon left from setAction.
        if (useIcon)
        {
            item.setIcon(icon);
        }

        // Keeps the item in step with later changes to the action's properties.
        ActionPropertyChangeListener.assign(action, item);
    }

    static boolean getBoolean(String key, boolean defaultValue)
    {
        Boolean value = (Boolean) UIManager.get(key);
        // Missing UIManager keys fall back to the caller's default.
        return value == null ? defaultValue : value.booleanValue();
    }

    /**
     * Ordinary menus always show accelerators; popups show them only if UIManager enables it, with
     * false as the default.
     */
    static boolean getShowAccelerator(boolean isPopupMenu)
    {
        boolean showAccel = true;

        if (isPopupMenu)
        {
            showAccel = getBoolean("MenuTemplate.showAcceleratorInPopupMenu", false);
        }

        return showAccel;
    }

    /**
     * Icons are on by default in menus and off by default in popups.
     */
    static boolean getShowIcon(boolean isPopupMenu)
    {
        boolean showIcon = true;
        if (isPopupMenu)
        {
            showIcon = getBoolean("MenuTemplate.showIconInPopupMenu", false);
        }
        else
        {
            showIcon = getBoolean("MenuTemplate.showIconInMenu", true);
        }

        return showIcon;
    }

    static boolean getShowMnemonic(boolean isPopupMenu)
    {
        // Mnemonics default to shown in both menus and popups.
        boolean showMnem = true;
        if (isPopupMenu)
        {
            showMnem = getBoolean("MenuTemplate.showMnemonicInPopupMenu", true);
        }
        else
        {
            showMnem = getBoolean("MenuTemplate.showMnemonicInMenu", true);
        }

        return showMnem;
    }

    /**
     * For each of About, Quit and Preferences, an item that the roydesign Application supplies
     * automatically is bound to the matching action from the ActionFactory. Each block catches
     * Throwable separately, so a missing library is logged and one failure does not stop the other
     * bindings.
     */
    public void registerHandlers()
    {
        final ActionFactory actionFactory = ActionManager.getActionFactory();

        if (useAboutHandler())
        {
            try
            {
                // Set only in the About branch, before the platform's About item is fetched.
                System.setProperty("apple.laf.useScreenMenuBar", "true");

                JMenuItem item = Application.getInstance().getAboutJMenuItem();
                item.setAction(actionFactory.getAction(AboutAction.class));
            }
            catch (Throwable ex)
            {
                logMRJError(ex);
            }
        }

        if (useQuitHandler())
        {
            try
            {
                JMenuItem item = Application.getInstance().getQuitJMenuItem();
                item.setAction(actionFactory.getAction(QuitAction.class));
            }
            catch (Throwable ex)
            {
                logMRJError(ex);
            }
        }

        if (usePrefHandler())
        {
            try
            {
                JMenuItem item = Application.getInstance().getPreferencesJMenuItem();
                item.setAction(actionFactory.getAction(SettingsAction.class));
            }
            catch (Throwable ex)
            {
                logMRJError(ex);
            }
        }
    }

    private boolean useQuitHandler()
    {
        boolean use;
        try
        {
            // Any Throwable, such as a missing class, is logged and treated as not present; this
            // is logged again on every call.
            use = QuitJMenuItem.isAutomaticallyPresent();
        }
        catch (Throwable ex)
        {
            logMRJError(ex);
            use = false;
        }
        return use;
    }

    public boolean dontUsePrefHandler()
    {
        // Plain negation of usePrefHandler, which logs under the same conditions.
        return !usePrefHandler();
    }

    public static boolean usePrefHandler()
    {
        boolean use;
        try
        {
            use = PreferencesJMenuItem.isAutomaticallyPresent();
        }
        catch (Throwable ex)
        {
            logMRJError(ex);
            use = false;
        }
        return use;
    }

    private static void logMRJError(Throwable ex)
    {
        Logger.getLogger(DefaultMenuFactory.class.getName()).log(Level.SEVERE, "Could not use MRJAdapter code. Probably "
                + "the MRJAdapter.jar is missing in the classpath.", ex);
    }

    public static boolean useAboutHandler()
    {
        boolean use;
        try
        {
            use = AboutJMenuItem.isAutomaticallyPresent();
        }
        catch (Throwable ex)
        {
            logMRJError(ex);
            use = false;
        }
        return use;
    }

    /**
     * Paints only the bottom edge. The first line, at height - 2, uses the shadow colour for
     * lowered borders (the no-argument EtchedBorder default) and the highlight colour otherwise.
     * The second line, at height - 1, is painted in the component's background colour. Example: at
     * width 800 and height 24, the lines run from (0,22) to (799,22) and from (1,23) to (797,23).
     */
    private static final class EtchedMenuBarBorder extends EtchedBorder
    {

        EtchedMenuBarBorder()
        {
            super();
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            g.translate(x, y);
            g.setColor((etchType == EtchedBorder.LOWERED) ? getShadowColor(c) : getHighlightColor(c));
            g.drawLine(0, height - 2, width - 1, height - 2);
            g.setColor(c.getBackground());
            g.drawLine(1, height - 1, width - 3, height - 1);
            g.translate(-x, -y);
        }

        @Override
        public Insets getBorderInsets(Component c)
        {
            // Two bottom pixels match the two painted rows, so content never overlaps the line.
            return new Insets(0, 0, 2, 0);
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets)
        {
            // Fills the caller's object with the same values as the other overload, so both give
            // the same layout.
            insets.right = 0;
            insets.top = 0;
            insets.left = 0;
            insets.bottom = 2;
            return insets;
        }
    }

    /**
     * First pass: the width starts at the wider of the look-and-feel's check and radio icons. It
     * grows to the largest icon among this level's buttons, which also get a 1-pixel icon-text
     * gap. Every child is recursed into, and each level computes its own width. Second pass: plain
     * buttons without an icon share one blank icon of that width, 1 pixel tall. Example: a check
     * icon of 13, a radio icon of 12 and one item icon of 16 give blank icons 16 wide.
     */
    static void updateIcons(MenuElement menu)
    {
        final MenuElement[] elements = menu.getSubElements();
        final Icon checkIcon = UIManager.getIcon("CheckBoxMenuItem.checkIcon");
        final Icon radioIcon = UIManager.getIcon("RadioButtonMenuItem.checkIcon");

        // Both UIManager icons must exist, since their widths are read directly.
        assert checkIcon != null;
        assert radioIcon != null;

        final int checkIconWidth = checkIcon.getIconWidth();
        final int radioIconWidth = radioIcon.getIconWidth();

        int iconWidth = Math.max(checkIconWidth, radioIconWidth);

        for (MenuElement element : elements)
        {
            boolean hasSub = element.getSubElements().length > 0;
            if (element instanceof AbstractButton)
            {
                AbstractButton button = (AbstractButton) element;
                Icon icon = button.getIcon();
                if (icon != null)
                {
                    iconWidth = Math.max(iconWidth, icon.getIconWidth());
                    button.setIconTextGap(1);
                }
            }
            updateIcons(element);
        }

        if (iconWidth > 0)
        {
            Icon emptyIcon = null;
            for (MenuElement element : elements)
            {
                /*
                 * if there are submenus, then there are arrows displayed to the right so, don't make all menu items start further right
                 */
                if (element.getSubElements().length > 0)
                {
                    // Stops padding at the first element with sub-elements; items listed before it
                    // have already been padded by then.
                    return;
                }

                if (element instanceof AbstractButton
                        && !(element instanceof JCheckBoxMenuItem)
                        && !(element instanceof JRadioButtonMenuItem))
                {
                    if (emptyIcon == null)
                    {
                        emptyIcon = new BlankIcon(iconWidth, 1);
                    }
                    AbstractButton button = (AbstractButton) element;
                    if (button.getIcon() == null)
                    {
                        button.setIcon(emptyIcon);
                    }
                }
            }
        }
    }

    /**
     * Tracks the total preferred height of items added through add(JMenuItem). The first item that
     * pushes the total past the limit is relabeled "...", and every later one is hidden, because
     * the total only grows. Example: with a 1080-pixel screen, the limit is 1050. With 20-pixel
     * items, 52 fit (1040 pixels), and the 53rd, at 1060, becomes "...".
     */
    private static class SizeCaringPopupMenu extends JPopupMenu
    {
        private double menuHeight;
        private double screenHeight;
        private int hiddenItems = 0;

        public SizeCaringPopupMenu()
        {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            screenHeight = screenSize.getHeight() - 30; // leave a 30 pixel margin
        }

        @Override
        public JMenuItem add(JMenuItem menuItem)
        {
            super.add(menuItem);

            // Only items added through this overload count toward the height; separators and other
            // add methods are not measured.
            menuHeight += menuItem.getPreferredSize().getHeight();

            if (menuHeight > screenHeight)
            {
                if (hiddenItems > 0)
                {
                    menuItem.setVisible(false);
                }
                else
                {
                    menuItem.setText("...");
                }
                hiddenItems++;
            }
            else
            {
                hiddenItems = 0;
            }

            return menuItem;
        }
    }

    /**
     * Returns true only for MenuRadioGroup sections; every other entry falls back to the default
     * false. The single shared instance holds no state, so isTrue can reuse it.
     */
    static class IsMenuRadioGroup extends DefaultMenuEntryVisitor<Boolean>
    {
        private static IsMenuRadioGroup INSTANCE = new IsMenuRadioGroup();

        public static boolean isTrue(MenuStructureSection entry)
        {
            return entry.accept(INSTANCE).booleanValue();
        }

        public IsMenuRadioGroup()
        {
            super(false);
        }

        @Override
        public Boolean visitMenuRadioGroupSection(MenuRadioGroup menuRadioGroup)
        {
            return true;
        }
    }

}
