/*
 * Defines the node types of the menu tree, each of which dispatches itself to the matching
 * MenuEntryVisitor method. Container entries keep their children in insertion order and hand out a
 * read-only iterator, so children can only be added through addEntry.
 */
package net.lorrerel.GUI.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

import net.lorrerel.common.ToStringHelper;

abstract class MenuEntry {
	public abstract <T> T accept(MenuEntryVisitor<T> visitor);

	abstract static class MenuContainerEntry<T extends MenuEntry> extends MenuEntry implements Iterable<T> {
		private List<T> entries = new ArrayList<T>();

		void addEntry(T entry) {
			entries.add(entry);
		}

		public Iterator<T> iterator() {
			return Collections.unmodifiableCollection(entries).iterator();
		}

		@Override
		public String toString() {
			return new ToStringHelper(this).appendProperties(this).toString();
		}
	}

	abstract static class ActionEntry extends MenuEntry {
		public abstract Action getAction();

		@Override
		public <T> T accept(MenuEntryVisitor<T> visitor) {
			return visitor.visitActionEntry(this);
		}
	}
}
