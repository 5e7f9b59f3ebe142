/*
 * Singleton condition that matches nodes having a DRM object. Each call returns one shared
 * instance, and negation falls back to NotCondition.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

class HasDrmCondition extends AbstractCondition {

    private final static HasDrmCondition instance = new HasDrmCondition();

    private HasDrmCondition() {
    }

    public static Condition getInstance() {
        return instance;

    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitHasDrm(this);
    }
}
