/*
 * Target a menu tree is rendered into; separators are ignored and content is reported as present
 * unless a subclass overrides these.
 */
package net.lorrerel.GUI.menu;

import javax.swing.Action;
import javax.swing.ButtonGroup;

abstract class MenuEntryAdapter {
	public abstract void add(MenuAdapter menuAdapter);
	public abstract MenuAdapter create(String name, int mnemonic);
	public abstract void add(Action action, boolean radioButton, ButtonGroup buttonGroup);
	public void addSeparator() {}
	public boolean hasContent() {return true;}
}
