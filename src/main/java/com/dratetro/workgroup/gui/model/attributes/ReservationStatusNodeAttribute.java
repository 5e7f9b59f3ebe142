/*
 * Shows a reservation icon for a node whose aggregated reservation-expiration property is the
 * string "1". A private SingleIconNodeAttribute subclass does the icon work. The public class
 * adapts it to an AbstractNodeAttribute of TooltipIcon, taking over the wrapped attribute's keys
 * and type. Every read goes through the three-argument getInternal, which forwards to the wrapped
 * attribute's get methods; these take the node itself, never a supplied PropertyMap.
 */
package com.dratetro.workgroup.gui.model.attributes;

import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.UIManager;

import net.lorrerel.GUI.model.attributes.SingleIconNodeAttribute;
import net.lorrerel.GUI.util.icons.TooltipIcon;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;
import net.lorrerel.JXDK.attributes.NodeAttribute;

public class ReservationStatusNodeAttribute extends AbstractNodeAttribute<TooltipIcon> {

    /**
     * A single wrapped attribute is shared by every instance of the outer class.
     */
    private static final NodeAttribute<TooltipIcon> wrappedAttribute = new ReservationStatusNodeAttribute_Internal();

    /**
     * This is a sentinel meaning the caller gave no default. It is matched by identity, so another
     * TooltipIcon built with the same contents does not count as it.
     */
    private static final TooltipIcon NO_DEFAULT = new TooltipIcon(null, null);

    /**
     * Constructor.
     */
    public ReservationStatusNodeAttribute() {
        super(wrappedAttribute.getKeys(), wrappedAttribute.getType());
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#get(net.lorrerel.JXDK.Node)
     */
    @Override
    public TooltipIcon get(Node node) throws CommandFailedException {
        return getInternal(node, null, NO_DEFAULT);
    }

    public TooltipIcon get(Node node, TooltipIcon defaultValue) throws CommandFailedException {
        return getInternal(node, null, defaultValue);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.lorrerel.JXDK.attributes.AbstractNodeAttribute#getInternal(net.lorrerel .JXDK.Node, net.lorrerel.JXDK.PropertyMap)
     */
    @Override
    public TooltipIcon getInternal(Node node, PropertyMap valueMap) throws CommandFailedException {
        return getInternal(node, valueMap, NO_DEFAULT);
    }

    public TooltipIcon getInternal(Node node, PropertyMap valueMap, TooltipIcon defaultValue)
            throws CommandFailedException {
        // Callers without a default go to the one-argument get, so the wrapped attribute's own
        // handling of a missing value applies. An explicit default, null included, goes to the
        // two-argument form.
        if (defaultValue == NO_DEFAULT) {
            return wrappedAttribute.get(node);
        } else {
            return wrappedAttribute.get(node, defaultValue);
        }
    }

    private static class ReservationStatusNodeAttribute_Internal extends SingleIconNodeAttribute {

        private static final PropertyKey[] KEYS = { PropertyKey.RESERVATION_EXPIRATION_AGGREGATE };

        /**
         * Constructor.
         */
        public ReservationStatusNodeAttribute_Internal() {
            super(Arrays.asList(KEYS), false);
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.GUI.model.attributes.SingleIconNodeAttribute#getDefaultIcon(java.lang.Object)
         */
        @Override
        protected Icon getDefaultIcon(Object value) {
            // Any value other than the String "1" gives no icon. The icon for "1" is the Swing
            // UIManager entry "Reserved.state".
            if ((value != null) && value.equals("1")) {
                return UIManager.getIcon("Reserved.state");
            } else {
                return null;
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see net.lorrerel.GUI.model.attributes.SingleIconNodeAttribute#getSmallIcon(java.lang.Object)
         */
        @Override
        protected Icon getSmallIcon(Object value) {
            return getDefaultIcon(value);
        }
    }
}
