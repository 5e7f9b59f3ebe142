/*
 * Wraps exactly one of an AWT Menu or a Swing JMenu, chosen by the constructor used, and turns
 * Actions and nested adapters into menu items of that same toolkit. Each method branches on
 * whether the AWT menu is null, and create builds children of the same kind, so a tree stays all
 * AWT or all Swing. Selectable actions become check box or radio items kept in step with the
 * action through UpdateCheckboxMenuItemListener, and Swing items get a mnemonic unique within
 * their menu. hasContent records whether any action item was added here or in a child.
 */
package net.lorrerel.GUI.menu;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;

import net.lorrerel.GUI.actions.AbstractSelectableAction;
import net.lorrerel.GUI.actions.SelectableAction;
import net.lorrerel.GUI.eventhandler.ActionPropertyChangeListener;
import net.lorrerel.common.Log;

class MenuAdapter {
	Menu menu;
	JMenu jMenu;
	boolean hasSubMenu;
	private boolean hasContent;
	/**
	 * Popup adapters drop disabled actions and read the popup settings of DefaultMenuFactory for
	 * icons, mnemonics and accelerators.
	 */
	boolean isPopupMenu = false;

	MenuAdapter(Menu menu, boolean isPopupMenu) {
		this.menu = menu;
		this.isPopupMenu = isPopupMenu;
	}

	MenuAdapter(JMenu jMenu, boolean isPopupMenu) {
		this.jMenu = jMenu;
		this.isPopupMenu = isPopupMenu;
	}

	MenuAdapter create(String name, int mnemonic, boolean isPopupMenu) {
		// The new child follows this adapter's toolkit; the mnemonic is only applied on the Swing
		// side.
		if (menu == null) {
			final JMenu menu = new JMenu(name);
			menu.setMnemonic(mnemonic);
			return new MenuAdapter(menu, isPopupMenu);
		} else {
			return new MenuAdapter(new Menu(name), isPopupMenu);
		}
	}

	public void setHasSubmenu(boolean hasSubmenu) {
		this.hasSubMenu = hasSubmenu;
	}

	public boolean hasSubMenu() {
		return hasSubMenu;
	}

	public boolean isPopupMenu() {
		return isPopupMenu;
	}

	public void add(MenuAdapter menuAdapter) {
		if (menu == null) {
			jMenu.add(menuAdapter.jMenu);
		} else {
			menu.add(menuAdapter.menu);
		}
		// Content bubbles up: a menu counts as filled once any child reports content, though the
		// child is attached even when it is empty.
		hasContent = hasContent || menuAdapter.hasContent();
	}

	static JMenuItem createJMenuItem(MenuElement container, final boolean isPopupMenu, final Action action,
			final boolean radioButton, final ButtonGroup buttonGroup) {
		JMenuItem item;
		final boolean showIcon = DefaultMenuFactory.getShowIcon(isPopupMenu);
		final boolean showMnemonic = DefaultMenuFactory.getShowMnemonic(isPopupMenu);
		final boolean showAccel = DefaultMenuFactory.getShowAccelerator(isPopupMenu);
		if (action instanceof SelectableAction) {
			SelectableAction selectable = (SelectableAction) action;
			if (radioButton) {
				JRadioButtonMenuItem radioItem = new JRadioButtonMenuItem();
				// The initial state comes from the action: any non-null getSelectedObjects result
				// means selected.
				radioItem.setSelected(selectable.getSelectedObjects() != null);
				selectable.addItemListener(new UpdateCheckboxMenuItemListener(radioItem));
				item = radioItem;
				// The caller's ButtonGroup keeps the radio items of one group mutually exclusive,
				// so it must be non-null whenever radioButton is true.
				buttonGroup.add(radioItem);
			} else {
				JCheckBoxMenuItem checkBoxItem = new JCheckBoxMenuItem();
				checkBoxItem.setSelected(selectable.getSelectedObjects() != null);
				selectable.addItemListener(new UpdateCheckboxMenuItemListener(checkBoxItem));
				item = checkBoxItem;
			}
		} else {
			item = new JMenuItem();
		}
		DefaultMenuFactory.initFromAction(item, action, showAccel, showIcon, showMnemonic);
		if (showMnemonic) {
			// The item is not yet in the container, so only its future siblings are checked
			// against it.
			ensureUniqueMnemonic(container, item);
		}
		return item;
	}

