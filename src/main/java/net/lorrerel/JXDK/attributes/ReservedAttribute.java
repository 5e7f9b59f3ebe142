/*
 * Exposes a node's reservation status as a boolean attribute, shared through one eagerly created
 * instance.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

public class ReservedAttribute extends BooleanAttribute {
    private static final ReservedAttribute INSTANCE = new ReservedAttribute();

    private ReservedAttribute() {
        super(PropertyKey.RESERVATION_EXPIRATION_AGGREGATE);
    }

    public static ReservedAttribute getInstance() {
        return INSTANCE;
    }
}
