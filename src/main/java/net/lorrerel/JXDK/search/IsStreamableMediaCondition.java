/*
 * Two shared instances, streamable and not streamable, cover both cases. Negation swaps between
 * them instead of wrapping in NotCondition.
 */
package net.lorrerel.JXDK.search;

import net.lorrerel.JXDK.CommandFailedException;

class IsStreamableMediaCondition extends AbstractCondition {

    private final static IsStreamableMediaCondition IS_STREAMABLE = new IsStreamableMediaCondition(true);
    private final static IsStreamableMediaCondition IS_NOT_STREAMABLE = new IsStreamableMediaCondition(false);

    static Condition getIsStreamble() {
        return IS_STREAMABLE;
    }

    static Condition getIsNotStreamble() {
        return IS_NOT_STREAMABLE;
    }

    private final boolean streamble;

    /**
     * The constructor is visible in the package, so further instances can exist. Because equals is
     * not overridden, those instances compare by identity.
     */
    IsStreamableMediaCondition( boolean streamble ) {
        super();
        this.streamble = streamble;
    }

    public boolean isStreamble() {
        return streamble;
    }

    public <T> T accept( QueryNodeVisitor<T> visitor ) throws CommandFailedException {
        return visitor.streamableMedia(this);
    }

    @Override
    public Condition negate() {
        return isStreamble() ? getIsNotStreamble() : getIsStreamble();
    }
}
