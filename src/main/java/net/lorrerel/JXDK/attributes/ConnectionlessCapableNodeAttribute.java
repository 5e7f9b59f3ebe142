package net.lorrerel.JXDK.attributes;

/**
 * marker that denotes that the attribute may work without being connected even
 * if given node instances are disconnected. If an attribute should work even on
 * disconnected nodes itself is defined by each attributes class itself, but most
 * attributes rely on any property, to be queried from the server. If any key
 * this attribute relies on is supplied to this attribute as an property map, and
 * the given node is not connected, then this attribute may work.
 */
public interface ConnectionlessCapableNodeAttribute
{
}
