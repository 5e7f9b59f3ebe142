/*
 * Holds the entries of one section of a MenuStructure, identified by a SectionId and tied to the
 * structure that owns it. Its constructor registers the new section with that parent, so
 * MenuStructure.createSection and MenuRadioGroup need no separate add step. Actions and nested
 * menus are wrapped as entries and appended in call order.
 */
package net.lorrerel.GUI.menu;

import javax.swing.Action;

public class MenuStructureSection extends MenuEntry.MenuContainerEntry<MenuEntry> {

    private MenuStructure parentMenu;
    private SectionId id;

    MenuStructureSection(SectionId id, MenuStructure parentMenu) {
        this.parentMenu = parentMenu;
        this.id = id;
        this.parentMenu.addSection(id, this);
    }

    public <T> T accept(MenuEntryVisitor<T> visitor) {
        return visitor.visitMenuStructureSection(this);
    }

    static MenuStructureSection create(SectionId key, MenuStructure parentMenu) {
        return new MenuStructureSection(key, parentMenu);
    }

    public MenuStructure createMenuStructure(String label) {
        final MenuStructure menu = MenuStructure.create(label);
        addEntry(menu);
        return menu;
    }

    public MenuStructure createMenuStructure(ResourceKey key) {
        final MenuStructure menu = MenuStructure.create(key);
        addEntry(menu);
        return menu;
    }

    public void add(Action action) {
        addEntry(new DefaultActionEntry(action));
    }

    public void add(Class actionClass) {
        addEntry(new ActionClassEntry(actionClass));
    }

    MenuStructure getParent() {
        return parentMenu;
    }

    public SectionId getId() {
        return id;
    }

    /**
     * Shows the full id path, for example "ROOT/FILE".
     */
    @SuppressWarnings({"NullableProblems"})
    public String toString() {
        return id.toString();
    }
}
