/*
 * Returns the value fixed at construction from each of its four visit methods, ignoring the
 * visited entry, so subclasses can override only the cases they handle.
 */
package net.lorrerel.GUI.menu;

class DefaultMenuEntryVisitor<T> implements MenuEntryVisitor<T> {

	/**
	 * May be null; it is handed back as stored.
	 */
	private final T defaultValue;

	public DefaultMenuEntryVisitor(T defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public T visitActionEntry(MenuEntry.ActionEntry actionEntry) {
		return defaultValue;
	}

	@Override
	public T visitMenuRadioGroupSection(MenuRadioGroup menuRadioGroup) {
		return defaultValue;
	}

	@Override
	public T visitMenuStructureSection(MenuStructureSection menuStructureSection) {
		return defaultValue;
	}

	@Override
	public T visitMenuStructure(MenuStructure menuStructure) {
		return defaultValue;
	}

}
