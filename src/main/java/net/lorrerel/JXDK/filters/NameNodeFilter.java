package net.lorrerel.JXDK.filters;

import java.util.Collection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.attributes.NameAttribute;

/**
 * This filter will accept every Node that has a name attribute corresponding to the specified name.
 */
public class NameNodeFilter implements NodeFilter {

    private final String name;

    public NameNodeFilter(String name) {
        if(name==null) throw new NullPointerException("name");
        this.name = name;
    }

    public boolean accept(Node node) throws CommandFailedException {
        // Case-insensitive match on the whole name.
        return NameAttribute.getInstance().get(node).equalsIgnoreCase(name);
    }

    public Collection<PropertyKey> getKeys() {
        return NameAttribute.getInstance().getKeys();
    }
}