	static MenuItem createMenuItem(final boolean isPopupMenu, final Action action, final boolean radioButton,
			final ButtonGroup buttonGroup) {
		MenuItem item;
		if (action instanceof AbstractSelectableAction) {
			AbstractSelectableAction selectable = (AbstractSelectableAction) action;
			// AWT has no radio menu items, so selectable actions always become check boxes
			CheckboxMenuItem checkBoxItem = new CheckboxMenuItem();
			checkBoxItem.setState(selectable.getSelectedObjects() != null);
			checkBoxItem.addItemListener(new UpdateCheckboxMenuItemListener(selectable, checkBoxItem));
			item = checkBoxItem;
		} else {
			item = new MenuItem();
		}
        Boolean showsDialogBool = (Boolean)action.getValue("ShowsDialog");
        boolean showsDialog = showsDialogBool == null ? false : showsDialogBool.booleanValue(); 
		// A ShowsDialog value of true appends an ellipsis, so an action named Open is labelled
		// Open...; a missing value counts as false.
		item.setLabel(action.getValue("Name").toString() + (showsDialog ? "...".intern() : ""));
		item.addActionListener(action);
		// The action must carry a Name value, since both the label and the command call toString
		// on it.
		item.setActionCommand(action.getValue("Name").toString());
		item.setEnabled(action.isEnabled());
		KeyStroke accelKey = (KeyStroke) action.getValue("AcceleratorKey");
		if (accelKey != null && DefaultMenuFactory.getShowAccelerator(isPopupMenu)) {
			item.setShortcut(DefaultMenuFactory.createMenuShortcut(accelKey));
		}
		ActionPropertyChangeListener.assign(action, item);
		return item;
	}

	void add(final Action action, final boolean radioButton, final ButtonGroup buttonGroup) {
		if (isPopupMenu) {
			// Disabled actions are left out of popups entirely and do not mark the adapter as
			// having content.
			if (!action.isEnabled()) {
				return;
			}
		}
		hasContent = true;
		if (menu == null) {
			jMenu.add(createJMenuItem(jMenu.getPopupMenu(), isPopupMenu, action, radioButton, buttonGroup));
		} else {
			menu.add(createMenuItem(isPopupMenu, action, radioButton, buttonGroup));
		}
	}

	private static void ensureUniqueMnemonic(MenuElement menu, JMenuItem item) {
		int mnemonic = item.getMnemonic();
		// Zero or less means no mnemonic was set; a set one is kept only if no sibling already
		// uses it.
		if (mnemonic <= 0 || (mnemonic > 0 && !isUniqueMnemonic(menu, mnemonic))) {
			int newMnemonic = calculateUniqueMnemonic(menu, item);
			Log.writeDebug("Mnemonic for " + item.getText() + " is not set or not unique. Was changed from '" + (char) mnemonic
					+ "' to '" + (char) newMnemonic + "'");
			item.setMnemonic(newMnemonic);
		}
	}

	private static int calculateUniqueMnemonic(MenuElement menu, JMenuItem item) {
		// Letters are tried in text order after upper-casing with the US locale; for Save As with
		// S already used by a sibling, A is returned. Characters outside A to Z are skipped, and 0
		// comes back when every letter is taken, which leaves the item without a mnemonic.
		String name = item.getText().toUpperCase(Locale.US);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 'A' || c > 'Z') {
				continue;
			}
			if (isUniqueMnemonic(menu, c)) {
				return c;
			}
		}
		return 0;
	}

	private static boolean isUniqueMnemonic(MenuElement menu, int mnemonic) {
		MenuElement[] subElements = menu.getSubElements();
		for (int i = 0; i < subElements.length; i++) {
			if (!(subElements[i] instanceof JMenuItem)) {
				continue;
			}
			JMenuItem subItem = (JMenuItem) subElements[i];
			// Sibling mnemonics are upper-cased before comparing while the candidate is used as
			// given, and elements that are not JMenuItems are ignored.
			if (subItem.getMnemonic() > 0 && mnemonic == Character.toUpperCase((char) subItem.getMnemonic())) {
				return false;
			}
		}
		return true;
	}

	public void addSeparator() {
		if (menu == null) {
			jMenu.addSeparator();
		} else {
			menu.addSeparator();
		}
	}

	public boolean hasContent() {
		return hasContent;
	}

	public void setVisible(boolean visible) {
		if (menu == null) {
			jMenu.setVisible(visible);
		} else {
			menu.setEnabled(visible);
		}
	}
}
