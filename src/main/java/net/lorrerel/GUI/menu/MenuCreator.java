/*
 * Fills a MenuStructure: each append call finds the section with the given id or creates it, then
 * adds the actions in the order given. Every creator asks its structure to create the ROOT section
 * on construction, and submenus are built by creating a nested structure inside a section and
 * wrapping it in a new creator. toMenuStructure hands the filled tree on to the menu code.
 */
package net.lorrerel.GUI.menu;

import java.util.List;

import javax.swing.Action;

import net.lorrerel.GUI.actions.SelectableAction;

public class MenuCreator {
    private final MenuStructure root;

    public MenuCreator() {
        this(MenuStructure.create());
    }

    MenuCreator(MenuStructure root) {
        if (root == null) {
            throw new NullPointerException("root");
        }
        this.root = root;
        root.createSection(SectionId.ROOT);
    }

    public void appendGroup(SectionId id, SelectableAction... actions) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        if (actions == null) {
            throw new NullPointerException("actions");
        }
        MenuStructureSection section = root.getSection(id);
        root.getSection(id);
        if (section == null) {
            section = root.createGroupSection(id);
        }
        // The id must name a radio group section; with assertions enabled, an id already used by a
        // plain section fails here.
        assert section instanceof MenuRadioGroup;
        for (Action action : actions) {
            section.add(action);
        }
    }

    public void append(SectionId id, List<? extends Action> actions) {
        // An empty list appends nothing but still creates the section.
        append(id, actions.toArray(new Action[actions.size()]));
    }

    public void append(SectionId id, Action... actions) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        if (actions == null) {
            throw new NullPointerException("actions");
        }
        MenuStructureSection section = root.getSection(id);
        root.getSection(id);
        if (section == null) {
            section = root.createSection(id);
        }
        for (Action action : actions) {
            section.add(action);
        }
    }

    public void append(SectionId id, Class<? extends Action>... actions) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        if (actions == null) {
            throw new NullPointerException("actions");
        }
        MenuStructureSection section = root.getSection(id);
        if (section == null) {
            section = root.createSection(id);
        }
        for (Class<? extends Action> action : actions) {
            section.add(action);
        }
    }

    public MenuCreator createSubMenu(SectionId id, ResourceKey key) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        if (key == null) {
            throw new NullPointerException("key");
        }
        MenuStructureSection section = root.getSection(id);
        if (section == null) {
            section = root.createSection(id);
        }
        // The new creator works on the nested structure, so its append calls add to the submenu
        // rather than to this menu.
        return new MenuCreator(section.createMenuStructure(key));
    }

    MenuCreator getSubMenu(SectionId id) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        MenuStructureSection section = root.getSection(id);
        if (section != null) {
            // Entries are checked in order and the first nested menu in the section wins; the
            // visitor overrides only visitMenuStructure, so a non-null result marks a submenu. A
            // missing section or one holding no submenu gives null.
            for (MenuEntry entry : section) {
                MenuStructure structue = entry.accept(new DefaultMenuEntryVisitor<MenuStructure>(null) {
                    @Override
                    public MenuStructure visitMenuStructure(MenuStructure menuStructure) {
                        return menuStructure;
                    }
                });
                if (structue != null) {
                    return new MenuCreator(structue);
                }
            }
        }
        return null;
    }

    MenuStructure toMenuStructure() {
        return root;
    }
}
