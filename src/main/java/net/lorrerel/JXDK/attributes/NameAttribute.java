/*
 * Gives a node's name as an attribute, shared through one eagerly created instance.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;

public class NameAttribute extends AbstractNameAttribute<String> {

    private static final NameAttribute instance = new NameAttribute();

    private NameAttribute() {
        super(PropertyKey.NAME_DIRECT, String.class);
    }

    public static NameAttribute getInstance() {
        return instance;
    }

    /**
     * Ignores the prefetched valueMap and asks the node itself for its name.
     */
    public String getInternal(Node node, PropertyMap valueMap) throws CommandFailedException, PropertyNotSetException {
        return node.getName();
    }
}
