/*
 * Singleton condition that matches nothing. Conditions.any negates it, so a NotCondition around
 * this instance stands for match-everything.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

class NoneCondition extends AbstractCondition {

    private final static NoneCondition instance = new NoneCondition();

    private NoneCondition() {
    }

    public static NoneCondition getInstance() {
        return instance;

    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.visitNone(this);
    }
}
