/*
 * Exposes the message subject as a string attribute backed by a single property key, shared
 * through one eagerly created instance.
 */
package net.lorrerel.JXDK.attributes;

import net.lorrerel.JXDK.PropertyKey;

public class MessageSubjectAttribute extends StringAttribute {
    private static final MessageSubjectAttribute instance = new MessageSubjectAttribute();

    private MessageSubjectAttribute() {
        super(PropertyKey.MESSAGESUBJECT_DIRECT);
    }

    public static MessageSubjectAttribute getInstance() {
        return instance;
    }
}
