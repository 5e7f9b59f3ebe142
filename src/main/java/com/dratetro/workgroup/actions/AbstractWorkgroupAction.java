/*
 * Base for workgroup node-selection actions that show a dialog. Each subclass inherits one enable
 * checker, built from a class filter that accepts DbNode types but rejects PluginNode types.
 */
package com.dratetro.workgroup.actions;

import com.dratetro.extensions.PluginNode;

import net.lorrerel.GUI.actions.AbstractNodeSelectionAction;
import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.NodeFilterEnableChecker;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.filters.ClassNodeFilter;

/**
 *
 * NodeSelectionAction that accepts Nodes that are assignable from DbNode,
 * except of PluginNodes
 */
abstract class AbstractWorkgroupAction extends AbstractNodeSelectionAction {

    protected AbstractWorkgroupAction() {
        super(true);
        setShowsDialog(true);
    }

    /**
     * This method is final, so no subclass can change which node types enable the action.
     */
    protected final ActionEnableChecker createEnableChecker() {
        final ClassNodeFilter defaultClassNodeFilter = new ClassNodeFilter(DbNode.class);
        defaultClassNodeFilter.reject(PluginNode.class);
        final ActionEnableChecker checker = new NodeFilterEnableChecker(
            defaultClassNodeFilter, true, false);
        return checker;
    }    
}
