/*
 * Builds the merge tree's context menu from actions fetched by name from the shared action
 * factory. Each call creates a new menu with four sections: result choices, content merging,
 * clearing and viewing. The triggering input event is not used.
 */
package net.lorrerel.GUI.dialogs.merge;

import java.awt.event.InputEvent;

import net.lorrerel.GUI.menu.MenuCreator;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.GUI.menu.SectionId;

class MergePopupMenuBuilder implements PopupMenuBuilder {

    private MergeActionFactory factory;

    public MergePopupMenuBuilder(MergeActionFactory factory) {
        this.factory = factory;
    }

    public MenuCreator getPopupMenu(InputEvent event) {
        MenuCreator rootMenu = new MenuCreator();

        // The three result-setting actions share the first section.
        rootMenu.append(SectionId.valueOf("s1"), factory.getAction("SetResultAction")
                                       , factory.getAction("SetContentResultAction")
                                       , factory.getAction("SetStructureResultAction"));

        rootMenu.append(SectionId.valueOf("s2"), factory.getAction("AutoContentMerge")
                                              , factory.getAction("VisualContentMerge"));

        rootMenu.append(SectionId.valueOf("s3"), factory.getAction("ClearAction"));

        rootMenu.append(SectionId.valueOf("s4"), factory.getAction("ViewAction"));

        return rootMenu;
    }
}
