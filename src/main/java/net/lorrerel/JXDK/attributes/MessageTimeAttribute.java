/*
 * Exposes the message time as an Instant attribute backed by a single property key, shared through
 * one eagerly created instance.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

public class MessageTimeAttribute extends InstantAttribute {
    private static final MessageTimeAttribute instance = new MessageTimeAttribute();

    private MessageTimeAttribute() {
        super(PropertyKey.MESSAGETIME_DIRECT);
    }

    public static MessageTimeAttribute getInstance() {
        return instance;
    }
}
