package com.dratetro.workgroup.actions;

import net.lorrerel.JXDK.NodeAccessor;

/**
 * Shared <code>NodeAccessor</code> instance for the workgroup actions.
 */
class WorkgroupActionsNodeAccessor extends NodeAccessor {

    /**
     * One shared accessor for every action in this package.
     */
    public static final NodeAccessor instance = new WorkgroupActionsNodeAccessor();
    
}
