/*
 * One callback per kind of menu entry, each returning a result of type T.
 */
package net.lorrerel.GUI.menu;

interface MenuEntryVisitor<T> {
    T visitActionEntry(MenuEntry.ActionEntry actionEntry);

    T visitMenuRadioGroupSection(MenuRadioGroup section);

    T visitMenuStructureSection(MenuStructureSection section);

    T visitMenuStructure(MenuStructure menuStructure);
}
