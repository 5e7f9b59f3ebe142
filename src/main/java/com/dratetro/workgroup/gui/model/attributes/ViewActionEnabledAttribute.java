/*
 * Reports whether ViewAction should be enabled for a node, using one shared ViewEnableChecker
 * built with a ViewPermission. The attribute's keys are the checker's keys, and get fetches those
 * properties from the node. The decision, however, comes from the checker examining the node
 * itself.
 */
package com.dratetro.workgroup.gui.model.attributes;

import java.util.Collections;

import net.lorrerel.GUI.actions.ActionEnableChecker;
import net.lorrerel.GUI.actions.ViewAction;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;
import net.lorrerel.JXDK.security.ViewPermission;
import net.lorrerel.common.Log;

/**
 * Node attribute class for determining if action {@link ViewAction} should be enabled.
 * 
 */
public class ViewActionEnabledAttribute extends AbstractNodeAttribute<Boolean> {

    private static final ActionEnableChecker CHECKER = new ViewAction.ViewEnableChecker(new ViewPermission());

    /**
     * Constructor.
     */
    public ViewActionEnabledAttribute() {
        super(CHECKER.getKeys(), Boolean.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#get(net.lorrerel.JXDK.Node)
     */
    @Override
    public Boolean get(Node node) throws CommandFailedException {
        return getInternal(node, node.properties().getAll(getKeys()));
    }

    public Boolean get(Node node, Boolean defaultValue) throws CommandFailedException {
        return getInternal(node, node.properties().getAll(getKeys()), defaultValue);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#getInternal(net.lorrerel.JXDK.Node, net.lorrerel.JXDK.PropertyMap)
     */
    @Override
    public Boolean getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        Boolean value = getInternal(node, valueMap, null);
        if (value == null) {
            throw new PropertyNotSetException(PropertyKey.ACTION_DIRECT);
        }
        return value;
    }

    public Boolean getInternal(Node node, PropertyMap valueMap, Boolean defaultValue) throws CommandFailedException {
        try {
            // The value map is not consulted. The checker receives a one-element list, so the node
            // is judged as a selection of one.
            return CHECKER.isActionEnabledFor(Collections.singletonList(node));
        } catch (OperationVetoException e) {
            // A veto is logged and not rethrown, so callers get their default value. In the
            // two-argument form that default is null, which ends in PropertyNotSetException.
            Log.write(e);
            return defaultValue;
        }
    }
}
