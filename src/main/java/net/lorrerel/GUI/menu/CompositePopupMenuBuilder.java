package net.lorrerel.GUI.menu;

import java.awt.event.InputEvent;
import java.util.Iterator;

/**
 * An implementation of the class PopupMenuBuilder that is used to combine
 * several PopupMenuBuilders. This class is used when you want to combine the
 * menus of several PopupMenuBuilders. These PopupMenuBuilders are not required
 * to have matching names.
 * 
 */
class CompositePopupMenuBuilder implements PopupMenuBuilder {

    private PopupMenuBuilder[] builderList;
    private ResourceKey rootName;

    /**
     * Create a new composite popup menu builder with an empty menu name.
     * 
     * @param builderList a list of all the builders
     */
    public CompositePopupMenuBuilder(PopupMenuBuilder[] builderList) {
        // A null name gives the combined menu no title of its own.
        this(null, builderList);
    }

    /**
     * Create a new composite popup menu builder with the specified menu name.
     * 
     * @param rootName the name of the menu
     * @param builderList a list of all the builders
     */
    public CompositePopupMenuBuilder(ResourceKey rootName,
                                     PopupMenuBuilder[] builderList) {
        if (builderList == null)
            throw new NullPointerException("builderList");
        this.rootName = rootName;
        this.builderList = builderList;
    }

    @Override
    public MenuCreator getPopupMenu(InputEvent event) {
        MenuStructure root = MenuStructure.create(rootName);
        // Sections are appended in array order, so earlier builders' entries appear first; an
        // empty array yields a root with no sections.
        for (int i = 0; i < builderList.length; i++) {
            MenuStructure sub = builderList[i].getPopupMenu(event)
                    .toMenuStructure();
            // Only the sections of each sub-menu are copied; the sub-menu's own name is dropped,
            // so builders need not share a name.
            Iterator sectionIterator = sub.iterator();
            while (sectionIterator.hasNext()) {
                MenuStructureSection section = (MenuStructureSection) sectionIterator.next();
                root.addSection(section);
            }
        }
        return new MenuCreator(root);
    }

}
