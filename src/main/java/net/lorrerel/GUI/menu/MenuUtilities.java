/*
 * Static helpers that wrap popup menu builders, copy sections between menu structures, add an
 * action to a named section of a main menu, and walk a menu tree to initialize its actions. The
 * walk uses a visitor that descends from structures to sections to entries and back into nested
 * structures.
 */
package net.lorrerel.GUI.menu;

import net.lorrerel.GUI.actions.AbstractGUIAction;

public class MenuUtilities {
    private MenuUtilities() {
    }

    public static PopupMenuBuilder createCompositePopupMenuBuilder(ResourceKey rootName, PopupMenuBuilder[] builderList) {
        return new CompositePopupMenuBuilder(builderList);
    }

    public static PopupMenuBuilder createCompositePopupMenuBuilder(PopupMenuBuilder[] builderList) {
        return createCompositePopupMenuBuilder((ResourceKey) null, builderList);
    }

    public static PopupMenuBuilder createViewPopupMenuBuilder(PopupMenuBuilder viewPopup) {
        return createViewPopupMenuBuilder((ResourceKey)null, viewPopup);
    }

    public static PopupMenuBuilder createViewPopupMenuBuilder(ResourceKey viewPopupName, PopupMenuBuilder viewPopup) {
        return new ViewMenuPopupBuilder(viewPopupName, viewPopup);
    }

    /**
     * Each section of source is registered with target, keeping its own id and its parent
     * reference to source. The source structure, not the target, is returned.
     */
    public static MenuStructure copySections(MenuStructure source, MenuStructure target) {
        if (source == null)
            throw new NullPointerException("source");
        if (target == null)
            throw new NullPointerException("target");

        for (final MenuStructureSection section : source) {
            target.addSection(section);
        }
        return source;
    }

    /**
     * Append action to menu
     */
    public static void appendToMenu(MainMenuBuilder builder, SectionId key, AbstractGUIAction action) {
        // The section is looked up anywhere in the main menu tree, so nested sections are found by
        // the visitor walk; an unknown id throws instead of being created.
        final MenuStructure menuStructure = builder.getMainMenu().toMenuStructure();
        final MenuStructureSection section = menuStructure.getSection(key);
        if (section != null) {
            section.add(action);
        } else {
            throw new IllegalArgumentException("Section not found: " + key);
        }
    }

    public static void initActions(MenuCreator creator) {
        final MenuStructure structure = creator.toMenuStructure();
        structure.accept(new InitActionVisitors());
    }

    /**
     * Touches every action entry reachable from the structure, including those in nested menus. It
     * returns null throughout since it only runs for its side effect.
     */
    private static class InitActionVisitors extends DefaultMenuEntryVisitor<Void> {
        public InitActionVisitors() {
            super(null);
        }

        @Override
        public Void visitMenuStructureSection(MenuStructureSection section) {
            for (final MenuEntry entry : section) {
                entry.accept(this);
            }
            return null;
        }

        @Override
        public Void visitMenuStructure(MenuStructure menuStructure) {
            for (final MenuStructureSection section : menuStructure) {
                section.accept(this);
            }
            return null;
        }

        @Override
        public Void visitActionEntry(MenuEntry.ActionEntry actionEntry) {
            actionEntry.getAction(); // get action forces init.

            return null;
        }
    }
}
